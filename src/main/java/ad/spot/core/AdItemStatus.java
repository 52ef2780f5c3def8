package ad.spot.core;

/** State of one ad of a spot; AdItemStatusIndex says which ones SpotStatusChecker retries when. */
public enum AdItemStatus {
    NONE, LOADING, READY, SHOWN, LOAD_ERROR, IMAGE_ERROR, NO_AD
}
