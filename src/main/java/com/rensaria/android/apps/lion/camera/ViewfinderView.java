/*
 * Overlay drawn above the camera preview. On each draw it reads the framing rectangle from the
 * CameraManager singleton, darkens the area outside it and draws a two-pixel border. It then plots
 * candidate points, which addPossibleResultPoint collects from the decode thread. onDraw swaps the
 * point lists under the view's lock, so a point is drawn full size on the first draw after it
 * arrives and at half strength on the next.
 */
package com.rensaria.android.apps.lion.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.rensaria.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: darkens everything outside the framing rectangle, outlines that
 * rectangle and marks the points where the decoder thinks a barcode may be. Points found since the
 * last draw are shown fully, those of the draw before at half strength, then they go.
 */
public final class ViewfinderView extends View {

	private static final long POINT_FADE_DELAY = 100L;
	private static final int OPAQUE = 0xFF;

	private final Paint paint = new Paint();
	private final int maskColor;
	private final int frameColor;
	private final int resultPointColor;
	private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();
	private List<ResultPoint> lastPossibleResultPoints = new ArrayList<ResultPoint>();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		frameColor = resources.getColor(R.color.viewfinder_frame);
		resultPointColor = resources.getColor(R.color.possible_result_points);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Before any camera has opened there is no rectangle and nothing is drawn. When there is
		// one, the preview-space rectangle can be computed too, because both sizes are set
		// together at open.
		Rect frame = CameraManager.get().getFramingRect();
		if (frame == null) {
			return;
		}
		Rect previewFrame = CameraManager.get().getFramingRectInPreview();
		int width = getWidth();
		int height = getHeight();

		paint.setColor(maskColor);
		// Four masks: above, left of, right of and below the frame. The +1 counts right and bottom
		// as inside the frame, matching the border.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		// a two pixel border just inside the frame
		paint.setColor(frameColor);
		// Top, left, right and bottom strips, each two pixels thick, all inside the frame.
		canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
		canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
		canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
		canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);

		List<ResultPoint> currentPoints;
		List<ResultPoint> fadingPoints;
		// The decode thread gets a fresh list, and this draw's points become next draw's fading
		// points, while the older ones are dropped. Drawing outside the lock is possible because
		// the decode thread writes only to the new list.
		synchronized (this) {
			currentPoints = possibleResultPoints;
			fadingPoints = lastPossibleResultPoints;
			possibleResultPoints = new ArrayList<ResultPoint>();
			lastPossibleResultPoints = currentPoints;
		}
		// the points are in preview frame pixels, relative to the framing rectangle there
		float scaleX = frame.width() / (float) previewFrame.width();
		float scaleY = frame.height() / (float) previewFrame.height();
		paint.setColor(resultPointColor);
		paint.setAlpha(OPAQUE);
		for (ResultPoint point : currentPoints) {
			canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY, 6.0f, paint);
		}
		paint.setAlpha(OPAQUE / 2);
		for (ResultPoint point : fadingPoints) {
			canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY, 3.0f, paint);
		}
		// Only the frame area is redrawn after 100 ms. If no new points arrive, that draw shows
		// these at half strength, and the draw after that no longer shows them.
		if (!currentPoints.isEmpty()) {
			// draw again so that these points fade and then go
			postInvalidateDelayed(POINT_FADE_DELAY, frame.left, frame.top, frame.right + 1, frame.bottom + 1);
		}
	}

	public void drawViewfinder() {
		invalidate();
	}

	/**
	 * May be called from the decode thread.
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (this) {
			possibleResultPoints.add(point);
		}
		// postInvalidate, not invalidate, because this may run off the UI thread.
		postInvalidate();
	}

}
