// Stand-in for Google Mobile Ads' RewardedAdLoadCallback (obfuscated as c.d.b.a.a.d0.c_2).
package c.d.b.a.a.d0;

import c.d.b.a.a.l;

public abstract class c_2 {
    public void a(l error) {
    }

    /** Loaded: ad is a RewardedAd (b_2). */
    public void b(Object ad) {
    }
}
