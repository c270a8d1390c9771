/*
 * A picture callback that only logs the length of the raw data it receives, or "null" when there
 * is none.
 */
package com.rensaria.android.apps.lion.camera;

import android.hardware.Camera;
import android.util.Log;

public class RawPictureTakeEvent implements Camera.PictureCallback {

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		Log.d(RawPictureTakeEvent.class.getSimpleName(), "raw Event data [" + ((data == null) ? "null" : "" + data.length) + "]");
	}

}
