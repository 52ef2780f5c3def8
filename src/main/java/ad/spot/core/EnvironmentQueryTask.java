/*
 * Splits a fixed endpoint URL into scheme, host, port and path, rebuilds it with Uri.Builder, and
 * appends query parameters. Those parameters come from the spot's ids, the shared AdConfig
 * singleton and SpotManager's test flag. The finished string goes to SdkUtils.request, and the
 * returned bytes go to SdkUtils.parseResponse, whose result call returns. A malformed endpoint is
 * logged and turned into an AdException carrying ErrorCode.PARAM.
 */
package ad.spot.core;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;

import ad.sdk.util.SdkUtils;

/**
 * Requests the ad spot environment for a spot.
 */
public final class EnvironmentQueryTask implements Callable<Object> {
    /**
     * Spot whose publisher, media and ad spot ids fill the pid, mid and asid parameters.
     */
    public final AdSpot spot;

    public EnvironmentQueryTask(AdSpot adSpot, AdSpot spot) {
        this.spot = spot;
    }

    /**
     * Builds the environment request URL from the spot and config, then sends it.
     * @return parsed response
     * @throws AdException if the request URL is malformed
     */
    @Override
    public final Object call() throws AdException {
        String protocol = null;
        String authority = null;
        int port = 0;
        String path = null;
        try {
            URL url = new URL("https://resource.example/app/apiRich/ad_spot_environment.ashx");
            protocol = url.getProtocol();
            authority = url.getHost();
            // getPort returns -1 when the URL names no port, as with this endpoint, so the check
            // below leaves the authority as the bare host "resource.example".
            port = url.getPort();
            path = url.getPath();
        } catch (MalformedURLException e) {
            SdkUtils.error("Network request uri format error.", "");
            throw new AdException(ErrorCode.PARAM);
        }
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(protocol);
        if (port > 0) {
            builder.encodedAuthority(authority + ":" + Integer.toString(port));
        } else {
            builder.encodedAuthority(authority);
        }
        builder.path(path);

        // Params
        builder.appendQueryParameter("pid", spot.publisherId);
        builder.appendQueryParameter("mid", spot.mediaId);
        builder.appendQueryParameter("asid", spot.adSpotId);

        // AdConfig.instance is read on each call, so device and app values set on it after this
        // task was built still reach the request.
        AdConfig config = AdConfig.instance;

        builder.appendQueryParameter("spt", "android");
        builder.appendQueryParameter("appid", config.appId);
        builder.appendQueryParameter("sdkv", config.sdkVersion);
        builder.appendQueryParameter("lang", config.language);
        builder.appendQueryParameter("os", config.os);
        builder.appendQueryParameter("nk", config.networkKey);
        builder.appendQueryParameter("dvbrand", config.deviceBrand);
        builder.appendQueryParameter("dvname", config.deviceName);
        // gaid is left out of the query entirely when it is null or empty, rather than sent with a
        // blank value.
        if (config.gaid != null && !config.gaid.equals("")) {
            builder.appendQueryParameter("gaid", config.gaid);
        }
        builder.appendQueryParameter("dpr", Float.toString(config.pixelRatio));
        builder.appendQueryParameter("dpw", Integer.toString(config.pixelWidth));
        builder.appendQueryParameter("dph", Integer.toString(config.pixelHeight));

        // Sends "true" or "false" from SpotManager's shared testMode flag.
        builder.appendQueryParameter("test", Boolean.toString(SpotManager.instance.testMode.booleanValue()));

        byte[] body = SdkUtils.request(builder.toString());
        return SdkUtils.parseResponse(body);
    }
}
