// Stand-in for Google Mobile Ads' client loader singleton (obfuscated as c.d.b.a.g.a.wc): keeps the app context
// and app id it was prepared with.
package c.d.b.a.g.a;

import android.content.Context;

public final class wc {
    public static wc a;
    public Context context;
    public String appId;

    public void a(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }
}
