/*
 * Opens the checked url on the activity when onResult reports a non-null, non-empty one. Any other
 * result, including a null url, does nothing, and exceptions from opening are only printed.
 */
package app.camera;

import app.billing.ConsentHelper;
import com.lanvaza.loupe.MainActivity;

public class OpenUrlResultHandler implements ConsentHelper.UrlCheckListener {
    // フィールド
    final public MainActivity activity;
    final public ConsentHelper helper;

    // コンストラクタ
    public OpenUrlResultHandler(MainActivity sender, ConsentHelper helper) {
        activity = sender;
        this.helper = helper;
    }


    @Override
    public void onResult(String url, int httpCode, String modified){
        try{
            // チェック結果の処理
            if((url != null) && !url.isEmpty()){
                helper.openUrl(activity, url);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
