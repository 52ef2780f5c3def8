// Stand-in for Google Mobile Ads' AdRequest (obfuscated as c.d.b.a.a.f) with its Builder (f.a_2).
package c.d.b.a.a;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class f {
    /** Test switch: while true every ad load (interstitial, rewarded, banner) fails with "No fill". */
    public static boolean failLoads;

    public final Data a;

    public f(a_2 builder) {
        a = new Data(new HashMap<>(builder.extras));
    }

    public static class a_2 {
        final Map<String, Bundle> extras = new HashMap<>();

        /** Network extras for one mediation adapter (AdMobAdapter gets "npa"). */
        public a_2 a(Class<?> adapter, Bundle bundle) {
            extras.put(adapter.getName(), bundle);
            return this;
        }
    }

    /** What the request carries. */
    public static final class Data {
        public final Map<String, Bundle> extras;

        Data(Map<String, Bundle> extras) {
            this.extras = extras;
        }

        /** Emulators (and the Robolectric host) count as test devices. */
        public boolean a(Context context) {
            String fp = String.valueOf(Build.FINGERPRINT);
            return fp.startsWith("generic") || fp.equals("robolectric") || String.valueOf(Build.PRODUCT).contains("sdk");
        }
    }
}
