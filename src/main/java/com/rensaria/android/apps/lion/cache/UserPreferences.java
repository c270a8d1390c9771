/*
 * Stores small pieces of app state: a zipcode, a uuid string, the logged-in user and buyer id, an
 * image id counter, scan and snap history, and per-buyer lists of product ids. Every method is
 * static and works through a private SharedPreferences file, which is mostly named after the key
 * it holds. The user and buyer id share one file, so logging out clears both. The radar methods
 * find the current buyer through getBuyerId and keep that buyer's products as one "::"-joined
 * string. Scan history objects are serialized to a private app file rather than to preferences.
 */
package com.rensaria.android.apps.lion.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.rensaria.android.apps.lion.query.domain.ImageSearchResponse;
import com.rensaria.android.apps.lion.query.domain.ProductPaneItem;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.Vector;

/**
 * Allows one to use SharedPreferences in a cleaner way, i.e. contains only static refs
 */
public class UserPreferences {

	private static final String TAG = UserPreferences.class.getSimpleName();
	private static final String ZIPCODE = "zipcode";
	private static final String UUID_NAME = "uuid";
	public static final String SNAP_HISTORY = "snap_history_nxt";
	private static final String SCAN_HISTORY = "scan_history";
	/**
	 * Used both as the preferences file name for the image id counter and as the key inside it.
	 */
	public static final String LAST_SNAP_ID = "0";

	private static final String LOGGED_IN_USER = "logged_in_user";
	private static final String BUYER_ID = "buyer_id";
	private static final String MATCHMAKER = "matchmaker";
	private static final String RADAR_BUYER_ID = "radar_buyer_id";

	public static void saveZipcode(Context ctxt, String sZip) {

		// commit writes synchronously, so the value is stored by the time the method returns.
		SharedPreferences preferences = ctxt.getSharedPreferences(ZIPCODE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		Log.d(TAG, "Zipcode is " + sZip);
		editor.putString(ZIPCODE, sZip);
		editor.commit();

	}

	public static String getZipcode(Context ctxt) {
		SharedPreferences preferences = ctxt.getSharedPreferences(ZIPCODE, Context.MODE_PRIVATE);
		// Returns "" rather than null when no zipcode has been saved.
		return preferences.getString(ZIPCODE, "");
	}

	public static void dumpRawScanHistory(Context context, String data) {

		// Null or empty data is ignored and nothing is written.
		if (data != null && !TextUtils.isEmpty(data)) {

			SharedPreferences preferences = context.getSharedPreferences(SCAN_HISTORY, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();

			// The first batch is stored exactly as given.
			if (preferences.getString(SCAN_HISTORY, null) == null) {

				editor.putString(SCAN_HISTORY, data);

			} else {

				String reverseHistory = preferences.getString(SCAN_HISTORY, null);

				// Later batches are merged as bracketed lists, with the new entries first. For
				// example, a stored "[a,b]" and data "[c]" give "[ c,a,b ]".
				int sIdx = reverseHistory.indexOf("[", 0);

				if (-1 != sIdx) {

					// Keeps the text after the first "[" and drops the final character. If data
					// has no "[", indexOf returns -1, so newEntries starts at index 0.
					reverseHistory = reverseHistory.substring(sIdx + 1, reverseHistory.length() - 1);

					String newEntries = data.substring(data.indexOf("[", 0) + 1, data.length() - 1);

					reverseHistory = "[ " + newEntries + "," + reverseHistory + " ]"; 


					editor.putString(SCAN_HISTORY, reverseHistory);


				} else {

					// A stored string with no "[" is replaced by the new data.
					editor.putString(SCAN_HISTORY, data);
				}

			}

			editor.commit();
		}
	}

	public static void saveScanHistory(Vector<ProductPaneItem> rObj, Context context) throws IOException {

		// This is a private app file, not the preferences store of the same name. MODE_PRIVATE
		// replaces any earlier contents, and any IOException is thrown to the caller.
		FileOutputStream fos = context.openFileOutput(SCAN_HISTORY, Context.MODE_PRIVATE);
		ObjectOutputStream os = new ObjectOutputStream(fos);
		os.writeObject(rObj);
		os.flush();
		os.close();

	}

	@SuppressWarnings("unchecked")
	public static Vector<ProductPaneItem> readScanHistory(Context context) {

		// Stays null, and so is returned, when the file is missing, the stream is malformed or a
		// class cannot be loaded. Each of these cases only prints a stack trace.
		Vector<ProductPaneItem> rObj = null;
		FileInputStream fis = null;

		try {
			fis = context.openFileInput(SCAN_HISTORY);
			ObjectInputStream is = new ObjectInputStream(fis);
			rObj = (Vector<ProductPaneItem>) is.readObject();
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the file stream even when the ObjectInputStream constructor or readObject
			// throws before is.close is reached.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}

		return rObj;
	}

	public static int getNextImgUniqueId(Context ctxt) {

		SharedPreferences preferences = ctxt.getSharedPreferences(LAST_SNAP_ID, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// The counter is kept as a decimal string. The first call stores and returns 0, and later
		// calls return 1, 2 and so on. A non-numeric stored value makes parseInt throw
		// NumberFormatException.
		String sLastId = preferences.getString(LAST_SNAP_ID, null);

		if (sLastId != null) {
			int lastId = Integer.parseInt(sLastId);
			lastId++;

			editor.putString(LAST_SNAP_ID, "" + lastId);
			editor.commit();
			return lastId;
		} else {

			int lastId = 0;

			editor.putString(LAST_SNAP_ID, "" + lastId);
			editor.commit();

			return lastId;
		}

	}

	public static void saveSnapHistory(ImageSearchResponse imgResponse, Context ctxt) {

		SharedPreferences preferences = ctxt.getSharedPreferences(SNAP_HISTORY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		if (preferences.getString(SNAP_HISTORY, null) == null) {

			editor.putString(SNAP_HISTORY, imgResponse.toString());

		} else {

			String reverseHistory = preferences.getString(SNAP_HISTORY, null);
			// The new response text is prepended with no separator, so the newest entry comes
			// first. For example, a stored "B" plus a response "A" gives "AB".
			reverseHistory = imgResponse.toString() + reverseHistory;
			editor.putString(SNAP_HISTORY, reverseHistory);

		}

		editor.commit();
	}

	public static String getCurrentSnapHistory(Context ctxt) {
		SharedPreferences preferences = ctxt.getSharedPreferences(SNAP_HISTORY, Context.MODE_PRIVATE);
		// Null when no snap history has been saved.
		return preferences.getString(SNAP_HISTORY, null);
	}

	public static String getUUID(Context ctxt) {
		SharedPreferences preferences = ctxt.getSharedPreferences(UUID_NAME, Context.MODE_PRIVATE);
		// Null when no uuid has been saved.
		return preferences.getString(UUID_NAME, null);
	}

	public static void saveUUID(Context ctxt, String uuid) {

		SharedPreferences preferences = ctxt.getSharedPreferences(UUID_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(UUID_NAME, uuid);
		editor.commit();
	}

	public static void saveUserLoggedInState(Context ctxt, boolean isLoggedIn, String userId) {

		SharedPreferences preferences = ctxt.getSharedPreferences(LOGGED_IN_USER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		// Logging in sets only the user and leaves the buyer id unchanged. Logging out writes ""
		// to both entries instead of removing them, so each getter returns "" either way.
		if (isLoggedIn) {
			editor.putString(LOGGED_IN_USER, userId);
		} else {
			editor.putString(LOGGED_IN_USER, "");
			editor.putString(BUYER_ID, "");
		}

		editor.commit();
	}

	public static void saveBuyerId(Context ctxt, String buyerId) {
		// The buyer id lives in the logged-in user file, which is why logging out also clears it.
		SharedPreferences preferences = ctxt.getSharedPreferences(LOGGED_IN_USER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(BUYER_ID, buyerId);
		editor.commit();
	}

	public static String getBuyerId(Context ctxt) {
		SharedPreferences preferences = ctxt.getSharedPreferences(LOGGED_IN_USER, Context.MODE_PRIVATE);
		return preferences.getString(BUYER_ID, "");

	}

	public static String getLoggedInUser(Context ctxt) {

		SharedPreferences preferences = ctxt.getSharedPreferences(LOGGED_IN_USER, Context.MODE_PRIVATE);
		return preferences.getString(LOGGED_IN_USER, "");

	}

	public static void saveRadarItemWithBuyerId(Context ctxt, String buyerId, String productId) {

		// Nothing is stored unless both ids are non-empty.
		if (buyerId != null && buyerId.length() > 0 && productId != null && productId.length() > 0) {

			SharedPreferences preferences = ctxt.getSharedPreferences(RADAR_BUYER_ID, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();

			// Each buyer's list is kept under "radar_buyer_id" followed by the buyer id; buyer
			// "42" maps to "radar_buyer_id42". The value holds product ids joined by "::".
			String itemsOnRadar = preferences.getString(RADAR_BUYER_ID + buyerId, "");

			if (itemsOnRadar.length() > 0) {

				String[] items = itemsOnRadar.split("::");

				boolean exist = false;

				for (String item : items) {
					// Matching ignores case. Adding "B" to "a::b" changes nothing, while adding
					// "c" gives "a::b::c".
					if (item.equalsIgnoreCase(productId)) {
						exist = true;
						break;
					}
				}

				if (!exist) {
					editor.putString(RADAR_BUYER_ID + buyerId, itemsOnRadar + "::" + productId);
				}

			} else {
				editor.putString(RADAR_BUYER_ID + buyerId, productId);
			}

			editor.commit();
		}

	}

	public static boolean isItemOnRadar(Context ctxt, String productId) {
		// Uses the saved buyer id, not a parameter. With no saved buyer the result is false.
		String buyerId = UserPreferences.getBuyerId(ctxt);

		if (buyerId != null && buyerId.length() > 0 && productId != null && productId.length() > 0) {

			SharedPreferences preferences = ctxt.getSharedPreferences(RADAR_BUYER_ID, Context.MODE_PRIVATE);
			String itemsOnRadar = preferences.getString(RADAR_BUYER_ID + buyerId, "");

			if (itemsOnRadar.length() > 0) {

				String[] items = itemsOnRadar.split("::");

				for (String item : items) {
					if (item.equalsIgnoreCase(productId)) {
						return true;
					}
				}

			}
		}

		return false;
	}

	public static void removeRadarItemsForBuyerId(Context ctxt) {
		String buyerId = UserPreferences.getBuyerId(ctxt);
		if (buyerId != null && buyerId.length() > 0) {
			SharedPreferences preferences = ctxt.getSharedPreferences(RADAR_BUYER_ID, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// Writes "" instead of removing the key. The other radar methods read "" as an empty
			// list.
			editor.putString(RADAR_BUYER_ID + buyerId, "");
			editor.commit();
		}

	}

	public static void removeProductFromBuyerRadarList(Context ctxt, String productIdToRemove) {

		String buyerId = UserPreferences.getBuyerId(ctxt);

		if (buyerId != null && buyerId.length() > 0 && productIdToRemove != null && productIdToRemove.length() > 0) {
			SharedPreferences preferences = ctxt.getSharedPreferences(RADAR_BUYER_ID, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();

			String itemsOnRadar = preferences.getString(RADAR_BUYER_ID + buyerId, "");

			if (itemsOnRadar.length() > 0) {

				String[] items = itemsOnRadar.split("::");
				Vector<String> remainingKeys = new Vector<String>();

				for (String item : items) {
					if (!item.equalsIgnoreCase(productIdToRemove)) {
						remainingKeys.add(item);
					}
				}
				// Clearing and committing first makes addAllProductIdToRadar start from an empty
				// list and rebuild from the remaining ids only. Otherwise every remaining id would
				// be found as existing and the removed one would stay. For example, removing "B"
				// from "a::b::c" gives "a::c", and if no ids remain the entry stays "".
				editor.putString(RADAR_BUYER_ID + buyerId, "");
				editor.commit();
				UserPreferences.addAllProductIdToRadar(ctxt, buyerId, remainingKeys);

			}

		}
	}

	/**
	 * Each id is checked against the list read from preferences plus the ids added before it. All
	 * edits go into one editor, which is committed once after the loop.
	 */
	public static void addAllProductIdToRadar(Context ctxt, String buyerId, Vector<String> productIds) {

		SharedPreferences preferences = ctxt.getSharedPreferences(RADAR_BUYER_ID, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		String itemsOnRadar = preferences.getString(RADAR_BUYER_ID + buyerId, "");
		for (String productId : productIds) {

			if (itemsOnRadar.length() > 0) {

				String[] items = itemsOnRadar.split("::");

				boolean exist = false;

				for (String item : items) {
					if (item.equalsIgnoreCase(productId)) {
						exist = true;
						break;
					}
				}

				if (!exist) {
					itemsOnRadar = itemsOnRadar + "::" + productId;
					editor.putString(RADAR_BUYER_ID + buyerId, itemsOnRadar);
				}

			} else {
				// An empty list takes the first id as-is, so no leading "::" is added.
				itemsOnRadar = productId;
				editor.putString(RADAR_BUYER_ID + buyerId, itemsOnRadar);
			}

		}

		editor.commit();
	}
}
