/*
 * Holds one native ad's title, description, sponsor text, image URL and advertisement id, all read
 * from a JSON object. It also keeps the spot context and callback it reports to. Building one
 * immediately starts an ImageDownloadTask on a new thread.
 */
package ad.spot.core;

import android.graphics.Bitmap;

import java.util.Objects;

import org.json.JSONObject;

/**
 * NativeAd class is holder for native ad info.
 */
public class NativeAd {
    public String title = "";
    public String description = "";
    public String sponsored = "";

    public Bitmap image = null;
    public String imageUrl = null;

    public String advertisementId = null;

    /**
     * Spot context
     */
    public SpotContext spotContext = null;

    /**
     * Result callback
     */
    public AdCallback callback = null;

    public SpotLoader imageTask = null;
    public SpotLoader imageLoader = null;

    /**
     * Fields are assigned before the callback check, so a null callback throws
     * NullPointerException only after the JSON reads. The download thread receives this object
     * before the constructor returns.
     */
    public NativeAd(JSONObject data, SpotContext context, AdCallback callback) throws AdException {
        this.title = AdConfig.getString(data, "title");
        this.description = AdConfig.getString(data, "description");
        this.sponsored = AdConfig.getString(data, "sponsored");

        this.spotContext = context;
        this.imageUrl = AdConfig.getString(data, "imageUrl");
        this.advertisementId = AdConfig.getString(data, "advertisementId");
        this.callback = callback;
        Objects.requireNonNull(callback);
        this.imageLoader = new ImageLoadTask(this);
        new Thread(new ImageDownloadTask(this)).start();
    }
}
