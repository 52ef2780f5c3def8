// Stand-in for Google Play Billing's BillingBroadcastManager (obfuscated as c.a.a.a.z): a = context,
// b = the PURCHASES_UPDATED receiver; a() unregisters it.
package c.a.a.a;

import android.content.Context;

public class z {
    public final Context a;
    public final y b;

    z(Context context, k listener) {
        a = context;
        b = new y(this, listener);
    }

    public void a() {
        if (!b.b) {
            c.d.b.a.g.g.a_2.b("BillingBroadcastManager", "Receiver is not registered.");
            return;
        }
        a.unregisterReceiver(b);
        b.b = false;
    }
}
