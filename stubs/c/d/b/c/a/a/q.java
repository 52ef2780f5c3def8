// Stand-in for Play Core's AppUpdateOptions (obfuscated as c.d.b.c.a.a.q).
package c.d.b.c.a.a;

public class q {
	private final int appUpdateType;

	public q(int appUpdateType, boolean allowAssetPackDeletion) {
		this.appUpdateType = appUpdateType;
	}

	// 0 = flexible, 1 = immediate
	public int b() {
		return appUpdateType;
	}
}
