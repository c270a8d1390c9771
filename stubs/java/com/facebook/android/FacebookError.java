/*
 * Stand-in for the Facebook Android SDK's FacebookError: an error answered by Facebook.
 */
package com.facebook.android;

/**
 * An error that Facebook reported for a sign-in or a Graph request. The stand-in answers errors
 * as Graph JSON instead, so it raises none; the app's listeners name the type.
 */
public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
