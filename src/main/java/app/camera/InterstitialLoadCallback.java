package app.camera;

import c.d.b.a.a.y.a_2;
import c.d.b.a.a.y.b_2;
import com.lanvaza.loupe.MainActivity;

/**
 * Stores a loaded ad in the activity's interstitialAds array at slotIndex and attaches an
 * InterstitialSlotClearCallback, which sets that same slot to null when its a() fires. slotIndex
 * must lie within the array's bounds.
 */
public class InterstitialLoadCallback extends b_2 {
    final public int slotIndex;
    final public MainActivity activity; // 親Activity

    // コンストラクタ
    public InterstitialLoadCallback(MainActivity sender, int slot) {
        super();
        activity = sender;
        slotIndex = slot;
    }

    @Override
    public void b(Object ad) {
        activity.interstitialAds[slotIndex] = (a_2)ad;
        activity.interstitialAds[slotIndex].b(new InterstitialSlotClearCallback(this));
    }
}
