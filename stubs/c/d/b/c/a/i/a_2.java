// Stand-in for Play Core's OnCompleteListener (obfuscated as c.d.b.c.a.i.a_2).
package c.d.b.c.a.i;

public interface a_2<T> {
	void a(r<T> task);
}
