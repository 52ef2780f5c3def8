// Stand-in for Google Play Billing's plain buy-intent request (obfuscated as c.a.a.a.m): asks the billing
// service for the buy intent of one SKU, without extra parameters.
package c.a.a.a;

import com.android.billingclient.api.SkuDetails;

public class m extends p0 {
    public m(d_2 client, SkuDetails sku, String skuType) {
        super(client, 3, sku, skuType, null, null);
    }
}
