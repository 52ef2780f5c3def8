// Stand-in for Google Play Billing's subscription-replacement buy-intent request (obfuscated as c.a.a.a.q0).
package c.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Requests a version-5 subscription buy intent that replaces params.c.
 */
public class q0 extends p0 {
    public q0(d_2 client, f params, SkuDetails sku) {
        super(client, 5, sku, "subs", params, replacing(params));
    }

    private static Bundle replacing(f params) {
        Bundle extras = new Bundle();
        extras.putStringArrayList("skusToReplace", new ArrayList<>(Collections.singletonList(params.c)));
        return extras;
    }
}
