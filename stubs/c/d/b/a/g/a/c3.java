// Stand-in for Google Mobile Ads' flag list (obfuscated as c.d.b.a.g.a.c3): a(Context) loads the device's flag
// values into the store b_2.a.d; c3.c3 says whether the SDK's initialization functionality is on.
package c.d.b.a.g.a;

import android.content.Context;

public final class c3 {
    public static final u2<Boolean> c3 = new u2<>("gads:init:enabled", true);

    private c3() {
    }

    public static void a(Context context) {
        b_2.a.d.b(context);
    }
}
