package ad.spot.core;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The spots of the app by ad spot id. The newest manager is SpotManager.instance; testMode must
 * be set before a spot queries its environment.
 */
public final class SpotManager {
    public static SpotManager instance;

    public final Context context;
    public final Map<String, AdSpot> spots = new ConcurrentHashMap<>();
    public Boolean testMode;

    public SpotManager(Context context) {
        this.context = context;
        instance = this;
    }
}
