/*
 * Stand-in for the Google Maps add-on's MapView: shows no map tiles, only a plain background with
 * the overlays drawn at their places (Web Mercator projection, 256-pixel world at zoom 0).
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

/**
 * A map view keeping its overlays, centre and zoom level. onDraw paints the background and then
 * every overlay, shadow pass first.
 */
public class MapView extends FrameLayout {
	static final int MAX_ZOOM = 21;
	private static final int BACKGROUND = Color.rgb(0xEA, 0xE6, 0xDF);

	GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoom = 1;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);

	private final Projection mProjection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			Point p = out == null ? new Point() : out;
			double worldSize = 256.0 * (1 << mZoom);
			p.x = (int) Math.round(worldX(in) * worldSize - worldX(mCenter) * worldSize) + getWidth() / 2;
			p.y = (int) Math.round(worldY(in) * worldSize - worldY(mCenter) * worldSize) + getHeight() / 2;
			return p;
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		// Any context is accepted and no API key attribute is read, unlike the add-on, whose
		// MapView throws unless its context is a MapActivity.
		super(context, attrs);
		setWillNotDraw(false);
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	public Projection getProjection() {
		return mProjection;
	}

	/**
	 * Adds zoom buttons at the bottom centre of the map; the app turns them on once.
	 */
	public void setBuiltInZoomControls(boolean on) {
		// false does nothing, so controls added earlier stay; a second call with true adds a
		// second set of buttons.
		if (on) {
			ZoomControls zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new OnClickListener() {
				public void onClick(View v) {
					mController.setZoom(mZoom + 1);
				}
			});
			zoomControls.setOnZoomOutClickListener(new OnClickListener() {
				public void onClick(View v) {
					mController.setZoom(mZoom - 1);
				}
			});
			addView(zoomControls, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this, true);
		}
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this, false);
		}
	}

	/** Longitude as a fraction of the world's width, 0 at 180 W. */
	private static double worldX(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180.0) / 360.0;
	}

	/** Mercator latitude as a fraction of the world's height, 0 at the top. */
	private static double worldY(GeoPoint p) {
		double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
		sin = Math.max(-0.9999, Math.min(0.9999, sin));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
