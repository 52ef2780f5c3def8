package com.lanvaza.loupe;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Serves the app's https URLs from this machine: a URL handler that the runs install sends every
 * https request to a local HTTP server, which answers from the pages a run gives it (404 for the
 * rest). The URLs in the app stay as they are.
 */
public final class LocalWeb {
	private LocalWeb() {}

	/** authority + path -> {code, body}; kept in the system properties so every class loader shares it. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object[]> pages() {
		synchronized (System.class) {
			Map<String, Object[]> pages = (Map<String, Object[]>) System.getProperties().get("loupe.web.pages");
			if (pages != null) return pages;
			Map<String, Object[]> map = new ConcurrentHashMap<>();
			List<String> requests = new CopyOnWriteArrayList<>();
			System.getProperties().put("loupe.web.requests", requests);
			try {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				server.createContext("/", exchange -> {
					requests.add(exchange.getRequestURI().toString().substring(1));
					Object[] page = map.get(exchange.getRequestURI().getPath().substring(1));
					if (page != null && (Integer) page[0] < 0) { // held: answers 404 once the run clears the pages
						try { ((CountDownLatch) page[1]).await(30, TimeUnit.SECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
						page = null;
					}
					byte[] body = page == null ? new byte[0] : ((String) page[1]).getBytes(StandardCharsets.UTF_8);
					exchange.sendResponseHeaders(page == null ? 404 : (Integer) page[0], body.length == 0 ? -1 : body.length);
					try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
				});
				server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
				server.start();
				int port = server.getAddress().getPort();
				int closedPort; // refused pages go to a port that nothing listens on
				try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) { closedPort = socket.getLocalPort(); }
				URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
					@Override
					protected URLConnection openConnection(URL u) throws IOException {
						Object[] page = map.get(u.getAuthority() + u.getPath());
						int to = page != null && (Integer) page[0] == 0 ? closedPort : port;
						return new URL("http", "127.0.0.1", to, "/" + u.getAuthority() + u.getFile()).openConnection();
					}
				});
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.getProperties().put("loupe.web.pages", map);
			return map;
		}
	}

	/** Answers url (any query ignored) with code and body. */
	public static void serve(String url, int code, String body) {
		URL u;
		try { u = new URL(url); } catch (IOException e) { throw new IllegalArgumentException(e); }
		pages().put(u.getAuthority() + u.getPath(), new Object[] {code, body});
	}

	/** Holds url's answer (then 404) until the next clear, longer than the app waits. */
	public static void hold(String url) {
		URL u;
		try { u = new URL(url); } catch (IOException e) { throw new IllegalArgumentException(e); }
		pages().put(u.getAuthority() + u.getPath(), new Object[] {-1, new CountDownLatch(1)});
	}

	/** Refuses url's connection, as a host that is down does. */
	public static void refuse(String url) {
		serve(url, 0, "");
	}

	/** Forgets every page and request, so each page is answered 404 again. */
	public static void clear() {
		for (Object[] page : pages().values()) if (page[1] instanceof CountDownLatch) ((CountDownLatch) page[1]).countDown();
		pages().clear();
		requests().clear();
	}

	/** The requests since the last clear, each as authority + path + query of the app's URL. */
	@SuppressWarnings("unchecked")
	public static List<String> requests() {
		pages();
		return (List<String>) System.getProperties().get("loupe.web.requests");
	}
}
