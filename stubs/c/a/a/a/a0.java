// Stand-in for Google Play Billing's SKU-details timeout task (obfuscated as c.a.a.a.a0).
package c.a.a.a;

public class a0 implements Runnable {
    private final l listener;

    public a0(l listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(v.n, null);
    }
}
