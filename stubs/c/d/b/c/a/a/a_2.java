// Stand-in for Play Core's AppUpdateInfo (obfuscated as c.d.b.c.a.a.a_2).
package c.d.b.c.a.a;

import android.app.PendingIntent;

public class a_2 {
	private final int versionCode;
	private final int availability;
	private final PendingIntent immediate;
	private final PendingIntent flexible;

	a_2(int versionCode, int availability, PendingIntent immediate, PendingIntent flexible) {
		this.versionCode = versionCode;
		this.availability = availability;
		this.immediate = immediate;
		this.flexible = flexible;
	}

	// Available version code
	public int a() {
		return versionCode;
	}

	// Update availability: 1 = none, 2 = available
	public int n() {
		return availability;
	}

	// Immediate and flexible update intents
	public PendingIntent f() {
		return immediate;
	}

	public PendingIntent g() {
		return flexible;
	}

	// The same intents when asset packs may be deleted (the stand-in store has no asset packs)
	public PendingIntent h() {
		return immediate;
	}

	public PendingIntent i() {
		return flexible;
	}

	// Whether the update type of the options is allowed
	public boolean j(q options) {
		return (options.b() == 1 ? immediate : flexible) != null;
	}
}
