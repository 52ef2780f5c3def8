/*
 * Sets the owning info fragment's interstitialAd back to null when a() is invoked, so closeWithAd
 * stops using it.
 */
package app.camera;

import c.d.b.a.a.k;

public class InfoAdDismissCallback extends k {
    final public InfoFragment owner;

    // コンストラクタ
    public InfoAdDismissCallback(InfoFragment sender) {
        super();
        owner = sender;
    }

    // 広告の参照をクリア
    @Override
    public void a() {
        owner.interstitialAd = null;
    }
}
