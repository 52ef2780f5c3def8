// Stand-in for Google Play Billing's consume request task (obfuscated as c.a.a.a.b0): runs on the client's
// executor and consumes the purchase over the billing service interface.
package c.a.a.a;

import java.util.concurrent.Callable;

public class b0 implements Callable<Void> {
    private final d_2 client;
    private final h params;
    private final i listener;

    public b0(d_2 client, h params, i listener) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Void call() {
        g result;
        try {
            result = v.a(client.f.consumePurchase(9, client.e.getPackageName(), params.a));
        } catch (Exception e) {
            c.d.b.a.g.g.a_2.b("BillingClient", "Error consuming purchase! " + e);
            result = v.m;
        }
        final g r = result;
        client.post(() -> listener.a(r, params.a));
        return null;
    }
}
