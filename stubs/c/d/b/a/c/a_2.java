// Stand-in for Google Mobile Ads' internal log helper (obfuscated as c.d.b.a.c.a_2): writes to android.util.Log.
package c.d.b.a.c;

import android.util.Log;

public final class a_2 {
    private static final String TAG = "Ads";

    private a_2() {
    }

    public static void p3(String message) {
        Log.i(TAG, message);
    }

    public static void v3(String message, Throwable cause) {
        Log.w(TAG, message, cause);
    }

    public static void F3(String message, Throwable cause) {
        Log.e(TAG, message, cause);
    }
}
