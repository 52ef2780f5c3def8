// Stand-in for Google Play Billing's BillingClient (obfuscated as c.a.a.a.c_2); d_2 implements it.
package c.a.a.a;

import com.android.billingclient.api.Purchase;

public abstract class c_2 {
    /** Acknowledges a purchase. */
    public abstract void a(a_2 params, b_2 listener);

    /** Whether the client is connected to the billing service. */
    public abstract boolean b();

    /** Reads the owned purchases of one SKU type ("inapp" or "subs"). */
    public abstract Purchase.a_2 c(String skuType);
}
