/*
 * Drives the account flows end to end through the real views. Helpers type into fields, click
 * buttons and pump the main looper until the logged-in name appears. Outcomes are read back from
 * UserPreferences and from the static ApplicationConnector, so what one step writes (buyer id,
 * logged-in user) is what the next step checks. The registration and Facebook-info requests are
 * also called directly, to check each answer the server can give.
 */
package com.rensaria.android.apps.lion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.rensaria.android.AppTest;
import com.rensaria.android.R;
import com.rensaria.android.apps.lion.cache.UserPreferences;
import com.rensaria.android.apps.lion.query.domain.RensariaRegistrationReqObj;
import com.rensaria.android.apps.lion.query.domain.UpdateFBInfoReqObj;
import com.rensaria.android.apps.lion.widgets.WheelView;
import com.rensaria.android.login.utils.ApplicationConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * Accounts: log in, sign up, Facebook log in and log out, in My Stuff > My Profile and in
 * LoginActivity, against the shopping server of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends AppTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/**
	 * Only the most recent toast is read, so each check must come right after the action that
	 * raises it.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Callers pass 4 for My Stuff and 3 for the screen holding radar_layout, as the tests that use
	 * them show.
	 */
	private static ProductShoppingActivity start(int rumblerItem) {
		ProductShoppingActivity activity = Robolectric.buildActivity(ProductShoppingActivity.class).setup().get();
		((Gallery) activity.findViewById(R.id.rumblerGallery)).setSelection(rumblerItem);
		// Lets the gallery's selection callback switch the visible section before callers look up
		// views in it.
		idle();
		return activity;
	}

	/**
	 * The answer comes from a background request, and logged_in_user becomes visible only after it
	 * arrives.
	 */
	private static void logIn(final View profile, String name, String password) throws Exception {
		type(profile, R.id.username, name);
		type(profile, R.id.password, password);
		profile.findViewById(R.id.loginbttn).performClick();
		waitFor(() -> shown(profile.findViewById(R.id.logged_in_user)));
	}

	private static String loggedInAs(View profile) {
		return ((TextView) profile.findViewById(R.id.logged_in_user)).getText().toString();
	}

	/** Logs out and waits for the connector to finish: it then holds a fresh Facebook session. */
	private static void logOut(View profile) throws Exception {
		// The connector comes from a static getter, so it survives across activities and carries
		// state between steps.
		final ApplicationConnector connector = ProductShoppingActivity.getAppConnector();
		final Facebook before = connector.getFacebook();
		profile.findViewById(R.id.logout_bttn).performClick();
		// The login button and the cleared user appear synchronously on the click; only the
		// Facebook reset happens later.
		assertTrue(shown(profile.findViewById(R.id.loginbttn)));
		assertEquals("", UserPreferences.getLoggedInUser(profile.getContext()));
		// This compares by identity. Logout swaps in a new Facebook object, and waiting for it
		// keeps that late swap from leaking into the next step.
		waitFor(() -> connector.getFacebook() != before);
	}

	@Test
	public void myProfileLogInSignUpFacebookAndLogOut() throws Exception {
		ProductShoppingActivity activity = start(4);
		((WheelView) activity.findViewById(R.id.my_stuff_tumbler)).setCurrentItem(1);
		// Item 1 of the My Stuff wheel is My Profile, which holds the login form used below.
		idle();
		final View profile = activity.findViewById(R.id.profile_layout);

		// The profile then shows the account's e-mail, not the name that was typed.
		logIn(profile, "shopper1", "secret1");
		assertEquals("shopper1@mail.example", loggedInAs(profile));
		// The buyer id is stored at login and cleared at logout, as the check after logOut
		// confirms.
		assertEquals("70001", UserPreferences.getBuyerId(activity));
		logOut(profile);
		assertEquals("", UserPreferences.getBuyerId(activity));

		profile.findViewById(R.id.signup).performClick();
		type(profile, R.id.signup_email, "newbie@mail.example");
		type(profile, R.id.signup_username, "newbie");
		// The trailing space stays in the password. Logging in again with exactly that string
		// shows it was stored unchanged.
		type(profile, R.id.signup_passwd, "fresh123 ");
		type(profile, R.id.signup_confirmpasswd, "fresh123 ");
		profile.findViewById(R.id.register).performClick();
		// Registering also logs the new user in, so the same view appears without a separate
		// login.
		waitFor(() -> shown(profile.findViewById(R.id.logged_in_user)));
		assertEquals("newbie@mail.example", loggedInAs(profile));
		logOut(profile);
		logIn(profile, "newbie", "fresh123 ");
		logOut(profile);

		// Facebook login needs no typed fields. The name shown afterwards is the Facebook username
		// rather than an e-mail.
		profile.findViewById(R.id.fb_login).performClick();
		waitFor(() -> shown(profile.findViewById(R.id.logged_in_user)));
		assertEquals("jordan.ellis", loggedInAs(profile));
		assertTrue(ProductShoppingActivity.getAppConnector().IsLoginSessionValid());
		logOut(profile);
		// After logout the session is invalid and the static userId is back to 0.
		assertFalse(ProductShoppingActivity.getAppConnector().IsLoginSessionValid());
		assertEquals(0, ApplicationConnector.userId);
	}

	@Test
	public void radarLogInButtonOpensLoginActivityForResult() throws Exception {
		ProductShoppingActivity main = start(3);
		assertTrue(shown(main.findViewById(R.id.not_logged_in)));
		// The radar section has its own loginbttn, so the search is scoped to radar_layout to
		// avoid matching the profile's button.
		main.findViewById(R.id.radar_layout).findViewById(R.id.loginbttn).performClick();
		// LoginActivity is started for a result. Its intent is reused so the activity sees exactly
		// what the app sent.
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), next.intent.getComponent().getClassName());
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next.intent).setup().get();
		View form = login.findViewById(R.id.login_flipper);
		type(form, R.id.username, "hunter@mail.example");
		type(form, R.id.password, "deals2011");
		form.findViewById(R.id.loginbttn).performClick();
		// Finishing is the sign of success here; a failed login leaves the activity open, as the
		// form test checks.
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("hunter@mail.example", UserPreferences.getLoggedInUser(login));
		assertEquals("70002", UserPreferences.getBuyerId(login));

		// Robolectric does not deliver the result by itself, so it is handed to the main screen
		// here. That screen's result handling then hides the not-logged-in view.
		shadowOf(main).receiveResult(next.intent, Activity.RESULT_OK, null);
		idle();
		assertFalse(shown(main.findViewById(R.id.not_logged_in)));
	}

	@Test
	public void emptyFieldsMismatchWrongPasswordAndTakenNameShowTheirMessages() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View root = login.findViewById(R.id.login_flipper);
		// The fields are checked before any request, so the empty-field toasts appear at once
		// without waiting.
		root.findViewById(R.id.loginbttn).performClick();
		assertEquals(login.getString(R.string.error_valid_user_name), toast());
		type(root, R.id.username, "shopper1");
		root.findViewById(R.id.loginbttn).performClick();
		assertEquals(login.getString(R.string.error_valid_password), toast());
		// A wrong password or an unknown user needs a server round trip, so those toasts are
		// waited for.
		type(root, R.id.password, "wrong");
		root.findViewById(R.id.loginbttn).performClick();
		String wrong = login.getString(R.string.error_invalid_password);
		waitFor(() -> wrong.equals(toast()));
		type(root, R.id.username, "nobody");
		type(root, R.id.password, "secret1");
		root.findViewById(R.id.loginbttn).performClick();
		String unknown = login.getString(R.string.error_invalid_username);
		waitFor(() -> unknown.equals(toast()));
		assertEquals("", UserPreferences.getLoggedInUser(login));
		// The failed logins leave the buttons no longer dimmed
		assertEquals(255, root.findViewById(R.id.loginbttn).getBackground().getAlpha());

		root.findViewById(R.id.signup).performClick();
		// Each row holds the e-mail, user name, password, confirmation and expected toast. Each
		// row fills one more field than the last, matching the order in which the checks run.
		String[][] forms = { { "", "", "", "", "Email can't be empty" },
				{ "a@mail.example", "", "", "", "User name can't be empty" },
				{ "a@mail.example", "someone", "", "", "Password can't be empty" },
				{ "a@mail.example", "someone", "pass123", "pass124", login.getString(R.string.error_password_not_matching) } };
		for (String[] f : forms) {
			type(root, R.id.signup_email, f[0]);
			type(root, R.id.signup_username, f[1]);
			type(root, R.id.signup_passwd, f[2]);
			type(root, R.id.signup_confirmpasswd, f[3]);
			root.findViewById(R.id.register).performClick();
			assertEquals(f[4], toast());
		}
		// Keeps the last row's e-mail and password, fixes the confirmation, and uses a name that
		// differs from an existing one only in case. The expected answer still treats the name as
		// taken.
		type(root, R.id.signup_username, "Shopper1");
		type(root, R.id.signup_confirmpasswd, "pass123");
		root.findViewById(R.id.register).performClick();
		waitFor(() -> "User name already exist".equals(toast()));
		// A refused registration keeps the login screen open.
		assertFalse(login.isFinishing());
	}

	/**
	 * Runs the registration request without the form. The context passed in is where the created
	 * buyer and user are recorded, as the checks that follow read them from it.
	 */
	private static String register(Activity context, String email, String name, String password) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userEmail", email);
		params.put("userName", name);
		params.put("password", password);
		params.put("emailOptIn", true);
		params.put("context", context);
		RensariaRegistrationReqObj request = new RensariaRegistrationReqObj();
		request.addAllRequestParams(params);
		return (String) request.getServerResponse();
	}

	/** The steps after the user name check (a taken name is the form test's): account by e-mail,
	 * buyer by e-mail, add buyer, add account. */
	@Test
	public void registrationStepsAnswerWithTheirMessages() {
		Activity context = Robolectric.buildActivity(Activity.class).get();
		// Each call stops at the first failing step, so each answer names the step it reached: a
		// known e-mail, a badly formed e-mail, then a two-letter name.
		assertEquals("The account with the email already exist.",
				register(context, "hunter@mail.example", "unusedname", "pass123"));
		assertEquals("Something's wrong with the email format. Enter a valid email address.",
				register(context, "not-an-email", "unusedname", "pass123"));
		assertEquals("Wrong username format. Member name must be 4 to 15 characters with no spaces.",
				register(context, "half@mail.example", "ab", "pass123"));
		// That step left a buyer without an account: the buyer check finds it, and only the account is added.
		String buyerId = UserPreferences.getBuyerId(context);
		assertEquals("Account created", register(context, "half@mail.example", "halfway", "pass123"));
		// The same buyer id before and after shows that no second buyer was added.
		assertEquals(buyerId, UserPreferences.getBuyerId(context));
		// A completed registration also records the e-mail as the logged-in user.
		assertEquals("half@mail.example", UserPreferences.getLoggedInUser(context));
	}

	/**
	 * Sends a fixed profile in which only the e-mail varies. The e-mail decides whether an
	 * existing buyer is matched, a new one is created, or the request is refused.
	 */
	private static String updateFacebookInfo(Activity context, String email) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", "55501");
		params.put("first_name", "Sam");
		params.put("last_name", "Lee");
		params.put("username", "sam.lee");
		params.put("gender", "male");
		params.put("birthday", "01/02/1990");
		params.put("location", "Austin, Texas");
		params.put("email", email);
		params.put("context", context);
		UpdateFBInfoReqObj request = new UpdateFBInfoReqObj();
		request.addAllRequestParams(params);
		return (String) request.getServerResponse();
	}

	@Test
	public void facebookInfoAnswerCodes() throws Exception {
		Activity context = Robolectric.buildActivity(Activity.class).get();
		// An e-mail that belongs to an existing buyer is linked to it, so the stored id is that
		// buyer's.
		assertEquals("200", updateFacebookInfo(context, "shopper1@mail.example"));
		assertEquals("70001", UserPreferences.getBuyerId(context));
		assertEquals("200", updateFacebookInfo(context, "sam.lee@mail.example"));
		String created = UserPreferences.getBuyerId(context);
		// An unknown e-mail creates a buyer whose id is neither empty nor the existing one.
		assertFalse(created.isEmpty() || created.equals("70001"));
		// A malformed or missing e-mail answers "100" instead of "200".
		assertEquals("100", updateFacebookInfo(context, "not-an-email"));
		assertEquals("100", updateFacebookInfo(context, null));

		start(2);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		UserPreferences.saveUserLoggedInState(login, true, "sam.lee");
		// Feeds the failure code straight into the completion callback. It toasts, clears the
		// saved login and keeps the screen open.
		login.OnUpdateFbInfoQueryComplete("100");
		assertEquals("Unable to Login with facebook, Please try again later", toast());
		assertEquals("", UserPreferences.getLoggedInUser(login));
		assertFalse(login.isFinishing());
	}
}
