// Stand-in for Google Mobile Ads' RewardedAd (obfuscated as c.d.b.a.a.d0.b_2): a load hands a placeholder ad to
// the callback on the main looper, a pass after the one that asked (a network load never answers within the
// caller's own pass); showing it opens a plain "Test ad" dialog. Its Close button counts as watched
// (the reward listener is told), and any closing calls the content callback's dismissed method.
package c.d.b.a.a.d0;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import c.d.b.a.a.f;
import c.d.b.a.a.k;
import c.d.b.a.a.l;
import c.d.b.a.a.o;

public class b_2 {
    public final String unitId;
    private k callback;
    private boolean shown;

    private b_2(String unitId) {
        this.unitId = unitId;
    }

    public static void a(Context context, String unitId, f request, c_2 loadCallback) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> main.post(() -> {
            if (f.failLoads) loadCallback.a(new l(3, "No fill"));
            else loadCallback.b(new b_2(unitId));
        }));
    }

    public void b(k contentCallback) {
        callback = contentCallback;
    }

    /** Shows the ad once; later calls do nothing. */
    public void c(Activity activity, o rewardListener) {
        if (shown) return;
        shown = true;
        c.d.b.a.a.y.a_2.placeholder(activity, "Test ad (rewarded)", rewardListener == null ? null : rewardListener::a, callback);
    }
}
