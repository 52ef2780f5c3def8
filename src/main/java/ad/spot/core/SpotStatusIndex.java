package ad.spot.core;

/**
 * SpotStatusChecker's case per spot status: 1 = check the spot's ads (READY; STOP is skipped
 * there), 2 = retry the spot after an error, 0 = nothing (NONE, LOADING).
 */
final class SpotStatusIndex {
    static final int[] map = new int[SpotStatus.values().length];

    static {
        map[SpotStatus.READY.ordinal()] = 1;
        map[SpotStatus.STOP.ordinal()] = 1;
        map[SpotStatus.ERROR.ordinal()] = 2;
    }

    private SpotStatusIndex() {
    }
}
