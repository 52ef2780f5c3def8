package ad.spot.core;

import android.graphics.BitmapFactory;

import ad.sdk.util.SdkUtils;

/** Fetches and decodes a native ad's image, then runs its imageLoader to report. */
public final class ImageDownloadTask implements Runnable {
    private final NativeAd ad;

    public ImageDownloadTask(NativeAd ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        try {
            byte[] body = SdkUtils.request(ad.imageUrl);
            ad.image = BitmapFactory.decodeByteArray(body, 0, body.length);
        } catch (AdException e) {
            SdkUtils.error("Image download failed.", ad.imageUrl);
        }
        ad.imageLoader.load();
    }
}
