// Stand-in for Play Core's app-update component (obfuscated as c.d.b.c.a.a.r): f provides the
// update manager. The static switches set what the stand-in store answers.
package c.d.b.c.a.a;

public class r {
	static volatile int availableVersionCode;
	static volatile boolean answering = true;

	public final o f;

	public r(g module) {
		f = new o(module.context);
	}

	// The version code the store offers (0 or not above the installed one: no update)
	public static void setAvailableVersionCode(int versionCode) {
		availableVersionCode = versionCode;
	}

	// false: the store never answers the update-info request
	public static void setAnswering(boolean answers) {
		answering = answers;
	}
}
