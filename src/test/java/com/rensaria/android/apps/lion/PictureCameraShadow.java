/*
 * Lets tests take pictures with a preset JPEG, delivered at once or whenever the test chooses to
 * run the stored callbacks.
 */
package com.rensaria.android.apps.lion;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The host's camera for the tests: Robolectric's camera plus the four-argument takePicture, which
 * hands the JPEG set in {@link #jpeg} to the raw, post view and JPEG callbacks in that order, and
 * stops the preview as a real camera does. While {@link #hold} is set the callbacks are kept in
 * {@link #held} for the test to run later, as a real camera calls back after a while.
 */
@Implements(Camera.class)
public class PictureCameraShadow extends ShadowCamera {

	/** The picture the next takePicture delivers. */
	static byte[] jpeg;
	/**
	 * Both fields are static, so every shadowed camera shares them, and each takePicture replaces
	 * held, leaving only the latest picture's callbacks to run.
	 */
	static boolean hold;
	static Runnable held;

	@RealObject
	private Camera camera;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback postView, Camera.PictureCallback jpegCallback) {
		stopPreview();
		if (shutter != null) {
			shutter.onShutter();
		}
		// The picture is read now, so setting jpeg again before a held callback runs does not
		// change what that callback delivers.
		byte[] picture = jpeg;
		held = () -> {
			for (Camera.PictureCallback callback : new Camera.PictureCallback[] { raw, postView, jpegCallback }) {
				if (callback != null) {
					callback.onPictureTaken(picture, camera);
				}
			}
		};
		if (!hold) {
			held.run();
		}
	}
}
