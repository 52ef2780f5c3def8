// Stand-in for Google Play Billing's PurchaseHistoryResponseListener (obfuscated as c.a.a.a.j).
package c.a.a.a;

import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

public interface j {
    void a(g result, List<PurchaseHistoryRecord> records);
}
