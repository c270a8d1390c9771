package com.rensaria.android.rensaria.login;

import android.content.Context;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Runs Rensaria calls on a worker thread and reports the outcome to a RequestListener, on that
 * worker thread.
 */
public class AsyncRensariaRunner {

	private final Rensaria mRensaria;

	public AsyncRensariaRunner(Rensaria rensaria) {
		mRensaria = rensaria;
	}

	/**
	 * Logs the user out (cookies and session cleared) and then calls onComplete with the logout
	 * response and the given state.
	 */
	public void logout(final Context context, final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				try {
					String response = mRensaria.logout(context);
					listener.onComplete(response, state);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, state);
				} catch (IOException e) {
					listener.onIOException(e, state);
				}
			}
		}.start();
	}

	/**
	 * Callbacks of an asynchronous Rensaria call; state is the object passed with the call.
	 */
	public static interface RequestListener {

		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);

		public void onMalformedURLException(MalformedURLException e, Object state);
	}
}
