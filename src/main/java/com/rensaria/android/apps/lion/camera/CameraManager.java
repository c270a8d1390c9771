/*
 * A process-wide singleton made by init and fetched with get. The expected order is init, then
 * setErrorCallback, openDriver with a surface, and startPreview. Callers then repeat
 * requestPreviewFrame and requestAutoFocus, and finish with stopPreview and closeDriver. Frame and
 * focus requests are one-shot: each callback sends one message and forgets its handler, so a
 * scanning loop must ask again after every result. The framing rectangle is computed lazily from
 * the screen and preview sizes read at open and shared with ViewfinderView and DecodeThread.
 */
package com.rensaria.android.apps.lion.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the one android.hardware.Camera of the app: opens it on a surface, runs the preview, hands
 * single preview frames and auto focus results to handlers, takes pictures and keeps the framing
 * rectangle in which barcodes are looked for.
 */
public final class CameraManager {

	private static final String TAG = CameraManager.class.getSimpleName();

	private static final int MIN_FRAME_WIDTH = 240;
	private static final int MIN_FRAME_HEIGHT = 240;
	private static final int MAX_FRAME_WIDTH = 480;
	private static final int MAX_FRAME_HEIGHT = 360;

	/** Pause between the end of one auto focus pass and the message that asks for the next. */
	private static final long AUTOFOCUS_INTERVAL_MS = 1500L;

	/**
	 * Null until init is called, so get returns null before then.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	private final FramePreviewCallback previewCallback = new FramePreviewCallback();
	private final FocusCallback autoFocusCallback = new FocusCallback();
	private Camera camera;
	private Camera.ErrorCallback errorCallback;
	private Point screenResolution;
	private Point cameraResolution;
	private Rect framingRect;
	private Rect framingRectInPreview;
	/**
	 * Guards against starting or stopping the preview twice, and lets frame and focus requests go
	 * only to a running preview.
	 */
	private boolean previewing;
	/** 1 while a picture is being taken, 2 once its callbacks have been handled; 0 before any. */
	private volatile int state;

	/**
	 * Creates the manager on the first call only; later calls keep the existing one.
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Opens the camera if it is not open yet and shows its preview on the holder's surface.
	 *
	 * @throws IOException if there is no camera or the surface cannot take the preview
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		// When the camera is already open, only the preview surface is rebound.
		if (camera == null) {
			camera = Camera.open();
			// Camera.open returns null on a device with no back-facing camera.
			if (camera == null) {
				throw new IOException("No camera to open");
			}
			// The error callback is applied only here, so one set while the camera is open takes
			// effect at the next open.
			camera.setErrorCallback(errorCallback);
			Camera.Size size = camera.getParameters().getPreviewSize();
			cameraResolution = new Point(size.width, size.height);
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
			// Cleared so the rectangles are computed again for this camera's preview size.
			framingRect = null;
			framingRectInPreview = null;
			Log.d(TAG, "Camera opened, preview " + cameraResolution + ", screen " + screenResolution);
		}
		camera.setPreviewDisplay(holder);
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			// The screen and preview sizes and the rectangles stay after release, so
			// getFramingRect keeps returning the last rectangle.
			previewing = false;
			Log.d(TAG, "Camera released");
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	/**
	 * Stops the preview and forgets the handlers waiting for a frame or a focus result, so no
	 * message reaches them after this.
	 */
	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewing = false;
		}
		// The handlers are cleared even when no preview was running, so no frame or focus message
		// is sent afterwards.
		previewCallback.setHandler(null, 0);
		autoFocusCallback.setHandler(null, 0);
	}

	/**
	 * Asks for the next preview frame only. It reaches the handler as a message with the given
	 * what, the NV21 bytes as obj and the preview width and height as arg1 and arg2.
	 */
	public synchronized void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			// The handler is set before registering, so the first frame already finds it.
			previewCallback.setHandler(handler, message);
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * Starts one auto focus pass. When it ends the handler gets a message with the given what and
	 * the success flag as obj, after a pause so that a handler asking again does not focus without
	 * rest.
	 */
	public synchronized void requestAutoFocus(Handler handler, int message) {
		if (camera != null && previewing) {
			autoFocusCallback.setHandler(handler, message);
			camera.autoFocus(autoFocusCallback);
		}
	}

	/**
	 * Takes a picture: raw and post view data go to their callbacks, the JPEG to jpegCallback. The
	 * state is 1 until a callback sets it back with setState(2). The preview stops with it.
	 */
	public synchronized void takePicture(Camera.PictureCallback jpegCallback, Camera.PictureCallback rawCallback,
			Camera.PictureCallback postViewCallback) {
		if (camera == null) {
			Log.d(TAG, "takePicture without an open camera");
			return;
		}
		// Taking a picture stops the camera's preview, so previewing is cleared and startPreview
		// must be called again afterwards. The shutter callback is always null.
		state = 1;
		previewing = false;
		camera.takePicture(null, rawCallback, postViewCallback, jpegCallback);
	}

	/**
	 * Kept for the next open; it is set while the camera is closed.
	 */
	public synchronized void setErrorCallback(Camera.ErrorCallback callback) {
		errorCallback = callback;
	}

	/**
	 * Read and written without the lock; the volatile field makes a write from a picture callback
	 * visible to other threads.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * The screen rectangle, centred, in which the viewfinder asks the user to place the barcode:
	 * three quarters of the screen, kept between the minimum and maximum frame sizes. Null while
	 * no camera has been opened.
	 */
	public synchronized Rect getFramingRect() {
		if (framingRect == null) {
			if (screenResolution == null) {
				return null;
			}
			// Example: an 800x480 screen gives width 600 clamped to 480 and height 360, then
			// offsets 160 and 60, so Rect(160, 60, 640, 420). A 240x320 screen gives 240x240 at
			// (0, 40).
			int width = clamp(screenResolution.x * 3 / 4, MIN_FRAME_WIDTH, MAX_FRAME_WIDTH);
			int height = clamp(screenResolution.y * 3 / 4, MIN_FRAME_HEIGHT, MAX_FRAME_HEIGHT);
			int leftOffset = (screenResolution.x - width) / 2;
			int topOffset = (screenResolution.y - height) / 2;
			framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
			Log.d(TAG, "Calculated framing rect: " + framingRect);
		}
		return framingRect;
	}

	/**
	 * The framing rectangle scaled from screen to preview frame coordinates; asked for only while
	 * a camera is open.
	 */
	synchronized Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			// The copy leaves framingRect untouched. Example: preview 640x480 on an 800x480 screen
			// maps (160, 60, 640, 420) to (128, 60, 512, 420), with integer division rounding
			// down. cameraResolution must already be set by openDriver.
			Rect rect = new Rect(getFramingRect());
			rect.left = rect.left * cameraResolution.x / screenResolution.x;
			rect.right = rect.right * cameraResolution.x / screenResolution.x;
			rect.top = rect.top * cameraResolution.y / screenResolution.y;
			rect.bottom = rect.bottom * cameraResolution.y / screenResolution.y;
			framingRectInPreview = rect;
		}
		return framingRectInPreview;
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	/** Hands the one requested frame to its handler, then forgets the handler. */
	private final class FramePreviewCallback implements Camera.PreviewCallback {
		private Handler handler;
		private int message;

		synchronized void setHandler(Handler handler, int message) {
			this.handler = handler;
			this.message = message;
		}

		@Override
		public synchronized void onPreviewFrame(byte[] data, Camera camera) {
			if (handler != null) {
				// The frame has the preview's size, so those dimensions travel as arg1 and arg2.
				// Clearing the handler drops further frames until the next request.
				handler.obtainMessage(message, cameraResolution.x, cameraResolution.y, data).sendToTarget();
				handler = null;
			} else {
				Log.d(TAG, "Got preview frame, but no handler for it");
			}
		}
	}

	/** Tells its handler, once, that a focus pass ended. */
	private static final class FocusCallback implements Camera.AutoFocusCallback {
		private Handler handler;
		private int message;

		synchronized void setHandler(Handler handler, int message) {
			this.handler = handler;
			this.message = message;
		}

		@Override
		public synchronized void onAutoFocus(boolean success, Camera camera) {
			if (handler != null) {
				// The pause is applied here, so the pace of the focus loop comes from
				// AUTOFOCUS_INTERVAL_MS; the success flag travels boxed as obj.
				handler.sendMessageDelayed(handler.obtainMessage(message, success), AUTOFOCUS_INTERVAL_MS);
				handler = null;
			} else {
				Log.d(TAG, "Got auto-focus callback, but no handler for it");
			}
		}
	}

}
