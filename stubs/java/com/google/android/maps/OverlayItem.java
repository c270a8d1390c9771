/*
 * Stand-in for the Google Maps add-on's OverlayItem: one marked place of an ItemizedOverlay.
 */
package com.google.android.maps;

/**
 * A place with a title and a snippet, drawn by its ItemizedOverlay with the overlay's marker.
 */
public class OverlayItem {
	private final GeoPoint mPoint;
	private final String mTitle;
	private final String mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}
}
