// Stand-in for Google Play Billing's purchase-history timeout task (obfuscated as c.a.a.a.f0).
package c.a.a.a;

public class f0 implements Runnable {
    private final j listener;

    public f0(j listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(v.n, null);
    }
}
