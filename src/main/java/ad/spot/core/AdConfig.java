package ad.spot.core;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App and device values sent with each environment query. The newest config is
 * AdConfig.instance; networkKey and gaid (the advertising id, left out when empty) are the
 * caller's to set.
 */
public final class AdConfig {
    public static AdConfig instance;

    public String appId;
    public String sdkVersion = "1.0";
    public String language = Locale.getDefault().getLanguage();
    public String os = Build.VERSION.RELEASE;
    public String networkKey = "";
    public String deviceBrand = Build.BRAND;
    public String deviceName = Build.MODEL;
    public String gaid = "";
    public float pixelRatio;
    public int pixelWidth;
    public int pixelHeight;

    public AdConfig(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        appId = context.getPackageName();
        pixelRatio = metrics.density;
        pixelWidth = metrics.widthPixels;
        pixelHeight = metrics.heightPixels;
        instance = this;
    }

    /** The string under key; a missing key is an AdException with ErrorCode.RESPONSE. */
    static String getString(JSONObject data, String key) throws AdException {
        try {
            return data.getString(key);
        } catch (JSONException e) {
            throw (AdException) new AdException(ErrorCode.RESPONSE).initCause(e);
        }
    }
}
