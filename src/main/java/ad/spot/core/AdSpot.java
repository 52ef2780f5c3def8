package ad.spot.core;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One ad spot and its ads. load() queries the spot's environment on its own thread: READY keeps
 * the answer in environment and runs the spot's loader on the main thread; a failure is ERROR,
 * which SpotStatusChecker retries after 60 s.
 */
public class AdSpot {
    public final String publisherId;
    public final String mediaId;
    public final String adSpotId;
    public final List<AdItem> ads = new CopyOnWriteArrayList<>();
    /** How many ads the spot shows; 0 leaves its ads unchecked. */
    public int adCount;
    public volatile SpotStatus status = SpotStatus.NONE;
    public volatile Date statusTime = new Date();
    public volatile SpotLoader loader;
    public volatile Object environment;

    public AdSpot(String publisherId, String mediaId, String adSpotId) {
        this.publisherId = publisherId;
        this.mediaId = mediaId;
        this.adSpotId = adSpotId;
    }

    public void setStatus(SpotStatus status) {
        this.statusTime = new Date();
        this.status = status;
    }

    public void load() {
        setStatus(SpotStatus.LOADING);
        new Thread(() -> {
            try {
                environment = new EnvironmentQueryTask(this, this).call();
                setStatus(SpotStatus.READY);
                new Handler(Looper.getMainLooper()).post(new ReadyNotifier(new SpotContainer(this)));
            } catch (Exception e) {
                setStatus(SpotStatus.ERROR);
            }
        }).start();
    }
}
