// Stand-in for Google Play Billing's buy-intent request with extra parameters (obfuscated as c.a.a.a.p0).
package c.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

/**
 * Asks the billing service for one SKU's buy intent with the given extras.
 */
public class p0 implements Callable<Bundle> {
    private final d_2 client;
    private final int apiVersion;
    private final SkuDetails sku;
    private final String skuType;
    private final Bundle extras;

    public p0(d_2 client, int apiVersion, SkuDetails sku, String skuType, f params, Bundle extras) {
        this.client = client;
        this.apiVersion = apiVersion;
        this.sku = sku;
        this.skuType = skuType;
        this.extras = extras;
    }

    @Override
    public Bundle call() throws Exception {
        return client.f.getBuyIntent(apiVersion, client.e.getPackageName(), sku.b(), skuType, extras);
    }
}
