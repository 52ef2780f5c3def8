// Stand-in for AndroidX ContextCompat (obfuscated as b.i.c.a_2): a(context, permission) = checkSelfPermission.
package b.i.c;

import android.content.Context;
import android.os.Process;

public class a_2 {
    public static int a(Context context, String permission) {
        if (permission == null) throw new IllegalArgumentException("permission must be non-null");
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
