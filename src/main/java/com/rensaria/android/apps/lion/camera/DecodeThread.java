/*
 * Runs barcode decoding on a thread of its own. The creator starts it, calls getHandler, which
 * waits on a latch until run has made the handler, and sends R.id.decode messages carrying a frame
 * from CameraManager.requestPreviewFrame. Each frame is cropped to CameraManager's framing
 * rectangle in preview coordinates, so the camera must have been opened. It is then decoded by one
 * reused MultiFormatReader, and the answer goes to the handler the CameraQueryInterface returns at
 * that moment. A hit carries the Result and a greyscale bitmap of the cropped area.
 */
package com.rensaria.android.apps.lion.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.rensaria.android.R;
import com.rensaria.android.apps.lion.query.CameraQueryInterface;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Thread with its own Looper on which preview frames are decoded for barcodes. Each R.id.decode
 * message decodes one NV21 frame and answers the activity's handler with R.id.decode_succeeded or
 * R.id.decode_failed; R.id.quit ends the thread.
 */
final class DecodeThread extends Thread {

	private static final String TAG = DecodeThread.class.getSimpleName();
	private static final String BARCODE_BITMAP = "barcode_bitmap";

	private final CameraQueryInterface activity;
	private final Map<DecodeHintType, Object> hints;
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	/**
	 * The handler passes no formats and no character set (both null), so every format
	 * MultiFormatReader knows is tried with the reader's default character set.
	 */
	DecodeThread(CameraQueryInterface activity, Vector<BarcodeFormat> decodeFormats, String characterSet,
			ResultPointCallback resultPointCallback) {
		this.activity = activity;
		hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// The only hint set is the point callback, through which the reader reports candidate
		// points while it decodes.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
	}

	/**
	 * Blocks until the thread has made its handler, so it can be called right after start().
	 */
	Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			// continue; the handler may still be null
		}
		return handler;
	}

	@Override
	public void run() {
		// prepare has to come before the handler is created so that the handler binds to this
		// thread's Looper; countDown follows the assignment, so getHandler sees the handler once
		// the latch opens.
		Looper.prepare();
		handler = new DecodeHandler(activity, hints);
		handlerInitLatch.countDown();
		Looper.loop();
	}

	private static final class DecodeHandler extends Handler {
		private final CameraQueryInterface activity;
		/**
		 * One reader per thread, given its hints once; decodeWithState reuses those hints on every
		 * frame.
		 */
		private final MultiFormatReader multiFormatReader = new MultiFormatReader();

		DecodeHandler(CameraQueryInterface activity, Map<DecodeHintType, Object> hints) {
			this.activity = activity;
			multiFormatReader.setHints(hints);
		}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case R.id.decode:
				decode((byte[]) message.obj, message.arg1, message.arg2);
				break;
			case R.id.quit:
				// Ending the loop lets run return and the thread finish; messages still queued are
				// not handled.
				Looper.myLooper().quit();
				break;
			}
		}

		/**
		 * Looks for a barcode in the part of the frame under the framing rectangle. A hit goes out
		 * with a greyscale bitmap of that part.
		 */
		private void decode(byte[] data, int width, int height) {
			long start = System.currentTimeMillis();
			// Example: a 640x480 frame with framing rectangle (128, 60, 512, 420) is decoded over
			// a 384x360 area starting at (128, 60); false means the image is not mirrored.
			Rect rect = new Rect(0, 0, width, height);
			// leaves the whole frame if the two do not overlap
			rect.intersect(CameraManager.get().getFramingRectInPreview());
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
					rect.width(), rect.height(), false);
			Result rawResult = null;
			try {
				rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException re) {
				// no barcode in this frame
			} finally {
				// The reader is reset after every attempt, hit or miss, so no state carries over
				// to the next frame.
				multiFormatReader.reset();
			}

			Handler target = activity.getHandler();
			// When the receiver has no handler, the result is dropped without a message.
			if (target == null) {
				return;
			}
			if (rawResult != null) {
				Log.d(TAG, "Found barcode (" + (System.currentTimeMillis() - start) + " ms):\n" + rawResult.toString());
				Message message = Message.obtain(target, R.id.decode_succeeded, rawResult);
				Bundle bundle = new Bundle();
				// The bitmap is built from the luminance source's thumbnail of the cropped area
				// and travels under "barcode_bitmap".
				bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
						source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
				message.setData(bundle);
				message.sendToTarget();
			} else {
				// The failure message lets the receiver ask for the next frame.
				Message.obtain(target, R.id.decode_failed).sendToTarget();
			}
		}
	}

}
