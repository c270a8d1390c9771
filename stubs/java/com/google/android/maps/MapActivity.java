/*
 * Stand-in for the Google Maps add-on's MapActivity: the activity that hosts a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * Base activity for screens showing a MapView.
 */
public abstract class MapActivity extends Activity {

	/**
	 * Tells the map service whether the screen shows a route.
	 */
	protected abstract boolean isRouteDisplayed();
}
