package b.g.b;

/**
 * Maps a 1-based ad type to its interstitial slot.
 */
public final class g {
	private g() {}

	/**
	 * The slot of a 1-based ad type: type 1 (gallery) is slot 0, type 8 (privacy policy) slot 7.
	 */
	public static int a(int adType) {
		return adType - 1;
	}
}
