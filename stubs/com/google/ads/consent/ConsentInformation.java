// Stand-in for the Consent SDK's ConsentInformation: the consent status kept on the device and the
// info update that fetches its URL over HTTP.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

public class ConsentInformation {
	private static final String KEY_STATUS = "consent_status";
	private static final String KEY_SOURCE = "consent_source";
	private static final String KEY_IN_EEA = "is_request_in_eea_or_unknown";
	private static ConsentInformation instance;

	private final Context context;

	private ConsentInformation(Context context) {
		this.context = context;
	}

	// One instance per application
	public static synchronized ConsentInformation d(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) instance = new ConsentInformation(app);
		return instance;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("mobileads_consent", Context.MODE_PRIVATE);
	}

	// Whether this device is an emulator (no test devices are added here)
	public boolean g() {
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("robolectric") || Build.PRODUCT.contains("sdk");
	}

	// MD5 hash of the device id, as test devices are named
	public String c() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || g()) id = "emulator";
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes(StandardCharsets.UTF_8));
			return String.format("%032X", new BigInteger(1, digest));
		} catch (Exception e) {
			return id;
		}
	}

	public synchronized ConsentData h() {
		String name = prefs().getString(KEY_STATUS, ConsentStatus.UNKNOWN.name());
		try {
			return new ConsentData(ConsentStatus.valueOf(name));
		} catch (IllegalArgumentException e) {
			return new ConsentData(ConsentStatus.UNKNOWN);
		}
	}

	// Whether the last update placed the request in the EEA (or could not tell); true until one answers
	public synchronized boolean f() {
		return prefs().getBoolean(KEY_IN_EEA, true);
	}

	// Stores the status chosen by the user or the app
	public synchronized void j(ConsentStatus status, String source) {
		prefs().edit().putString(KEY_STATUS, status.name()).putString(KEY_SOURCE, source).apply();
	}

	synchronized void setInEea(boolean inEea) {
		prefs().edit().putBoolean(KEY_IN_EEA, inEea).apply();
	}

	// Fetches the consent info for the publisher ids on a background thread and answers on the main thread
	public static class ConsentInfoUpdateTask {
		private final String url;
		private final ConsentInformation info;
		private final List<String> publisherIds;
		private final ConsentInfoUpdateListener listener;

		public ConsentInfoUpdateTask(String url, ConsentInformation info, List<String> publisherIds, ConsentInfoUpdateListener listener) {
			this.url = url;
			this.info = info;
			this.publisherIds = publisherIds;
			this.listener = listener;
		}

		public void execute() {
			final Handler main = new Handler(Looper.getMainLooper());
			new Thread(() -> {
				Boolean inEea = null;
				String error;
				try {
					inEea = fetch();
					error = null;
				} catch (Exception e) {
					error = "Consent info update failed: " + e;
				}
				final Boolean answer = inEea;
				final String reason = error;
				main.post(() -> {
					if (listener == null) return;
					if (answer == null) {
						listener.a(reason);
					} else {
						info.setInEea(answer);
						listener.b(info.h().b());
					}
				});
			}, "ConsentInfoUpdate").start();
		}

		private boolean fetch() throws Exception {
			if (publisherIds == null || publisherIds.isEmpty()) throw new IllegalArgumentException("No publisher ids");
			String query = "pubs=" + URLEncoder.encode(TextUtils.join(",", publisherIds), "UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + query).openConnection();
			try {
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				int code = connection.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) throw new IllegalStateException("HTTP " + code);
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				try (InputStream in = connection.getInputStream()) {
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
				}
				return new JSONObject(body.toString("UTF-8")).getBoolean(KEY_IN_EEA);
			} finally {
				connection.disconnect();
			}
		}
	}
}
