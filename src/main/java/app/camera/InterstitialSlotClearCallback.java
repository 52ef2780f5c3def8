/*
 * Clears one slot of the activity's interstitialAds, reaching the activity and the index through
 * the InterstitialLoadCallback that created it.
 */
package app.camera;

import c.d.b.a.a.k;

public class InterstitialSlotClearCallback extends k {
    final public InterstitialLoadCallback owner;

    // コンストラクタ
    public InterstitialSlotClearCallback(InterstitialLoadCallback sender) {
        super();
        owner = sender;
    }

    // 広告スロットをクリア
    @Override
    public void a() {
        owner.activity.interstitialAds[owner.slotIndex] = null;
    }
}
