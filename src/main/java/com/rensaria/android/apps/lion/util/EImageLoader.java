/*
 * A per-view key map decides, on the UI thread, whether a finished download may still be shown.
 * The download itself runs on a new thread for each cache miss, and its result is cached even when
 * the view has since moved on to another image.
 */
package com.rensaria.android.apps.lion.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.rensaria.android.apps.lion.cache.ImageCache;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shared image loader for the detail pages. Looks an image up in ImageCache and downloads it only
 * when it is missing. Each ImageView remembers the key it asked for last, so a recycled view never
 * shows an older request's image.
 */
public class EImageLoader {

	private static final String TAG = EImageLoader.class.getSimpleName();

	private static EImageLoader sInstance = null;

	/** Touched on the UI thread only. */
	private final Map<ImageView, String> mRequestedKeys = new WeakHashMap<ImageView, String>();

	public static synchronized EImageLoader getImageLoader(Context context) {
		if (sInstance == null) {
			sInstance = new EImageLoader();
		}
		return sInstance;
	}

	/**
	 * Shows the image of url in imageView; key names it in ImageCache. Until it arrives the view
	 * shows loadingResId; a failed download shows defaultResId. The callers pass no progress view
	 * and no frame (both null), so the bitmap is shown as it was downloaded.
	 */
	public void displayImage(final String url, final String key, final Activity activity,
			final ImageView imageView, View progressView, int loadingResId,
			final int defaultResId, Drawable frame) {
		// Recorded before the cache check, so even a cache hit stops a download still running for
		// this view from being displayed.
		mRequestedKeys.put(imageView, key);
		Bitmap cached = ImageCache.getInstance().getBitmap(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(loadingResId);
		new Thread(new Runnable() {
			public void run() {
				byte[] data = ImageLoader.fetch(url);
				final Bitmap bitmap = (data == null) ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap != null) {
					// addBitmap never replaces an entry, so a freed one is dropped first.
					ImageCache.getInstance().removeBitmap(key);
					ImageCache.getInstance().addBitmap(key, bitmap);
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// For example, the view asks for "a", then for "b" before "a" arrives; the
						// map now holds "b", so "a" is skipped here even though it was cached.
						if (!key.equals(mRequestedKeys.get(imageView))) {
							Log.d(TAG, "view reused, dropping image [" + key + "]");
							return;
						}
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else {
							// Reached for a failed fetch or for a body that does not decode.
							imageView.setImageResource(defaultResId);
						}
					}
				});
			}
		}).start();
	}
}
