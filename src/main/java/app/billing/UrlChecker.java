package app.billing;

import android.os.Handler;

import e.a.e.l;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Tries the queued URLs in order and stops at the first one that answers 200.
 */
class UrlChecker implements Runnable {
	private final LinkedList urls;
	private final int timeout;
	private final String headerName;
	final ConsentHelper.UrlCheckListener listener;
	private final Handler handler;
	UrlChecker(ConsentHelper consentHelper, LinkedList urls, int timeout, String headerName, ConsentHelper.UrlCheckListener listener, Handler handler) {
		this.urls = urls;
		this.timeout = timeout;
		this.headerName = headerName;
		this.listener = listener;
		this.handler = handler;
	}
	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		String resultUrl = (String) urls.poll();
		int resultCode = -1;
		String key = "";
		// An empty string in the queue ends the search just like an exhausted queue.
		while (resultUrl != null && !resultUrl.isEmpty()) {
			HttpURLConnection httpURLConnection = null;
			try {
				URL url = new URL(resultUrl);
				httpURLConnection = (HttpURLConnection) url.openConnection();
				// Only the connect phase has a timeout; reading the response has none.
				httpURLConnection.setConnectTimeout(timeout);
				httpURLConnection.connect();
				resultCode = httpURLConnection.getResponseCode();
				// Checks the response header first. When the header is absent, it looks in the
				// body for a meta tag with that property.
				if (headerName != null && !headerName.isEmpty()) {	// 指定のメタキーをチェック
					key = httpURLConnection.getHeaderField(headerName);
					if (key == null || key.isEmpty()) {
						try {
							InputStream inputStream = httpURLConnection.getInputStream();
							l element = null;
							ArrayList<e.a.e.h> elements = c.d.b.b.a_2.Z(inputStream, null, resultUrl)
									.M(String.format("meta[property=%s]", headerName));
							if (elements.size() > 0) {
								if (!elements.isEmpty()) {
									element = elements.get(0);
								}
								key = element.c("content");
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			catch (Exception e) {
				// A URL that cannot be reached is passed over like one that answers another code.
				e.printStackTrace();
				resultCode = -1;
			}
			finally {
				if (httpURLConnection != null) httpURLConnection.disconnect();
			}
			if (resultCode == HttpURLConnection.HTTP_OK) {
				break;
			}
			resultUrl = (String) urls.poll();
		}
		try {
			if (listener != null) {
				// Nothing is posted when no listener was given.
				handler.post(new ResultPoster(this, resultUrl, resultCode, key));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
