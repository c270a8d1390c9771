/*
 * Stand-in for the IQ Engines picture recognition client (javaiqe): instead of the online service it
 * recognises a picture by comparing it with the reference pictures in the folder named by the
 * system property "iqe.refs" (default "stubs/iqe"), each file named after its label, e.g.
 * camera.png. Answers have the JSON form of the service.
 */
package com.iqengines.javaiqe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recognises pictures with an 8x8 average hash (64 bits): a picture gets the label of the nearest
 * reference picture, in any quarter turn, if that reference is alone within MAX_DISTANCE bits.
 * query() recognises at once; update() reports a device's finished queries and result() one
 * query's answer. Answers are always JSON.
 */
public class javaiqe {
	private static final String TAG = "javaiqe";
	/** Largest Hamming distance between hashes that still counts as the same picture. */
	private static final int MAX_DISTANCE = 10;
	/** Reference hashes by label, read once per process. */
	private static Map<String, Long> sReferences = null;

	/** Label of each query (null when nothing matched), by qid. */
	private final Map<String, String> mLabels = new HashMap<String, String>();
	/** Queries of each device that update() has not reported yet. */
	private final Map<String, List<String>> mUnreported = new HashMap<String, List<String>>();

	/**
	 * A submitted query: its id and the service's answer to the submission.
	 */
	public static class IQEQuery {
		private final String mQid;
		private final String mResult;

		IQEQuery(String qid, String result) {
			mQid = qid;
			mResult = result;
		}

		public String getQID() {
			return mQid;
		}

		public String getResult() {
			return mResult;
		}
	}

	public javaiqe(String key, String secret) {
		// The key and secret are only logged; nothing is signed or sent to the service.
		Log.d(TAG, "client for key [" + key + "]");
	}

	/**
	 * Submits the picture in imgFile for device deviceId and recognises it. Returns null when the
	 * answer cannot be built.
	 */
	public IQEQuery query(File imgFile, String webhook, String extra, String deviceId, boolean json,
			String gpsAltitude, String gpsLongitude, String gpsLatitude) {
		// The webhook, extra, json and GPS arguments are ignored. The picture is recognised before
		// query returns, so update() and result() can report it at once, without waiting on the
		// service.
		String qid = UUID.randomUUID().toString().replace("-", "");
		String label = recognise(imgFile);
		synchronized (this) {
			mLabels.put(qid, label);
			List<String> pending = mUnreported.get(deviceId);
			if (pending == null) {
				pending = new ArrayList<String>();
				mUnreported.put(deviceId, pending);
			}
			pending.add(qid);
		}
		try {
			JSONObject data = new JSONObject().put("qid", qid).put("error", 0);
			return new IQEQuery(qid, new JSONObject().put("data", data).toString());
		} catch (JSONException e) {
			Log.e(TAG, "cannot answer query", e);
			return null;
		}
	}

	/**
	 * Reports the device's queries finished since the last update:
	 * {"data":{"results":[{"qid":..,"qid_data":{"labels":..}}]}}, or {"data":{"error":0}} when
	 * there are none. Queries without a match are reported without qid_data.
	 */
	public synchronized String update(String deviceId, boolean json) {
		// Removing the list means each finished query is reported by update() only once per
		// device; result() still answers it afterwards from mLabels.
		List<String> pending = mUnreported.remove(deviceId);
		try {
			JSONObject data = new JSONObject();
			if (pending == null) {
				data.put("error", 0);
			} else {
				JSONArray results = new JSONArray();
				for (String qid : pending) {
					JSONObject entry = new JSONObject().put("qid", qid);
					if (mLabels.get(qid) != null) {
						entry.put("qid_data", new JSONObject().put("labels", mLabels.get(qid)));
					}
					results.put(entry);
				}
				data.put("results", results);
			}
			return new JSONObject().put("data", data).toString();
		} catch (JSONException e) {
			return "{\"data\":{\"error\":1,\"comment\":\"" + e.getMessage() + "\"}}";
		}
	}

	/**
	 * The answer of one query (the app asks only for qids query() gave it):
	 * {"data":{"error":0,"results":{"labels":..}}} for a match, {"data":{"error":0}} without one.
	 */
	public synchronized String result(String qid, boolean json) {
		try {
			JSONObject data = new JSONObject().put("error", 0);
			if (mLabels.get(qid) != null) {
				data.put("results", new JSONObject().put("labels", mLabels.get(qid)));
			}
			return new JSONObject().put("data", data).toString();
		} catch (JSONException e) {
			return "{\"data\":{\"error\":1,\"comment\":\"" + e.getMessage() + "\"}}";
		}
	}

	/**
	 * Label of the single nearest reference within MAX_DISTANCE, or null when the picture cannot
	 * be read, nothing is near enough or two references are equally near.
	 */
	private static String recognise(File imgFile) {
		Long hash = averageHash(imgFile);
		if (hash == null) {
			Log.d(TAG, "cannot read " + imgFile);
			return null;
		}
		String best = null;
		int bestDistance = Integer.MAX_VALUE;
		boolean tie = false;
		for (Map.Entry<String, Long> ref : references().entrySet()) {
			int distance = Integer.MAX_VALUE;
			long turned = hash;
			for (int turn = 0; turn < 4; turn++) {
				distance = Math.min(distance, Long.bitCount(turned ^ ref.getValue()));
				turned = quarterTurn(turned);
			}
			if (distance < bestDistance) {
				best = ref.getKey();
				bestDistance = distance;
				tie = false;
			} else if (distance == bestDistance) {
				tie = true;
			}
		}
		Log.d(TAG, imgFile.getName() + ": nearest [" + best + "] at " + bestDistance + (tie ? " (tie)" : ""));
		return (best != null && !tie && bestDistance <= MAX_DISTANCE) ? best : null;
	}

	private static synchronized Map<String, Long> references() {
		if (sReferences == null) {
			sReferences = new HashMap<String, Long>();
			File[] files = new File(System.getProperty("iqe.refs", "stubs/iqe")).listFiles();
			for (File f : files == null ? new File[0] : files) {
				String name = f.getName();
				int dot = name.lastIndexOf('.');
				Long hash = dot > 0 ? averageHash(f) : null;
				if (hash != null) {
					sReferences.put(name.substring(0, dot), hash);
				}
			}
			Log.d(TAG, "reference pictures: " + sReferences.keySet());
		}
		return sReferences;
	}

	/**
	 * Scales the picture to 8x8, turns it grey and sets bit (row * 8 + column) for each pixel
	 * brighter than the mean; null when the file is not a picture.
	 */
	private static Long averageHash(File file) {
		Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
		if (bmp == null) {
			return null;
		}
		Bitmap small = Bitmap.createScaledBitmap(bmp, 8, 8, true);
		int[] grey = new int[64];
		int sum = 0;
		for (int i = 0; i < 64; i++) {
			int c = small.getPixel(i % 8, i / 8);
			grey[i] = (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
			sum += grey[i];
		}
		long hash = 0;
		for (int i = 0; i < 64; i++) {
			if (grey[i] * 64 > sum) {
				hash |= 1L << i;
			}
		}
		return hash;
	}

	/**
	 * The hash of the picture turned a quarter clockwise: new (row r, column c) is old (7 - c, r).
	 */
	private static long quarterTurn(long hash) {
		long turned = 0;
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) {
				if ((hash >>> ((7 - c) * 8 + r) & 1L) != 0) {
					turned |= 1L << (r * 8 + c);
				}
			}
		}
		return turned;
	}
}
