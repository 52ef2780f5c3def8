// Stand-in for AndroidX AppCompatActivity (obfuscated as b.b.c.h): MainActivity's base; its fragment manager (v)
// and back dispatcher (f) come from the fragment activity b.m.b.e_2.
package b.b.c;

public class h extends b.m.b.e_2 {
}
