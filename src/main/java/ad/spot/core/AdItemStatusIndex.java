package ad.spot.core;

/**
 * SpotStatusChecker's case per ad status: 1-2 load now (NONE, SHOWN), 4-5 and 7 load 60 s after
 * the error time (LOAD_ERROR, IMAGE_ERROR, NO_AD), 6 load after the ad's own retry time (READY),
 * 0 = nothing (LOADING).
 */
final class AdItemStatusIndex {
    static final int[] map = new int[AdItemStatus.values().length];

    static {
        map[AdItemStatus.NONE.ordinal()] = 1;
        map[AdItemStatus.SHOWN.ordinal()] = 2;
        map[AdItemStatus.LOAD_ERROR.ordinal()] = 4;
        map[AdItemStatus.IMAGE_ERROR.ordinal()] = 5;
        map[AdItemStatus.READY.ordinal()] = 6;
        map[AdItemStatus.NO_AD.ordinal()] = 7;
    }

    private AdItemStatusIndex() {
    }
}
