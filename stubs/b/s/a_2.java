// Stand-in for AndroidX PreferenceManager (obfuscated as b.s.a_2): a(context) = getDefaultSharedPreferences.
package b.s;

import android.content.Context;
import android.content.SharedPreferences;

public class a_2 {
    public static SharedPreferences a(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
