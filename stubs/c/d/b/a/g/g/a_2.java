// Stand-in for Google Play Billing's logging and bundle helper (obfuscated as c.d.b.a.g.g.a_2).
package c.d.b.a.g.g;

import android.os.Bundle;
import android.util.Log;

public final class a_2 {
    /** Debug log. */
    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** Warning log. */
    public static void b(String tag, String msg) {
        Log.w(tag, msg);
    }

    /** The RESPONSE_CODE of a store answer: 6 (ERROR) for no answer or a wrong type, 0 when absent. */
    public static int d(Bundle bundle, String tag) {
        if (bundle == null) {
            b(tag, "Unexpected null bundle received!");
            return 6;
        }
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            a(tag, "getResponseCodeFromBundle() got null response code, assuming OK");
            return 0;
        }
        if (code instanceof Integer) {
            return (Integer) code;
        }
        b(tag, "Unexpected type for bundle response code: " + code.getClass().getName());
        return 6;
    }

    /** The DEBUG_MESSAGE of a store answer, empty when it has none. */
    public static String e(Bundle bundle, String tag) {
        Object msg = bundle == null ? null : bundle.get("DEBUG_MESSAGE");
        if (msg != null && !(msg instanceof String)) {
            b(tag, "Unexpected type for debug message: " + msg.getClass().getName());
        }
        return msg instanceof String ? (String) msg : "";
    }
}
