/*
 * Replacement for the shopping server that the app calls; computes every answer from
 * stubs/server/catalog.json (system property "shopserver.catalog") and from the accounts, buyers
 * and radar alerts it keeps in memory while it runs. This class listens on 127.0.0.1 port 80
 * (http) and 443 (https, keystore from "shopserver.keystore" / "shopserver.keystorePassword",
 * default target/stub-tls.p12 / changeit) for every host of the app (stubs/hosts maps them here),
 * and routes each request by its path to Catalog, Accounts or Pages.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Starts one HTTP and one HTTPS listener on the loopback address, sharing a daemon thread pool and
 * a single ShopServer instance. ensureStarted runs start on a daemon thread and waits for it to
 * finish. It lets a BindException pass only when the ping path already answers "shopserver". Each
 * exchange becomes a Call: query parameters first, then a form body, with the first value of a
 * repeated key kept. The Call is routed by path to Catalog, Accounts or Pages. If nothing sent a
 * reply it gets a 404, an exception gives a 500, and the exchange is closed in every case.
 */
public final class ShopServer {

	private static final String HOST = "127.0.0.1";
	private static boolean sStarted;
	private static boolean sVerbose = Boolean.getBoolean("shopserver.verbose");

	private final Catalog mCatalog;
	private final Accounts mAccounts;
	private final Pages mPages;

	private ShopServer(Catalog catalog) throws org.json.JSONException {
		mCatalog = catalog;
		mAccounts = new Accounts(catalog);
		mPages = new Pages(catalog);
	}

	/**
	 * Starts the server once per JVM. When port 80 is already held by another running instance
	 * (another class loader or process), it returns quietly; any other holder is an error.
	 */
	public static synchronized void ensureStarted() {
		if (sStarted) {
			return;
		}
		final Throwable[] failure = new Throwable[1];
		// Started from a daemon thread, so the server's own threads are daemons too and never
		// keep a test JVM alive.
		Thread starter = new Thread(new Runnable() {
			public void run() {
				try {
					start();
				} catch (Throwable t) {
					failure[0] = t;
				}
			}
		}, "shopserver-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] instanceof BindException && isRunningElsewhere()) {
			log("ports taken by a running shop server; using that one");
		} else if (failure[0] != null) {
			throw new IllegalStateException("shop server failed to start: " + failure[0], failure[0]);
		}
		sStarted = true;
	}

	public static void main(String[] args) throws InterruptedException {
		sVerbose = true;
		ensureStarted();
		new CountDownLatch(1).await();
	}

	private static void start() throws Exception {
		Catalog catalog = Catalog.load(System.getProperty("shopserver.catalog",
				"stubs/server/catalog.json"));
		SSLContext tls = tlsContext(System.getProperty("shopserver.keystore", "target/stub-tls.p12"),
				System.getProperty("shopserver.keystorePassword", "changeit"));
		// An engine made now sets up the JDK's TLS tables while only the JDK's providers are
		// installed; made later, under Robolectric's Conscrypt provider, that set-up fails.
		tls.createSSLEngine();
		final ShopServer shop = new ShopServer(catalog);
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "shopserver");
			t.setDaemon(true);
			return t;
		});
		HttpServer http = HttpServer.create(new InetSocketAddress(HOST, 80), 50);
		HttpsServer https;
		try {
			https = HttpsServer.create(new InetSocketAddress(HOST, 443), 50);
		} catch (IOException e) {
			http.stop(0);
			throw e;
		}
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", ex -> shop.serve(ex, server == https));
			server.setExecutor(pool);
			server.start();
		}
		log("listening on " + HOST + ":80 and :443 with " + catalog.productCount() + " products");
	}

	private static SSLContext tlsContext(String path, String password) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(path)) {
			store.load(in, password.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, password.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static boolean isRunningElsewhere() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://" + HOST + "/shopserver/ping")
					.openConnection();
			conn.setConnectTimeout(2000);
			conn.setReadTimeout(2000);
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8).equals("shopserver");
			}
		} catch (IOException e) {
			return false;
		}
	}

	static void log(String message) {
		if (sVerbose) {
			System.out.println("[shopserver] " + message);
		}
	}

	private void serve(HttpExchange ex, boolean secure) {
		Call c = null;
		try {
			c = new Call(ex, secure);
			route(c);
			if (!c.answered) {
				c.text(404, "Not found: " + c.path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (c != null && !c.answered) {
				try {
					c.text(500, "Server error: " + e);
				} catch (IOException ignored) {
				}
			}
		} finally {
			ex.close();
		}
	}

	private void route(Call c) throws Exception {
		String p = c.path;
		if (p.equals("/shopserver/ping")) {
			c.text(200, "shopserver");
		} else if (p.equals("/serv/ipam/rest_api/catalog/tumbler/search")) {
			JSONObject answer = mCatalog.tumbler(c.params);
			if (answer == null) {
				c.json(404, "{\"error\":\"UNKNOWN_CATEGORY\"}");
			} else {
				c.json(200, answer.toString());
			}
		} else if (p.equals("/serv/ipam/buyer/opensearch.jsp")) {
			c.json(200, mCatalog.suggest(c.params));
		} else if (p.equals("/serv/ipam/rest_api/stream/tumbler")) {
			if ("MYRADAR".equals(c.param("eventType"))) {
				mAccounts.radarStream(c);
			} else {
				c.json(200, mCatalog.stream(c.params).toString());
			}
		} else if (p.startsWith("/serv/ipam/rest_api/catalog/ptitle/full/")) {
			JSONObject product = mCatalog.details(p.substring(p.lastIndexOf('/') + 1));
			if (product == null) {
				c.json(404, "{\"error\":\"PRODUCT_NOT_FOUND\"}");
			} else {
				c.json(200, product.toString());
			}
		} else if (p.equals("/serv/ipam/rest_api/catalog/ptitle/") || p.equals("/serv/ipam/rest_api/catalog/ptitle")) {
			c.json(200, mCatalog.scan(c.param("search")).toString());
		} else if (p.startsWith("/serv/ipam/rest_api/buyer/")) {
			mAccounts.buyerApi(c, p.substring("/serv/ipam/rest_api/buyer/".length()));
		} else if (p.startsWith("/oauth/")) {
			mAccounts.oauth(c, p.substring("/oauth/".length()));
		} else {
			mPages.serve(c);
		}
	}

	/** One request: its method, path, host and parameters (query and form body), and the answer. */
	static final class Call {
		final HttpExchange ex;
		final boolean secure;
		final String method;
		final String path;
		final String host;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		boolean answered;

		Call(HttpExchange ex, boolean secure) throws IOException {
			this.ex = ex;
			this.secure = secure;
			method = ex.getRequestMethod().toUpperCase();
			path = ex.getRequestURI().getPath();
			String hostHeader = ex.getRequestHeaders().getFirst("Host");
			host = hostHeader == null ? HOST : hostHeader.replaceFirst(":\\d+$", "");
			parseForm(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8.name());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0 && (type == null || type.contains("x-www-form-urlencoded"))) {
				String charset = type != null && type.contains("charset=")
						? type.substring(type.indexOf("charset=") + 8).trim() : StandardCharsets.UTF_8.name();
				parseForm(new String(body, StandardCharsets.ISO_8859_1), charset);
			}
			log(method + " " + (secure ? "https://" : "http://") + host + ex.getRequestURI());
		}

		private void parseForm(String raw, String charset) {
			if (raw == null || raw.isEmpty()) {
				return;
			}
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = decode(eq < 0 ? pair : pair.substring(0, eq), charset);
				String value = eq < 0 ? "" : decode(pair.substring(eq + 1), charset);
				if (!key.isEmpty() && !params.containsKey(key)) {
					params.put(key, value);
				}
			}
		}

		private static String decode(String s, String charset) {
			try {
				return URLDecoder.decode(s, charset);
			} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
				return s;
			}
		}

		String param(String name) {
			return params.get(name);
		}

		/** The app's HMAC token only has to be present. */
		boolean hasToken() {
			String token = params.get("token");
			return token != null && !token.isEmpty() && !token.equals("null");
		}

		void json(int status, String body) throws IOException {
			send(status, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
		}

		void text(int status, String body) throws IOException {
			send(status, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
		}

		void html(int status, String body) throws IOException {
			send(status, "text/html; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
		}

		void redirect(String location) throws IOException {
			ex.getResponseHeaders().set("Location", location);
			html(302, "<html><body><a href=\"" + Pages.esc(location) + "\">Continue</a></body></html>");
		}

		void send(int status, String type, byte[] body) throws IOException {
			answered = true;
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			if (body.length > 0) {
				try (OutputStream out = ex.getResponseBody()) {
					out.write(body);
				}
			}
			log("  -> " + status + " (" + body.length + " bytes)");
		}
	}

	static String enc(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}
}
