/*
 * Map overlay that keeps a list of OverlayItems for the ItemizedOverlay base. In the non-shadow
 * drawing pass, it also paints the map_pin bitmap at the single GeoPoint given to the constructor.
 * Adding an item calls populate() so the base reads size() and createItem() again.
 */
package com.rensaria.android.apps.lion.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.rensaria.android.R;

import java.util.ArrayList;

public class MapPin extends ItemizedOverlay<OverlayItem> {
	private Context mContext;
	private GeoPoint mGp;
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	public MapPin(Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
		// populate() runs while the list is still empty, so the base starts with zero items.
		populate();
	}

	public MapPin(Drawable defaultMarker, Context context, GeoPoint gp) {
		super(boundCenterBottom(defaultMarker));
		populate();
		mContext = context;
		mGp = gp;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		if (!shadow) {
			Point screenPoint = new Point();
			mapView.getProjection().toPixels(mGp, screenPoint);

			Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.map_pin);
			// The bitmap is placed so that its bottom-right corner sits on the point. For example,
			// a 40x60 bitmap at screen point (100, 200) is drawn from (60, 140).
			int pinX = screenPoint.x - bmp.getWidth();
			int pinY = screenPoint.y - bmp.getHeight();
			canvas.drawBitmap(bmp, pinX, pinY, null);
		}
	}


	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays == null ? null : mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays == null ? 0 : mOverlays.size();
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}
}
