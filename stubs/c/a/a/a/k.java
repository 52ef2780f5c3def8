// Stand-in for Google Play Billing's PurchasesUpdatedListener (obfuscated as c.a.a.a.k).
package c.a.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface k {
    void b(g result, List<Purchase> purchases);
}
