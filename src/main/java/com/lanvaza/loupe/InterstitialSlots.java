package com.lanvaza.loupe;

/**
 * Maps a 1-based ad type to its interstitial slot.
 */
public final class InterstitialSlots {
	private InterstitialSlots() {}

	/**
	 * The slot of a 1-based ad type: type 1 (gallery) is slot 0, type 8 (privacy policy) slot 7.
	 */
	public static int slotOf(int adType) {
		return adType - 1;
	}
}
