/*
 * Handles the result of a url check by running the consent update flow. A non-empty url starts a
 * consent info request for the app's publisher id. Its two listener callbacks either fall back to
 * opening the url or build a consent form that is stored on the activity. When the form's a()
 * callback fires, the status is saved, a numeric policy version is derived from it, and ad type 8
 * is loaded. Each step catches its own exceptions and only prints them, so no failure reaches the
 * caller of onResult.
 */
package app.camera;

import app.billing.ConsentHelper;
import com.lanvaza.loupe.MainActivity;
import com.lanvaza.loupe.R;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

// 同意更新結果
public class ConsentUpdateHandler implements ConsentHelper.UrlCheckListener {
    // フィールド
    final public MainActivity activity;
    /**
     * A null helper makes onResult throw inside its try, so the flow stops after printing the
     * trace.
     */
    final public ConsentHelper helper;

    // コンストラクタ
    public ConsentUpdateHandler(MainActivity sender, ConsentHelper helper) {
        activity = sender;
        this.helper = helper;
    }

    @Override
    public void onResult(final String url, int httpCode, String modified){
        try{
            // チェック結果の処理
            if((url != null) && !url.isEmpty()){
                // A null or empty url skips the whole flow without any message. The url parameter
                // is final so the nested listeners can reuse it.
                helper.requestConsentUpdate(activity, new String[]{activity.getString(R.string.pub_id)},
                        new ConsentInfoUpdateListener(){
                    @Override
                    public void a(String reason){
                        // On failure the flow falls back to opening the url and loading ad type 8,
                        // the same as when no form is needed.
                        try{
                            // 失敗時はPrivacy Policyを表示
                            helper.openUrl(activity, url);
                            activity.loadInterstitial(8);
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void b(ConsentStatus status){
                        try{
                            // 表示可能かを取得
                            boolean show = ConsentInformation.d(activity).f();
                            // When f() is false, no form is built and the activity's consentForm
                            // keeps whatever value it had before.
                            if(show){
                                // Both g() below and h() in c() read activity.consentForm, so this
                                // assignment must finish before either runs.
                                activity.consentForm = helper.createConsentForm(activity, url,
                                        new ConsentFormListener(){
                                    @Override
                                    public void a(ConsentStatus status, Boolean userPrefersAdFree){
                                        // Saves the status with source "programmatic", stores a
                                        // policy version, then loads ad type 8.
                                        try{
                                            // 同意状態を保存
                                            ConsentInformation.d(activity).j(status,
                                                    "programmatic");
                                            // 同意ステータスに従いバージョンを保存
                                            int version = 0;
                                            // NON_PERSONALIZED gives version 2, PERSONALIZED
                                            // gives version 1, any other gives 0.
                                            switch(status){
                                                case NON_PERSONALIZED:
                                                    version = 2;
                                                    break;
                                                case PERSONALIZED:
                                                    version = 1;
                                                    break;
                                            }
                                            helper.setPrivacyPolicyVersion(version);

                                            // 広告の読み込み
                                            activity.loadInterstitial(8);
                                        } catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                    @Override
                                    public void c(){
                                        try{
                                            // h() is called on whatever form the activity field
                                            // holds at that moment; a null field throws, and the
                                            // catch only prints it.
                                            activity.consentForm.h();
                                        } catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                // Privacy Policy表示準備
                                activity.consentForm.g();
                            } else{
                                // 表示不要ならPrivacy Policyを表示
                                helper.openUrl(activity, url);
                                activity.loadInterstitial(8);
                            }
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch(Exception e){
            // Catches failures in starting the request itself, such as a missing pub_id resource,
            // apart from the listeners' own catches.
            e.printStackTrace();
        }
    }
}
