package app.billing;

/**
 * Runs on the handler's thread. Exceptions thrown by the listener are logged and not rethrown.
 */
class ResultPoster implements Runnable {
	private final UrlChecker urlChecker;
	private final String url;
	private final int statusCode;
	private final String result;
	ResultPoster(UrlChecker urlChecker, String url, int statusCode, String result) {
		this.urlChecker = urlChecker;
		this.url = url;
		this.statusCode = statusCode;
		this.result = result;
	}
	@Override
	public void run() {
		try {
			urlChecker.listener.onResult(url, statusCode, result);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
