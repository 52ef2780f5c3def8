// Stand-in for Google Mobile Ads' FullScreenContentCallback (obfuscated as c.d.b.a.a.k).
package c.d.b.a.a;

public abstract class k {
    /** The full-screen ad was dismissed. */
    public void a() {
    }
}
