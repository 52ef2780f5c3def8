/*
 * Carries one URL check result to the main thread. There, run calls the UrlChecker's listener and
 * logs anything the listener throws so it does not escape the handler.
 */
package app.billing;

class ResultPoster implements Runnable {
	private final UrlChecker urlChecker;
	private final String url;
	private final int statusCode;
	private final String key;
	ResultPoster(UrlChecker urlChecker, String url, int statusCode, String key) {
		this.urlChecker = urlChecker;
		this.url = url;
		this.statusCode = statusCode;
		this.key = key;
	}
	@Override
	public void run() {
		try {
			urlChecker.listener.onResult(url, statusCode, key);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
