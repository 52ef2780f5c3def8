/*
 * Builds spots and ads in each status, with times set relative to one fixed now. It runs a single
 * SpotStatusChecker pass and checks exactly which ads and spots it loaded. Loads are recorded by
 * name and never reach the network.
 */
package ad.spot.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class SpotStatusCheckerTest {
    private final long now = System.currentTimeMillis();
    private final List<String> loaded = new ArrayList<>();
    private final SpotManager manager = new SpotManager(null);

    /**
     * errorSecondsAgo moves errorTime back from now; retryInSeconds moves retryTime ahead, and a
     * negative value puts it in the past.
     */
    private AdItem item(String name, AdItemStatus status, int errorSecondsAgo, int retryInSeconds) {
        AdItem item = new AdItem() {
            @Override
            public void load(AdSpot spot) {
                loaded.add(name);
            }
        };
        item.status = status;
        item.errorTime = new Date(now - errorSecondsAgo * 1000L);
        item.retryTime = new Date(now + retryInSeconds * 1000L);
        return item;
    }

    private AdSpot spot(String id, SpotStatus status, int adCount, int statusSecondsAgo, AdItem... ads) {
        // load is overridden to record the id, so the spot never queries its environment.
        AdSpot spot = new AdSpot("p", "m", id) {
            @Override
            public void load() {
                loaded.add(id);
            }
        };
        spot.status = status;
        spot.statusTime = new Date(now - statusSecondsAgo * 1000L);
        spot.adCount = adCount;
        spot.ads.addAll(List.of(ads));
        manager.spots.put(id, spot);
        return spot;
    }

    @Test
    public void reloadsItemsAndSpotsWhoseTimeHasCome() {
        // Cases: NONE and SHOWN load at once, and LOADING never loads, even with old times. An
        // error loads only past 60 s, so 61 s loads and 59 s does not. READY loads once its retry
        // time has passed (-1 s), but not while it is 60 s away.
        spot("ready", SpotStatus.READY, 8, 0,
                item("none", AdItemStatus.NONE, 0, 0), item("shown", AdItemStatus.SHOWN, 0, 0),
                item("loading", AdItemStatus.LOADING, 99, -99),
                item("loadError61s", AdItemStatus.LOAD_ERROR, 61, 0),
                item("imageError59s", AdItemStatus.IMAGE_ERROR, 59, 0),
                item("noAd61s", AdItemStatus.NO_AD, 61, 0),
                item("readyExpired", AdItemStatus.READY, 0, -1), item("readyWaiting", AdItemStatus.READY, 0, 60));
        // adCount 0 leaves this NONE ad unloaded.
        spot("noAds", SpotStatus.READY, 0, 0, item("skipped", AdItemStatus.NONE, 0, 0));
        // STOP and NONE spots load nothing, even the NONE idle spot whose status is 99 s old.
        spot("stopped", SpotStatus.STOP, 1, 0, item("skipped", AdItemStatus.NONE, 0, 0));
        spot("idle", SpotStatus.NONE, 1, 99, item("skipped", AdItemStatus.NONE, 0, 0));
        // A 61 s old ERROR spot is reloaded, but its own ad is not, since the spot is not READY.
        AdSpot error61s = spot("error61s", SpotStatus.ERROR, 1, 61, item("skipped", AdItemStatus.NONE, 0, 0));
        AdSpot error59s = spot("error59s", SpotStatus.ERROR, 1, 59);

        new SpotStatusChecker(manager).run();

        assertEquals(Set.of("none", "shown", "loadError61s", "noAd61s", "readyExpired", "error61s"),
                Set.copyOf(loaded));
        // Six names in six entries, so nothing was loaded twice.
        assertEquals(6, loaded.size());
        // The overridden load sets no status, so this NONE was set by the checker itself.
        assertEquals(SpotStatus.NONE, error61s.status);
        assertEquals(SpotStatus.ERROR, error59s.status);
    }
}
