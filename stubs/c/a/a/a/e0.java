// Stand-in for Google Play Billing's purchase-history request task (obfuscated as c.a.a.a.e0): runs on the
// client's executor, reads every page of the history over the billing service, reports on the main thread.
package c.a.a.a;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Pages through the billing service's purchase history by continuation token; a page without code
 * 0 or either list, or any exception, ends with a null list, and the listener gets the result
 * through the client's post.
 */
public class e0 implements Callable<Void> {
    private final d_2 client;
    private final String skuType;
    private final j listener;

    public e0(d_2 client, String skuType, j listener) {
        this.client = client;
        this.skuType = skuType;
        this.listener = listener;
    }

    @Override
    public Void call() {
        g result = v.l;
        List<PurchaseHistoryRecord> list = new ArrayList<>();
        try {
            String token = null;
            do {
                Bundle extras = new Bundle();
                extras.putString("playBillingLibraryVersion", client.b);
                Bundle answer = client.f.getPurchaseHistory(6, client.e.getPackageName(), skuType, token, extras);
                int code = c.d.b.a.g.g.a_2.d(answer, "BillingClient");
                ArrayList<String> data = code == 0 ? answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST") : null;
                ArrayList<String> signatures = code == 0 ? answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST") : null;
                if (data == null || signatures == null) {
                    c.d.b.a.g.g.a_2.b("BillingClient", "Purchase history response code: " + code);
                    result = v.a(code != 0 ? code : 6);
                    list = null;
                    break;
                }
                for (int n = 0; n < data.size(); n++) {
                    list.add(new PurchaseHistoryRecord(data.get(n), signatures.get(n)));
                }
                token = answer.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(token));
        } catch (Exception e) {
            c.d.b.a.g.g.a_2.b("BillingClient", "Got exception trying to get purchase history: " + e);
            result = v.m;
            list = null;
        }
        final g r = result;
        final List<PurchaseHistoryRecord> found = list;
        client.post(() -> listener.a(r, found));
        return null;
    }
}
