package ad.spot.core;

/** Reports a native ad's finished image download to its callback. */
public final class ImageLoadTask implements SpotLoader {
    private final NativeAd ad;

    public ImageLoadTask(NativeAd ad) {
        this.ad = ad;
    }

    @Override
    public void load() {
        ad.callback.onResult(ad);
    }
}
