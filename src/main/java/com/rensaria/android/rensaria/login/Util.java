/*
 * Builds and parses url-encoded parameters and makes the library's blocking HTTP calls. Requests
 * go through openUrl, which uses encodeUrl for both query strings and form bodies, and read for
 * the response. parseUrl turns a redirect target returned by openUrl, or a dialog URL, back into
 * parameters through decodeUrl. No method keeps state, and the HTTP calls return only once the
 * whole response has been read.
 */
package com.rensaria.android.rensaria.login;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Helpers of the Rensaria login library: URL parameter encoding and parsing, the blocking HTTP
 * calls behind Rensaria.request, cookie clearing and a simple alert.
 */
public final class Util {

	private static final String TAG = Util.class.getSimpleName();

	/**
	 * Encodes the String values of the bundle as "a=b&c=d", keys and values URL-encoded. Entries
	 * with a null or non-String value are left out.
	 */
	public static String encodeUrl(Bundle parameters) {
		StringBuilder sb = new StringBuilder();
		for (String key : parameters.keySet()) {
			String value = parameters.getString(key);
			if (value == null) {
				continue;
			}
			// The separator goes in before every pair except the first, so a skipped entry never
			// leaves a stray "&". In that order, {a:"1", b:null, c:"x y"} gives "a=1&c=x+y".
			if (sb.length() > 0) {
				sb.append("&");
			}
			// The one-argument URLEncoder.encode uses the platform's default charset.
			sb.append(URLEncoder.encode(key)).append("=").append(URLEncoder.encode(value));
		}
		return sb.toString();
	}

	/**
	 * Decodes "a=b&c=d" into a bundle; a pair without "=" gets an empty value.
	 */
	private static Bundle decodeUrl(String s) {
		Bundle params = new Bundle();
		if (s != null && s.length() > 0) {
			// split drops trailing empty strings, and the length check skips empty ones in
			// between. So "a=1&&b" gives a="1" and b="".
			for (String pair : s.split("&")) {
				if (pair.length() == 0) {
					continue;
				}
				// A limit of 2 keeps any later "=" inside the value, so "t=a=b" gives key t with
				// value "a=b".
				String[] v = pair.split("=", 2);
				// URLDecoder turns "+" into a space. A malformed "%" escape makes it throw
				// IllegalArgumentException, which leaves parseUrl uncaught.
				params.putString(URLDecoder.decode(v[0]), v.length > 1 ? URLDecoder.decode(v[1]) : "");
			}
		}
		return params;
	}

	/**
	 * Parses the query and the fragment of a URL into one bundle, the fragment's values winning.
	 * Any scheme is accepted, e.g. nextagmobile://rensaria?access_token=..&user_id=.. ; a URL
	 * that cannot be parsed gives an empty bundle.
	 */
	public static Bundle parseUrl(String url) {
		// java.net.URL knows only its own protocols, so the scheme is swapped for http.
		url = url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://", "http://");
		try {
			URL u = new URL(url);
			// getQuery and getRef return null when that part is absent, and decodeUrl turns null
			// into an empty bundle.
			Bundle b = decodeUrl(u.getQuery());
			b.putAll(decodeUrl(u.getRef()));
			return b;
		} catch (MalformedURLException e) {
			return new Bundle();
		}
	}

	/**
	 * Sends a request and returns the response body. GET and DELETE carry the parameters in the
	 * query string; other methods send them as a url-encoded form. An error status returns the
	 * error body, and a redirect that is not followed (e.g. to nextagmobile://) returns its
	 * target URL.
	 */
	public static String openUrl(String url, String method, Bundle params)
			throws MalformedURLException, IOException {
		// Only the exact names GET and DELETE go without a body, because the comparison is
		// case-sensitive. Every other method sends a form.
		boolean hasBody = !"GET".equals(method) && !"DELETE".equals(method);
		String query = encodeUrl(params);
		if (!hasBody && query.length() > 0) {
			// Adds "&" when the URL already has a query, so "/p?x=1" plus "a=2" becomes
			// "/p?x=1&a=2".
			url = url + (url.indexOf('?') == -1 ? "?" : "&") + query;
		}
		Log.d(TAG, method + " URL: " + url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		if (hasBody) {
			// setDoOutput must come before getOutputStream. An empty bundle still sends an empty
			// form body.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(query.getBytes("UTF-8"));
			os.flush();
			os.close();
		}
		// getResponseCode sends the request if it has not gone yet and waits for the status line.
		int status = conn.getResponseCode();
		String location = conn.getHeaderField("Location");
		// HttpURLConnection follows same-protocol redirects by default. A 3xx with a Location
		// header therefore reaches this point only when the redirect was not followed, such as one
		// to another scheme. Its target string is returned in place of a body.
		if (status >= 300 && status < 400 && location != null) {
			return location;
		}
		// For a 4xx or 5xx status getInputStream would throw, so the error stream is read instead.
		// That stream can be null, which read turns into "".
		return read(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
	}

	public static String postUrl(String url, String method, Bundle params)
			throws MalformedURLException, IOException {
		return openUrl(url, method, params);
	}

	public static String deleteUrl(String url, String method, Bundle params)
			throws MalformedURLException, IOException {
		// Always sends DELETE, so the parameters travel in the query string.
		return openUrl(url, "DELETE", params);
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// readLine strips line endings and the lines are rejoined with "\n". So "\r\n" becomes
		// "\n", and a final newline is lost.
		BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"), 1000);
		try {
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(line);
			}
		} finally {
			// Closing the reader also closes the connection's stream underneath it.
			r.close();
		}
		return sb.toString();
	}

	/**
	 * Removes every cookie of the app's WebViews, which ends the login dialog's web session.
	 */
	public static void clearCookies(Context context) {
		// The sync manager must exist before the CookieManager is used on old platforms.
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * The OK button has no listener and only dismisses the dialog.
	 */
	public static void showAlert(Context context, String title, String text) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(text)
				.setPositiveButton(android.R.string.ok, null)
				.create()
				.show();
	}
}
