// Stand-in for Google Play Billing's billing service connection (obfuscated as c.a.a.a.t): a = lock,
// b = ended, c_4 = the setup listener. On connect it checks what the store supports and finishes setup.
package c.a.a.a;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

public class t implements ServiceConnection {
    public final Object a = new Object();
    public boolean b;
    public e_2 c_4;
    private final d_2 client;

    public t(d_2 client, e_2 listener) {
        this.client = client;
        c_4 = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        c.d.b.a.g.g.a_2.a("BillingClient", "Billing service connected.");
        client.f = IInAppBillingService.Stub.asInterface(service);
        if (client.f == null) {
            client.a = 0;
            finish(v.c);
        } else if (client.g(this::setUp, 30000L, () -> {
            client.a = 0;
            client.f = null;
            finish(v.n);
        }) == null) {
            finish(client.e());
        }
    }

    private Void setUp() {
        g result;
        try {
            String pkg = client.e.getPackageName();
            int level = 0;
            for (int api = 17; api >= 3 && level == 0; api--) {
                if (client.f.isBillingSupported(api, pkg, "subs") == 0) {
                    level = api;
                }
            }
            client.h = level >= 3;
            client.i = level >= 5;
            client.k = level >= 6;
            client.l = level >= 9;
            client.n = level >= 14;
            client.o = level >= 15;
            client.p = level >= 17;
            int code = level >= 3 ? 0 : client.f.isBillingSupported(3, pkg, "inapp");
            client.a = code == 0 ? 2 : 0;
            result = code == 0 ? v.l : v.c;
        } catch (Exception e) {
            c.d.b.a.g.g.a_2.b("BillingClient", "Exception while checking if billing is supported; try to reconnect " + e);
            client.a = 0;
            client.f = null;
            result = v.m;
        }
        final g r = result;
        client.post(() -> finish(r));
        return null;
    }

    private void finish(g result) {
        e_2 listener;
        synchronized (a) {
            listener = b ? null : c_4;
        }
        if (listener != null) {
            listener.a(result);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        c.d.b.a.g.g.a_2.b("BillingClient", "Billing service disconnected.");
        // Here the service and state are only cleared and no one is told; in Play Billing the
        // connection also calls the setup listener's onBillingServiceDisconnected, which this
        // stub's listener does not have.
        client.f = null;
        client.a = 0;
    }
}
