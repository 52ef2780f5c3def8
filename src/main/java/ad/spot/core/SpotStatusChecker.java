/*
 * Periodically walks every spot in SpotManager.spots and decides, per spot and per ad item,
 * whether load is called again. SpotStatusIndex.map and AdItemStatusIndex.map turn an enum ordinal
 * into the case number each switch uses. In spot case 1, each item is checked against its own
 * error or retry time. In case 2, the whole spot is reset to NONE and reloaded once 60 seconds
 * have passed since its status time.
 */
package ad.spot.core;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimerTask;

import ad.sdk.util.SdkUtils;

/**
 * Timer task that checks the status of each spot and its ads.
 */
public final class SpotStatusChecker extends TimerTask {
    /**
     * Manager whose spots map is iterated on each run.
     */
    public final SpotManager manager;

    public SpotStatusChecker(SpotManager manager) {
        this.manager = manager;
    }

    /**
     * Called by the java.util.Timer this task is scheduled on; each run handles every registered
     * spot in one pass.
     */
    @Override
    public final void run() {
        SdkUtils.debug(null);
        for (Map.Entry<String, AdSpot> entry: manager.spots.entrySet()) {
            StringBuilder buffer = new StringBuilder("Spot status:").append(entry.getValue().status);
            buffer.append(" on spot:").append(entry.getValue().adSpotId);
            SdkUtils.debug(null);

            // Only cases 1 and 2 act; any other mapped value leaves the spot untouched this run.
            switch (SpotStatusIndex.map[entry.getValue().status.ordinal()]) {
                case 1:
                    // The check label lets the availability tests below jump past the item loop
                    // with break check, landing on the outer break.
                    check:
                    {
                        AdSpot spot = entry.getValue();

                        // A zero adCount or a STOP status skips every item reload for this spot.
                        if (entry.getValue().adCount == 0 ||
                                entry.getValue().status == SpotStatus.STOP) {
                            // Ad not available break out
                            break check;
                        }

                        if (entry.getValue().status == SpotStatus.ERROR) {
                            // Ad not available break out
                            break check;
                        }

                        // One Calendar is reused for every item; each branch resets it with
                        // setTime before adding 60 seconds, so no offset carries over between
                        // items.
                        Calendar calendar = Calendar.getInstance();
                        int count = 0;
                        for (AdItem item: entry.getValue().ads) {
                            buffer = new StringBuilder("ad status:").append(item.status);
                            buffer.append(" on spot:").append(entry.getValue().adSpotId);
                            SdkUtils.debug(null);

                            // isRetry starts false for each item and becomes true only in the
                            // branches below, deciding whether item.load(spot) runs.
                            boolean isRetry = false;
                            switch (AdItemStatusIndex.map[item.status.ordinal()]) {
                                case 1:
                                case 2:
                                case 3:
                                    isRetry = true;
                                    break;
                                // Cases 4, 5 and 7 share one rule. With error time t, a retry
                                // happens only when now is strictly after t plus 60 seconds,
                                // because compareTo must return above zero. At exactly t plus 60
                                // seconds, the item waits for a later run.
                                case 4:
                                    // Retry once 60 seconds have passed since the error time
                                    calendar.setTime(item.getErrorTime());
                                    calendar.add(Calendar.SECOND, 60);
                                    if (new Date().compareTo(calendar.getTime()) > 0) {
                                        isRetry = true;
                                    } else {
                                        // Error retry not reach time
                                        SdkUtils.debug(null);
                                        isRetry = false;
                                    }
                                    break;
                                case 5:
                                    // Retry once 60 seconds have passed since the error time
                                    calendar.setTime(item.getErrorTime());
                                    calendar.add(Calendar.SECOND, 60);
                                    if (new Date().compareTo(calendar.getTime()) > 0) {
                                        isRetry = true;
                                    } else {
                                        // Error retry not reach time
                                        SdkUtils.debug(null);
                                        isRetry = false;
                                    }
                                    break;
                                case 6:
                                    // Once past the item's retry time, the ad is reloaded; before
                                    // that time, it counts toward the available total.
                                    if (new Date().compareTo(item.getRetryTime()) > 0) {
                                        isRetry = true;
                                        break;
                                    } else {
                                        // Count the ad as available
                                        ++count;
                                    }
                                    isRetry = false;
                                    break;
                                case 7:
                                    calendar.setTime(item.getErrorTime());
                                    calendar.add(Calendar.SECOND, 60);
                                    if (new Date().compareTo(calendar.getTime()) > 0) {
                                        isRetry = true;
                                    } else {
                                        isRetry = false;
                                    }
                                    break;
                                // Statuses mapped to no listed case are never reloaded.
                                default:
                                    isRetry = false;
                                    break;
                            }

                            if (isRetry) {
                                item.load(spot);
                            }
                        }

                        // count covers only case 6 items still before their retry time, so items
                        // that were retried or are waiting on an error are not included.
                        buffer = new StringBuilder("available ad:").append(count);
                        buffer.append("/").append(spot.adCount);
                        buffer.append(" on spot:").append(spot.adSpotId);
                        SdkUtils.debug(null);
                    }

                    break;
                case 2:
                    // Error retry:
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(entry.getValue().statusTime);
                    calendar.add(Calendar.SECOND, 60);
                    if (new Date().compareTo(calendar.getTime()) > 0) {
                        // No status
                        entry.getValue().setStatus(SpotStatus.NONE);
                        entry.getValue().load();
                    } else {
                        buffer = new StringBuilder("Error retry not reach time.").append(" on spot:");
                        buffer.append(entry.getValue().adSpotId);
                        SdkUtils.debug(null);
                    }
                    break;
                default:
            }
        }
    }
}
