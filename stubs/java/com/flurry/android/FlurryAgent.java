/*
 * Stand-in for the Flurry analytics SDK: sessions and events are written to the log instead of
 * being sent to Flurry.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Records analytics sessions and events in the log, one line each.
 */
public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "session start [" + context.getClass().getSimpleName() + "] key [" + apiKey + "]");
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session end [" + context.getClass().getSimpleName() + "]");
	}

	public static void onEvent(String eventId) {
		onEvent(eventId, null);
	}

	/**
	 * Logs the event with its parameters; a null map logs the event alone.
	 */
	public static void onEvent(String eventId, Map<String, String> parameters) {
		Log.d(TAG, "event [" + eventId + "]" + (parameters == null ? "" : " " + parameters));
	}
}
