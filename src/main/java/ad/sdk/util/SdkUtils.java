/*
 * Shared helpers for logging under one tag, fetching a URL over HTTP and parsing a JSON answer.
 * request and parseResponse turn each failure they catch into an AdException whose ErrorCode says
 * what failed, keeping the underlying exception as its cause. ImageDownloadTask fetches native ad
 * images through request.
 */
package ad.sdk.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import ad.spot.core.AdException;
import ad.spot.core.ErrorCode;

public final class SdkUtils {
    private static final String TAG = "AdSdk";

    private SdkUtils() {
    }

    /** Logs a debug message; null logs nothing. */
    public static void debug(String message) {
        if (message != null) {
            Log.d(TAG, message);
        }
    }

    /**
     * Appends detail after a space unless it is null or empty, so ("Network request failed.", url)
     * logs the message followed by the url.
     */
    public static void error(String message, String detail) {
        Log.e(TAG, detail == null || detail.isEmpty() ? message : message + " " + detail);
    }

    /** HTTP GET of url; returns the body of a 2xx answer. */
    public static byte[] request(String url) throws AdException {
        HttpURLConnection connection = null;
        try {
            URLConnection urlConnection = new URL(url).openConnection();
            // A non-HTTP URL is thrown as MalformedURLException so that the catch below maps it to
            // PARAM, the same as a malformed URL.
            if (!(urlConnection instanceof HttpURLConnection)) {
                throw new MalformedURLException("not http: " + url);
            }
            connection = (HttpURLConnection) urlConnection;
            // Connecting and reading get 15 s each; a timeout is an IOException and so becomes
            // NETWORK.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            // Integer division keeps the hundreds digit: 204/100 = 2 passes, while 301/100 = 3 and
            // 404/100 = 4 fail.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            // The stream is closed inside the outer try, so a failed read is caught below as well.
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            error("Network request failed.", url);
            // MalformedURLException is a subclass of IOException and is tested first; every other
            // IOException, including the non-2xx answer, is NETWORK.
            ErrorCode code = e instanceof MalformedURLException ? ErrorCode.PARAM : ErrorCode.NETWORK;
            throw (AdException) new AdException(code).initCause(e);
        } finally {
            // Runs on every path; connection stays null when the failure came before the cast.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The JSON object or array that body (UTF-8) holds. */
    public static Object parseResponse(byte[] body) throws AdException {
        try {
            // nextValue reads only the first value, so a bare number such as 7 gets here and is
            // refused below as RESPONSE.
            Object value = new JSONTokener(new String(body, StandardCharsets.UTF_8)).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return value;
            }
            throw new JSONException("not a JSON object or array");
        } catch (JSONException e) {
            throw (AdException) new AdException(ErrorCode.RESPONSE).initCause(e);
        }
    }
}
