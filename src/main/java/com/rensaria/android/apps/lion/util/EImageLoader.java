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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shared image loader for the detail pages. Looks an image up in ImageCache, then in a file cache
 * under the app's cache directory, and downloads it only when both miss. Each ImageView remembers
 * the key it asked for last, so a recycled view never shows an older request's image.
 */
public class EImageLoader {

	private static final String TAG = EImageLoader.class.getSimpleName();

	private static EImageLoader sInstance = null;

	private final File mCacheDir;

	/** Touched on the UI thread only. */
	private final Map<ImageView, String> mRequestedKeys = new WeakHashMap<ImageView, String>();

	public static synchronized EImageLoader getImageLoader(Context context) {
		if (sInstance == null) {
			sInstance = new EImageLoader(context.getApplicationContext());
		}
		return sInstance;
	}

	private EImageLoader(Context appContext) {
		mCacheDir = new File(appContext.getCacheDir(), "images");
	}

	/**
	 * Shows the image of url in imageView; key names it in the caches (url when null). Until it
	 * arrives the view shows loadingResId and progressView (if any) is visible; a failed download
	 * shows defaultResId. When frame is given the bitmap is stretched to its intrinsic size.
	 */
	public void displayImage(final String url, String key, final Activity activity,
			final ImageView imageView, final View progressView, int loadingResId,
			final int defaultResId, final Drawable frame) {
		final String cacheKey = (key != null) ? key : url;
		mRequestedKeys.put(imageView, cacheKey);
		Bitmap cached = ImageCache.getInstance().getBitmap(cacheKey);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			setVisible(progressView, false);
			return;
		}
		imageView.setImageResource(loadingResId);
		setVisible(progressView, true);
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(url, cacheKey, frame);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (!cacheKey.equals(mRequestedKeys.get(imageView))) {
							Log.d(TAG, "view reused, dropping image [" + cacheKey + "]");
							return;
						}
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else {
							imageView.setImageResource(defaultResId);
						}
						setVisible(progressView, false);
					}
				});
			}
		}).start();
	}

	/**
	 * Reads the file cache, else downloads and writes it; decodes, scales to frame and puts the
	 * result in ImageCache. Returns null when nothing could be decoded.
	 */
	private Bitmap load(String url, String cacheKey, Drawable frame) {
		File file = new File(mCacheDir, Integer.toHexString(cacheKey.hashCode()));
		Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (bitmap == null) {
			byte[] data = ImageLoader.fetch(url);
			if (data == null) {
				return null;
			}
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap == null) {
				return null;
			}
			writeFile(file, data);
		}
		if (frame != null && frame.getIntrinsicWidth() > 0 && frame.getIntrinsicHeight() > 0) {
			Bitmap scaled = Utils.scaleImage(bitmap, true, frame);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		// addBitmap never replaces an entry, so a freed one is dropped first.
		ImageCache.getInstance().removeBitmap(cacheKey);
		ImageCache.getInstance().addBitmap(cacheKey, bitmap);
		return bitmap;
	}

	private void writeFile(File file, byte[] data) {
		FileOutputStream out = null;
		try {
			mCacheDir.mkdirs();
			out = new FileOutputStream(file);
			out.write(data);
		} catch (IOException e) {
			Log.d(TAG, "could not cache [" + file + "]: " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.d(TAG, "close failed: " + e);
				}
			}
		}
	}

	private static void setVisible(View view, boolean visible) {
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
