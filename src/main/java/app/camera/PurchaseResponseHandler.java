/*
 * Receives billing results for the activity. Both callbacks first close the static billing
 * progress dialog and reset it to null. An error then becomes a toast, while an update asks the
 * activity to refresh its purchase state. Most response codes map to a name shown with the number
 * through billing_response_code; a few produce their own text.
 */
package app.camera;

import android.widget.Toast;

import app.billing.BillingManager;
import c.a.a.a.g;
import com.android.billingclient.api.Purchase;
import com.lanvaza.loupe.MainActivity;
import com.lanvaza.loupe.R;

// 課金レスポンスの受信
public class PurchaseResponseHandler implements BillingManager.PurchaseCallback {
    // フィールド
    final public MainActivity activity;

    // コンストラクタ
    public PurchaseResponseHandler(MainActivity sender) {
        activity = sender;
    }


    // 応答コードに応じたメッセージを表示
    public void onPurchaseError(g result, Purchase purchase){
        // text holds the toast message; whenever code is set, text is replaced by the formatted
        // number and name.
        String text = null, code = null;
        boolean longToast = true;
        try{
            // プログレスダイアログを終了
            if(MainActivity.billingProgressDialog != null){
                if((MainActivity.billingProgressDialog.d0 != null) &&
                        MainActivity.billingProgressDialog.d0.isShowing()){
                    MainActivity.billingProgressDialog.E0(false, false);
                }
                MainActivity.billingProgressDialog = null;
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        // 応答コード
        switch(result.a){
            case -3: // サービスのタイムアウト
                code = "SERVICE_TIMEOUT";
                break;

            case -2: // 不明なサポートされていない機能タイプ
                code = "FEATURE_NOT_SUPPORTED";
                break;

            case -1: // サービス切断済
                code = "SERVICE_DISCONNECTED";
                break;

            case 1: // ユーザーキャンセル
                text = activity.getString(R.string.billing_canceled);
                // A user cancel is the only case shown as a short toast.
                longToast = false;
                break;

            case 2: // ネットワーク接続がダウン
                code = "SERVICE_UNAVAILABLE";
                break;

            case 3: // この課金バージョンはAPIでサポートされていません
                code = "BILLING_UNAVAILABLE";
                break;

            case 4: // リクエストされた製品は購入に使用できません
                code = "ITEM_UNAVAILABLE";
                break;

            case 5: // 無効な引数でBillingClientが正しく設定されていない場合は、アプリにフィードバックを提供します。
                code = "DEVELOPER_ERROR";
                break;

            case 6: // アプリがアイテムの購入リクエストを開始すると、致命的なエラーが発生します。
                if(purchase != null){
                    // 購入状態を文字列化
                    int state = (purchase.c.optInt("purchaseState", 1) != 4) ? 1 : 2;
                    switch(state){
                        case 0:
                            text = "UNSPECIFIED_STATE";
                            break;
                        case 1:
                            text = activity.getString(R.string.billing_acknowledged);
                            break;
                        case 2:
                            text = activity.getString(R.string.billing_pending);
                            break;
                    }
                }
                // When purchase is null, no text is set, so this case falls back to the ERROR
                // code.
                if((text == null) || text.isEmpty()){
                    code = "ERROR";
                }
                break;

            case 7: // 所有していた
                code = "ITEM_ALREADY_OWNED";
                break;

            case 8: // 所有していませんでした
                code = "ITEM_NOT_OWNED";
                break;

            default:
                // Codes not listed above still produce a toast: the number formatted with an empty
                // name.
                code = "";
                break;
        }
        if(code != null){
            text = String.format(activity.getString(R.string.billing_response_code),
                    result.a, code);
        }
        if((text != null) && !text.isEmpty()){
            Toast.makeText(activity, text, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    public void onPurchaseUpdated(g result, Purchase purchase){
        try{
            // プログレスダイアログを終了
            if(MainActivity.billingProgressDialog != null){
                if((MainActivity.billingProgressDialog.d0 != null) &&
                        MainActivity.billingProgressDialog.d0.isShowing()){
                    MainActivity.billingProgressDialog.E0(false, false);
                }
                MainActivity.billingProgressDialog = null;
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        // 購入状態を更新
        activity.refreshPurchaseState(false, false);
    }
}
