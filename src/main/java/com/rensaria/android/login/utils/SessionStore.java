/*
 * Persists both sessions in the private "user-session" preferences. save writes the Facebook token
 * and expiry plus the Rensaria token, user id and Facebook-user flag. restore loads these back
 * into the given session objects, and clear removes every key.
 */
package com.rensaria.android.login.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;
import com.rensaria.android.rensaria.login.Rensaria;

public class SessionStore {
    private static final String TOKEN_FACEBOOK = "access_token_facebook";
    private static final String TOKEN_RENSARIA = "access_token_rensaria";
    private static final String EXPIRES = "expires_in";
    private static final String KEY = "user-session";
    private static final String NXTG_ID = "user_id";
    private static final String USER_TYPE = "user_type";

    /**
     * commit() writes synchronously and returns whether the write succeeded, which is what save
     * returns.
     */
    public static boolean save(Facebook fbsession, Rensaria ntsession, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN_FACEBOOK, fbsession.getAccessToken());
        editor.putLong(EXPIRES, fbsession.getAccessExpires());
        editor.putString(TOKEN_RENSARIA, ntsession.getAccessToken());
        // The user id is stored as text, so 42 becomes "42", and restore passes that string back
        // to setUserId.
        editor.putString(NXTG_ID, ntsession.getUserId() + "");
        editor.putBoolean(USER_TYPE, ntsession.isFacebookUser());
        return editor.commit();
    }

    public static boolean restore(Facebook fbsession, Rensaria ntsession, Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Missing keys fall back to a null token, zero expiry, null user id and false, as on a
        // first run.
        fbsession.setAccessToken(savedSession.getString(TOKEN_FACEBOOK, null));
        fbsession.setAccessExpires(savedSession.getLong(EXPIRES, 0));
        
        ntsession.setAccessToken(savedSession.getString(TOKEN_RENSARIA, null));        
        ntsession.setUserId(savedSession.getString(NXTG_ID, null));
        ntsession.setFacebookUser(savedSession.getBoolean(USER_TYPE, false));
        // Restoring also resets the shared static userId to the stored Rensaria user.
        ApplicationConnector.userId = ntsession.getUserId();
        // The result reflects only the Facebook session, not the Rensaria one.
        return fbsession.isSessionValid();
    }

    public static void clear(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }
}
