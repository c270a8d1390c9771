package com.rensaria.android.rensaria.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.CookieSyncManager;

import com.rensaria.android.apps.lion.ProductShoppingActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Main Rensaria login/data access class that provides methods to login to Rensaria servers using rensaria login
 * and facebook login. Also provide methods to access App's data from the Rensaria servers.
 */
public class Rensaria {
	/**
	 * Error value that makes authorizeCallback reopen the web login dialog instead of reporting an
	 * error.
	 */
	public static final String SINGLE_SIGN_ON_DISABLED = "service_disabled";

	public static final int FORCE_DIALOG_AUTH = -1;

	public static final String TOKEN = "access_token";
	public static final String USERID = "user_id";
	public static final String USERTYPE = "userType";
	private static final String LOGIN = "oauth/authorize";
	private static final String SIGNUP = "oauth/registerRensariaAccount";
	private static final String FBLOGIN = "oauth/processFacebookLogin";
	/**
	 * A URL must start with this prefix to count as a login result, both here and in NtDialog.
	 */
	public static final String REDIRECT_URI = "nextagmobile://rensaria";
	public static final String CANCEL_URI = "nextagmobile://cancel";

	private String accessToken = null;
	private boolean isFacebookUser = false;
	private String facebookId = null;
	private String facebookToken = null;
	private Bundle faceBookUserInfo = null;
	private String clientId;
	private String userId;

	private int authActivityCode;
	private Activity authActivity;
	private static final int DEFAULT_AUTH_ACTIVITY_CODE = 832616;
	private DialogListener authDialogListener;

	/**
	 * Authorization dialog listener.
	 */
	public interface DialogListener {

		/**
		 * Called when dialog completes. Applications should close the dialog
		 * and mark authorization process complete.
		 * 
		 * @param values
		 *            Key-value string pairs extracted from the response.
		 */
		public void onComplete(Bundle values);

		/**
		 * Called when Rensaria responds with an error.
		 * 
		 * @param e
		 *            The error.
		 */
		public void onRensariaError(RensariaError e);

		/**
		 * Called when a Dialog responds with an error.
		 * 
		 * @param e
		 *            The error.
		 */
		public void onError(DialogError e);

		/**
		 * Called when Dialog is canceled by the user.
		 */
		public void onCancel();

	}
	
	/**
	 * Holds the most recently created dialog; each dialog() call replaces it on the UI thread.
	 */
	NtDialog dialog = null;

	/**
	 * Constructor.
	 * 
	 * @param clientId
	 *            Your application's ID string.
	 */
	public Rensaria(String clientId) {
		// Only null is rejected; an empty ID is accepted.
		if (clientId == null) {
			throw new IllegalArgumentException(
					"You must specify your application ID when "
							+ "instantiating a Rensaria object. See README for "
							+ "details.");
		}

		// Store the client ID provided.
		this.setClientId(clientId);
	}

	public String getFacebookToken() {
		return facebookToken;
	}

	public void setFacebookToken(String facebookToken) {
		this.facebookToken = facebookToken;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * Returns 0 when no user id is stored or it is not a decimal integer, e.g. "abc" or "12a".
	 * isSessionValid treats 0 as no user.
	 */
	public int getUserId() {
		int user_id = 0;

		if (userId != null) {
			try {
				user_id = Integer.parseInt(userId);
			} catch (NumberFormatException e) {
			}
		}
		return user_id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isFacebookUser() {
		return isFacebookUser;
	}

	public void setFacebookUser(boolean isFacebookUser) {
		this.isFacebookUser = isFacebookUser;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	/**
	 * Authorize your application for an Rensaria user. Facebook users are
	 * logged in with their Facebook token; all others get the web login
	 * dialog. The result is passed back as a {@link android.os.Bundle Bundle}
	 * object via the DialogListener's
	 * {@link Rensaria.DialogListener#onComplete(Bundle)
	 * onComplete()} method.
	 * 
	 * @param activity
	 *            The Activity that will start the authentication flow.
	 * @param listener
	 *            Callback interface for notifying the calling application when
	 *            the authentication dialog has completed, failed, or been
	 *            canceled.
	 */
	public void authorize(Activity activity, DialogListener listener) {
		authorize(activity,  DEFAULT_AUTH_ACTIVITY_CODE, listener);
	}
	
	
	/**
	 * Clears the Facebook flag so the signup dialog and later requests carry userType "nxtg".
	 */
	public void signup(Activity activity, DialogListener listener) {
		authDialogListener = listener;
		isFacebookUser = false;
		startDialogAuth(activity,SIGNUP);
	}

	public void authorize(Activity activity, String[] permissions,
			final DialogListener listener) {
		authorize(activity, DEFAULT_AUTH_ACTIVITY_CODE,  listener);
	}

	public void authorize(Activity activity, int activityCode,
			final DialogListener listener) {
		
		// Stored first because both branches report only through authDialogListener. The Facebook
		// branch sends the stored Facebook id and token as they are, null included, so set them
		// before calling.
		authDialogListener = listener;
		authActivity = activity;
		authActivityCode = activityCode;
		
		if(this.isFacebookUser()){
			this.loginWithFacebookToken(activity, FBLOGIN);
		}
		else{
			startDialogAuth(activity);
		}
	}

	/**
	 * Opens the web login dialog.
	 */
	private void startDialogAuth(Activity activity) {
		startDialogAuth(activity, LOGIN);
	}

	/**
	 * Opens the web dialog for the given action and stores the received session.
	 */
	private void startDialogAuth(Activity activity, String option)
	{
		Bundle params = new Bundle();
		// The sync manager must exist before onComplete calls CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(activity);
		dialog(activity, option, params, new DialogListener() {

			public void onComplete(Bundle values) {
				// ensure any cookies set by the dialog are saved
				CookieSyncManager.getInstance().sync();
				// Token and user id are stored before the check, so a response with only a nonzero
				// numeric user id still counts as a valid session.
				setAccessToken(values.getString(TOKEN));
				setUserId(values.getString(USERID));
				if (isSessionValid()) {
					authDialogListener.onComplete(values);
				} else {
					authDialogListener.onRensariaError(new RensariaError(
							"Failed to receive access token."));
				}
			}

			public void onError(DialogError error) {
				authDialogListener.onError(error);
			}

			public void onRensariaError(RensariaError error) {
				authDialogListener.onRensariaError(error);
			}

			public void onCancel() {
				authDialogListener.onCancel();
			}
		});
	}

	/**
	 * Logs in with the Facebook id and token and stores the received session.
	 */
	private void loginWithFacebookToken(Activity activity, String st) {
		Bundle params = new Bundle();
		CookieSyncManager.createInstance(activity);
		String str = "";

		params.putString("facebook_id", getFacebookId());
		params.putString("fb_access_token", getFacebookToken());
		params.putString("response_type", "token");
		params.putString("redirect_uri", REDIRECT_URI);
		params.putString("client_id", clientId);

		try {
			// Blocking POST on the caller's thread.
			str = request(st, params, true);
			// Any response that does not start with the redirect URI is reported as a failed
			// login.
			if(str.startsWith(REDIRECT_URI)) {
				Bundle values = Util.parseUrl(str);
				String strTemp = values.getString(TOKEN);
				
				// Add trailing equals and restore '+' signs in the token
				if (strTemp != null) {
					// Example: a token read back as "ab cd" is stored as "ab+cd==". NtDialog
					// applies the same change to dialog results.
					strTemp += "==";
					strTemp = strTemp.replace(' ', '+');
				}
				
				setAccessToken(strTemp);
				setUserId(values.getString(USERID));
				if (isSessionValid()) {
					authDialogListener.onComplete(values);
				} else {
					authDialogListener.onRensariaError(new RensariaError(
							"Failed to receive access token."));
				}
			}
			else {
				authDialogListener.onRensariaError(new RensariaError(
						"Failed to receive access token."));
			}
		} catch (MalformedURLException e) {
			authDialogListener.onRensariaError(new RensariaError(
					"Failed to receive access token." + e.getMessage()));
		} catch (IOException e) {
			authDialogListener.onRensariaError(new RensariaError(
					"Failed to receive access token." + e.getMessage()));
		}

	}

	/**
	 * Handles the result of an authorization activity.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		// Results for any other request code are ignored.
		if (requestCode == authActivityCode) {

			// Canceled, possibly with an error
			if (resultCode == 0 ) {
				if (data != null) {
					authDialogListener.onError(new DialogError(data.getStringExtra("error"),
							data.getIntExtra("error_code", -1), data.getStringExtra("failing_url")));
				} else {
					authDialogListener.onCancel();
				}			
			}			
			// Redirected; an error is indicated by the "error" field
			else if (resultCode == Activity.RESULT_OK ) {
				// A Rensaria-specific single-sign-on error
				String error = data.getStringExtra("error");
				// "error" wins; "error_type" is only read when "error" is absent.
				if (error == null)
					error = data.getStringExtra("error_type");

				// A general single-sign-on error
				if (error != null) {
					
					// Some applications may disable single-sign-on
					if (error.equals(SINGLE_SIGN_ON_DISABLED)
							|| error.equals("AndroidAuthKillSwitchException")) {
						startDialogAuth(authActivity);
					}
					
					// Users can (and will) cancel the dialog
					else if (error.equals("access_denied")
							|| error.equals("OAuthAccessDeniedException")) {
						authDialogListener.onCancel();
					}

					// General errors
					else {						
						authDialogListener.onRensariaError(new RensariaError(error));
					}
				}

				// Successful redirect
				else {
					setAccessToken(data.getStringExtra(TOKEN));
					setUserId(data.getStringExtra(USERID));

					if (isSessionValid()) {
						authDialogListener.onComplete(data.getExtras());
					} else {
						authDialogListener.onRensariaError(new RensariaError(
								"Failed to receive access token."));
					}
				}
			}
		}
	}

	/**
	 * Invalidate the current user session by clearing the browser cookies
	 * and the stored session and Facebook data.
	 * 
	 * @param context
	 *            The Android context in which the logout should be called: it
	 *            should be the same context in which the login occurred in
	 *            order to clear any stored cookies
	 * @return always null
	 * @throws IOException
	 * @throws MalformedURLException
	 */
	public String logout(Context context) throws MalformedURLException,
			IOException {
		// Clears every stored credential, so isSessionValid is false afterwards; the client ID is
		// kept.
		Util.clearCookies(context);
		setAccessToken(null);
		setFacebookId(null);
		setFacebookToken(null);
		setFacebookUser(false);
		setUserId(null);
		
		return null;
	}

	/**
	 * Make a GET request without a path. Returns an empty string.
	 * 
	 * @param parameters
	 *            Key-value pairs of parameters to the request.
	 * @throws IOException
	 *             If a network error occurs
	 * @throws MalformedURLException
	 *             If accessing an invalid endpoint
	 * @return the response
	 */
	public String request(Bundle parameters) throws MalformedURLException,
			IOException {
			// A null path always yields "" without any network call.
			return request(null, parameters, "GET");
	}

	/**
	 * Make a GET request to the Rensaria API without any parameters.
	 * 
	 * Note that this method blocks waiting for a network response, so do not
	 * call it in a UI thread.
	 * 
	 * @param graphPath
	 *            Path to the resource, or a full URL
	 * @throws IOException
	 *             If a network error occurs
	 * @throws MalformedURLException
	 *             If accessing an invalid endpoint
	 * @return the response
	 */
	public String request(String graphPath) throws MalformedURLException,
			IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	/**
	 * Make a request to the Rensaria API with the given string parameters
	 * using an HTTP GET (default method).
	 * 
	 * Note that this method blocks waiting for a network response, so do not
	 * call it in a UI thread.
	 * 
	 * @param graphPath
	 *            Path to the resource, or a full URL
	 * @param parameters
	 *            Key-value pairs of parameters to the request.
	 * @throws IOException
	 *             If a network error occurs
	 * @throws MalformedURLException
	 *             If accessing an invalid endpoint
	 * @return the response
	 */
	public String request(String graphPath, Bundle parameters)
			throws MalformedURLException, IOException {
		return request(graphPath, parameters, "GET");
	}

	/**
	 * Make a request to the Rensaria API with the given string parameters
	 * using an HTTP POST or GET.
	 * 
	 * Note that this method blocks waiting for a network response, so do not
	 * call it in a UI thread.
	 * 
	 * @param graphPath
	 *            Path to the resource, or a full URL
	 * @param parameters
	 *            Key-value pairs of parameters to the request.
	 * @param isPostRequest
	 *            true for POST, false for GET
	 * @throws IOException
	 *             If a network error occurs
	 * @throws MalformedURLException
	 *             If accessing an invalid endpoint
	 * @return the response
	 */
	public String request(String graphPath, Bundle parameters, boolean isPostRequest)
			throws MalformedURLException, IOException {
		if(isPostRequest)
			return request(graphPath, parameters, "POST");
		return request(graphPath, parameters, "GET");
	}
	
	public String deleteRequest(String graphPath, Bundle parameters)
			throws MalformedURLException, IOException {
		return request(graphPath, parameters, "DELETE");
	}

	public String request(String graphPath, Bundle params, String httpMethod)
			throws FileNotFoundException, MalformedURLException, IOException {

		// Session values are written into the caller's Bundle, so it comes back holding the token
		// and user type. With no session nothing is added.
		if (isSessionValid()) {
			params.putString(USERTYPE, this.getUserType());
			params.putString(TOKEN, getAccessToken());
		}
		String response =  ("");

		if (graphPath == null) {
			response = "";
		} else {
			String url = graphPath.startsWith("http") 
					? graphPath 
					: "https://api.shop.example/" + graphPath;
			// Only "GET" and "DELETE" are matched exactly. Every other method string, including
			// lowercase "get", goes to postUrl.
			response = "GET".equals(httpMethod) ? Util.openUrl(url, httpMethod,params) :
				    "DELETE".equals(httpMethod) ? Util.deleteUrl(url, httpMethod, params) 
				    		: Util.postUrl(url, httpMethod, params);
		}

		return response;
	}

	/**
	 * Generate a UI dialog for the request action.
	 * 
	 * @param action
	 *            Path of the desired action, e.g. "oauth/authorize"
	 * @param listener
	 *            Callback interface to notify the application when the dialog
	 *            has completed.
	 */
	public void dialog(Context context, String action, DialogListener listener) {
		dialog(context, action, new Bundle(), listener);
	}

	/**
	 * Generate a UI dialog for the request action with the provided parameters.
	 * 
	 * @param context
	 *            Application context from which the dialog is intended to be
	 *            launched.
	 * @param action
	 *            Path of the desired action, e.g. "oauth/authorize"
	 * @param parameters
	 *            String key-value pairs to be passed as URL parameters.
	 * @param listener
	 *            Callback interface to notify the application when the dialog
	 *            has completed.
	 */
	public void dialog(
			Context context,
			String action, 
			Bundle parameters,
			final DialogListener listener) {
		// The action is always appended to the base, so it must be a relative path.
		String endpoint = "https://api.shop.example/" + action;

		// Rensaria Dialog Parameters 
		parameters.putString("response_type", "token");
		parameters.putString("redirect_uri", REDIRECT_URI);
		parameters.putString("client_id", clientId);		

		if (isSessionValid()) {
			parameters.putString(TOKEN, getAccessToken());
		}

		// NtDialog appends registration flags to this URL with '&', which relies on the '?' added
		// here.
		final String url = endpoint + "?" + Util.encodeUrl(parameters);
		
		// The permission check and the alert use the passed context. The dialog itself is built on
		// ProductShoppingActivity.self, so that activity must exist when this runs.
		if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			Util.showAlert(context,
					"Error",
					"Application requires permission to access the Internet");
		} else {
			
			// Posted to that activity's UI thread, so dialog() may be called from a background
			// thread. The dialog field is only set once the posted task runs.
			ProductShoppingActivity.self.runOnUiThread( new Runnable(){
				@Override
				public void run() {
					dialog = new NtDialog(
							ProductShoppingActivity.self,
							url,
							listener);
					dialog.show();					
				}
			});
		}
	}

	/**
	 * @return boolean - whether this object has an access token or a user id
	 */
	public boolean isSessionValid() {
		// Either value is enough: a token with user id 0, or a nonzero user id with no token,
		// counts as a session.
		return (getAccessToken() != null || this.getUserId() != 0);
	}

	/**
	 * Retrieve the OAuth 2.0 access token for API access: treat with care.
	 * Returns null if no session exists.
	 * 
	 * @return String - access token
	 */
	public String getAccessToken() {
		return accessToken;
	}

	public String getUserType() {
		// Sent as USERTYPE with every request while a session exists.
		return this.isFacebookUser() ? "fb" : "nxtg";
	}

	/**
	 * Set the OAuth 2.0 access token for API access. This will default to null
	 * if the user is logged out or has never authorized.
	 * 
	 * @param token
	 *            - access token
	 */
	public void setAccessToken(String token) {
		accessToken = token;
	}

	/**
	 * Retrieve the application ID.
	 * 
	 * @return String - application ID
	 */
	public String getAppId() {
		return clientId;
	}

	/**
	 * Set the Application ID.
	 * 
	 * @param appId
	 *            - application ID
	 */
	public void setAppId(String appId) {
		this.clientId = appId;
	}

	public Bundle getFaceBookUserInfo() {
		return faceBookUserInfo;
	}

	public void setFaceBookUserInfo(Bundle faceBookUserInfo) {
		this.faceBookUserInfo = faceBookUserInfo;
	}
	
	
}
