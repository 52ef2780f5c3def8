// Stand-in for AndroidX ContextCompat (androidx.core.content.ContextCompat); the same check as b.i.c.a_2.a.
package androidx.core.content;

import android.content.Context;

public class ContextCompat extends b.i.c.a_2 {
    public static int checkSelfPermission(Context context, String permission) {
        return a(context, permission);
    }
}
