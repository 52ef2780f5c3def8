package ad.spot.core;

/**
 * Told once a native ad's image download has ended, on the download thread: ad.image holds the
 * image, or null when it could not be fetched or decoded.
 */
public interface AdCallback {
    void onResult(NativeAd ad);
}
