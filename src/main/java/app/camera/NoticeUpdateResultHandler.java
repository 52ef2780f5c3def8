package app.camera;

import android.widget.Toast;

import app.billing.ConsentHelper;
import com.lanvaza.loupe.MainActivity;
import com.lanvaza.loupe.R;

// お知らせ更新結果
public class NoticeUpdateResultHandler implements ConsentHelper.UrlCheckListener {
    // フィールド
    final public MainActivity activity;
    final public ConsentHelper helper;

    // コンストラクタ
    public NoticeUpdateResultHandler(MainActivity sender, ConsentHelper helper) {
        activity = sender;
        this.helper = helper;
    }


    @Override
    public void onResult(String url, int httpCode, String modified){
        try{
            // チェック結果の処理
            if((url != null) && !url.isEmpty()){
                // Only a non-empty url counts as a notice: it is opened, its modified value saved
                // under notice_modified, and ad type 7 loaded; otherwise a short toast says there
                // is nothing.
                helper.openUrl(activity, url);
                // 表示済を保存
                helper.saveString("notice_modified", modified);
                // 広告の読み込み
                activity.loadInterstitial(7);
            } else{
                Toast.makeText(activity,
                        activity.getString(R.string.notice_nothing), Toast.LENGTH_SHORT).show();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
