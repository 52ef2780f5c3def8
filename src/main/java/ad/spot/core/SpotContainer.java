package ad.spot.core;

/** Holds the spot a ReadyNotifier reports on. */
public final class SpotContainer {
    public final AdSpot spot;

    public SpotContainer(AdSpot spot) {
        this.spot = spot;
    }
}
