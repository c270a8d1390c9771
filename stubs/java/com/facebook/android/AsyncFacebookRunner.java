/*
 * Stand-in for the Facebook Android SDK's AsyncFacebookRunner: runs the stand-in's requests on a
 * worker thread and reports to a RequestListener there.
 */
package com.facebook.android;

import android.content.Context;
import android.util.Log;

/**
 * Runs Facebook calls off the calling thread; every callback arrives on the worker thread.
 */
public class AsyncFacebookRunner {
	private static final String TAG = "AsyncFacebookRunner";
	private final Facebook fb;

	/**
	 * Outcome of an asynchronous request; state is the caller's object handed back as it was.
	 */
	public interface RequestListener {
		void onComplete(String response, Object state);
	}

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	/**
	 * Clears the session on a worker thread and then calls onComplete there with "true", the
	 * answer Facebook gives to a logout.
	 */
	public void logout(final Context context, final RequestListener listener) {
		new Thread("facebook-logout") {
			@Override
			public void run() {
				// Only the local token and expiry are cleared here; the SDK's logout also clears
				// the WebView cookies and asks Facebook to expire the session.
				fb.setAccessToken(null);
				fb.setAccessExpires(0);
				Log.d(TAG, "logged out (" + context.getPackageName() + ")");
				listener.onComplete("true", null);
			}
		}.start();
	}
}
