// Stand-in for Google Mobile Ads' fallback initialization status (obfuscated as c.d.b.a.g.a.n1), set on the
// settings manager when the initialization functionality is off.
package c.d.b.a.g.a;

public final class n1 {
    public n1(o1 settings) {
    }
}
