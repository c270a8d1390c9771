/*
 * Contract for a camera scanning host: it exposes a message Handler and receives zxing decode
 * results together with the barcode bitmap.
 */
package com.rensaria.android.apps.lion.query;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;

public interface CameraQueryInterface {

	public Handler getHandler();

	public void handleDecode(Result rawResult, Bitmap barcode);
	
	public void initDone();
	
	public void drawViewfinder();
	
	public void cancel();
}
