/*
 * Sets the owning help fragment's interstitialAd to null when a() is invoked, so closeWithAd skips
 * it afterwards.
 */
package app.camera;

import c.d.b.a.a.k;

public class HelpAdDismissCallback extends k {
    final public HelpFragment owner;

    // コンストラクタ
    public HelpAdDismissCallback(HelpFragment sender) {
        super();
        owner = sender;
    }

    // 広告の参照をクリア
    @Override
    public void a() {
        owner.interstitialAd = null;
    }
}
