/*
 * Sets the activity's rewardedAd to null when a() is invoked, reaching the activity through the
 * PremiumAdLoadCallback that created it.
 */
package app.camera;

import c.d.b.a.a.k;

public class PremiumAdDismissCallback extends k {
    final public PremiumAdLoadCallback owner;

    // コンストラクタ
    public PremiumAdDismissCallback(PremiumAdLoadCallback sender) {
        super();
        owner = sender;
    }

    @Override
    public void a(){
        // 広告を再読み込みできるようにクリア
        owner.activity.rewardedAd = null;
    }
}
