// Stand-in for Google Mobile Ads' InterstitialAd (obfuscated as c.d.b.a.a.y.a_2): a load hands a placeholder ad to
// the callback on the main looper; showing it opens a plain "Test ad" dialog, and closing that calls the
// content callback's dismissed method.
package c.d.b.a.a.y;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import c.d.b.a.a.f;
import c.d.b.a.a.k;
import c.d.b.a.a.l;

public class a_2 {
    public final String unitId;
    private k callback;
    private boolean shown;

    private a_2(String unitId) {
        this.unitId = unitId;
    }

    public static void a(Context context, String unitId, f request, b_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (f.failLoads) loadCallback.a(new l(3, "No fill"));
            else loadCallback.b(new a_2(unitId));
        });
    }

    public void b(k contentCallback) {
        callback = contentCallback;
    }

    /** Shows the ad once; later calls do nothing. */
    public void d(Activity activity) {
        if (shown) return;
        shown = true;
        placeholder(activity, "Test ad", null, callback);
    }

    /** The plain placeholder dialog of a full-screen ad: Close runs onClose, then any closing tells callback. */
    public static void placeholder(Activity activity, String label, Runnable onClose, k callback) {
        Dialog dialog = new Dialog(activity);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(48, 48, 48, 48);
        TextView text = new TextView(activity);
        text.setText(label);
        box.addView(text);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> {
            if (onClose != null) onClose.run();
            dialog.dismiss();
        });
        box.addView(close);
        dialog.setContentView(box);
        dialog.setOnDismissListener(d -> {
            if (callback != null) callback.a();
        });
        dialog.show();
    }
}
