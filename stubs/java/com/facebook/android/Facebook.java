/*
 * Stand-in for the Facebook Android SDK's Facebook class: signs in one stand-in user at once, with no
 * dialog and no Facebook app, and answers Graph requests about that user ("me") from its profile.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the access token and its expiry for one app id. authorize signs the stand-in user in and
 * request("me") answers that user's profile as Graph JSON.
 */
public class Facebook {
	private static final String TAG = "Facebook";
	/** A stand-in token lives 60 days, like a long-lived Facebook token. */
	private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
	/** The stand-in user's Graph profile: the fields the app copies into its buyer profile. */
	private static final String[][] PROFILE = {
		{ "id", "100004217735621" },
		{ "name", "Jordan Ellis" },
		{ "first_name", "Jordan" },
		{ "last_name", "Ellis" },
		{ "username", "jordan.ellis" },
		{ "email", "jordan.ellis@mail.example" },
		{ "gender", "female" },
		{ "birthday", "04/17/1985" },
		{ "location", "San Jose, California" },
	};

	private final String mAppId;
	private String mAccessToken = null;
	private long mAccessExpires = 0;

	/**
	 * Results of the sign-in dialog.
	 */
	public interface DialogListener {
		void onComplete(Bundle values);
	}

	public Facebook(String appId) {
		mAppId = appId;
	}

	/**
	 * Signs the stand-in user in at once: a token made from the app id and the current time, valid
	 * for TOKEN_LIFETIME_MS, then onComplete with access_token and expires_in (seconds).
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		long now = System.currentTimeMillis();
		mAccessToken = mAppId + "|" + Long.toHexString(now);
		mAccessExpires = now + TOKEN_LIFETIME_MS;
		Log.d(TAG, "signed in for " + activity.getClass().getSimpleName() + ", token [" + mAccessToken + "]");
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", String.valueOf(TOKEN_LIFETIME_MS / 1000));
		listener.onComplete(values);
	}

	/**
	 * Sign-in never goes through another activity here, so results handed back are not sign-in
	 * results; they are only logged.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "activity result " + requestCode + "/" + resultCode + " is not a sign-in result");
	}

	/**
	 * A session is valid while there is a token and it has not expired (an expiry of 0 never
	 * expires).
	 */
	public boolean isSessionValid() {
		return mAccessToken != null
				&& (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	/**
	 * Answers a Graph GET as JSON text. The app asks only for "me", with a valid session: the
	 * stand-in user's profile, cut down to the comma-separated "fields" parameter when one is
	 * given.
	 */
	public String request(String graphPath, Bundle params, String httpMethod)
			throws MalformedURLException, IOException {
		try {
			// graphPath and httpMethod are ignored and every path answers the same profile, unlike
			// the SDK, which sends the Graph request over HTTP.
			String fields = params.getString("fields");
			JSONObject me = new JSONObject();
			for (String[] field : PROFILE) {
				if (TextUtils.isEmpty(fields) || ("," + fields + ",").contains("," + field[0] + ",")) {
					me.put(field[0], field[1]);
				}
			}
			return me.toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
