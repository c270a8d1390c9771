/*
 * Keeps one process-wide map from URL to a soft reference of its Bitmap, so the collector may
 * reclaim cached images under memory pressure.
 */
package com.rensaria.android.apps.lion.cache;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/** Wrapper for maintaining bitmap cache.**/

public class ImageCache {

	private Map<String, SoftReference<Bitmap>> mMap;
	
	private static ImageCache sInstance = null;
	
	private static final String TAG = ImageCache.class.getSimpleName();
	
	public static ImageCache getInstance() {
		if (sInstance == null) {
			sInstance = new ImageCache();
		}
		return sInstance;
	}
	
	private ImageCache() {
		mMap = new HashMap<String, SoftReference<Bitmap>>();
	}
	
	public void addBitmap(String url, Bitmap bitmap) {
		// Empty URLs are ignored, and the first bitmap stored for a URL is kept; later adds are
		// dropped until removeBitmap clears it.
		if (!TextUtils.isEmpty(url) && !mMap.containsKey(url)) {
			SoftReference<Bitmap> reference = new SoftReference<Bitmap>(bitmap);
			mMap.put(url, reference);
		}
	}
	
	public void removeBitmap(String url) {
		if (!TextUtils.isEmpty(url) && mMap.containsKey(url)) {
			mMap.remove(url);
		}
	}
	
	public void clear() {
		mMap.clear();
	}
	
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		if (mMap.containsKey(url)) {
			Log.d(TAG, "got bmp for url [" + url + "]");
			SoftReference<Bitmap> reference = mMap.get(url);
			// Yields null if the reference was already cleared, and the stale entry stays in the
			// map.
			bitmap = reference.get();
		}
		return bitmap;
	}
	
}
