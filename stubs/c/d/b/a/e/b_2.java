// Stand-in for Google Play services' ObjectWrapper (obfuscated as c.d.b.a.e.b_2): carries an object as a binder.
package c.d.b.a.e;

public final class b_2<T> extends a_2.a_3 {
    public final T a;

    public b_2(T object) {
        a = object;
    }
}
