// Stand-in for Play Core's OnSuccessListener (obfuscated as c.d.b.c.a.i.c_2).
package c.d.b.c.a.i;

public interface c_2<T> {
	void a(T result);
}
