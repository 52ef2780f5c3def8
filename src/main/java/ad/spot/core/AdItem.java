package ad.spot.core;

import java.util.Date;

/**
 * One ad of a spot. How an ad loads depends on its format, so load() is left to the subclass,
 * which sets status, errorTime and retryTime as the load goes.
 */
public abstract class AdItem {
    public AdItemStatus status = AdItemStatus.NONE;
    protected Date errorTime = new Date(0);
    protected Date retryTime = new Date(0);

    public Date getErrorTime() {
        return errorTime;
    }

    public Date getRetryTime() {
        return retryTime;
    }

    public abstract void load(AdSpot spot);
}
