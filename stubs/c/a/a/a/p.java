// Stand-in for Google Play Billing's SKU-details request task (obfuscated as c.a.a.a.p): runs on the client's
// executor, asks the billing service for the details of the SKUs and hands them to the listener on the main thread.
package c.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class p implements Callable<Void> {
    private final d_2 client;
    private final String skuType;
    private final List<x> skus;
    private final l listener;

    public p(d_2 client, String skuType, List<x> skus, l listener) {
        this.client = client;
        this.skuType = skuType;
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public Void call() {
        g result;
        List<SkuDetails> list = null;
        try {
            ArrayList<String> ids = new ArrayList<>();
            for (x sku : skus) {
                ids.add(sku.a);
            }
            Bundle request = new Bundle();
            // All ids go out here in one getSkuDetails request, whatever their count; Play Billing
            // instead splits the list into batches of 20 per request and joins the details of all
            // batches.
            request.putStringArrayList("ITEM_ID_LIST", ids);
            request.putString("playBillingLibraryVersion", client.b);
            Bundle answer = client.f.getSkuDetails(3, client.e.getPackageName(), skuType, request);
            result = v.a(c.d.b.a.g.g.a_2.d(answer, "BillingClient"));
            ArrayList<String> details = result.a == 0 ? answer.getStringArrayList("DETAILS_LIST") : null;
            if (result.a == 0 && details == null) {
                c.d.b.a.g.g.a_2.b("BillingClient", "querySkuDetailsAsync got null response list");
                result = v.a(6);
            } else if (details != null) {
                list = new ArrayList<>();
                for (String json : details) {
                    list.add(new SkuDetails(json));
                }
            }
        } catch (Exception e) {
            c.d.b.a.g.g.a_2.b("BillingClient", "querySkuDetailsAsync got a remote exception (try to reconnect). " + e);
            result = v.m;
            list = null;
        }
        final g r = result;
        final List<SkuDetails> found = list;
        client.post(() -> listener.a(r, found));
        return null;
    }
}
