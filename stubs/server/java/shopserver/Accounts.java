/*
 * Replacement for the shopping server that the app calls; computes every answer from
 * stubs/server/catalog.json and from what it keeps in memory while it runs. This class holds the
 * buyers, their site accounts and their radar alerts (seeded from the catalog's "accounts" and
 * "alerts") and answers the buyer REST calls (authenticate, the registration steps, the Facebook
 * profile update, price and search alerts, the MYRADAR stream) and the web login pages of the
 * login library (oauth/authorize, oauth/registerRensariaAccount, oauth/processFacebookLogin).
 */
package shopserver;

import java.io.IOException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shopserver.Catalog.Product;
import shopserver.ShopServer.Call;

final class Accounts {

	static final String REDIRECT_URI = "nextagmobile://rensaria";
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final Pattern USER_NAME = Pattern.compile("\\S{4,15}");

	static final class Buyer {
		long id;
		String email, firstName = "", lastName = "", created;
		final JSONObject facebook = new JSONObject();
		final Set<Integer> campaigns = new TreeSet<Integer>();
	}

	static final class Account {
		String username, password, created;
		long buyerId;
	}

	static final class Alert {
		int id;
		long buyerId;
		boolean price;
		long productId;
		double originalPrice, targetPrice;
		String created, expires, search, filter, alias;
		boolean expired;

		boolean isActive() {
			return !expired && (expires == null || expires.compareTo(today()) >= 0);
		}
	}

	private final Catalog mCatalog;
	private final Map<Long, Buyer> mBuyers = new LinkedHashMap<Long, Buyer>();
	private final Map<String, Account> mAccounts = new LinkedHashMap<String, Account>();
	private final List<Alert> mAlerts = new ArrayList<Alert>();
	private final Map<String, Long> mTokens = new HashMap<String, Long>();
	private final SecureRandom mRandom = new SecureRandom();
	private long mNextBuyerId = 70001;
	private int mNextAlertId = 9001;

	Accounts(Catalog catalog) throws JSONException {
		mCatalog = catalog;
		JSONArray accounts = catalog.data.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject a = accounts.getJSONObject(i);
			Buyer b = new Buyer();
			b.id = a.getLong("buyerId");
			b.email = a.getString("email");
			b.firstName = a.optString("firstName");
			b.lastName = a.optString("lastName");
			b.created = "2011-01-01";
			if (a.optBoolean("optIn")) {
				b.campaigns.add(1);
			}
			mBuyers.put(b.id, b);
			mNextBuyerId = Math.max(mNextBuyerId, b.id + 1);
			addAccount(b, a.getString("username"), a.getString("password")).created = b.created;
		}
		JSONArray alerts = catalog.data.getJSONArray("alerts");
		for (int i = 0; i < alerts.length(); i++) {
			JSONObject a = alerts.getJSONObject(i);
			Alert alert = new Alert();
			alert.id = a.getInt("id");
			alert.buyerId = a.getLong("buyerId");
			alert.price = a.getString("type").equals("price");
			alert.productId = a.optLong("productId");
			alert.originalPrice = a.optDouble("originalPrice", 0);
			alert.targetPrice = a.optDouble("targetPrice", 0);
			alert.created = a.getString("created");
			alert.expires = a.has("expires") ? a.getString("expires") : null;
			alert.search = a.optString("search");
			alert.filter = a.optString("filter");
			alert.alias = a.optString("alias");
			mAlerts.add(alert);
			mNextAlertId = Math.max(mNextAlertId, alert.id + 1);
		}
	}

	private static String today() {
		return LocalDate.now().toString();
	}

	private Buyer newBuyer(String email) {
		Buyer b = new Buyer();
		b.id = mNextBuyerId++;
		b.email = email;
		b.created = today();
		mBuyers.put(b.id, b);
		return b;
	}

	private Account addAccount(Buyer b, String username, String password) {
		Account a = new Account();
		a.username = username;
		a.password = password;
		a.buyerId = b.id;
		a.created = today();
		mAccounts.put(username.toLowerCase(Locale.US), a);
		return a;
	}

	/** A buyer by numeric id or by e-mail address. */
	private Buyer buyer(String idOrEmail) {
		if (idOrEmail.matches("\\d{1,18}")) {
			return mBuyers.get(Long.parseLong(idOrEmail));
		}
		for (Buyer b : mBuyers.values()) {
			if (!b.email.isEmpty() && b.email.equalsIgnoreCase(idOrEmail.trim())) {
				return b;
			}
		}
		return null;
	}

	private Account accountOf(Buyer b) {
		for (Account a : mAccounts.values()) {
			if (a.buyerId == b.id) {
				return a;
			}
		}
		return null;
	}

	private JSONObject buyerJson(Buyer b) throws JSONException {
		Account account = accountOf(b);
		JSONObject o = new JSONObject().put("buyerId", b.id).put("email", b.email).put("firstName", b.firstName)
				.put("lastName", b.lastName).put("emailVerified", false).put("createdDate", b.created)
				.put("hasRensariaAccount", account != null).put("campaigns", new JSONArray(b.campaigns));
		if (account != null) {
			o.put("username", account.username);
		}
		if (b.facebook.length() > 0) {
			o.put("facebook", b.facebook);
		}
		return o;
	}

	private JSONObject accountJson(Account a) throws JSONException {
		return new JSONObject().put("username", a.username).put("buyerId", a.buyerId).put("accountType", "rensaria")
				.put("email", mBuyers.get(a.buyerId).email).put("createdDate", a.created);
	}

	private static String error(String code) {
		return "{\"error\":\"" + code + "\"}";
	}

	private static Matcher match(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		return m.matches() ? m : null;
	}

	private static boolean allow(Call c, String... methods) throws IOException {
		for (String m : methods) {
			if (m.equals(c.method)) {
				return true;
			}
		}
		c.text(405, "Method not allowed: " + c.method);
		return false;
	}

	// ------------------------------------------------------------------ buyer REST api

	/**
	 * /serv/ipam/rest_api/buyer/... with rest being the part after "buyer/". Status codes are the
	 * ones the app's request objects test for: 200 found / done, 201 created, 404 not found,
	 * 409 conflict or refused value.
	 */
	synchronized void buyerApi(Call c, String rest) throws IOException, JSONException {
		Matcher m;
		if (rest.equals("authenticate")) {
			authenticate(c);
		} else if (!c.hasToken()) {
			c.text(403, "MISSING_TOKEN");
		} else if ((m = match("rensaria_username/([^/]+)/?", rest)) != null) {
			if (allow(c, "GET")) {
				Account a = mAccounts.get(m.group(1).toLowerCase(Locale.US));
				c.json(a == null ? 404 : 200, a == null ? error("ACCOUNT_NOT_FOUND") : accountJson(a).toString());
			}
		} else if ((m = match("([^/]+)/account/rensaria/?", rest)) != null) {
			Buyer b = buyer(m.group(1));
			if ("POST".equals(c.method)) {
				addAccount(c, b);
			} else if (allow(c, "GET")) {
				Account a = b == null ? null : accountOf(b);
				c.json(a == null ? 404 : 200, a == null ? error("ACCOUNT_NOT_FOUND") : accountJson(a).toString());
			}
		} else if (rest.isEmpty()) {
			if (allow(c, "POST")) {
				addBuyer(c);
			}
		} else if ((m = match("(\\d+)/campaign/(\\d+)/opt_in/?", rest)) != null) {
			Buyer b = buyer(m.group(1));
			if (allow(c, "POST", "PUT")) {
				if (b == null) {
					c.json(404, error("BUYER_NOT_FOUND"));
				} else {
					b.campaigns.add(Integer.parseInt(m.group(2)));
					c.json(201, new JSONObject().put("buyerId", b.id).put("campaignId", Integer.parseInt(m.group(2)))
							.put("optIn", true).toString());
				}
			}
		} else if ((m = match("(\\d+)/profile/facebook/?", rest)) != null) {
			if (allow(c, "PUT", "POST")) {
				updateFacebook(c, buyer(m.group(1)));
			}
		} else if ((m = match("(\\d+)/price_alert/product/(\\d+)/?", rest)) != null) {
			if (allow(c, "PUT", "POST")) {
				addPriceAlert(c, buyer(m.group(1)), Long.parseLong(m.group(2)));
			}
		} else if ((m = match("(\\d+)/price_alert/product/(\\d+)/expire/?", rest)) != null) {
			if (allow(c, "POST", "PUT")) {
				expire(c, buyer(m.group(1)), true, Long.parseLong(m.group(2)));
			}
		} else if ((m = match("(\\d+)/search_alert/expire/(\\d+)/?", rest)) != null) {
			if (allow(c, "PUT", "POST")) {
				expire(c, buyer(m.group(1)), false, Long.parseLong(m.group(2)));
			}
		} else if ((m = match("([^/]+)/?", rest)) != null) {
			if (allow(c, "GET")) {
				Buyer b = buyer(m.group(1));
				c.json(b == null ? 404 : 200, b == null ? error("BUYER_NOT_FOUND") : buyerJson(b).toString());
			}
		} else {
			c.json(404, error("NOT_FOUND"));
		}
	}

	/** Form username (a member name or the buyer's e-mail) and password: the buyer as JSON, or
	 * INVALID_ACCOUNT / INVALID_PASSWORD (403). */
	private void authenticate(Call c) throws IOException, JSONException {
		if (!allow(c, "POST")) {
			return;
		}
		if (!c.hasToken()) {
			c.text(403, "MISSING_TOKEN");
			return;
		}
		String username = c.param("username") == null ? "" : c.param("username").trim();
		Account a = mAccounts.get(username.toLowerCase(Locale.US));
		if (a == null && EMAIL.matcher(username).matches() && buyer(username) != null) {
			a = accountOf(buyer(username));
		}
		if (a == null) {
			c.text(403, "INVALID_ACCOUNT");
		} else if (!a.password.equals(c.param("password"))) {
			c.text(403, "INVALID_PASSWORD");
		} else {
			c.json(200, buyerJson(mBuyers.get(a.buyerId)).toString());
		}
	}

	private void addBuyer(Call c) throws IOException, JSONException {
		String email = c.param("email") == null ? "" : c.param("email").trim();
		if (!EMAIL.matcher(email).matches()) {
			c.json(409, error("INVALID_EMAIL"));
		} else if (buyer(email) != null) {
			c.json(409, error("BUYER_EXISTS"));
		} else {
			c.json(201, buyerJson(newBuyer(email)).toString());
		}
	}

	/** Refused with 409 when the buyer has an account, or the name (4 to 15 characters, no spaces)
	 * or password (at least 6 characters) is not acceptable or the name is taken. */
	private void addAccount(Call c, Buyer b) throws IOException, JSONException {
		String username = c.param("username") == null ? "" : c.param("username");
		String password = c.param("password") == null ? "" : c.param("password");
		if (b == null) {
			c.json(404, error("BUYER_NOT_FOUND"));
		} else if (accountOf(b) != null) {
			c.json(409, error("ACCOUNT_EXISTS"));
		} else if (!USER_NAME.matcher(username).matches()) {
			c.json(409, error("INVALID_USERNAME"));
		} else if (mAccounts.containsKey(username.toLowerCase(Locale.US))) {
			c.json(409, error("USERNAME_TAKEN"));
		} else if (password.length() < 6) {
			c.json(409, error("INVALID_PASSWORD"));
		} else {
			c.json(201, accountJson(addAccount(b, username, password)).toString());
		}
	}

	private void updateFacebook(Call c, Buyer b) throws IOException, JSONException {
		if (b == null) {
			c.json(404, error("BUYER_NOT_FOUND"));
			return;
		}
		for (String key : new String[] { "facebook_id", "avatar", "gender", "location", "birth_date" }) {
			if (c.param(key) != null) {
				b.facebook.put(key, c.param(key));
			}
		}
		b.firstName = c.param("first_name") != null ? c.param("first_name") : b.firstName;
		b.lastName = c.param("last_name") != null ? c.param("last_name") : b.lastName;
		c.json(200, buyerJson(b).toString());
	}

	/** Form original_price, target_price, expiration_date (MM/dd/yyyy), condition, channel_name. */
	private void addPriceAlert(Call c, Buyer b, long productId) throws IOException, JSONException {
		Product p = mCatalog.productById(productId);
		if (b == null || p == null) {
			c.json(404, error(b == null ? "BUYER_NOT_FOUND" : "PRODUCT_NOT_FOUND"));
			return;
		}
		for (Alert a : mAlerts) {
			if (a.buyerId == b.id && a.price && a.productId == productId && a.isActive()) {
				c.json(409, error("ALERT_EXISTS"));
				return;
			}
		}
		Alert alert = new Alert();
		try {
			alert.targetPrice = Double.parseDouble(c.param("target_price"));
			alert.originalPrice = c.param("original_price") == null ? p.lowest()
					: Double.parseDouble(c.param("original_price"));
			alert.expires = c.param("expiration_date") == null ? null : LocalDate
					.parse(c.param("expiration_date"), DateTimeFormatter.ofPattern("MM/dd/yyyy")).toString();
		} catch (RuntimeException e) {
			c.json(400, error("INVALID_ALERT"));
			return;
		}
		alert.id = mNextAlertId++;
		alert.buyerId = b.id;
		alert.price = true;
		alert.productId = productId;
		alert.created = today();
		mAlerts.add(alert);
		c.json(200, event(alert).toString());
	}

	private void expire(Call c, Buyer b, boolean price, long id) throws IOException, JSONException {
		for (Alert a : mAlerts) {
			if (b != null && a.buyerId == b.id && a.price == price && (price ? a.productId : a.id) == id
					&& a.isActive()) {
				a.expired = true;
				c.json(200, event(a).toString());
				return;
			}
		}
		c.json(404, error("ALERT_NOT_FOUND"));
	}

	/** The radar stream of a buyer: eventType=MYRADAR&buyer=<id>&active=true. */
	synchronized void radarStream(Call c) throws IOException, JSONException {
		Buyer b = c.param("buyer") == null ? null : buyer(c.param("buyer"));
		if (!c.hasToken()) {
			c.text(403, "MISSING_TOKEN");
			return;
		}
		if (b == null) {
			c.json(404, error("BUYER_NOT_FOUND"));
			return;
		}
		boolean onlyActive = !"false".equalsIgnoreCase(c.param("active"));
		List<Alert> list = new ArrayList<Alert>();
		for (Alert a : mAlerts) {
			if (a.buyerId == b.id && (a.isActive() || !onlyActive)) {
				list.add(a);
			}
		}
		list.sort((x, y) -> x.created.equals(y.created) ? y.id - x.id : y.created.compareTo(x.created));
		JSONArray results = new JSONArray();
		for (Alert a : list) {
			results.put(event(a));
		}
		c.json(200, new JSONObject().put("pane", new JSONObject().put("type", "stream")
				.put("numResults", results.length()).put("totalResults", results.length()).put("results", results))
				.toString());
	}

	/** An alert as a radar stream event, priced from the catalog now. */
	private JSONObject event(Alert a) throws JSONException {
		JSONObject radar = new JSONObject().put("id", a.id).put("active", a.isActive()).put("created", a.created);
		JSONObject e = new JSONObject().put("type", a.price ? 1 : 2).put("eventDate", a.created);
		if (a.price) {
			Product p = mCatalog.productById(a.productId);
			double now = p.lowest();
			e.put("eventTitle", (now <= a.targetPrice ? "Price drop: " : "Watching: ") + p.name)
					.put("eventDesc", "Now " + Catalog.money(now) + (now <= a.targetPrice ? ", at or below your target of "
							: "; we will tell you when it reaches ") + Catalog.money(a.targetPrice))
					.put("eventImageUrl", mCatalog.imageUrl(p)).put("objImageUrl", mCatalog.imageUrl(p))
					.put("prodPrice", Catalog.money(now)).put("oldPrice", Catalog.money(a.originalPrice))
					.put("newPrice", Catalog.money(now));
			radar.put("priceRadar", new JSONObject().put("prodName", p.name).put("productId", a.productId)
					.put("ptitleId", String.valueOf(p.ptitleId))
					.put("defaultPrice", String.format(Locale.US, "%.2f", a.targetPrice))
					.put("origPrice", a.originalPrice).put("targetPrice", a.targetPrice)
					.put("expirationDate", a.expires == null ? "" : a.expires));
		} else {
			List<Product> found = mCatalog.savedSearch(a.search, a.filter);
			e.put("eventTitle", "Search alert: " + (a.alias.isEmpty() ? a.search : a.alias))
					.put("eventDesc", found.size() + " products match \"" + a.search + "\"")
					.put("eventImageUrl", found.isEmpty() ? "" : mCatalog.imageUrl(found.get(0)))
					.put("objImageUrl", found.isEmpty() ? "" : mCatalog.imageUrl(found.get(0)))
					.put("prodPrice", found.isEmpty() ? "" : Catalog.money(found.get(0).lowest()))
					.put("oldPrice", "").put("newPrice", "");
			radar.put("searchRadar", new JSONObject().put("search", a.search).put("filter", a.filter)
					.put("alias", a.alias).put("numResults", found.size()));
		}
		return e.put("radar", radar);
	}

	// ------------------------------------------------------------------ web login pages

	/** oauth/authorize, oauth/registerRensariaAccount and oauth/processFacebookLogin. */
	synchronized void oauth(Call c, String action) throws IOException, JSONException {
		String redirect = c.param("redirect_uri") == null || c.param("redirect_uri").isEmpty() ? REDIRECT_URI
				: c.param("redirect_uri");
		if (action.equals("authorize")) {
			Long known = c.param("access_token") == null ? null : mTokens.get(c.param("access_token"));
			if ("POST".equals(c.method)) {
				String username = c.param("username") == null ? "" : c.param("username").trim();
				Account a = mAccounts.get(username.toLowerCase(Locale.US));
				if (a != null && a.password.equals(c.param("password"))) {
					c.redirect(signedIn(redirect, a.buyerId));
				} else {
					c.redirect(redirect + "?error=access_denied&error_description="
							+ ShopServer.enc(a == null ? "INVALID_ACCOUNT" : "INVALID_PASSWORD"));
				}
			} else if (known != null && mBuyers.containsKey(known)) {
				c.redirect(redirect + "?access_token=" + ShopServer.enc(strip(c.param("access_token")))
						+ "&user_id=" + known);
			} else {
				c.html(200, loginForm(c));
			}
		} else if (action.equals("registerRensariaAccount")) {
			if ("POST".equals(c.method)) {
				register(c, redirect);
			} else {
				c.html(200, registerForm(c));
			}
		} else if (action.equals("processFacebookLogin") && allow(c, "POST")) {
			String facebookId = c.param("facebook_id");
			if (facebookId == null || facebookId.isEmpty() || facebookId.equals("null")) {
				c.text(400, "error=invalid_request");
				return;
			}
			Buyer found = null;
			for (Buyer b : mBuyers.values()) {
				if (facebookId.equals(b.facebook.optString("facebook_id"))) {
					found = b;
				}
			}
			if (found == null) {
				found = newBuyer("");
				found.facebook.put("facebook_id", facebookId);
			}
			c.text(200, signedIn(redirect, found.id));
		} else if (!c.answered) {
			c.text(404, "Not found: " + c.path);
		}
	}

	/** The redirect of a signed-in buyer; the token goes out without its "==" tail, which the
	 * dialog adds back. */
	private String signedIn(String redirect, long buyerId) {
		byte[] bytes = new byte[16];
		mRandom.nextBytes(bytes);
		String token = Base64.getEncoder().encodeToString(bytes);
		mTokens.put(token, buyerId);
		return redirect + "?access_token=" + ShopServer.enc(strip(token)) + "&user_id=" + buyerId;
	}

	private static String strip(String token) {
		return token.endsWith("==") ? token.substring(0, token.length() - 2) : token;
	}

	private static String dialogQuery(Call c) {
		StringBuilder sb = new StringBuilder();
		for (String key : new String[] { "response_type", "redirect_uri", "client_id" }) {
			if (c.param(key) != null) {
				sb.append(sb.length() > 0 ? "&" : "").append(key).append('=').append(ShopServer.enc(c.param(key)));
			}
		}
		return sb.toString();
	}

	private static String hiddenFields(Call c) {
		StringBuilder sb = new StringBuilder();
		for (String key : new String[] { "response_type", "redirect_uri", "client_id" }) {
			if (c.param(key) != null) {
				sb.append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"")
						.append(Pages.esc(c.param(key))).append("\">");
			}
		}
		return sb.toString();
	}

	private String loginForm(Call c) {
		return Pages.page("Sign in", "<form method=\"post\" action=\"/oauth/authorize\">" + hiddenFields(c)
				+ "<p><label>Member name<br><input type=\"text\" name=\"username\"></label></p>"
				+ "<p><label>Password<br><input type=\"password\" name=\"password\"></label></p>"
				+ "<p><input type=\"submit\" value=\"Sign in\"></p></form>"
				+ "<p><a href=\"/oauth/registerRensariaAccount?" + Pages.esc(dialogQuery(c)) + "\">Create an account</a>"
				+ " | <a href=\"nextagmobile://cancel\">Cancel</a></p>");
	}

	private String registerForm(Call c) {
		String email = c.param("email_value") == null ? "" : c.param("email_value");
		String username = c.param("username_value") == null ? "" : c.param("username_value");
		return Pages.page("Create an account", "<form method=\"post\" action=\"/oauth/registerRensariaAccount\">"
				+ hiddenFields(c)
				+ field("E-mail", "email", "text", email, "1".equals(c.param("email_invalid")),
						"Enter a valid e-mail address.")
				+ field("Member name", "username", "text", username, "1".equals(c.param("username_invalid")),
						"4 to 15 characters, no spaces.")
				+ field("Password", "password", "password", "", "1".equals(c.param("password_invalid")),
						"At least 6 characters.")
				+ "<p><label><input type=\"checkbox\" name=\"email_opt_in\" value=\"true\"> E-mail me deals</label></p>"
				+ "<p><input type=\"submit\" value=\"Create account\"></p></form>"
				+ "<p><a href=\"/oauth/authorize?" + Pages.esc(dialogQuery(c)) + "\">Sign in instead</a>"
				+ " | <a href=\"nextagmobile://cancel\">Cancel</a></p>");
	}

	private static String field(String label, String name, String type, String value, boolean invalid, String hint) {
		return "<p><label>" + label + "<br><input type=\"" + type + "\" name=\"" + name + "\" value=\""
				+ Pages.esc(value) + "\"></label>" + (invalid ? "<br><span class=\"error\">" + hint + "</span>" : "")
				+ "</p>";
	}

	/**
	 * Creates the account (and the buyer, unless one with that e-mail has no account yet) and signs
	 * in, or sends the form back with registr_error: rg_ch_<fields> for unacceptable values, rg_du
	 * for a taken member name, rg_al for an e-mail that already has an account.
	 */
	private void register(Call c, String redirect) throws IOException {
		String email = c.param("email") == null ? "" : c.param("email").trim();
		String username = c.param("username") == null ? "" : c.param("username");
		String password = c.param("password") == null ? "" : c.param("password");
		StringBuilder invalid = new StringBuilder();
		invalid.append(EMAIL.matcher(email).matches() ? "" : "_email");
		invalid.append(USER_NAME.matcher(username).matches() ? "" : "_username");
		invalid.append(password.length() >= 6 ? "" : "_password");
		Buyer b = EMAIL.matcher(email).matches() ? buyer(email) : null;
		String code = invalid.length() > 0 ? "rg_ch" + invalid
				: mAccounts.containsKey(username.toLowerCase(Locale.US)) ? "rg_du"
				: b != null && accountOf(b) != null ? "rg_al" : null;
		if (code != null) {
			c.redirect((c.secure ? "https://" : "http://") + c.host + "/oauth/registerRensariaAccount?"
					+ dialogQuery(c) + "&registr_error=" + code + "&email_value=" + ShopServer.enc(email)
					+ "&username_value=" + ShopServer.enc(username));
			return;
		}
		if (b == null) {
			b = newBuyer(email);
		}
		addAccount(b, username, password);
		if ("true".equals(c.param("email_opt_in"))) {
			b.campaigns.add(1);
		}
		c.redirect(signedIn(redirect, b.id));
	}
}
