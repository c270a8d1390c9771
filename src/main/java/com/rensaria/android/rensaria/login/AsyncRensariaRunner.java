/*
 * Declares only the callback interface through which an asynchronous Rensaria call reports either
 * its response text or the IO or URL exception it failed with.
 */
package com.rensaria.android.rensaria.login;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Holds RequestListener, the callbacks of an asynchronous Rensaria call.
 */
public class AsyncRensariaRunner {

	/**
	 * Callbacks of an asynchronous Rensaria call; state is the object passed with the call.
	 */
	public static interface RequestListener {

		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);

		public void onMalformedURLException(MalformedURLException e, Object state);
	}
}
