// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback (obfuscated as c.d.b.a.a.y.b_2).
package c.d.b.a.a.y;

import c.d.b.a.a.l;

public abstract class b_2 {
    public void a(l error) {
    }

    /** Loaded: ad is an InterstitialAd (a_2). */
    public void b(Object ad) {
    }
}
