/*
 * Forwards every candidate point the barcode reader reports to the ViewfinderView.
 */
package com.rensaria.android.apps.lion.camera;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Passes each point the decoder finds on to the viewfinder, which marks it over the preview.
 */
final class ViewfinderResultPointCallback implements ResultPointCallback {

	private final ViewfinderView viewfinderView;

	ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
		this.viewfinderView = viewfinderView;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		// Runs on the decode thread; addPossibleResultPoint locks its list and posts a redraw to
		// the UI thread.
		viewfinderView.addPossibleResultPoint(point);
	}

}
