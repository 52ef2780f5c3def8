/*
 * Shows the help screen and, unless ads are skipped, loads an interstitial into a field when the
 * fragment is created. The system back callback and the on-screen back button both go through
 * closeWithAd. That method calls d() on any loaded ad and then pops the back stack. Touching the
 * scroll view replays a fade-in on the back button.
 */
package app.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import b.a.b_2;
import b.m.b.r;
import c.d.b.a.a.y.a_2;
import com.lanvaza.loupe.MyApp;
import com.lanvaza.loupe.R;

// ヘルプ画面
public class HelpFragment extends Fragment {
    // 親Activity
    public Activity activity = null;

    public ScrollView scrollView;

    /**
     * This field is null until the load callback fires and again after HelpAdDismissCallback
     * clears it, so closeWithAd must check it for null.
     */
    public a_2 interstitialAd;

    public MyApp app;

    public ImageButton backButton;

    // 広告を表示して前の画面に戻る
    public static void closeWithAd(HelpFragment sender){
        try{
            // インタースティシャル広告
            if (sender.interstitialAd != null) {
                // The ad call and the back-stack pop share one try, so a throw from d() skips the
                // pop and the screen stays open.
                sender.interstitialAd.d(sender.activity);
            }

            // 前に戻る
            r manager = sender.y();
            manager.z(manager.new f(null, -1, 0), false);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    // 戻るボタンのイベントリスナー
    public final b_2 backPressedCallback = new b_2(true) {
        @Override
        public void a() {
            closeWithAd(HelpFragment.this);
        }
    };


    @Override
    public void S(Bundle savedInstanceState) {
        super.S(savedInstanceState);

        // 親Activity
        activity = n();

        // 戻るボタン用CallbackをActivityに登録
        r0().f.a(this, backPressedCallback);

        app = (MyApp)(activity.getApplication());
        // When shouldSkipAds(true) is true, no ad is requested and interstitialAd stays null, so
        // closeWithAd only pops the back stack.
        if(!app.shouldSkipAds(true)) {
            // インタースティシャル広告の読み込み
            a_2.a(activity, F(R.string.interstitial_ad_unit_id_help), app.consentHelper.createAdRequest(),
                    new c.d.b.a.a.y.b_2() {
                        @Override
                        public void b(Object ad) {
                            // The loaded object is cast to a_2 and given a HelpAdDismissCallback,
                            // so the field goes back to null once that callback's a() fires.
                            interstitialAd = (a_2)ad;
                            interstitialAd.b(new HelpAdDismissCallback(HelpFragment.this));
                        }
                    });
        }
    }

    @Override
    public View V(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void l0(View view, Bundle savedInstanceState) {
        // スクロールビュー
        scrollView = view.findViewById(R.id.scrollView);
        scrollView.setOnTouchListener(scrollTouchListener);

        // 戻るボタン
        backButton = view.findViewById(R.id.buttonBack);
        backButton.setOnClickListener(backClickListener);
    }

    // スクロールビュー用のイベントリスナー
    @SuppressLint("ClickableViewAccessibility")
    public final View.OnTouchListener scrollTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try{
                // 戻るボタンのフェードイン
                AlphaAnimation fadeIn = new AlphaAnimation(0.1f, 1.0f);
                fadeIn.setDuration(2000);
                fadeIn.setStartOffset(2000);
                fadeIn.setFillAfter(true);
                backButton.startAnimation(fadeIn);
            } catch(Exception e){
                e.printStackTrace();
            }
            // Returning false leaves the touch unconsumed, so the scroll view still scrolls.
            return false;
        }
    };

    // 戻るボタンのイベントリスナー
    public final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeWithAd(HelpFragment.this);
        }
    };
}
