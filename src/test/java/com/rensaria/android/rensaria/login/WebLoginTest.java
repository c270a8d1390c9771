/*
 * Drives the login library under Robolectric without real page navigation. Each test starts
 * ProductShoppingActivity or builds an NtDialog or Rensaria itself. It then feeds redirect URLs
 * straight into the WebViewClient that the shadow WebView recorded, and checks the dialog's
 * visibility, the latest alert, the last loaded URL, the user-state broadcast and the saved
 * session. The first test also talks to the live oauth server: postForm sends the login form over
 * HTTP and hands the 302 Location back to the client, as the WebView would. Tests share static
 * state (ApplicationConnector.userId, ShadowDialog's latest dialog, the application's broadcast
 * list), so each reads the latest entry right after the call that made it.
 */
package com.rensaria.android.rensaria.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensaria.android.AppTest;
import com.rensaria.android.R;
import com.rensaria.android.apps.lion.ProductShoppingActivity;
import com.rensaria.android.login.utils.ApplicationConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The login library's web flow from the started app: ApplicationConnector.signup() and login(false)
 * open NtDialog on the server's oauth pages; the WebView's redirects (handed to the dialog's
 * WebViewClient, the host's part under Robolectric) cancel, deny or complete the login.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLoginTest extends AppTest {

	/** Records what a dialog reports, as "complete", "cancel", "rensariaError: msg" or "error". */
	static class Recorder implements Rensaria.DialogListener {
		/**
		 * Kept in call order, and tests compare its toString() exactly, e.g. "[rensariaError: ]",
		 * so both the order and the text of each entry matter.
		 */
		final List<String> calls = new ArrayList<String>();
		/**
		 * The bundle of the last onComplete; it stays null until a login completes.
		 */
		Bundle values;

		public void onComplete(Bundle v) {
			values = v;
			calls.add("complete");
		}

		public void onRensariaError(RensariaError e) {
			// The message is appended as it is, so an error with an empty message records
			// "rensariaError: " with a trailing space.
			calls.add("rensariaError: " + e.getMessage());
		}

		public void onError(DialogError e) {
			calls.add("error");
		}

		public void onCancel() {
			calls.add("cancel");
		}
	}

	/** Starts the app as installed: INTERNET, a normal permission, is granted at install. */
	static ProductShoppingActivity start() {
		// Granted on the application's shadow before the activity is built, so the grant is
		// already in place when setup() runs the activity through onCreate to onResume.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		// Tests that read ProductShoppingActivity statics (getAppConnector(), self) call this
		// first.
		return Robolectric.buildActivity(ProductShoppingActivity.class).setup().get();
	}

	@Test
	public void signupCancelThenDeniedAndGoodLoginFromTheStartedApp() throws Exception {
		ProductShoppingActivity activity = start();
		// Read only after start(), from the activity that start() just set up.
		ApplicationConnector connector = ProductShoppingActivity.getAppConnector();

		connector.signup();
		// getLatestDialog() is the dialog signup() just showed; webViewOf finds its R.id.webView.
		WebView web = webViewOf(ShadowDialog.getLatestDialog());
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://api.shop.example/oauth/registerRensariaAccount?"));
		// The page's Cancel link
		webClient(web).shouldOverrideUrlLoading(web, Rensaria.CANCEL_URI);
		// The Cancel URI closes the sign-up dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The last broadcast must report the user as logged out.
		assertLastState(false);

		connector.login(false);
		// A reference to this dialog is kept because, once the failure alert shows,
		// getLatestDialog() would return the alert instead.
		NtDialog dialog = (NtDialog) ShadowDialog.getLatestDialog();
		web = webViewOf(dialog);
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page.startsWith("https://api.shop.example/oauth/authorize?"));
		// The redirect URI is percent-encoded in the page URL; its decoded form is the scheme the
		// redirects below use.
		assertTrue(page.contains("redirect_uri=nextagmobile%3A%2F%2Frensaria"));

		// postForm really posts to the server and returns its redirect; handing that to the client
		// stands in for the WebView following it. With a wrong password the test expects the
		// failure alert while the dialog stays open.
		webClient(web).shouldOverrideUrlLoading(web, postForm(page, "username=shopper1&password=wrong"));
		assertEquals(activity.getString(R.string.login_dialog_rensaria_failure_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(dialog.isShowing());
		// A userId of 0 means no one is signed in yet.
		assertEquals(0, ApplicationConnector.userId);

		// The same form with the right password, whose redirect should complete the login.
		webClient(web).shouldOverrideUrlLoading(web, postForm(page, "username=shopper1&password=secret1"));
		assertFalse(dialog.isShowing());
		assertLastState(true);
		// 70001 is the user id the server's redirect gives for shopper1, also expected in the
		// saved session below.
		assertEquals(70001, ApplicationConnector.userId);
		SharedPreferences session = activity.getSharedPreferences("user-session", Context.MODE_PRIVATE);
		assertEquals("70001", session.getString("user_id", null));
		String token = session.getString("access_token_rensaria", null);
		// The "==" tail is what the dialog appends to a token from a redirect (see
		// loginRedirectRules).
		assertTrue(token.endsWith("=="));
		// The stored token is the server's own: the login page now signs the user in at once
		Bundle again = new Bundle();
		// The saved token is sent back to the authorize page with the same redirect URI to prove
		// the server accepts it.
		again.putString("access_token", token);
		again.putString("redirect_uri", Rensaria.REDIRECT_URI);
		// parseUrl is applied to the response text, so the server must answer with something
		// carrying user_id as a URL parameter.
		assertEquals("70001", Util.parseUrl(Util.openUrl("https://api.shop.example/oauth/authorize", "GET", again))
				.getString("user_id"));
	}

	@Test
	public void parseUrlReadsQueryAndFragmentAndEncodeUrlEscapes() {
		// The query gives access_token "ab+c/d" (%2B and %2F decoded) and x=1. The fragment then
		// sets x=2, so its value wins, and "e+f" decodes to "e f".
		Bundle b = Util.parseUrl("nextagmobile://rensaria?access_token=ab%2Bc%2Fd&user_id=7&x=1#x=2&error=e+f");
		assertEquals("ab+c/d", b.getString("access_token"));
		assertEquals("7", b.getString("user_id"));
		assertEquals("2", b.getString("x"));
		assertEquals("e f", b.getString("error"));
		// A URL with no query or fragment gives an empty bundle.
		assertEquals(0, Util.parseUrl("nextagmobile://cancel").size());

		Bundle p = new Bundle();
		p.putString("redirect_uri", "nextagmobile://rensaria");
		p.putString("name", "a b&c=d");
		// A null value is left out of the encoding, which the next assertion checks.
		p.putString("none", null);
		String encoded = Util.encodeUrl(p);
		assertFalse(encoded.contains("none"));
		// Exactly two pairs, so the '&' and '=' inside "a b&c=d" must have been escaped.
		assertEquals(2, encoded.split("&").length);
		// Round trip: encoded values read back through parseUrl equal the originals.
		Bundle back = Util.parseUrl("http://h/p?" + encoded);
		assertEquals("a b&c=d", back.getString("name"));
		assertEquals("nextagmobile://rensaria", back.getString("redirect_uri"));
	}

	@Test
	public void loginRedirectRules() {
		ProductShoppingActivity activity = start();
		String base = "https://api.shop.example/oauth/authorize?client_id=c";
		Recorder r = new Recorder();
		// Built directly with a Recorder, so every listener call can be checked.
		NtDialog dialog = new NtDialog(activity, base, r);
		dialog.show();
		WebView web = webViewOf(dialog);
		WebViewClient client = webClient(web);

		// A denied login: the failure alert, the base page again, the listener not told
		assertTrue(client.shouldOverrideUrlLoading(web, "nextagmobile://rensaria?error=access_denied"));
		// The denied redirect shows the failure alert with the failure message.
		assertEquals(activity.getString(R.string.login_dialog_rensaria_failure_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// After the denial the dialog reloads its own base URL.
		assertEquals(base, shadowOf(web).getLastLoadedUrl());
		// An error in a page URL is reported and the page loads; another link opens outside
		assertFalse(client.shouldOverrideUrlLoading(web, "https://api.shop.example/oops?error=1"));
		// A link that is neither the redirect URI nor an oauth page is handled (true) and opened
		// with an ACTION_VIEW intent.
		assertTrue(client.shouldOverrideUrlLoading(web, "https://www.shop.example/terms"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		// Only the page URL with error=1 reached the listener, as an error with an empty message;
		// the denied login told it nothing.
		assertEquals("[rensariaError: ]", r.calls.toString());
		// Neither a denial nor an error closes the dialog.
		assertTrue(dialog.isShowing());

		// Success: the token gets its "==" tail back and '+' for a decoded space
		assertTrue(client.shouldOverrideUrlLoading(web, "nextagmobile://rensaria?access_token=ab+cd&user_id=5"));
		// In the query "ab+cd" decodes to "ab cd"; the dialog turns the space back into '+' and
		// adds "==", giving "ab+cd==".
		assertEquals("ab+cd==", r.values.getString("access_token"));
		assertEquals("5", r.values.getString("user_id"));
		// A completed login closes the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void registrationErrorRedirectsReloadTheFormWithTheirMessage() {
		ProductShoppingActivity activity = start();
		String base = "https://api.shop.example/oauth/registerRensariaAccount?client_id=c";
		Recorder r = new Recorder();
		NtDialog dialog = new NtDialog(activity, base, r);
		dialog.show();
		WebView web = webViewOf(dialog);
		WebViewClient client = webClient(web);

		// A registration error counts even on the redirect URI; the reload replaces that navigation
		assertTrue(client.shouldOverrideUrlLoading(web,
				"nextagmobile://rensaria?registr_error=rg_ch_email_password&email_value=x&username_value=bob1"));
		// The error redirect is not passed on; the form is reloaded with flags appended to the
		// base URL.
		String reload = shadowOf(web).getLastLoadedUrl();
		assertTrue(reload.startsWith(base + "&"));
		// Parsing the whole reload URL reads the base's own parameters and the appended flags
		// together.
		Bundle flags = Util.parseUrl(reload);
		// rg_ch_email_password marks the email and the password invalid but not the username, and
		// carries username_value back into the form.
		assertEquals("1", flags.getString("email_invalid"));
		assertEquals("1", flags.getString("password_invalid"));
		assertNull(flags.getString("username_invalid"));
		assertEquals("bob1", flags.getString("username_value"));
		assertEquals(activity.getString(R.string.signup_dialog_rensaria_message_invalid_inputs),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// A registration error on an ordinary page URL; its return value is not checked.
		client.shouldOverrideUrlLoading(web, base + "&registr_error=rg_du&username_value=shopper1");
		// For rg_du the reload is the plain base URL, with no flags.
		assertEquals(base, shadowOf(web).getLastLoadedUrl());
		assertEquals(activity.getString(R.string.signup_dialog_rensaria_message_username_exists),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// rg_al: the email is already registered.
		client.shouldOverrideUrlLoading(web, base + "&registr_error=rg_al");
		assertEquals(activity.getString(R.string.signup_dialog_rensaria_message_email_registered),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Registration errors only reload the form and show alerts; the listener is never called
		// and the dialog stays open.
		assertTrue(r.calls.isEmpty());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void rensariaSessionRules() throws Exception {
		start();
		Application app = RuntimeEnvironment.getApplication();
		// A Rensaria made directly with client id "client", not the one the activity uses.
		Rensaria rensaria = new Rensaria("client");
		Recorder r = new Recorder();

		// A dialog answer without token and with a non-numeric user id is no session
		rensaria.authorize(ProductShoppingActivity.self, r);
		// A single-sign-on refusal for the request code of authorize reopens the web login
		NtDialog first = rensaria.dialog;
		// RESULT_OK carrying the SINGLE_SIGN_ON_DISABLED error counts as a refusal: the test
		// expects a new web dialog, not a completed login.
		rensaria.authorizeCallback(832616, android.app.Activity.RESULT_OK,
				new Intent().putExtra("error", Rensaria.SINGLE_SIGN_ON_DISABLED));
		// The dialog field now holds a new, showing dialog.
		assertTrue(rensaria.dialog != first && rensaria.dialog.isShowing());
		Bundle answer = new Bundle();
		// No access_token and a non-numeric user id ("12a").
		answer.putString("user_id", "12a");
		rensaria.dialog.getDialogListener().onComplete(answer);
		// The failure reaches the listener with this exact message.
		assertEquals("[rensariaError: Failed to receive access token.]", r.calls.toString());
		// A user id alone is a session; requests then carry the token and user type
		answer.putString("user_id", "70001");
		// The same bundle with a numeric user id and still no access_token.
		rensaria.dialog.getDialogListener().onComplete(answer);
		assertTrue(rensaria.isSessionValid());
		Bundle params = new Bundle();
		// request writes into the caller's params bundle, which is why the test can read USERTYPE
		// and TOKEN from it afterwards.
		rensaria.request(null, params, "GET");
		// "nxtg" is the user type of a web-login session; the Facebook path below gives "fb".
		assertEquals("nxtg", params.getString(Rensaria.USERTYPE));
		assertTrue(params.containsKey(Rensaria.TOKEN));

		// A Facebook user is signed in by the server with the Facebook token, told once
		rensaria.logout(app);
		// logout ends the session but keeps the client id.
		assertFalse(rensaria.isSessionValid());
		assertEquals("client", rensaria.getClientId());
		// Cleared so that the next check sees only the Facebook sign-in.
		r.calls.clear();
		rensaria.setFacebookUser(true);
		rensaria.setFacebookId("fb-4242");
		rensaria.setFacebookToken("fbtoken");
		rensaria.authorize(ProductShoppingActivity.self, r);
		assertEquals("[complete]", r.calls.toString());
		// The server's token gets the same "==" tail as a web-login token, and a positive user id.
		assertTrue(rensaria.getAccessToken().endsWith("=="));
		assertTrue(rensaria.getUserId() > 0);
		assertEquals("fb", rensaria.getUserType());
	}

	private static WebView webViewOf(android.app.Dialog dialog) {
		// This is null when the dialog has no such view, which makes the next use throw.
		return (WebView) dialog.findViewById(R.id.webView);
	}

	private static WebViewClient webClient(WebView web) {
		// The client the dialog installed, as recorded by the shadow. Calling it directly replaces
		// the navigation that the shadow WebView never performs.
		return shadowOf(web).getWebViewClient();
	}

	private static void assertLastState(boolean loggedIn) {
		Application app = RuntimeEnvironment.getApplication();
		// Broadcasts in send order; an empty list makes get(-1) throw, failing the test.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(ApplicationConnector.BROADCAST_ACTION, last.getAction());
		// The last broadcast must be a user-state update, not some other message on this action.
		assertTrue(last.getBooleanExtra("set_user_state", false));
		// The default is the opposite of what is expected, so a missing "state" extra fails.
		assertEquals(loggedIn, last.getBooleanExtra("state", !loggedIn));
	}

	/**
	 * Posts the dialog page's form (its hidden fields are the page's own parameters) as the WebView
	 * would, and answers the redirect the server sends back.
	 */
	private static String postForm(String page, String fields) throws Exception {
		// A page URL without '?' gives q = -1, and the substring below then throws.
		int q = page.indexOf('?');
		HttpURLConnection conn = (HttpURLConnection) new URL(page.substring(0, q)).openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read here.
		conn.setInstanceFollowRedirects(false);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream os = conn.getOutputStream()) {
			// The page's own query (already URL-encoded) plus the fields forms the body, e.g.
			// "client_id=…&redirect_uri=…&username=shopper1&password=secret1".
			os.write((page.substring(q + 1) + "&" + fields).getBytes("UTF-8"));
		}
		// getResponseCode() sends the request; the test requires a redirect and nothing else.
		assertEquals(302, conn.getResponseCode());
		String location = conn.getHeaderField("Location");
		assertNotNull(location);
		// The redirect URL, which the caller passes to the dialog's WebViewClient.
		return location;
	}
}
