/*
 * Shows the app info screen: version text, a line about hidden ads, and buttons for licenses, the
 * store page, sharing and going back. Creating the fragment loads an interstitial unless ads are
 * skipped. Every back path goes through closeWithAd, which calls d() on a loaded ad before popping
 * the back stack. A long press on the icon flips showDetails and redraws both texts, which then
 * add the version code and the hideAdsSkus value. The logo checks localized developer urls and
 * opens the one that is reported back.
 */
package app.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.billing.ConsentHelper;
import b.a.b_2;
import b.m.b.r;
import c.d.b.a.a.y.a_2;
import com.lanvaza.loupe.MyApp;
import com.lanvaza.loupe.R;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import java.util.Calendar;

// 情報画面
public class InfoFragment extends Fragment {
    // 親Activity
    public Activity activity = null;

    public MyApp app;

    /**
     * Set by the load callback in S and reset to null by InfoAdDismissCallback, so closeWithAd
     * checks it for null before use.
     */
    public a_2 interstitialAd;

    public TextView versionText;
    /**
     * l0 forces this back to false, so each new view starts in short mode even when the fragment
     * instance is reused.
     */
    public boolean showDetails = false; //バージョンやID等の詳細を表示するかどうか

    public TextView hideAdsText;

    public Button ossButton;
    public Button playStoreButton;
    public Button shareButton;
    public ImageButton backButton;

    public ImageView iconView;
    public ImageView logoView;

    // 広告を表示して前の画面に戻る
    public static void closeWithAd(InfoFragment sender){
        try {
            // インタースティシャル広告
            if (sender.interstitialAd != null) {
                // d() and the back-stack pop share one try, so a throw from d() skips the pop and
                // the screen stays open.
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
            closeWithAd(InfoFragment.this);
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
        // When shouldSkipAds(true) is true, nothing loads and closeWithAd only pops the back
        // stack.
        if(!app.shouldSkipAds(true)) {
            // インタースティシャル広告の読み込み
            a_2.a(activity, F(R.string.interstitial_ad_unit_id_info), app.consentHelper.createAdRequest(),
                    new c.d.b.a.a.y.b_2() {
                        @Override
                        public void b(Object ad) {
                            interstitialAd = (a_2)ad;
                            // Attaching InfoAdDismissCallback makes the field return to null once
                            // that callback's a() fires.
                            interstitialAd.b(new InfoAdDismissCallback(InfoFragment.this));
                        }
                    });
        }
    }

    // 画面作成メソッド
    @Override
    public View V(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    // 特定のViewの更新メソッド
    @SuppressLint("DefaultLocale")
    public final void updateVersionText(){
        // Before S sets activity, or when no package manager is returned, the version text is left
        // unchanged.
        if(activity != null){
            // パッケージマネージャーを取得
            PackageManager packageManager = activity.getPackageManager();
            if(packageManager != null){
                try{
                    // パッケージ情報からバージョン名とバージョン番号を取得
                    PackageInfo packageInfo = packageManager.getPackageInfo(
                            activity.getPackageName(), 0);
                    String version = packageInfo.versionName;
                    if(showDetails) {
                        // getLongVersionCode exists only from Android P on; older releases use the
                        // int versionCode field. For example, name X with code 45 gives "X (45)".
                        long versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                                packageInfo.getLongVersionCode() : packageInfo.versionCode;
                        version = String.format("%s (%d)", version, versionCode);
                    }
                    versionText.setText(version);
                } catch(PackageManager.NameNotFoundException e){
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Builds the hidden-ads line. It stays empty unless shouldSkipAds(true) is true; otherwise the
     * info_hide_ads format is filled with either a reward end date or the paid label. An exception
     * keeps whatever was built so far. hideAdsText is still set at the end, so l0 must assign it
     * first.
     */
    public final void updateHideAdsText(){
        String text = "";
        try{
            MyApp app = this.app;
            if(app != null){
                ConsentHelper helper = app.consentHelper;
                if(app.shouldSkipAds(true)) {
                    String content = "";
                    try{
                        // With shouldSkipAds(true) but not shouldSkipAds(false), the end time from
                        // getRewardPeriod(true) is shown instead of the paid label.
                        if(!app.shouldSkipAds(false)) {
                            Calendar rewardPeriod = helper.getRewardPeriod(true);
                            // These flags give a numeric date with the year, plus the time of day,
                            // for the end of the reward period.
                            content = DateUtils.formatDateTime(activity,
                                    rewardPeriod.getTimeInMillis(),
                                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR |
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE);
                        } else {
                            content = F(R.string.info_hide_ads_paid);
                            if(showDetails) {
                                try {
                                    // Details mode appends hideAdsSkus after a colon: label:id.
                                    content = String.format("%s:%s",
                                            content, app.hideAdsSkus);
                                } catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                    // All branches meet here, so the reward date, the paid label, or the label
                    // with skus fills the same single placeholder.
                    text = String.format(F(R.string.info_hide_ads), content);
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        hideAdsText.setText(text);
    }

    @Override
    public void l0(View view, Bundle savedInstanceState) {
        // テキスト
        versionText = view.findViewById(R.id.textViewVersion);
        hideAdsText = view.findViewById(R.id.textViewHideAds);

        // アイコン
        iconView = view.findViewById(R.id.imageViewIcon);
        iconView.setOnLongClickListener(longClickListener);

        // ロゴ
        logoView = view.findViewById(R.id.imageViewLogo);
        logoView.setOnClickListener(logoClickListener);

        // ボタン
        ossButton = view.findViewById(R.id.buttonOssLicenses);
        ossButton.setOnClickListener(ossClickListener);
        playStoreButton = view.findViewById(R.id.buttonGooglePlay);
        playStoreButton.setOnClickListener(playClickListener);
        shareButton = view.findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(shareClickListener);
        backButton = view.findViewById(R.id.buttonBack);
        backButton.setOnClickListener(backClickListener);

        // バージョンテキストを更新
        showDetails = false; //初期値を強制
        // Both update methods read the views found above, so they run only after every
        // findViewById call.
        updateVersionText();

        //広告非表示
        updateHideAdsText();
    }

    // アイコン用長押しイベントリスナー
    public final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // 詳細表示の切り替え
            showDetails = !showDetails;
            updateVersionText();
            updateHideAdsText();
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    };
    // ロゴ用クリックイベントリスナー
    public final View.OnClickListener logoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try{
                if((activity != null) && (app != null)){
                    // 開発者ページのURLを取得
                    ConsentHelper helper = app.consentHelper;
                    if(helper != null){
                        // The urls derived from appli_ne_url are checked, and the listener opens
                        // the result only when it is non-null and non-empty.
                        helper.checkUrlsWithDefaultTimeout(helper.getLocalizedUrls(
                                F(R.string.appli_ne_url)), new ConsentHelper.UrlCheckListener(){
                            @Override
                            public void onResult(String url, int httpCode, String modified){
                                try{
                                    if((url != null) && !url.isEmpty()){
                                        // 開発者ページを開く
                                        helper.openUrl(activity, url);
                                    }
                                } catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    // オープンソースライセンスボタン用のイベントリスナー
    public final View.OnClickListener ossClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try{
                // オープンソースライセンスのActivity
                if(activity == null) return;
                Intent intent = new Intent(activity, OssLicensesMenuActivity.class);
                intent.putExtra("title", F(R.string.info_oss_licenses));
                D0(intent);
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    // Google Play Storeボタン用のイベントリスナー
    public final View.OnClickListener playClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view){
            // 自アプリのPlay Storeを開く
            if((activity != null) && (app != null)){
                app.consentHelper.openOwnAppStore(activity);
            }
        }
    };

    // 共有ボタン用のイベントリスナー
    public final View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try{
                // 共有するテキストを生成
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // A null activity makes this throw, and the catch only prints it, so nothing is
                // shared.
                String packageName = activity.getPackageName();
                // The package name is passed as the format argument of google_play_url to build
                // the shared text.
                String text = A().getString(R.string.google_play_url, packageName);
                intent.putExtra(Intent.EXTRA_TEXT, text);

                // 共有
                D0(Intent.createChooser(intent, F(R.string.info_share)));
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    // 戻るボタンのイベントリスナー
    public final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeWithAd(InfoFragment.this);
        }
    };
}
