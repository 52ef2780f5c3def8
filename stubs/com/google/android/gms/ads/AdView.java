// Stand-in for Google Mobile Ads' AdView (banner): sized by its AdSize (c.d.b.a.a.g); loadAd shows a plain "Ad"
// placeholder and tells the listener on the main looper, or fails while c.d.b.a.a.f.failLoads is set.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import c.d.b.a.a.f;
import c.d.b.a.a.g;
import c.d.b.a.a.l;

/**
 * Never fetches ads. The SDK throws IllegalStateException if loadAd runs before the ad size and ad
 * unit ID are set, but this stub checks neither and has no ad unit id.
 */
public class AdView extends FrameLayout {
    private g size;
    private AdListener listener;
    private TextView label;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(g adSize) {
        size = adSize;
        requestLayout();
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(f request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (f.failLoads) {
                if (listener != null) listener.onAdFailedToLoad(new l(3, "No fill"));
                return;
            }
            if (label == null) {
                label = new TextView(getContext());
                label.setText("Ad");
                label.setGravity(Gravity.CENTER);
                addView(label, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                setBackgroundColor(Color.LTGRAY);
            }
            if (listener != null) listener.onAdLoaded();
        });
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (size != null) {
            float d = getResources().getDisplayMetrics().density;
            widthSpec = MeasureSpec.makeMeasureSpec(Math.round(size.width * d), MeasureSpec.EXACTLY);
            heightSpec = MeasureSpec.makeMeasureSpec(Math.round(size.height * d), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
