/*
 * Implements o and only holds the PremiumAdLoadCallback that created it.
 */
package app.camera;

import c.d.b.a.a.o;

public class PremiumRewardListener implements o {
    final public PremiumAdLoadCallback owner;

    // コンストラクタ
    public PremiumRewardListener(PremiumAdLoadCallback sender) {
        super();
        owner = sender;
    }
}
