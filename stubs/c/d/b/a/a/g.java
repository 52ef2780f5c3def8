// Stand-in for Google Mobile Ads' AdSize (obfuscated as c.d.b.a.a.g): a banner size in dp.
package c.d.b.a.a;

import android.content.Context;
import android.util.DisplayMetrics;

public final class g {
    public final int width;
    public final int height;

    private g(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Banner of the given width (at most the screen's), with the IAB height for that width. */
    public static g a(Context context, int widthDp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = Math.max(0, Math.min(widthDp, (int) (dm.widthPixels / dm.density)));
        return new g(w, w < 468 ? 50 : w < 728 ? 60 : 90);
    }
}
