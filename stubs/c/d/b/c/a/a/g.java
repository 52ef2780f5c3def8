// Stand-in for Play Core's app-update module (obfuscated as c.d.b.c.a.a.g): holds the context.
package c.d.b.c.a.a;

import android.content.Context;

public class g {
	final Context context;

	public g(Context context) {
		this.context = context;
	}
}
