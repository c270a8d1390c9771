/*
 * Stand-in for the Google Maps add-on's Overlay: something drawn on top of a MapView.
 */
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * A layer of a MapView; the view draws each overlay twice per frame, shadow pass first.
 */
public abstract class Overlay {

	/**
	 * Abstract here, so every overlay must implement it; in the add-on, draw has an empty default.
	 */
	public abstract void draw(Canvas canvas, MapView mapView, boolean shadow);
}
