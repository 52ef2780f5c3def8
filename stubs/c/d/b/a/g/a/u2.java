// Stand-in for Google Mobile Ads' flag definition (obfuscated as c.d.b.a.g.a.u2): a key with its default value.
package c.d.b.a.g.a;

public final class u2<T> {
    public final String a;
    public final T b;

    public u2(String key, T defaultValue) {
        a = key;
        b = defaultValue;
    }
}
