// Stand-in for Google Mobile Ads' flag store holder (obfuscated as c.d.b.a.g.a.b_2): b_2.a.d.a(flag) gives a flag's
// value, read from the "gads_flags" preferences once c3.a(Context) loaded them, else the flag's default.
package c.d.b.a.g.a;

import android.content.Context;
import android.content.SharedPreferences;

public final class b_2 {
    public static final b_2 a = new b_2();
    public final Flags d = new Flags();

    public static final class Flags {
        private SharedPreferences prefs;

        void b(Context context) {
            prefs = context.getApplicationContext().getSharedPreferences("gads_flags", Context.MODE_PRIVATE);
        }

        @SuppressWarnings("unchecked")
        public <T> T a(u2<T> flag) {
            SharedPreferences p = prefs;
            return (p != null && p.contains(flag.a)) ? (T) p.getAll().get(flag.a) : flag.b;
        }
    }
}
