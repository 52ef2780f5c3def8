package ad.spot.core;

import android.content.Context;

/** The Android context and spot a native ad belongs to. */
public final class SpotContext {
    public final Context context;
    public final AdSpot spot;

    public SpotContext(Context context, AdSpot spot) {
        this.context = context;
        this.spot = spot;
    }
}
