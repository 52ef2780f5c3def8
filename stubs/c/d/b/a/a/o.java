// Stand-in for Google Mobile Ads' OnUserEarnedRewardListener (obfuscated as c.d.b.a.a.o).
package c.d.b.a.a;

public interface o {
    /** The user watched the rewarded ad to its end. The app's listener does nothing with it. */
    default void a() {
    }
}
