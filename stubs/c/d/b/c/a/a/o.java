// Stand-in for Play Core's provider of the AppUpdateManager (obfuscated as c.d.b.c.a.a.o): a() gives one manager.
package c.d.b.c.a.a;

import android.content.Context;

public class o {
	private final Context context;
	private e manager;

	o(Context context) {
		this.context = context;
	}

	public synchronized e a() {
		if (manager == null) manager = new e(context);
		return manager;
	}
}
