package ad.spot.core;

/**
 * One loading step: a spot's loader, or the report after a native ad's image download.
 */
public interface SpotLoader {
    void load();
}
