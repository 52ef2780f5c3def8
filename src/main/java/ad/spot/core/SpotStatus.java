/*
 * States of a spot, which SpotStatusIndex maps to SpotStatusChecker's cases.
 */
package ad.spot.core;

public enum SpotStatus {
    NONE, LOADING, READY, STOP, ERROR
}
