/*
 * Stand-in for the Google Maps add-on's Projection: turns positions into screen pixels.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Maps a GeoPoint to pixels of the MapView it belongs to.
 */
public interface Projection {

	/**
	 * Stores the pixel of the point in out (a new Point when out is null) and returns it.
	 */
	Point toPixels(GeoPoint in, Point out);
}
