// Stand-in for Google Mobile Ads' client loader singleton (obfuscated as c.d.b.a.g.a.wc): preparing it needs
// nothing here, as no ad client is loaded.
package c.d.b.a.g.a;

import android.content.Context;

public final class wc {
    public static wc a;

    public void a(Context context, String appId) {
    }
}
