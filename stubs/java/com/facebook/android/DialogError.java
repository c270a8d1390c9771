/*
 * Stand-in for the Facebook Android SDK's DialogError: a failure of the sign-in dialog.
 */
package com.facebook.android;

/**
 * Reports that the sign-in dialog could not be shown or loaded. The stand-in's sign-in never
 * fails, so it raises none; the app's listeners name the type.
 */
public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;
}
