// Stand-in for Google Play Billing's BillingFlowParams (obfuscated as c.a.a.a.f).
package c.a.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

public class f {
    public boolean a;               // the SKU names a package
    public String b;                // obfuscated account id
    public String c;                // SKU to replace
    public String d;                // old SKU purchase token
    public String e;                // obfuscated profile id
    public int f;                   // proration mode
    public ArrayList<SkuDetails> g; // the SKUs to buy
    public boolean h;               // vr
}
