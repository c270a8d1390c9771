/*
 * Stand-in for the Google Maps add-on's MapController: moves and zooms a MapView.
 */
package com.google.android.maps;

/**
 * Changes the centre and zoom level of one MapView; changes show at once, without animation.
 */
public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	/**
	 * Centres the map on the point.
	 */
	public void animateTo(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.invalidate();
	}

	/**
	 * Sets the zoom level, kept within 1..MapView.MAX_ZOOM.
	 */
	public void setZoom(int zoomLevel) {
		// Unlike the add-on's setZoom, which returns the new zoom level, this returns nothing.
		mMapView.mZoom = Math.max(1, Math.min(MapView.MAX_ZOOM, zoomLevel));
		mMapView.invalidate();
	}
}
