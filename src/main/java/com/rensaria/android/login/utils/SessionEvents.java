/*
 * Keeps two static listener lists and passes each login or logout event to every listener in
 * registration order. Because the lists are static they live for the whole process, and a listener
 * stays registered until clearAllListener runs. Each event loop walks a snapshot of its list, so a
 * listener added during an event is not told of that same event.
 */
package com.rensaria.android.login.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Broadcasts login and logout events to the registered listeners. The lists are copy-on-write, so
 * a listener may register or clear listeners from inside a callback, and events may be fired from
 * any thread.
 */
public class SessionEvents {

    private static final List<AuthListener> mAuthListeners = new CopyOnWriteArrayList<AuthListener>();

    private static final List<LogoutListener> mLogoutListeners = new CopyOnWriteArrayList<LogoutListener>();

    public static void addAuthListener(AuthListener listener) {
        // Duplicates are kept, so a listener added twice is called twice for each event.
        mAuthListeners.add(listener);
    }

    public static void addLogoutListener(LogoutListener listener) {
        mLogoutListeners.add(listener);
    }

    /**
     * Drops every auth and logout listener, including the ones ApplicationConnector registered.
     */
    public static void clearAllListener() {
        mAuthListeners.clear();
        mLogoutListeners.clear();
    }

    public static void onLoginSuccess() {
        // A listener that throws ends the loop, and the listeners after it miss this event.
        for (AuthListener listener : mAuthListeners) {
            listener.onAuthSucceed();
        }
    }

    public static void onLoginError(String error) {
        for (AuthListener listener : mAuthListeners) {
            listener.onAuthFail(error);
        }
    }

    public static void onLogoutBegin() {
        for (LogoutListener listener : mLogoutListeners) {
            listener.onLogoutBegin();
        }
    }

    public static void onLogoutFinish() {
        for (LogoutListener listener : mLogoutListeners) {
            listener.onLogoutFinish();
        }
    }

    /**
     * Told when a login succeeds or fails.
     */
    public static interface AuthListener {

        public void onAuthSucceed();

        public void onAuthFail(String error);
    }

    /**
     * Told when a logout starts and when it has finished.
     */
    public static interface LogoutListener {

        public void onLogoutBegin();

        public void onLogoutFinish();
    }
}
