/*
 * Stand-in for the Google Maps add-on's OverlayItem: one marked place of an ItemizedOverlay.
 */
package com.google.android.maps;

/**
 * A place, drawn by its ItemizedOverlay with the overlay's marker.
 */
public class OverlayItem {
	private final GeoPoint mPoint;

	/**
	 * Takes only the point, while the add-on's constructor also takes a title and a snippet.
	 */
	public OverlayItem(GeoPoint point) {
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
