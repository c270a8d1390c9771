/*
 * Helpers for camera pictures. decodeBytes shrinks JPEG bytes to a percentage of their size,
 * decodeFile shrinks a file to a maximum side length, both by power-of-two sampling in
 * BitmapFactory, and saveBitmap writes a Bitmap as a JPEG to the app's private files and returns
 * its path.
 */
package com.rensaria.android.apps.lion.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loads camera pictures as Bitmaps shrunk by a power of two, to a share of their size or to a size
 * in pixels, and saves Bitmaps as JPEG files in the app's private files directory.
 */
public class CameraImageUtil {

	private static final String TAG = CameraImageUtil.class.getSimpleName();
	private static final int JPEG_QUALITY = 90;

	/**
	 * Decodes JPEG bytes at about scalePercent percent of the picture's width and height: sampled
	 * by the largest power of two that keeps at least that share. Returns null for no data or data
	 * that is not an image.
	 */
	public static Bitmap decodeBytes(byte[] data, int scalePercent) {
		if (data == null || data.length == 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Example: scalePercent 25 gives 1, then 2 (2*25=50), then 4 (4*25=100), and stops at
		// 8*25=200, so a quarter size. scalePercent 30 stops at 2, half size, and 100 or more
		// keeps 1. scalePercent must be positive.
		while (options.inSampleSize * 2 * scalePercent <= 100) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Decodes an image file so that the larger side is at most maxSize pixels. Returns null if the
	 * file cannot be read as an image.
	 */
	public static Bitmap decodeFile(File file, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the width and height, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		// the smallest power of two bringing the larger side to maxSize; decoders round a sampled
		// side up, so the test does too
		int largerSide = Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		// Example: 2592x1944 with maxSize 800 goes 1 (2592>800), 2 (1296>800), then 4 (648),
		// giving about 648x486. If the file is unreadable, the sides come back as -1, the loop
		// does not run, and the second decode returns null.
		while (options.inSampleSize < largerSide
				&& (largerSide + options.inSampleSize - 1) / options.inSampleSize > maxSize) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/**
	 * Writes the bitmap as a JPEG named name in the app's files directory and returns the file's
	 * absolute path, or null if it could not be written.
	 */
	public static String saveBitmap(String name, Bitmap bitmap, Context context) {
		FileOutputStream out = null;
		try {
			// openFileOutput writes into getFilesDir(), so the returned path is built from that
			// directory; a file of the same name is replaced.
			out = context.openFileOutput(name, Context.MODE_PRIVATE);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
				Log.d(TAG, "Could not compress " + name);
				return null;
			}
		} catch (IOException e) {
			Log.d(TAG, "Could not save " + name, e);
			return null;
		} finally {
			// The finally block runs on every exit, including the two early returns, so the stream
			// is always closed once opened.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// already written or already failed
				}
			}
		}
		String path = new File(context.getFilesDir(), name).getAbsolutePath();
		Log.d(TAG, "Saved bitmap to " + path);
		return path;
	}

}
