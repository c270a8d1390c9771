/*
 * Wraps a failed page load in the login dialog as a checked Throwable for listeners, dropping the
 * error code and failing URL it is given.
 */
package com.rensaria.android.rensaria.login;

/**
 * A failure of the login dialog's web page, described by the WebView's error description.
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	/**
	 * Takes the WebView's error as reported; only the description is kept, as the message, since
	 * that is all the listeners read.
	 */
	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
	}
}
