// Stand-in for Google Play Billing's PURCHASES_UPDATED receiver (obfuscated as c.a.a.a.y): a = the
// purchases-updated listener, b = registered, c_4 = its broadcast manager.
package c.a.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

public class y extends BroadcastReceiver {
    public final k a;
    public boolean b;
    public final z c_4;

    y(z owner, k listener) {
        c_4 = owner;
        a = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        a.b(v.a(c.d.b.a.g.g.a_2.d(extras, "BillingBroadcastManager")), purchases(extras));
    }

    /** The purchases of a store answer (INAPP_PURCHASE_DATA_LIST with its signatures), or null when it has none. */
    static List<Purchase> purchases(Bundle extras) {
        ArrayList<String> data = extras == null ? null : extras.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        if (data == null) {
            return null;
        }
        ArrayList<String> signatures = extras.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        List<Purchase> list = new ArrayList<>();
        for (int n = 0; n < data.size(); n++) {
            try {
                list.add(new Purchase(data.get(n), signatures != null && n < signatures.size() ? signatures.get(n) : ""));
            } catch (Exception e) {
                c.d.b.a.g.g.a_2.b("BillingHelper", "Got an exception trying to decode the purchase: " + e);
                return null;
            }
        }
        return list;
    }
}
