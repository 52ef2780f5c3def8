/*
 * Polls candidate URLs from the queue in order on a worker thread until one answers HTTP 200, the
 * queue is empty, or an empty entry is met. When headerName is set, it also extracts a value for
 * that name from the response header, or else from the first matching meta property in the HTML.
 * It then posts the outcome through the handler as a ResultPoster.
 */
package app.billing;

import android.os.Handler;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

class UrlChecker implements Runnable {
	private final LinkedList<String> urls;
	private final int timeout;
	private final String headerName;
	final ConsentHelper.UrlCheckListener listener;
	private final Handler handler;
	UrlChecker(ConsentHelper consentHelper, LinkedList<String> urls, int timeout, String headerName, ConsentHelper.UrlCheckListener listener, Handler handler) {
		this.urls = urls;
		this.timeout = timeout;
		this.headerName = headerName;
		this.listener = listener;
		this.handler = handler;
	}
	@Override
	public void run() {
		String resultUrl = urls.poll();
		int resultCode = -1;
		String key = "";
		// Example: for URLs a and b, where a answers 404 and b answers 200, the post carries b,
		// 200 and b's key. If both fail, the url is null and the code is the last one seen. An
		// empty queue gives null, -1 and an empty key.
		while (resultUrl != null && !resultUrl.isEmpty()) {
			HttpURLConnection httpURLConnection = null;
			try {
				URL url = new URL(resultUrl);
				httpURLConnection = (HttpURLConnection) url.openConnection();
				// timeout is in milliseconds and applies to establishing the connection.
				httpURLConnection.setConnectTimeout(timeout);
				httpURLConnection.connect();
				resultCode = httpURLConnection.getResponseCode();
				if (headerName != null && !headerName.isEmpty()) {	// 指定のメタキーをチェック
					key = httpURLConnection.getHeaderField(headerName);
					if (key == null || key.isEmpty()) {
						try {
							InputStream inputStream = httpURLConnection.getInputStream();
							Element element = null;
							// A null charset lets Jsoup detect the encoding from the page, and
							// resultUrl serves as the base URI.
							Elements elements = Jsoup.parse(inputStream, null, resultUrl)
									.select(String.format("meta[property=%s]", headerName));
							if (elements.size() > 0) {
								if (!elements.isEmpty()) {
									element = elements.get(0);
								}
								key = element.attr("content");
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
			resultUrl = urls.poll();
		}
		try {
			if (listener != null) {
				// When listener is null, nothing is posted at all.
				handler.post(new ResultPoster(this, resultUrl, resultCode, key));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
