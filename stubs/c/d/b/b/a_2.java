// Stand-in for a shared obfuscated helper class: Play Core's factories (the cached app-update
// component, the review manager, the module check).
package c.d.b.b;

import android.content.Context;

public class a_2 {
	// The app-update component, created once by its first user
	public static c.d.b.c.a.a.r a;

	// Checks that a module was given
	public static void I(Object module, Class<?> type) {
		if (module == null) throw new IllegalStateException(type.getCanonicalName() + " must be set");
	}

	// A review manager for the application
	public static c.d.b.c.a.g.c_2 r(Context context) {
		Context app = context.getApplicationContext();
		return new c.d.b.c.a.g.c_2(app != null ? app : context);
	}
}
