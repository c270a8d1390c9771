/*
 * Drives login and logout for two account types and keeps a Facebook session and a Rensaria
 * session in step with stored preferences. Rensaria login is a single dialog whose listener
 * broadcasts the result. Facebook login is a chain: the authorize dialog, a background fetch of
 * the user id, copying the id and token into the Rensaria session, then a background fetch of the
 * profile that ends in the logged-in broadcast. Logout clears both sessions on the thread that
 * built the connector. The static userId, the reused broadcast intent and facebookId are shared by
 * all of these callbacks.
 */
package com.rensaria.android.login.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.rensaria.android.rensaria.login.AsyncRensariaRunner;
import com.rensaria.android.rensaria.login.Rensaria;
import com.rensaria.android.rensaria.login.RensariaError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Coordinates Facebook and Rensaria login and announces changes with a BROADCAST_ACTION intent:
 * "set_user_state" is true and "state" is true for logged in, false for logged out.
 */
public class ApplicationConnector {

    public static final String BROADCAST_ACTION = "com.rensaria.android.activity.RensariaAsyncTask";
    private static final String TAG = ApplicationConnector.class.getSimpleName();
    /**
     * Static and written from many places: restore, login, the dialog listeners and every logout
     * path. Each logout path resets it to 0.
     */
    public static int userId = 0;
    private static Dialog alertDialog;
    private Facebook facebook = null;
    private Rensaria rensaria = null;
    private Handler mHandler;
    /**
     * One intent is reused for every state broadcast. Each send first overwrites both extras, so a
     * send never carries a value left over from an earlier one.
     */
    private Intent broadcast = new Intent(BROADCAST_ACTION);
    private Context context;
    private Activity activity;
    private SessionListener mSessionListener = new SessionListener();
    private String[] permissions;
    private String appId;
    private String clientId;
    private String facebookId = null;

    public ApplicationConnector(String appId, String clientId, Activity activity, Context context, String[] permissions) {
        facebook = new Facebook(appId);
        rensaria = new Rensaria(clientId);
        // Stored tokens are restored before the session checks below, so a previous login survives
        // a restart.
        SessionStore.restore(facebook, rensaria, context);
        SessionEvents.addAuthListener(mSessionListener);
        SessionEvents.addLogoutListener(mSessionListener);
        // A valid Facebook session with no Rensaria user means Facebook login has not finished, so
        // the Facebook id and profile flow is resumed.
        if (rensaria.getUserId() == 0 && facebook.isSessionValid()) {
            this.afterFacebookLogin();
        }

        this.context = context;
        this.permissions = permissions;
        // The Handler binds to the thread running the constructor, which is where the Facebook
        // logout result is later posted.
        mHandler = new Handler();
        this.activity = activity;
        this.appId = appId;
        this.clientId = clientId;
    }

    public Rensaria getRensaria() {
        return rensaria;
    }

    public void setRensaria(Rensaria rensaria) {
        this.rensaria = rensaria;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    /**
     * Opens the chosen login dialog only when that session is not already valid. Otherwise it
     * broadcasts logged-in at once.
     */
    public void login(boolean isFacebookLogin) {

        if (isFacebookLogin) {
            if (!facebook.isSessionValid()) {
                facebook.authorize(activity, permissions, new FacebookLoginDialogListener());
            } else {
                broadcast.putExtra("set_user_state", true);
                broadcast.putExtra("state", true);
                context.sendBroadcast(broadcast);
                // getUserId() is 0 unless the Rensaria session is valid, so the Facebook branch can
                // leave userId at 0.
                userId = getUserId();
            }

        } else {
            if (!rensaria.isSessionValid()) {
                rensaria.authorize(activity, new RensariaLoginDialogListener());
            } else {
                broadcast.putExtra("set_user_state", true);
                broadcast.putExtra("state", true);
                context.sendBroadcast(broadcast);
                userId = getUserId();
            }
        }
    }

    /**
     * userId drops to 0 right away. The rest of the local state is cleared only when the Facebook
     * logout request reports back, whether it succeeded or failed.
     */
    public void logout() {
        userId = 0;
        SessionEvents.onLogoutBegin();
        AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
        asyncRunner.logout(context, new FacebookLogoutRequestListener());
    }

    public void fetchFacebookId() {
        FBUserIdFetcher fetcher = new FBUserIdFetcher();
        fetcher.execute((Void) null);
    }

    /**
     * True if either session is valid, so a Facebook-only login counts as logged in.
     */
    public boolean IsLoginSessionValid() {
        return facebook.isSessionValid() || rensaria.isSessionValid();
    }

    public int getUserId() {

        return rensaria.isSessionValid() ? rensaria.getUserId() : 0;
    }

    /**
     * Hands the activity result to the Facebook SDK so it can finish an authorize started by
     * login(true). The activity has to forward its onActivityResult here.
     */
    public void authorizeFacebookCallback(int requestCode, int resultCode, Intent data) {
        facebook.authorizeCallback(requestCode, resultCode, data);
    }

    /**
     * Shared by every login failure or cancel path: listeners are told logged-out and userId is
     * zeroed, without touching the stored sessions.
     */
    private void revertLogoutState() {
        broadcast.putExtra("set_user_state", true);
        broadcast.putExtra("state", false);
        context.sendBroadcast(broadcast);
        userId = 0;
    }

    /**
     * Reuses the Rensaria login listener, so a finished signup is handled exactly like a finished
     * login.
     */
    public void signup() {
        if (!rensaria.isSessionValid()) {
            rensaria.signup(activity, new RensariaLoginDialogListener());
        }
    }

    /**
     * Ends a Rensaria dialog. Success reports login, broadcasts logged-in and takes the user id
     * from the session. Cancel and both error kinds report the error and broadcast logged-out.
     */
    private final class RensariaLoginDialogListener implements Rensaria.DialogListener {

        public void onComplete(Bundle values) {

            SessionEvents.onLoginSuccess();
            broadcast.putExtra("set_user_state", true);
            broadcast.putExtra("state", true);

            context.sendBroadcast(broadcast);
            userId = rensaria.getUserId();
        }

        public void onCancel() {

            SessionEvents.onLoginError("Action Canceled");
            revertLogoutState();
        }

        public void onRensariaError(RensariaError e) {
            SessionEvents.onLoginError(e.getMessage());
            revertLogoutState();
        }

        public void onError(com.rensaria.android.rensaria.login.DialogError e) {
            SessionEvents.onLoginError(e.getMessage());
            revertLogoutState();
        }
    }

    /**
     * Success does not broadcast here. It starts the id and profile fetch chain, and only the
     * profile step broadcasts logged-in. Failures revert to logged-out.
     */
    private final class FacebookLoginDialogListener implements Facebook.DialogListener {

        public void onComplete(Bundle values) {
            afterFacebookLogin();
        }

        public void onFacebookError(FacebookError e) {
            SessionEvents.onLoginError(e.getMessage());
            revertLogoutState();
        }

        public void onError(DialogError e) {
            SessionEvents.onLoginError(e.getMessage());
            revertLogoutState();
        }

        public void onCancel() {
            SessionEvents.onLoginError("Action Canceled");
            revertLogoutState();
        }
    }

    /**
     * Skips the id request when facebookId is already known, for example when it was set through
     * setFacebookId.
     */
    public void afterFacebookLogin() {
        if (TextUtils.isEmpty(facebookId)) {
            // to fetch facebook user id
            fetchFacebookId();
        } else {
            setFacebookAuthenticationCredentials();
        }
    }

    /**
     * Marks the Rensaria session as a Facebook user and gives it the Facebook id and access token
     * before the profile is fetched.
     */
    public void setFacebookAuthenticationCredentials() {
        rensaria.setFacebookId(facebookId + "");
        rensaria.setFacebookUser(true);
        rensaria.setFacebookToken(facebook.getAccessToken());
        fetchFBUserData();
    }

    public class FacebookLogoutRequestListener implements AsyncFacebookRunner.RequestListener {

        // A failed logout request still ends the session on this device.
        public void onMalformedURLException(MalformedURLException e, Object state) {
            onComplete(null, state);
        }

        public void onIOException(IOException e, Object state) {
            onComplete(null, state);
        }

        public void onFileNotFoundException(FileNotFoundException e, Object state) {
            onComplete(null, state);
        }

        public void onFacebookError(FacebookError e, Object state) {
            onComplete(null, state);
        }

        public void onRensariaError(FacebookError e, Object state) {
            onComplete(null, state);
        }

        public void onComplete(String response, final Object state) {
            // The runner calls back off the calling thread, so the reset is posted to mHandler and
            // runs on the constructor's thread, where the broadcast and session changes happen.
            mHandler.post(new Runnable() {

                public void run() {
                	
                	broadcast.putExtra("set_user_state", true);
                    broadcast.putExtra("state", false);

                    context.sendBroadcast(broadcast);
                    userId = 0;
                    facebookId = null;
                    rensaria.setUserId(null);
                    // Stored tokens are wiped so that the next construction restores nothing.
                    SessionStore.clear(context);
                    SessionEvents.onLogoutFinish();
                    // A fresh Facebook object replaces the old one, so no access token from the
                    // ended session stays in memory.
                    facebook = new Facebook(appId);
                }
            });
        }
    }

    /**
     * Performs the same local reset as the Facebook listener, but runs it directly on the calling
     * thread without mHandler.
     */
    public class RensariaLogoutRequestListener implements AsyncRensariaRunner.RequestListener {

        // A failed logout request still ends the session on this device.
        public void onIOException(IOException e, Object state) {
            onComplete(null, state);
        }

        public void onFileNotFoundException(FileNotFoundException e, Object state) {
            onComplete(null, state);
        }

        public void onMalformedURLException(MalformedURLException e, Object state) {
            onComplete(null, state);
        }

        public void onRensariaError(RensariaError e, Object state) {
            onComplete(null, state);
        }

        public void onComplete(String response, final Object state) {

            broadcast.putExtra("set_user_state", true);
            broadcast.putExtra("state", false);

            context.sendBroadcast(broadcast);
            userId = 0;
            facebookId = null;
            rensaria.setUserId(null);
            SessionStore.clear(context);
            SessionEvents.onLogoutFinish();
            facebook = new Facebook(appId);
        }
    }

    public void fetchFBUserData() {
        FBUserDataFetcher fbFetcher;
        fbFetcher = new FBUserDataFetcher();
        fbFetcher.execute((Void) null);

    }

    /**
     * Asks the Graph API for only the id field of "me", and only while the Facebook session is
     * valid. Any JSON, URL or I/O failure yields null.
     */
    private class FBUserIdFetcher extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            if (facebook.isSessionValid()) {
                Bundle bundle = new Bundle();
                bundle.putString("fields", "id");
                try {
                    JSONObject facebookId = new JSONObject(facebook.request("me", bundle, "GET"));
                    return facebookId.getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (MalformedURLException me) {
                    me.printStackTrace();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null or empty result ends the chain quietly: no credentials are set and no
            // broadcast is sent.
            if (!TextUtils.isEmpty(result)) {
                Log.d(TAG, "Facebook user id: " + result);
                facebookId = result;
                setFacebookAuthenticationCredentials();
            }
        }
    }

    public Facebook getFacebook() {
        return facebook;
    }

    /**
     * Fetches the full "me" object. Any exception becomes null, in which case onPostExecute sends
     * nothing.
     */
    private class FBUserDataFetcher extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {

            Bundle bundle = new Bundle();
            bundle.putString("", "");
            JSONObject myFbObject;
            try {
                String fbstr = facebook.request("me", bundle, "GET");
                myFbObject = new JSONObject(fbstr);
            } catch (Exception ex) {
                ex.printStackTrace();
                myFbObject = null;
            }

            return myFbObject;
        }

        @Override
        protected void onPostExecute(JSONObject fbResponse) {
            super.onPostExecute(fbResponse);
            if (fbResponse != null) {

                Iterator<String> itr = fbResponse.keys();
                String key, value;
                Log.d(TAG, "Fcaebook user data");
                while (itr.hasNext()) {
                    key = itr.next();
                    // optString stores every value as text, so nested objects or arrays are kept
                    // as their JSON string.
                    value = fbResponse.optString(key);
                    Log.d(TAG, "key : " + key + ", value: " + value);
                    rensaria.getFaceBookUserInfo().putString(key, value);
                }
                // Only after the profile is copied does the Facebook chain report success and
                // broadcast logged-in.
                SessionEvents.onLoginSuccess();
                broadcast.putExtra("set_user_state", true);
                broadcast.putExtra("state", true);

                context.sendBroadcast(broadcast);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new bundle is put in place before the request, so fields from an earlier login are
            // not kept.
            rensaria.setFaceBookUserInfo(new Bundle());
        }

    }

    /**
     * Registered for auth and logout events in the constructor. It persists both sessions when
     * auth succeeds and wipes them when logout finishes; the failure and begin events are ignored.
     */
    private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

        public void onAuthSucceed() {
            SessionStore.save(facebook, rensaria, context);

        }

        public void onAuthFail(String error) {

        }

        public void onLogoutBegin() {

        }

        public void onLogoutFinish() {

            SessionStore.clear(context);
        }
    }
}
