// Stand-in for Google Play Billing's subscription-replacement buy-intent request (obfuscated as c.a.a.a.q0).
package c.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

public class q0 implements Callable<Bundle> {
    private final d_2 client;
    private final f params;
    private final SkuDetails sku;

    public q0(d_2 client, f params, SkuDetails sku) {
        this.client = client;
        this.params = params;
        this.sku = sku;
    }

    @Override
    public Bundle call() throws Exception {
        Bundle extras = new Bundle();
        extras.putStringArrayList("skusToReplace", new ArrayList<>(Collections.singletonList(params.c)));
        return client.f.getBuyIntent(5, client.e.getPackageName(), sku.b(), "subs", extras);
    }
}
