/*
 * On the UI thread, two tests decide whether a finished image is shown. The loader registered in
 * DataStore for the view must be this one or none, and the view's drawable must still be the very
 * object it showed when the download began. Fetching is shared with EImageLoader through fetch,
 * and every loaded image is cached under its URL whether or not it is shown.
 */
package com.rensaria.android.apps.lion.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.rensaria.android.apps.lion.cache.DataStore;
import com.rensaria.android.apps.lion.cache.ImageCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image on a worker thread, optionally scales it to a frame drawable, stores it in
 * ImageCache under its URL and shows it in an ImageView. Callers register each loader with
 * DataStore.setImageLoaderWithView before downloading; a recycled view then only takes the bitmap
 * of the loader registered last, and only while it still shows the drawable it had at the start.
 */
public class ImageLoader {

	private static final String TAG = ImageLoader.class.getSimpleName();

	/**
	 * Scales to the drawable the view shows now (the caller's loading image or the layout's src).
	 */
	public void downloadBitmap(Activity activity, String url, ImageView imageView, boolean scale,
			boolean toSmall) {
		downloadBitmap(activity, url, imageView, scale, toSmall, null);
	}

	/**
	 * When scale is set the bitmap is stretched to the intrinsic size of frame, or of the view's
	 * current drawable when frame is null; toSmall is passed on to Utils.scaleImage. A failed
	 * download leaves the view as it is.
	 */
	public void downloadBitmap(final Activity activity, final String url, final ImageView imageView,
			final boolean scale, final boolean toSmall, Drawable frame) {
		// Read on the calling thread and compared by reference later, so any setImage call on the
		// view in the meantime makes this result be dropped.
		final Drawable shownAtStart = imageView.getDrawable();
		final Drawable scaleFrame = (frame != null) ? frame : shownAtStart;
		new Thread(new Runnable() {
			public void run() {
				byte[] data = fetch(url);
				Bitmap bitmap = (data == null) ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap == null) {
					Log.d(TAG, "no image for url [" + url + "]");
					return;
				}
				// A frame without a positive intrinsic size (drawables without one report -1)
				// skips scaling, and the bitmap is cached at its decoded size.
				if (scale && scaleFrame != null && scaleFrame.getIntrinsicWidth() > 0
						&& scaleFrame.getIntrinsicHeight() > 0) {
					Bitmap scaled = Utils.scaleImage(bitmap, toSmall, scaleFrame);
					// Only a new bitmap frees the original; if scaleImage hands back the same
					// bitmap, recycling it would free the result.
					if (scaled != bitmap) {
						bitmap.recycle();
					}
					bitmap = scaled;
				}
				// addBitmap never replaces an entry, so a freed one is dropped first.
				ImageCache.getInstance().removeBitmap(url);
				ImageCache.getInstance().addBitmap(url, bitmap);

				final Bitmap result = bitmap;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						DataStore store = DataStore.getInstance();
						ImageLoader current = store.getImageLoader(imageView);
						if ((current == null || current == ImageLoader.this)
								&& imageView.getDrawable() == shownAtStart) {
							imageView.setImageBitmap(result);
						} else {
							Log.d(TAG, "view reused, dropping image for url [" + url + "]");
						}
						// Only its own registration is cleared, so a loader registered later for
						// the same view keeps its entry.
						if (current == ImageLoader.this) {
							store.removeImageLoaderFromMap(imageView);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Reads the body of a GET on url. Returns null for a URL that cannot be fetched, an error
	 * status or an I/O error.
	 */
	static byte[] fetch(String url) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			// A bad URL surfaces as MalformedURLException, which is an IOException, and
			// getInputStream throws for error statuses, so both end in the catch below.
			conn = (HttpURLConnection) new URL(url).openConnection();
			is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 8192-byte chunks and holds the whole image in memory; a 100 KB image takes
			// at least 13 reads.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} catch (IOException e) {
			Log.d(TAG, "download failed for url [" + url + "]: " + e);
			return null;
		} finally {
			// The stream is closed before disconnecting. A failing close is only logged, so it
			// cannot replace the value already returned.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.d(TAG, "close failed: " + e);
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
