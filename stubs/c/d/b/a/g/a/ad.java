// Stand-in for Google Mobile Ads' initialization listener (obfuscated as c.d.b.a.g.a.ad): logs completion.
package c.d.b.a.g.a;

public final class ad implements Runnable {
    @Override
    public void run() {
        c.d.b.a.c.a_2.p3("Mobile Ads initialization complete");
    }
}
