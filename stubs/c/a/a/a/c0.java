// Stand-in for Google Play Billing's consume timeout task (obfuscated as c.a.a.a.c0).
package c.a.a.a;

public class c0 implements Runnable {
    private final i listener;
    private final h params;

    public c0(i listener, h params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    public void run() {
        listener.a(v.n, params.a);
    }
}
