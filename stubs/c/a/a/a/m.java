// Stand-in for Google Play Billing's plain buy-intent request (obfuscated as c.a.a.a.m): asks the billing
// service for the buy intent of one SKU, without extra parameters.
package c.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public class m implements Callable<Bundle> {
    private final d_2 client;
    private final SkuDetails sku;
    private final String skuType;

    public m(d_2 client, SkuDetails sku, String skuType) {
        this.client = client;
        this.sku = sku;
        this.skuType = skuType;
    }

    @Override
    public Bundle call() throws Exception {
        return client.f.getBuyIntent(3, client.e.getPackageName(), sku.b(), skuType, null);
    }
}
