package com.rensaria.android.apps.lion;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The host's camera for the tests: Robolectric's camera plus the four-argument takePicture, which
 * hands the JPEG set in {@link #jpeg} to the raw, post view and JPEG callbacks in that order, and
 * stops the preview as a real camera does.
 */
@Implements(Camera.class)
public class PictureCameraShadow extends ShadowCamera {

	/** The picture the next takePicture delivers. */
	static byte[] jpeg;

	@RealObject
	private Camera camera;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback postView, Camera.PictureCallback jpegCallback) {
		stopPreview();
		if (shutter != null) {
			shutter.onShutter();
		}
		for (Camera.PictureCallback callback : new Camera.PictureCallback[] { raw, postView, jpegCallback }) {
			if (callback != null) {
				callback.onPictureTaken(jpeg, camera);
			}
		}
	}
}
