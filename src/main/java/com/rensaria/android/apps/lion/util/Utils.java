/*
 * Static helpers for a shopping app. They keep a lazily created install id that UserPreferences
 * persists, scale and rotate bitmaps, copy streams and load images, and format the text for expiry
 * times, result counts, sort labels and filter labels. A chain of JSON parsers turns server
 * responses into ProductPaneItem, WheelObj and their nested review, tag, seller and marketing
 * objects: parseDropDownSearchResponse feeds parseResultList and parseResultObj, and wheel data
 * goes through parseTumblerCategories to parseWheelObjects. The initiate methods switch which
 * top-level layout of the host activity is visible, and they need ProductShoppingActivity.fgMgr to
 * be set first. The only mutable shared state is the cached uuid, which getUUID guards with the
 * class lock.
 */
package com.rensaria.android.apps.lion.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

import com.flurry.android.FlurryAgent;
import com.rensaria.android.R;
import com.rensaria.android.apps.lion.ProductShoppingActivity;
import com.rensaria.android.apps.lion.cache.UserPreferences;
import com.rensaria.android.apps.lion.fragments.CommonFragment;
import com.rensaria.android.apps.lion.fragments.MyStuffFragment;
import com.rensaria.android.apps.lion.fragments.RadarFragment;
import com.rensaria.android.apps.lion.query.domain.ProductPaneItem;
import com.rensaria.android.apps.lion.query.domain.WheelObj;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Utils {

	/**
	 * Bundle keys used by registerUUID when it packs the cached id.
	 */
	private static final String UUID_RGSTR_UUUID_KEY = "uuid";
	private static final String UUID_RGSTR_DEVICE_KEY = "device_token";
	private static final String UUID_RGSTR_DEVICE_VALUE = "";

	private static final String RENSARIA_LIVE_REST_SERVER = "http://api.shopping.example";

	/**
	 * Cache of the install id. It stays null until the first getUUID call, and after that it holds
	 * the value that was also saved to preferences.
	 */
	private static String uuid = null;

	public static String getRestServerUrl() {

		return RENSARIA_LIVE_REST_SERVER;

	}

	/**
	 * Lookup runs in three steps: the memory cache, then stored preferences, then a new random
	 * UUID that is saved back so later launches reuse it. Synchronizing on the class stops two
	 * threads from each making and saving a different id.
	 */
	public static synchronized String getUUID(Context context) {
		if (uuid == null) {
			uuid = UserPreferences.getUUID(context);
			if (uuid == null) {
				uuid = UUID.randomUUID().toString();
				UserPreferences.saveUUID(context, uuid);
			}
		}
		return uuid;
	}

	/**
	 * Stretches each axis on its own to the drawable's intrinsic size, so the aspect ratio is not
	 * kept. For example, a 400x200 bitmap and a 100x100 drawable give factors 0.25 and 0.5.
	 * toSmall is not read here, and the source bitmap is left for the caller to manage.
	 */
	public static Bitmap scaleImage(Bitmap orig_image, boolean toSmall, Drawable d) {

		int toWidth = d.getIntrinsicWidth();
		int toHeight = d.getIntrinsicHeight();

		int orig_w = orig_image.getWidth();
		int orig_h = orig_image.getHeight();

		float scale_wFactor = (float) toWidth / (float) orig_w;
		float scale_hFactor = (float) toHeight / (float) orig_h;

		Matrix matx = new Matrix();
		matx.postScale(scale_wFactor, scale_hFactor);

		return Bitmap.createBitmap(orig_image, 0, 0, orig_w, orig_h, matx, true);
	}

	/**
	 * With filtering on, the result holds the rotated bounds. A 100x50 bitmap turned 90 degrees
	 * comes back 50x100, and an angle that is not a multiple of 90 grows the canvas to the
	 * bounding box.
	 */
	public static Bitmap rotateImage(Bitmap origImage, float rotationAngle) {

		Matrix rotateMatrix = new Matrix();
		rotateMatrix.postRotate(rotationAngle);
		
		return Bitmap.createBitmap(origImage, 0, 0, origImage.getWidth(), origImage.getHeight(),
				rotateMatrix, true);
	}

	/**
	 * Rotates first and scales second, so the target size applies to the final orientation. For
	 * example, 200x100 turned 90 degrees becomes 100x200, and a 50x50 drawable then gives factors
	 * 0.5 and 0.25 and a 50x50 result. The input bitmap is recycled, so callers must not draw it
	 * after this call.
	 */
	public static Bitmap scaleAndRotateImage(Bitmap orig_image, boolean toSmall, float rotationAngle, Drawable d) {

		int toWidth = d.getIntrinsicWidth();
		int toHeight = d.getIntrinsicHeight();
		Log.d("ImageLoader:scaleImage", "towidth [" + toWidth + "] toHeight [" + toHeight + "]");

		Matrix rotateMatrix = new Matrix();
		rotateMatrix.postRotate(rotationAngle);
		
		Bitmap rotatedBmp = Bitmap.createBitmap(orig_image, 0, 0, orig_image.getWidth(), orig_image.getHeight(),
				rotateMatrix, true);

		int orig_w = rotatedBmp.getWidth();
		int orig_h = rotatedBmp.getHeight();
		Log.d("ImageLoader:scaleImage", "Origwidth [" + orig_w + "] origHeight [" + orig_h + "]");

		// Factors come from the rotated size, not the original, because rotation may have swapped
		// width and height.
		float scale_wFactor = (float) toWidth / (float) orig_w;
		float scale_hFactor = (float) toHeight / (float) orig_h;
		float scale = 0;

		// With toSmall the smaller factor is taken (fit inside), otherwise the larger (fill).
		// Factors 0.5 and 0.25 give 0.25 or 0.5, and the debug line below reports it.
		if (toSmall)
			scale = (scale_wFactor > scale_hFactor) ? scale_hFactor : scale_wFactor;
		else
			scale = (scale_hFactor > scale_wFactor) ? scale_hFactor : scale_wFactor;

		Matrix matx = new Matrix();
		matx.postScale(scale_wFactor, scale_hFactor);
		Bitmap resizedBitmap = Bitmap.createBitmap(rotatedBmp, 0, 0, rotatedBmp.getWidth(), rotatedBmp.getHeight(), matx,
				true);

		int rW = resizedBitmap.getWidth();
		int rH = resizedBitmap.getHeight();
		Log.d("ImageLoader:scaleImage", "RWidth [" + rW + "] RHeight [" + rH + "] scale [" + scale + "]");

		// Both recycles must come after resizedBitmap exists, because it is built from
		// rotatedBmp's pixels.
		orig_image.recycle();
		rotatedBmp.recycle();
		return resizedBitmap;
	}

	/**
	 * Copies in 1 KB chunks until read returns -1. Any exception ends the loop silently, so the
	 * caller may get a partial copy with no error. Neither stream is closed here; the caller keeps
	 * ownership.
	 */
	public static void copyStream(InputStream is, OutputStream os) {

		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			while (true) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				// Only the first count bytes are written, so a short final read never leaks stale
				// bytes from the previous chunk.
				os.write(bytes, 0, count);
				Arrays.fill(bytes, (byte) 0);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns null for a null or empty URL, a malformed URL, an I/O failure, or data that
	 * BitmapFactory cannot decode. The drawable and addGlass arguments are not read. The finally
	 * block closes the stream on every path that opened it.
	 */
	public static Bitmap getBitmapFromUrl(String imageUrl, Drawable d, boolean addGlass) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(imageUrl)) {
			InputStream is = null;
			try {
				URL url = new URL(imageUrl);
				is = url.openStream();
				bitmap = BitmapFactory.decodeStream(is);

			} catch (MalformedURLException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();

			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return bitmap;
	}

	/**
	 * Returns the text before the first "wrote a review", keeping any trailing space: "X wrote a
	 * review" gives "X ". The result is null when the input is empty or the marker is absent.
	 */
	public static String parseReviewerName(String userReview) {
		String reviewerName = null;

		if (!TextUtils.isEmpty(userReview) && userReview.contains("wrote a review")) {
			reviewerName = userReview.substring(0, userReview.indexOf("wrote a review"));
		}

		return reviewerName;
	}

	/**
	 * The last inner vector is the leaf level of the wheel. The first non-null selected entry
	 * there wins. The result is null when the list is null or empty, the leaf vector is null, or
	 * nothing is selected.
	 */
	public static WheelObj getLeafNodeSelectedCategory(Vector<Vector<WheelObj>> categoryNodeList) {

		WheelObj selObject = null;
		if (categoryNodeList != null && categoryNodeList.size() > 0) {

			Vector<WheelObj> leafList = categoryNodeList.get(categoryNodeList.size() - 1);
			if (leafList != null) {
				Iterator<WheelObj> iterator = leafList.iterator();
				while (iterator.hasNext()) {
					WheelObj object = iterator.next();
					if (object != null && object.isSelected()) {
						selObject = object;
						break;
					}
				}
			}

		}

		return selObject;
	}

	/**
	 * Adds the publisher id as a query parameter. It uses "&" when the URL already has a "?", so
	 * "a/b?x=1" becomes "a/b?x=1&p=..." and "a/b" becomes "a/b?p=...". Values are appended without
	 * URL encoding. A null URL throws NullPointerException at contains.
	 */
	public static String getSellerClickUrl(String sellerClickUrl) {
		StringBuilder clickUrlBuffer = new StringBuilder();
		clickUrlBuffer.append(sellerClickUrl);
		
		if (sellerClickUrl.contains("?")) {
			clickUrlBuffer.append("&");
		} else {
			clickUrlBuffer.append("?");
		}

		clickUrlBuffer.append("p=" + Consts.PUBLISHER_ID);

		if (Consts.CAMP_KEYWD != null) {
			clickUrlBuffer.append("&cmpkwd=" + Consts.CAMP_KEYWD);
		}

		return clickUrlBuffer.toString();
	}

	/**
	 * Removes at most one dummy item, the first found, and skips null entries.
	 */
	public static void removeDummyItem(Vector<ProductPaneItem> results) {

		for (ProductPaneItem item : results) {
			if (item != null && item.isDummy()) {
				results.remove(item);
				// Breaking right after the removal is required: continuing the for-each over a
				// Vector changed this way would throw ConcurrentModificationException.
				break;
			}
		}
	}

	/**
	 * Reads FLAG_DEBUGGABLE from this app's own package info, and returns false if the lookup
	 * fails.
	 */
	public static boolean isDebugMode(Context appContext) {
		boolean debugMode = false;
		try {
			debugMode = (appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).applicationInfo.flags &
					ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (PackageManager.NameNotFoundException e) {
			// will never happen!
		}

		return debugMode;
	}

	/**
	 * Packs the cached uuid under the registration keys. It reads the field directly, so it
	 * carries a real id only after getUUID has filled the cache.
	 */
	private static void registerUUID() {
		Bundle params = new Bundle();
		params.putString(UUID_RGSTR_UUUID_KEY, uuid);
		params.putString(UUID_RGSTR_DEVICE_KEY, UUID_RGSTR_DEVICE_VALUE);
	}

	/**
	 * Splits hours into 30-day months, 7-day weeks, days and remaining hours, and joins the
	 * non-zero parts with singular or plural units. Zero or negative input gives "Already
	 * expired". Worked example with 1000: 1000/720 = 1 month, 280 left; 280/168 = 1 week, 112
	 * left; 112/24 = 4 days, 16 left. The result is "1 Month, 1 Week, 4 Days, 16 Hours".
	 */
	public static String convertIntToExpiryFormat(int hours) {
		String expiry = "Already expired";

		if (hours > 0) {

			final int HRS_IN_MONTH = 30 * 24;
			final int HRS_IN_WEEK = 7 * 24;
			final int HRS_IN_DAY = 24;

			int months = 0;
			int weeks = 0;
			int days = 0;

			// Each step divides what is left after the larger unit, so every part stays below its
			// own unit's size.
			months = hours / HRS_IN_MONTH;
			hours %= HRS_IN_MONTH;
			if (hours > 0) {
				weeks = hours / HRS_IN_WEEK;
			}

			hours %= HRS_IN_WEEK;
			if (hours > 0) {
				days = hours / HRS_IN_DAY;
			}
			hours %= HRS_IN_DAY;

			StringBuilder buffer = new StringBuilder();

			buffer.append(months > 0 ? months + (months > 1 ? " Months" : " Month") : "");
			// A ", " goes before a part only when an earlier part was written, so the text never
			// starts with a comma. 50 hours gives "2 Days, 2 Hours".
			buffer.append(weeks > 0 ? (months > 0 ? ", " : "") + weeks + (weeks > 1 ? " Weeks" : " Week") : "");
			buffer.append(days > 0 ? (months > 0 || weeks > 0 ? ", " : "") + days + (days > 1 ? " Days" : " Day")
					: "");
			buffer.append(hours > 0 ? (months > 0 || weeks > 0 || days > 0 ? ", " : "") + hours
					+ (hours > 1 ? " Hours" : " Hour") : "");
			expiry = buffer.toString();
		}

		return expiry;
	}

	/**
	 * Returns jsonObjParam's value only when "success" is the string "1" and the field is present
	 * and not JSON null. With type "Int" the value is cast to Integer, so a non-integer throws
	 * ClassCastException, which is not caught here. "String" returns the raw value whatever its
	 * JSON type. Any other type, an empty response, or a JSONException (including a missing
	 * "success") gives null.
	 */
	public static Object parseSimpleJsonResponse(String response, String jsonObjParam, String type) {

		Object result = null;

		if (response != null && !response.equals("")) {

			JSONTokener tokener = new JSONTokener(response);

			if (tokener.more()) {
				try {
					JSONObject obj = (JSONObject) tokener.nextValue();
					// "success" must be a JSON string. A numeric 1 fails this cast with
					// ClassCastException, which propagates.
					String resultCode = (String) obj.get("success");
					if (type.equalsIgnoreCase("Int")) {
						if (resultCode.equalsIgnoreCase("1") && !obj.isNull(jsonObjParam)) {
							result = (Integer) obj.get(jsonObjParam);
						}
					} else if (type.equalsIgnoreCase("String")) {
						if (resultCode.equalsIgnoreCase("1") && !obj.isNull(jsonObjParam)) {
							result = obj.get(jsonObjParam);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Sets a layout animation that slides the panel's children down into
	 * place.
	 * 
	 * @param panel
	 * @param ctx
	 */
	public static void setLayoutAnim_slidedown(ViewGroup panel, Context ctx) {

		// Passing true makes the set's children share its interpolator.
		AnimationSet set = new AnimationSet(true);

		// Y moves from -1 times the child's own height to 0, so each child starts one of its
		// heights above its resting place and slides down.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(800);

		// All three callbacks are empty; the animation has no side effects when it starts, repeats
		// or ends.
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		set.addAnimation(animation);

		// A delay of 0.25 staggers the children: each starts 25% of the 800 ms duration, or 200
		// ms, after the one before it.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);

		panel.setLayoutAnimation(controller);

	}

	/**
	 * Sets a layout animation that slides the panel's children up and out.
	 * 
	 * @param panel
	 * @param ctx
	 */
	public static void setLayoutAnim_slideup(ViewGroup panel, Context ctx) {

		AnimationSet set = new AnimationSet(true);

		// Y goes from 0 to -2 times the parent's height, moving each child up by two parent
		// heights, which takes it fully out of the panel.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -2.0f);
		animation.setDuration(800);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		set.addAnimation(animation);

		// Same 200 ms stagger per child as the slide-down variant.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);

		panel.setLayoutAnimation(controller);
	}

	/**
	 * Example: 350 results with sort code 12 give the results label, "200+", " | ", the sort-by
	 * label and the high-to-low label. Counts above 200 are capped, and exactly 200 prints as
	 * "200".
	 */
	public static final String getFormattedResultsInfoString(Context context, int totalResults, int sortParameter) {

		StringBuilder builder = new StringBuilder();
		builder.append(context.getString(R.string.results)).append(" ");
		if (totalResults > 200) {
			builder.append("200+");
		} else {
			builder.append(totalResults);
		}
		builder.append(" | ");
		builder.append(context.getString(R.string.sort_by)).append(" ");
		builder.append(getSortFilterName(context, sortParameter));

		return builder.toString();
	}

	/**
	 * Maps a server sort code to its display label. Any unknown code, including 0, falls back to
	 * best match. The codes must stay in step with getFilterIndexPosition.
	 */
	private static String getSortFilterName(Context context, int sortParameter) {

		String sortfilterName = null;

		switch (sortParameter) {

		case 1:
			sortfilterName = context.getString(R.string.filter_display_low_to_high);
			break;
		case 3:
			sortfilterName = context.getString(R.string.filter_display_num_sellers);
			break;
		case 10:
			sortfilterName = context.getString(R.string.filter_display_product_rating);
			break;
		case 12:
			sortfilterName = context.getString(R.string.filter_display_high_to_low);
			break;
		case 13:
			sortfilterName = context.getString(R.string.filter_display_date_added);
			break;
		case 14:
			sortfilterName = context.getString(R.string.filter_display_best_selling);
			break;

		default:
			sortfilterName = context.getString(R.string.filter_display_best_match);
			break;
		}

		return sortfilterName;
	}

	/**
	 * Names are joined with ", " and no trailing separator. An empty list gives the title and one
	 * space, and a null list throws NullPointerException.
	 */
	public static final String getFormattedFilterString(Context context, List<WheelObj> filterList) {

		StringBuilder builder = new StringBuilder();
		builder.append(context.getString(R.string.filter_title)).append(" ");

		for (int i = 0; i < filterList.size(); i++) {

			WheelObj object = filterList.get(i);
			builder.append(object.getName());
			if (i != filterList.size() - 1) {
				builder.append(", ");
			}
		}

		return builder.toString();
	}

	/**
	 * Maps the same sort codes as getSortFilterName to picker positions 0 to 6; for example, 12
	 * maps to 1. The default of 2 matches the best-match label, so -1 is never returned.
	 */
	public static final int getFilterIndexPosition(int sortParameter) {

		int position = -1;

		switch (sortParameter) {

		case 1:
			position = 0;
			break;
		case 3:
			position = 5;
			break;
		case 10:
			position = 3;
			break;
		case 12:
			position = 1;
			break;
		case 13:
			position = 4;
			break;
		case 14:
			position = 6;
			break;

		default:
			position = 2;
			break;
		}

		return position;

	}

	/*********************************************************************
	 * JSON PARSERS
	 *********************************************************************/

	private static HashMap<String, Vector<Vector<WheelObj>>> parseTumblerCategories(JSONObject tumbler) {

		// Returns null for a null tumbler. Otherwise it returns a map with "categories" and "nlas"
		// keys, where a key's value is null when that array is absent. If parsing throws, the
		// already created map comes back without the entries not yet put.
		HashMap<String, Vector<Vector<WheelObj>>> wheelData = null;
		if (tumbler != null) {
			try {
				JSONArray categories = tumbler.optJSONArray("categories");
				JSONArray nlas = tumbler.optJSONArray("nlas");

				wheelData = new HashMap<String, Vector<Vector<WheelObj>>>();
				Vector<Vector<WheelObj>> categoryWheel = parseWheelObjects(categories);
				Vector<Vector<WheelObj>> nlasWheel = parseWheelObjects(nlas);

				wheelData.put("categories", categoryWheel);
				wheelData.put("nlas", nlasWheel);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return wheelData;
	}

	/**
	 * True when an active network exists and reports either available or connected. With no active
	 * network the result is false. The call needs the network-state permission.
	 */
	public static boolean isConnectivityAvailable(Context context) {

		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && (info.isAvailable() || info.isConnected())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns null on malformed JSON, or when "tumbler" is missing, because parseTumblerCategories
	 * returns null for a null object. JSON errors are swallowed without logging.
	 */
	public static HashMap<String, Vector<Vector<WheelObj>>> parseTumblerCatResponse(String response) {

		HashMap<String, Vector<Vector<WheelObj>>> wheelData = null;
		JSONObject jsonObject;
		JSONObject tumbler;
		try {
			jsonObject = new JSONObject(response);
			tumbler = jsonObject.optJSONObject("tumbler");
			wheelData = parseTumblerCategories(tumbler);
		} catch (JSONException e) {
		}

		return wheelData;
	}

	/**
	 * Builds a TumblerResponse from the "pane" and "tumbler" sections. The result stays null when
	 * the pane is absent or reports zero results and there is no tumbler. A tumbler on its own
	 * produces a response that carries only wheel data. On a JSONException the partly built
	 * response is returned.
	 */
	public static TumblerResponse parseDropDownSearchResponse(String response, int searchType) {

		TumblerResponse tumblerResponse = null;

		try {
			JSONObject jsonObject = new JSONObject(response);

			JSONObject paneObj = jsonObject.optJSONObject("pane");
			if (paneObj != null) {

				int numOfResult = paneObj.optInt("numResults");
				// Both numResults and totalResults are read with optInt, so a missing count
				// becomes 0 and takes the no-result branch.
				if (numOfResult > 0) {
					tumblerResponse = new TumblerResponse();
					tumblerResponse.setNumOfResults(numOfResult);
					tumblerResponse.setTotalNumOfResults(paneObj.optInt("totalResults"));
					tumblerResponse.setType(paneObj.optString("type"));

					JSONArray resultObj = paneObj.optJSONArray("results");
					if (resultObj != null) {
						Vector<ProductPaneItem> resultList = parseResultList(resultObj);
						tumblerResponse.setResultList(resultList);
					}
				} else {
					Log.d("parseTumblerResponse", "No Result found in response");
				}
			}

			JSONObject tumbler = jsonObject.optJSONObject("tumbler");
			if (tumbler != null) {
				// Creates a response only if the pane branch did not, so wheel data attaches to
				// any pane results already parsed.
				if (tumblerResponse == null) {
					tumblerResponse = new TumblerResponse();
				}
				HashMap<String, Vector<Vector<WheelObj>>> wheelData = parseTumblerCategories(tumbler);
				tumblerResponse.setTumblers(wheelData);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("parseTumblerResponse", "Response converted to JSONObject");

		return tumblerResponse;
	}

	/**
	 * Each object in the outer array holds a "wheel" array that becomes one inner vector, one
	 * level of the wheel. Non-object elements are skipped, and an object without "wheel" adds an
	 * empty level. Returns null for a null array.
	 */
	public static Vector<Vector<WheelObj>> parseWheelObjects(JSONArray wheelList) throws JSONException {

		Vector<Vector<WheelObj>> vector = null;

		if (wheelList != null) {
			vector = new Vector<Vector<WheelObj>>();
			for (int i = 0; i < wheelList.length(); i++) {

				JSONObject wheelArrayObject = wheelList.optJSONObject(i);
				if (wheelArrayObject != null) {

					JSONArray jsonWheelArray = wheelArrayObject.optJSONArray("wheel");
					Vector<WheelObj> wheelVector = new Vector<WheelObj>();
					for (int j = 0; jsonWheelArray != null && j < jsonWheelArray.length(); j++) {
						JSONObject jsonWheelObj = jsonWheelArray.optJSONObject(j);
						WheelObj wheelObj = new WheelObj();

						String type = jsonWheelObj.optString("type");
						wheelObj.setType(type);
						wheelObj.setLeaf(jsonWheelObj.optBoolean("leaf"));
						wheelObj.setName(jsonWheelObj.optString("name"));
						wheelObj.setNumResults(jsonWheelObj.optInt("numResults"));
						wheelObj.setPaneUrl(jsonWheelObj.optString("paneUrl"));
						wheelObj.setParam(jsonWheelObj.optString("param"));
						wheelObj.setQuery(jsonWheelObj.optString("query"));
						// Unlike the other fields, "selected" uses getBoolean, so a missing or
						// non-boolean value throws JSONException out of this method.
						wheelObj.setSelected(jsonWheelObj.getBoolean("selected"));
						wheelObj.setValue(jsonWheelObj.optString("value"));

						wheelVector.add(wheelObj);
					}
					vector.add(wheelVector);
				}
			}
		}
		return vector;
	}

	/**
	 * Any exception, including one thrown inside parseTag, discards the whole item and returns
	 * null, which parseResultList then drops. Missing fields take the opt defaults: "" for
	 * strings, 0 for ints, NaN for doubles.
	 */
	public static ProductPaneItem parseResultObj(JSONObject jObject) {
		ProductPaneItem item = null;
		try {
			item = new ProductPaneItem();
			item.setAvailableSince(jObject.optString("availableSince"));
			item.setAvgRating(jObject.optDouble("averageRating"));
			item.setDescription(jObject.optString("description"));
			item.setEncodeName(jObject.optString("encodeName"));
			item.setHighestPrice(jObject.optString("highestPrice"));
			item.setHighestPriceRaw(jObject.optDouble("highestPriceRaw"));
			item.setImageUrl(jObject.optString("imageUrl"));
			item.setLowestPrice(jObject.optString("lowestPrice"));
			item.setLowestPriceRaw(jObject.optDouble("lowestPriceRaw"));
			item.setName(jObject.optString("name"));
			item.setNodeId(jObject.optInt("nodeId"));
			item.setNumOfSellers(jObject.optInt("numSellers"));
			item.setPartNo(jObject.optString("partNo"));
			item.setBlurb(jObject.optString("blurb"));
			item.setBlurbType(jObject.optString("blurbType"));
			item.setNlaSummary(jObject.optString("nlaSummary"));
			// wizeRank is set only when present and not null. A non-numeric value makes getDouble
			// throw, which discards the item.
			if (!jObject.isNull("wizeRank"))
				item.setWizeRank(jObject.getDouble("wizeRank"));

			JSONObject reviewObj = jObject.optJSONObject("reviews");
			// The review object can be null here: it is null when "reviews" is absent or
			// parseProductReviews failed, since that method swallows its own errors.
			Reviews review = parseProductReviews(reviewObj);
			item.setReviews(review);

			JSONArray jsonArr = jObject.optJSONArray("specs");
			Hashtable<String, String> specs = parseSpecifications(jsonArr);
			item.setSpecs(specs);

			// Ids are copied in order. A non-string entry becomes its string form, and a JSON null
			// becomes "" by way of optString.
			JSONArray prodIds = jObject.optJSONArray("productIds");
			if (prodIds != null) {
				Vector<String> productIds = new Vector<String>();
				for (int k = 0; k < prodIds.length(); k++) {
					productIds.add(prodIds.optString(k));
				}
				item.setProductIds(productIds);
			}

			item.setProductTitleId(jObject.optString("productTitleId"));

			JSONArray tagIds = jObject.optJSONArray("tagIds");
			if (tagIds != null) {
				Vector<String> taggIds = new Vector<String>();
				for (int k = 0; k < tagIds.length(); k++) {
					taggIds.add(tagIds.optString(k));
				}
				item.setTagIds(taggIds);
			}

			JSONArray tags = jObject.optJSONArray("tags");
			Vector<Tags> tag = parseTag(tags);
			// Tags stay unset on the item when the "tags" array is absent.
			if (tag != null)
				item.setTags(tag);

		} catch (Exception e) {
			item = null;
		}

		return item;
	}

	/**
	 * Skips non-object entries and items that failed to parse, so the result can be shorter than
	 * the input. A null array throws NullPointerException.
	 */
	public static Vector<ProductPaneItem> parseResultList(JSONArray resultList) throws JSONException {

		Vector<ProductPaneItem> resultVector = new Vector<ProductPaneItem>();
		for (int i = 0; i < resultList.length(); i++) {

			JSONObject jObject = resultList.optJSONObject(i);
			if (jObject != null) {
				ProductPaneItem resObj = parseResultObj(jObject);
				if (resObj != null)
					resultVector.add(resObj);
			}
		}
		return resultVector;
	}

	/**
	 * Later specs with the same name overwrite earlier ones. A spec without a name is stored under
	 * "". The result is null when the array is absent.
	 */
	private static Hashtable<String, String> parseSpecifications(JSONArray jsonArr) {

		Hashtable<String, String> hashtable = null;
		if (jsonArr != null) {
			hashtable = new Hashtable<String, String>();
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject specObj = jsonArr.optJSONObject(i);
				if (specObj != null) {
					String name = specObj.optString("name");
					String val = specObj.optString("value");
					hashtable.put(name, val);
				}
			}
		}
		return hashtable;
	}

	/**
	 * recommendedRatio is read with getDouble, so a missing or non-numeric value throws, and the
	 * whole Reviews object becomes null. getString turns numeric rating counts into their text
	 * form.
	 */
	private static Reviews parseProductReviews(JSONObject rObj) {
		Reviews reviews = null;
		try {
			if (rObj != null) {
				reviews = new Reviews();
				reviews.setType(rObj.optString("type"));
				reviews.setNumReviews(rObj.optInt("numReviews"));
				reviews.setNumSources(rObj.optInt("numSources"));
				reviews.setRank(rObj.optDouble("rank"));
				JSONArray ratingArray = rObj.optJSONArray("ratingCounts");
				if (ratingArray != null) {
					String[] ratings = new String[ratingArray.length()];
					for (int i = 0; i < ratingArray.length(); i++) {
						ratings[i] = ratingArray.getString(i);
					}
					reviews.setRatingCounts(ratings);
				}
				reviews.setRecommendedRatio(rObj.getDouble("recommendedRatio"));
				reviews.setReleaseDate(rObj.optString("releaseDate"));
				reviews.setScore(rObj.optDouble("score"));
				reviews.setTotalRatings(rObj.optInt("totalRatings"));
				reviews.setUserReviews(parseUserReview(rObj.optJSONArray("userReviews")));
				reviews.setWizeProductId(rObj.optInt("wizeProductId"));
				reviews.setBottomLine(rObj.optString("bottomLine"));
			}
		} catch (Exception e) {
			reviews = null;

		}
		return reviews;
	}

	/**
	 * Returns null for a null array. Each object becomes one UserReview, with the JSON
	 * "reviewDate" stored as its date. Non-object entries are skipped.
	 */
	private static Vector<UserReview> parseUserReview(JSONArray userReview) {

		Vector<UserReview> vector = null;

		if (userReview != null) {
			vector = new Vector<UserReview>();
			for (int i = 0; i < userReview.length(); i++) {
				JSONObject review = userReview.optJSONObject(i);
				if (review != null) {
					UserReview userReviewObj = new UserReview();
					userReviewObj.setAuthor(review.optString("author"));
					userReviewObj.setRating(review.optDouble("rating"));
					userReviewObj.setDate(review.optString("reviewDate"));
					userReviewObj.setSnippetUrl(review.optString("snippetUrl"));
					userReviewObj.setSourceImageUrl(review.optString("sourceImageUrl"));
					userReviewObj.setSourceName(review.optString("sourceName"));
					userReviewObj.setText(review.optString("text"));
					userReviewObj.setTitle(review.optString("title"));

					vector.add(userReviewObj);
				}
			}

		}
		return vector;
	}

	/**
	 * The raw price, total, shipping and tax fields default to 0.0 when missing or JSON null,
	 * rather than the NaN optDouble would give. A non-numeric value makes getDouble throw
	 * JSONException, which drops the enclosing item in parseResultObj.
	 */
	private static Vector<Tags> parseTag(JSONArray tagArray) throws JSONException {

		Vector<Tags> vector = null;
		if (tagArray != null) {
			vector = new Vector<Tags>();
			for (int i = 0; i < tagArray.length(); i++) {
				JSONObject jsonObject = tagArray.optJSONObject(i);
				if (jsonObject != null) {
					Tags tag = new Tags();
					tag.setAvailableMessage(jsonObject.optString("availableMessage"));
					tag.setClickUrl(jsonObject.optString("clickUrl"));
					tag.setCurrPrice(jsonObject.optDouble("currPrice"));
					tag.setAvailable(jsonObject.optBoolean("isAvailable"));
					tag.setNew(jsonObject.optBoolean("isNew"));
					tag.setMarketingMsg(jsonObject.optString("marketingMessage"));
					tag.setMmPriceText(jsonObject.optString("mmPriceText"));
					tag.setPrice(jsonObject.optString("price"));
					Double priceRaw = 0.0;
					if (!jsonObject.isNull("priceRaw"))
						priceRaw = jsonObject.getDouble("priceRaw");
					tag.setPriceRaw(priceRaw);
					tag.setTagId(jsonObject.optInt("tagId"));
					tag.setTotalPrice(jsonObject.optString("totalPrice"));
					Double totalPriceRaw = 0.0;
					if (!jsonObject.isNull("totalPriceRaw"))
						totalPriceRaw = jsonObject.getDouble("totalPriceRaw");

					tag.setTotalPriceRaw(totalPriceRaw);
					tag.setCondition(jsonObject.optString("condition"));
					tag.setBestValue(jsonObject.optBoolean("isBestValue"));
					tag.setFreeShipping(jsonObject.optBoolean("isFreeShipping"));
					tag.setFreeTax(jsonObject.optBoolean("isFreeTax"));
					tag.setShipping(jsonObject.optString("shipping"));
					Double shippingRaw = 0.0;
					if (!jsonObject.isNull("shippingRaw"))
						shippingRaw = jsonObject.getDouble("shippingRaw");
					tag.setShippingRaw(shippingRaw);
					tag.setTax(jsonObject.optString("tax"));
					Double taxRaw = 0.0;
					if (!jsonObject.isNull("taxRaw"))
						taxRaw = jsonObject.getDouble("taxRaw");
					tag.setTaxRaw(taxRaw);
					JSONObject sellerObj = jsonObject.optJSONObject("seller");
					Seller seller = parseSeller(sellerObj);
					JSONObject marketMessage = jsonObject.optJSONObject("marketingMessageRep");
					MarketingMessageRep messageRep = parseMarketingMessage(marketMessage);
					// Seller and marketing message are set only when present, so the tag keeps
					// whatever default it has for absent sections.
					if (seller != null)
						tag.setSeller(seller);
					if (messageRep != null)
						tag.setMarketMessgRep(messageRep);
					vector.add(tag);
				}
			}
		}
		return vector;
	}

	/**
	 * Returns null for a null object. Otherwise every field is read with an opt call, so missing
	 * keys take defaults (false, 0, NaN or "") and nothing here throws.
	 */
	private static MarketingMessageRep parseMarketingMessage(JSONObject marketMessage) throws JSONException {

		MarketingMessageRep rep = null;
		if (marketMessage != null) {
			rep = new MarketingMessageRep();

			rep.setDiscountAmount(marketMessage.optDouble("discountAmount"));
			rep.setDiscountDollarFormat(marketMessage.optBoolean("discountDollarFormat"));
			rep.setDiscountExist(marketMessage.optBoolean("discountExist"));
			rep.setDiscountMinPrice(marketMessage.optDouble("discountMinPrice"));
			rep.setDiscountedPrice(marketMessage.optDouble("discountedPrice"));
			rep.setExclusive(marketMessage.optBoolean("exclusive"));
			rep.setFreeShipping(marketMessage.optBoolean("freeShipping"));
			rep.setHasCoupon(marketMessage.optBoolean("hasCoupon"));
			rep.setHasStructFreeShippingMM(marketMessage.optBoolean("hasStructFreeShippingMM"));
			rep.setHasStructNoTaxMM(marketMessage.optBoolean("hasStructNoTaxMM"));
			rep.setMktMsgStr(marketMessage.optString("mktMsgStr"));
			rep.setMktMsgType(marketMessage.optInt("mktMsgType"));
			rep.setRebateAmount(marketMessage.optDouble("rebateAmount"));
			rep.setRebateDollarFormat(marketMessage.optBoolean("rebateDollarFormat"));
			rep.setRebateExists(marketMessage.optBoolean("rebateExists"));
			rep.setRebateMinPrice(marketMessage.optDouble("rebateMinPrice"));
			rep.setShippingAmount(marketMessage.optDouble("shippingAmount"));
			rep.setShippingDollarFormat(marketMessage.optDouble("shippingDollarFormat"));
			rep.setShippingExists(marketMessage.optBoolean("shippingExists"));
			rep.setShippingMinPrice(marketMessage.optDouble("shippingMinPrice"));
			rep.setTaxAmount(marketMessage.optDouble("taxAmount"));
			rep.setTaxDollarFormat(marketMessage.optBoolean("taxDollarFormat"));
			rep.setTaxExists(marketMessage.optBoolean("taxExists"));
			rep.setTaxMinPrice(marketMessage.optDouble("taxMinPrice"));
		}

		return rep;
	}

	/**
	 * Returns null for a null object. Every field uses an opt accessor, so a partial seller record
	 * still parses, with defaults for missing keys.
	 */
	private static Seller parseSeller(JSONObject jSeller) throws JSONException {

		Seller seller = null;
		if (jSeller != null) {

			seller = new Seller();
			seller.setAverageRating(jSeller.optDouble("averageRating"));
			seller.setGood(jSeller.optBoolean("isGood"));
			seller.setTrusted(jSeller.optBoolean("isTrusted"));
			seller.setLogo(jSeller.optString("logo"));
			seller.setName(jSeller.optString("name"));
			seller.setSellerId(jSeller.optInt("sellerId"));
			seller.setTotalRatings(jSeller.optDouble("totalRatings"));
			seller.setTotalReviews(jSeller.optDouble("totalReviews"));
			seller.setUserName(jSeller.optString("username"));
			seller.setChargeForLogo(jSeller.optBoolean("chargeForLogo"));
			seller.setCompanyName(jSeller.optString("companyName"));
		}

		return seller;
	}

	/**
	 * Each call leaves the file holding only the latest line: an existing file is deleted and
	 * recreated before the append. The relative path resolves against the process's working
	 * directory. Every I/O failure is printed and ignored.
	 */
	public static void appendLog(String text) {
		File logFile = new File("sdcard/log.file");
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			logFile.delete();
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// BufferedWriter for performance, true to set append to file flag
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
			buf.append(text);
			buf.newLine();
			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getDeviceVersion(Context appContext, Context baseContext) {
		String packageVersion = "5.0";
		try {
			// The version name comes from baseContext's package, read through appContext's package
			// manager. "5.0" remains if the lookup fails.
			packageVersion = appContext.getPackageManager().getPackageInfo(baseContext.getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// will never happen!
		}

		return packageVersion;
	}

	/**
	 * Every initiate method posts to the UI thread, because they change view visibility and may be
	 * called from other threads. Shop shows the search bar and shopping layout, hides the other
	 * three, and passes ProductShoppingActivity.mCurrentMode to the common fragment. A missing
	 * view id or fragment throws NullPointerException inside the runnable.
	 */
	public static void initiateShop(final Activity source) {
		source.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(Utils.class.getSimpleName(), "Shop Initiated");
				FlurryAgent.onEvent("top_rumbler_select_shop", null);
				View searchLayout = source.findViewById(R.id.top_search_bar);
				searchLayout.setVisibility(View.VISIBLE);

				View shopLayout = source.findViewById(R.id.shopping_layout);
				shopLayout.setVisibility(View.VISIBLE);

				View radarLayout = source.findViewById(R.id.radar_layout);
				radarLayout.setVisibility(View.GONE);

				View profileLayout = source.findViewById(R.id.profile_layout);
				profileLayout.setVisibility(View.GONE);

				View topLevelCamLayout = source.findViewById(R.id.common_layout);
				topLevelCamLayout.setVisibility(View.GONE);

				CommonFragment cfg = (CommonFragment) ProductShoppingActivity.fgMgr.findFragmentById(R.id.common_fragment);
				cfg.setMode(ProductShoppingActivity.mCurrentMode);
			}
		});
	}

	/**
	 * Snap leaves only common_layout visible and hides the search bar, then pushes the current
	 * mode into the common fragment.
	 */
	public static void initiateSnap(final Activity source) {
		source.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(Utils.class.getSimpleName(), "Snap Initiated");
				FlurryAgent.onEvent("top_rumbler_select_snap", null);
				View searchLayout = source.findViewById(R.id.top_search_bar);
				searchLayout.setVisibility(View.GONE);

				View shopLayout = source.findViewById(R.id.shopping_layout);
				shopLayout.setVisibility(View.GONE);

				View radarLayout = source.findViewById(R.id.radar_layout);
				radarLayout.setVisibility(View.GONE);

				View profileLayout = source.findViewById(R.id.profile_layout);
				profileLayout.setVisibility(View.GONE);

				View topLevelCamLayout = source.findViewById(R.id.common_layout);
				topLevelCamLayout.setVisibility(View.VISIBLE);

				CommonFragment cfg = (CommonFragment) ProductShoppingActivity.fgMgr.findFragmentById(R.id.common_fragment);
				cfg.setMode(ProductShoppingActivity.mCurrentMode);
			}
		});
	}

	/**
	 * Profile keeps the search bar visible beside the profile layout, then calls toggleMode(4) on
	 * the fragment in profile_fragment.
	 */
	public static void initiateMyProfile(final Activity source) {
		source.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(Utils.class.getSimpleName(), "My Profile Initiated");
				FlurryAgent.onEvent("top_rumbler_select_my_profile", null);
				View searchLayout = source.findViewById(R.id.top_search_bar);
				searchLayout.setVisibility(View.VISIBLE);

				View shopLayout = source.findViewById(R.id.shopping_layout);
				shopLayout.setVisibility(View.GONE);

				View topLevelCamLayout = source.findViewById(R.id.common_layout);
				topLevelCamLayout.setVisibility(View.GONE);

				View radarLayout = source.findViewById(R.id.radar_layout);
				radarLayout.setVisibility(View.GONE);

				View profileLayout = source.findViewById(R.id.profile_layout);
				profileLayout.setVisibility(View.VISIBLE);

				MyStuffFragment mfg = (MyStuffFragment) ProductShoppingActivity.fgMgr
						.findFragmentById(R.id.profile_fragment);
				mfg.toggleMode(4);
			}
		});
	}

	/**
	 * Scan sets the same visibility as Snap, common layout only, and updates the common fragment
	 * the same way; the logged and reported event names are what differ.
	 */
	public static void initiateScan(final Activity source) {
		source.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(Utils.class.getSimpleName(), "Scan Initiated");
				FlurryAgent.onEvent("top_rumbler_select_scan", null);
				View profileLayout = source.findViewById(R.id.profile_layout);
				profileLayout.setVisibility(View.GONE);

				View searchLayout = source.findViewById(R.id.top_search_bar);
				searchLayout.setVisibility(View.GONE);

				View shopLayout = source.findViewById(R.id.shopping_layout);
				shopLayout.setVisibility(View.GONE);

				View radarLayout = source.findViewById(R.id.radar_layout);
				radarLayout.setVisibility(View.GONE);

				View topLevelCamLayout = source.findViewById(R.id.common_layout);
				topLevelCamLayout.setVisibility(View.VISIBLE);

				CommonFragment cfg = (CommonFragment) ProductShoppingActivity.fgMgr.findFragmentById(R.id.common_fragment);
				cfg.setMode(ProductShoppingActivity.mCurrentMode);
			}
		});
	}

	/**
	 * Radar leaves only the radar layout visible, then calls turnOn on the radar fragment.
	 */
	public static void initiateRadar(final Activity source) {
		source.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(Utils.class.getSimpleName(), "Radar Initiated");
				FlurryAgent.onEvent("top_rumbler_select_radar", null);
				View searchLayout = source.findViewById(R.id.top_search_bar);
				searchLayout.setVisibility(View.GONE);

				View shopLayout = source.findViewById(R.id.shopping_layout);
				shopLayout.setVisibility(View.GONE);

				View commonView = source.findViewById(R.id.common_layout);
				commonView.setVisibility(View.GONE);

				View profileView = source.findViewById(R.id.profile_layout);
				profileView.setVisibility(View.GONE);

				View radarLayout = source.findViewById(R.id.radar_layout);
				radarLayout.setVisibility(View.VISIBLE);

				RadarFragment fg = (RadarFragment) ProductShoppingActivity.fgMgr.findFragmentById(R.id.radar_fragment);
				fg.turnOn();
			}
		});
	}

	/**
	 * Copies every non-dummy item in order. The capacity of size minus one is only a sizing hint,
	 * and Math.max keeps it at 0 for an empty vector, where -1 would throw
	 * IllegalArgumentException. A null element throws NullPointerException at isDummy.
	 */
	public static ArrayList<ProductPaneItem> VectorToList(Vector<ProductPaneItem> vector) {
		ArrayList<ProductPaneItem> list = new ArrayList<ProductPaneItem>(Math.max(0, vector.size() - 1));
		for (ProductPaneItem obj : vector) {
			if (!obj.isDummy())
				list.add(obj);
		}
		return list;
	}

	/**
	 * Reads with the platform default charset and appends "\n" after each line. Any non-empty
	 * result therefore ends in a newline, and CRLF endings become LF. The stream is closed in
	 * finally, and an I/O error returns the text read up to that point.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
