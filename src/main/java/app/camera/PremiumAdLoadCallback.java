/*
 * Reacts to the outcome of a rewarded ad load for the activity. Both outcomes first close the
 * shared static progress dialog if it is showing and reset that static field to null. On failure a
 * long error toast follows. On success the ad is stored, given a PremiumAdDismissCallback, and c()
 * is called with a PremiumRewardListener.
 */
package app.camera;

import android.widget.Toast;

import c.d.b.a.a.d0.b_2;
import c.d.b.a.a.d0.c_2;
import c.d.b.a.a.l;
import com.lanvaza.loupe.MainActivity;
import com.lanvaza.loupe.R;

public class PremiumAdLoadCallback extends c_2 {
    final public MainActivity activity; // 親Activity

    // コンストラクタ
    public PremiumAdLoadCallback(MainActivity sender) {
        super();
        activity = sender;
    }

    // 読み込み失敗時
    @Override
    public void a(l adError){
        try{
            // プログレスダイアログを終了
            if(MainActivity.freeHideAdsProgressDialog != null){
                if((MainActivity.freeHideAdsProgressDialog.d0 != null) &&
                        MainActivity.freeHideAdsProgressDialog.d0.isShowing()){
                    MainActivity.freeHideAdsProgressDialog.E0(false, false);
                }
                // The field is reset even when the dialog was not showing, so the next request
                // starts from null.
                MainActivity.freeHideAdsProgressDialog = null;
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        try{
            // Toastを表示
            Toast.makeText(activity, activity.getString(
                    R.string.free_hide_ads_error), Toast.LENGTH_LONG).show();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    // 読み込み成功時
    @Override
    public void b(Object ad){
        // These steps sit outside any try, so a throw here ends the method before the dialog is
        // closed.
        activity.rewardedAd = (b_2)ad;
        activity.rewardedAd.b(new PremiumAdDismissCallback(this));

        try{
            // プログレスダイアログを終了
            if(MainActivity.freeHideAdsProgressDialog != null){
                if((MainActivity.freeHideAdsProgressDialog.d0 != null) &&
                        MainActivity.freeHideAdsProgressDialog.d0.isShowing()){
                    MainActivity.freeHideAdsProgressDialog.E0(false, false);
                }
                MainActivity.freeHideAdsProgressDialog = null;
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        // 表示
        activity.rewardedAd.c(activity,
                new PremiumRewardListener(this));
    }
}
