/*
 * Turns search-server JSON replies into the app's domain objects: pane result lists, category and
 * NLA wheel data, product items with reviews, specs, tags and sellers, and predictive suggestion
 * lists. A caller opens a connection with getHttpConnectionObject, reads the body into a string
 * with read, and passes the string to one of the parse*Response methods, which walk the tree
 * through the private helpers. Most helpers read optional fields with opt* defaults and turn parse
 * failures into null results instead of throwing. The only shared state is DataStore and
 * ApplicationMode, which areMoreResultsAvailable reads and updates with paging counters whenever a
 * pane with results is parsed.
 */
package com.rensaria.android.apps.lion.query;

import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.rensaria.android.apps.lion.cache.ApplicationMode;
import com.rensaria.android.apps.lion.cache.DataStore;
import com.rensaria.android.apps.lion.query.domain.ProductPaneItem;
import com.rensaria.android.apps.lion.query.domain.WheelObj;
import com.rensaria.android.apps.lion.util.MarketingMessageRep;
import com.rensaria.android.apps.lion.util.Reviews;
import com.rensaria.android.apps.lion.util.Seller;
import com.rensaria.android.apps.lion.util.Tags;
import com.rensaria.android.apps.lion.util.TumblerResponse;
import com.rensaria.android.apps.lion.util.UserReview;
import com.rensaria.android.apps.lion.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryUtil {
	public static final String TAG = QueryUtil.class.getSimpleName();
	private static final int SERVER_CONNECTION_TIMEOUT = 60000;
	
	/**
	 * Builds the connection object without connecting, because openConnection only creates it. The
	 * caller can still set the method, timeouts and output before the request goes out. The fixed
	 * headers mark every request as form-encoded from the mobile client.
	 */
	public static HttpURLConnection getHttpConnectionObject(String url) throws MalformedURLException, IOException
	{
		URL httpUrl = new URL(url);
		HttpURLConnection conn =(HttpURLConnection) httpUrl.openConnection(); 
		conn.setRequestProperty("User-Agent","RensaRiaMobile/5.4 CFNetwork/548.0.3 Darwin/11.2.0");
		conn.setRequestProperty("Accept_Language", "en-US");
		conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		conn.setDoInput(true);
		
		return conn;
	}
	
	/**
	 * Returns the stream's text with line breaks removed, or null for a null stream. Reading stops
	 * at end of stream or at the first empty line, so anything after a blank line is not returned.
	 * Once reading starts, the stream is closed even if readLine throws.
	 */
	public static Object read(InputStream in) throws IOException {
		
		StringBuilder sb = null;
		if (in != null) {
			sb = new StringBuilder();
			BufferedReader r = new BufferedReader(new InputStreamReader(in));
			try {
				String line = r.readLine();
				while (!TextUtils.isEmpty(line)) {
					sb.append(line);
					line = r.readLine();
				}
			} finally {
				in.close();
			}
			return sb.toString();

		}
		return null;
	}
	
	/**
	 * Returns a map with keys "categories" and "nlas", each holding one vector of wheel objects
	 * per entry of the matching array; a missing array stores a null value under its key. Null
	 * input returns null. Any exception from parseWheelObjects, such as a wheel item without
	 * "selected", discards the whole map and returns null.
	 */
	private static Map<String, Vector<Vector<WheelObj>>> parseTumblerCategories(JSONObject tumbler) {
		Map<String, Vector<Vector<WheelObj>>> wheelData = null;
		if( tumbler != null){
			try {
				wheelData = new HashMap<String, Vector<Vector<WheelObj>>>();
				/****
				 * { "tumbler":{ "catId":0, "categories":[{ "numObjs":2,
				 * "wheel":[{"type":"c","leaf":false,"selected":false,"name":"Books",
				 * "value":"72","numResults
				 * ":0,"param":"id","query":"c=72","paneUrl":null}] }] } }
				 */
				JSONArray categories = tumbler.optJSONArray("categories");
				JSONArray nlas = tumbler.optJSONArray("nlas");
				Vector<Vector<WheelObj>> categoryWheel = parseWheelObjects(categories);
				Vector<Vector<WheelObj>> nlasWheel = parseWheelObjects(nlas);
				wheelData.put("categories", categoryWheel);
				wheelData.put("nlas", nlasWheel);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
		return wheelData;
	}

	/**
	 * Parses the raw body and hands its "tumbler" object on. Malformed JSON is swallowed and
	 * yields null, and so does a body without a "tumbler" object, since parseTumblerCategories
	 * returns null for null input.
	 */
	public static Map<String, Vector<Vector<WheelObj>>> parseTumblerCatResponse(String response) {
		JSONObject jsonObject = null;
		Map<String, Vector<Vector<WheelObj>>> wheelData = null;
		try {
			jsonObject = new JSONObject(response);
			JSONObject tumbler = jsonObject.optJSONObject("tumbler");
			wheelData = parseTumblerCategories(tumbler);
		} catch (JSONException e) {
		}

		return wheelData;
	}

	/**
	 * Each non-null entry of the array becomes one inner vector built from that entry's "wheel"
	 * array. An entry without "wheel" still adds an empty vector, which keeps positions aligned
	 * with the JSON. Null input returns null.
	 */
	public static Vector<Vector<WheelObj>> parseWheelObjects(JSONArray wheelList) throws JSONException {
		if( wheelList !=null ){
			Vector<Vector<WheelObj>> vector = new Vector<Vector<WheelObj>>();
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
						// "selected" is read with getBoolean, so an item without it throws
						// JSONException out of this method instead of defaulting to false like the
						// other fields.
						wheelObj.setSelected(jsonWheelObj.getBoolean("selected"));
						wheelObj.setValue(jsonWheelObj.optString("value"));
						wheelVector.add(wheelObj);
					}
					vector.add(wheelVector);
				}
			}
			return vector;
		}
		
		return null;
	}
	
	/**
	 * Builds a TumblerResponse from a reply that may carry a "pane" of results, a "tumbler" of
	 * wheel data, or both. The response object is created only when the pane reports numResults
	 * above zero or a tumbler is present. A reply with neither, or malformed JSON, therefore
	 * returns null.
	 */
	public static TumblerResponse parseDropDownSearchResponse(String response) {
		JSONObject jsonObject;
		TumblerResponse tumblerResponse = null;
		try {
			jsonObject = new JSONObject(response);
			JSONObject paneObj = jsonObject.optJSONObject("pane");
			if (paneObj != null) {
				JSONArray resultObj = paneObj.optJSONArray("results");
				int numOfResult = paneObj.optInt("numResults");
				if (numOfResult > 0) {
					tumblerResponse = new TumblerResponse();
					tumblerResponse.setNumOfResults(numOfResult);
					int totalResults = paneObj.optInt("totalResults");
					boolean loadMore = false;
					if (resultObj != null) {
						// Called only when numResults is positive, which keeps the per-page
						// divisor stored in areMoreResultsAvailable from being zero the first time
						// it is set. The call also updates DataStore paging state as a side
						// effect.
						loadMore = areMoreResultsAvailable(numOfResult, totalResults, resultObj);
					}
					tumblerResponse.setTotalNumOfResults(totalResults);
					boolean isDealsReviewsResponse = false;
					String type = paneObj.optString("type");
					// A "stream" pane holds deals and reviews instead of products, which changes
					// how parseResultList reads each entry.
					if (!TextUtils.isEmpty(type) && type.equals("stream")) {
						isDealsReviewsResponse = true;
					}
					tumblerResponse.setType(type);

					if (resultObj != null) {
						Vector<ProductPaneItem> resultList = new Vector<ProductPaneItem>();
						resultList.addAll(parseResultList(resultObj, isDealsReviewsResponse));
						/*
						 * When more results are available, set the load more
						 * flag and append a load more item to the result list.
						 */
						if (loadMore) {
							tumblerResponse.setIsLoadMore(true);
							ProductPaneItem item = new ProductPaneItem(true);
							resultList.add(item);
						}
						tumblerResponse.setResultList(resultList);
					}
				} else {
					Log.d("parseTumblerResponse", "No Result found in response");
				}
			}
			JSONObject tumbler = jsonObject.optJSONObject("tumbler");
			if (tumbler != null) {
				Map<String, Vector<Vector<WheelObj>>> wheelData;
				// A reply with only a tumbler still needs a response object to carry the wheel
				// data.
				if( tumblerResponse == null ){
					tumblerResponse = new TumblerResponse();
				}

				wheelData = parseTumblerCategories(tumbler);
				tumblerResponse.setTumblers(wheelData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.d("parseTumblerResponse", "Response converted to JSONObject");
		return tumblerResponse;
	}

	/*
	 * Decides from the paging state in DataStore whether another page of
	 * results can be loaded for the current application mode and selection.
	 */
	private static boolean areMoreResultsAvailable(int numOfResult, int totalResults, JSONArray resultObj) {
		// Page counts use a per-page size remembered in DataStore: the first pane parsed sets it
		// to that pane's numResults, and later panes reuse it. Mode 2 and selections 100 and 200
		// of mode 7 each keep their own size and page index. Any other mode or selection returns
		// false and changes nothing.
		int currentApplicationMode = ApplicationMode.getInstance(null).getApplicationMode();
		DataStore dataStore = DataStore.getInstance();
		boolean loadMore = false;
		switch (currentApplicationMode) {
			case 2:
				if (dataStore.mShopResultsPerPage == 0) {
					dataStore.mShopResultsPerPage = numOfResult;
				}
				// Computes the last zero-based page index. With 45 total and 20 per page, 45 / 20
				// = 2 and 45 % 20 = 5, so pages 0 to 2 exist and index 0 or 1 loads more. With 40
				// total the remainder is 0, the count drops to 1, and only index 0 loads more.
				int moreShopResultsAvailable = totalResults / dataStore.mShopResultsPerPage;
				int moreResultsModulas = totalResults % dataStore.mShopResultsPerPage;
				if (moreResultsModulas == 0) {
					--moreShopResultsAvailable;
				}
				if (dataStore.mShopResultsPageIdx < moreShopResultsAvailable) {
					loadMore = true;
				}
				break;
			case 7:
				switch (dataStore.mCurrentSelection) {
					case 100:
						if (dataStore.mProductResultsPerPage == 0) {
							dataStore.mProductResultsPerPage = numOfResult;
						}
						int morePagesAvailable = totalResults / dataStore.mProductResultsPerPage;
						int moreResults = totalResults % dataStore.mProductResultsPerPage;
						if (moreResults == 0) {
							--morePagesAvailable;
						}
						if (dataStore.mCurrentProductPageIndex < morePagesAvailable) {
							loadMore = true;
							// Stores the outcome in DataStore as well as returning it, so other
							// code can read it without reparsing.
							dataStore.mIsMoreProductsAvailable = true;
						} else {
							dataStore.mIsMoreProductsAvailable = false;
						}
						break;
					case 200:
						if (dataStore.mDealResultsPerPage == 0) {
							dataStore.mDealResultsPerPage = numOfResult;
						}

						int morePagesAvail = totalResults / dataStore.mDealResultsPerPage;
						int remainingDelResults = totalResults % dataStore.mDealResultsPerPage;
						if (remainingDelResults == 0) {
							--morePagesAvail;
						}
						if (dataStore.mCurrentDealsPageIndex < morePagesAvail) {
							loadMore = true;
							dataStore.mIsMoreDealsAvailable = true;
						} else {
							dataStore.mIsMoreDealsAvailable = false;
						}
						
						// Advances the deals start offset by the number of entries in this page,
						// including entries that parseResultList later drops.
						dataStore.mDealsItemStartIndex += resultObj.length();
						break;
				}
				break;
		}
		return loadMore;
	}

	/**
	 * Entries that are not objects, or that their parser rejects, are skipped, so the result can
	 * be shorter than the JSON array.
	 */
	public static Vector<ProductPaneItem> parseResultList(JSONArray resultList, boolean isDealsReviewsResponse) throws JSONException {
		Vector<ProductPaneItem> resultVector = new Vector<ProductPaneItem>();
		ProductPaneItem resObj = null;
		for (int i = 0; i < resultList.length(); i++) {
			JSONObject jObject = resultList.optJSONObject(i);
			if (jObject != null) {
				resObj = null;
				if (!isDealsReviewsResponse) {
					// checkNumSeller is true here, so products with no sellers are dropped from
					// pane results.
					resObj = QueryUtil.parseResultObj(jObject,true);
				} else {
					String type = jObject.optString("type");
					if (!TextUtils.isEmpty(type) && (type.equalsIgnoreCase("PROMOTION")||type.equalsIgnoreCase("GROUPED_PROMOTION"))) {
						resObj = parseDealsObject(jObject);
					} else if (!TextUtils.isEmpty(type) && (type.equalsIgnoreCase("PRODUCT_REVIEW")||type.equalsIgnoreCase("GROUPED_PRODUCT_REVIEW"))) {
						// parseReviewsObject accepts only PRODUCT_REVIEW, so
						// GROUPED_PRODUCT_REVIEW entries reach it but come back null and are
						// dropped. Stream entries of any other type are skipped.
						resObj = parseReviewsObject(jObject);
					}

				}

				if (resObj != null) {
					resultVector.add(resObj);
				}
			}
		}
		return resultVector;
	}
	
	/*
	 * Returns null when checkNumSeller is set and the item has no sellers.
	 */
	public static ProductPaneItem parseResultObj(JSONObject jObject , boolean checkNumSeller) {
		// Any field read that throws makes the whole item null. Missing numeric fields read with
		// optDouble become NaN, and those read with optInt become 0.
		ProductPaneItem item = null;
		int numSellers = jObject.optInt("numSellers");
		
		try {
			item = new ProductPaneItem();
			item.setAvailableSince(jObject.optString("availableSince"));
			item.setAvgRating(jObject.optDouble("averageRating"));
			// Html.fromHtml strips markup and decodes entities, leaving plain text.
			item.setDescription(Html.fromHtml(jObject.optString("description")).toString());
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
			// isNull is true both for a missing key and for an explicit JSON null, so wizeRank is
			// set only when a value is present.
			if (!jObject.isNull("wizeRank")) {
				item.setWizeRank(jObject.getDouble("wizeRank"));
			}
			JSONObject reviewObj = jObject.optJSONObject("reviews");
			Reviews review = parseProductReviews(reviewObj);
			item.setReviews(review);

			// parseSpecifications returns null when "specs" is absent, and that null is stored on
			// the item.
			item.setSpecs(parseSpecifications(jObject.optJSONArray("specs")));

			JSONArray prodIds = jObject.optJSONArray("productIds");
			if (prodIds != null) {
				Vector<String> productIds = new Vector<String>();
				for (int j = 0; j < prodIds.length(); j++) {
					productIds.add(prodIds.optString(j));
				}
				item.setProductIds(productIds);
			}
			item.setProductTitleId(jObject.optString("productTitleId"));
			JSONArray tagIds = jObject.optJSONArray("tagIds");
			if (tagIds != null) {
				Vector<String> taggIds = new Vector<String>();
				for (int j = 0; j < tagIds.length(); j++) {
					taggIds.add(tagIds.optString(j));
				}
				item.setTagIds(taggIds);
			}
			JSONArray tags = jObject.optJSONArray("tags");
			Vector<Tags> tag = parseTag(tags);
			// Tags are set only when the array exists; an empty array still sets an empty vector.
			if (tag != null) {
				item.setTags(tag);
			}
			// The item is fully built before this check, so a dropped item still costs a full
			// parse. A missing numSellers key counts as 0 and is dropped when the check is on.
			if(checkNumSeller && numSellers <= 0){
				item = null;
			}
			return item;
		} catch (Exception e) {
			Log.e(TAG, "Error encountered while parsing JSON........");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Only entries with hasProduct true produce an item, and false returns null. A missing
	 * hasProduct, destUrl, discountPercent, eventId, productName, newPrice or oldPrice throws, and
	 * the entry becomes null.
	 */
	private static ProductPaneItem parseDealsObject(JSONObject jObject) {
		ProductPaneItem resObj = null;
		try {
			boolean hasProductInfo = jObject.getBoolean("hasProduct");
			if (hasProductInfo) {
				resObj = new ProductPaneItem();
				resObj.setDestinationUrl(jObject.getString("destUrl"));
				resObj.setImageUrl(jObject.optString("eventImageUrl"));
				resObj.setDiscountPercent(jObject.getInt("discountPercent"));
				resObj.setEventId(jObject.getLong("eventId"));
				resObj.setName(jObject.getString("productName"));
				resObj.setNewPrice(jObject.getString("newPrice"));
				resObj.setOldPrice(jObject.getString("oldPrice"));

				JSONObject radar = jObject.optJSONObject("radar");
				if (radar != null) {
					JSONObject priceRadar = radar.optJSONObject("priceRadar");
					if (priceRadar != null) {
						// optLong gives 0 when ptitleId is missing, so the title id becomes the
						// string "0". Without radar or priceRadar the title id is not set at all.
						resObj.setProductTitleId(Long.toString(priceRadar.optLong("ptitleId")));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			resObj = null;
		}
		return resObj;
	}

	/**
	 * Follows the same required-field rule as parseDealsObject: destUrl, eventId, objTitle,
	 * eventDesc and eventTitle must be present or the entry becomes null.
	 */
	private static ProductPaneItem parseReviewsObject(JSONObject jObject) {
		ProductPaneItem resObj = null;
		try {
			String type = jObject.optString("type");
			if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("PRODUCT_REVIEW")) {
				resObj = new ProductPaneItem();
				resObj.setDestinationUrl(jObject.getString("destUrl"));
				resObj.setImageUrl(jObject.optString("objImageUrl"));
				
				resObj.setEventId(jObject.getLong("eventId"));
				resObj.setName(jObject.getString("objTitle"));
				JSONObject radar = jObject.optJSONObject("radar");
				if (radar != null) {
					JSONObject priceRadar = radar.optJSONObject("priceRadar");
					if (priceRadar != null) {
						resObj.setProductTitleId(Long.toString(priceRadar.optLong("ptitleId")));
					}
				}
				String htmlReview = jObject.getString("eventDesc");
				// The review body is converted from HTML to plain text, stripped of every double
				// quote and trimmed. For example, <p>"Great"</p> becomes Great once the quotes and
				// surrounding line breaks are removed.
				htmlReview = Html.fromHtml(htmlReview).toString().replace("\"","");
				htmlReview = htmlReview.trim();
				resObj.setReview(htmlReview);
				resObj.setReviewerName(Utils.parseReviewerName(jObject.getString("eventTitle")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			resObj = null;
		}
		return resObj;
	}

	/**
	 * Spec names become keys, so a repeated name keeps its last value. Entries that are not
	 * objects are skipped, and null input returns null.
	 */
	private static Hashtable<String, String> parseSpecifications(JSONArray jsonArr) {
		if (jsonArr != null) {
			Hashtable<String, String> hashtable = new Hashtable<String, String>();
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject specObj = jsonArr.optJSONObject(i);
				if (specObj != null) {
					String name = specObj.optString("name");
					String val = specObj.optString("value");
					hashtable.put(name, val);
				}
			}

			return hashtable;
		}
		return null;
	}

	/**
	 * recommendedRatio is read with getDouble, so a reviews object without it yields null for the
	 * whole reviews block rather than a partial one. A rating count that cannot be read as a
	 * string does the same.
	 */
	private static Reviews parseProductReviews(JSONObject rObj) {
		Reviews reviews = null;
		if (rObj != null) {
			try {
				reviews = new Reviews();
				reviews.setType(rObj.optString("type"));
				reviews.setNumReviews(rObj.optInt("numReviews"));
				reviews.setNumSources(rObj.optInt("numSources"));
				reviews.setRank(rObj.optDouble("rank"));

				JSONArray ratingArray = rObj.optJSONArray("ratingCounts");
				if (ratingArray != null) {
					// Keeps the rating counts as strings, in JSON order.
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

				reviews.setUserReviews(QueryUtil.parseUserReview(rObj.optJSONArray("userReviews")));
				reviews.setWizeProductId(rObj.optInt("wizeProductId"));
				reviews.setBottomLine(rObj.optString("bottomLine"));
			} catch (Exception e) {
				return null;
			}

			return reviews;
		}
		return null;
	}

	/**
	 * Null input returns null and non-object entries are skipped. Review text is converted from
	 * HTML to plain text, while the title is kept as given.
	 */
	private static Vector<UserReview> parseUserReview(JSONArray userReview) {
		if (userReview != null) {
			Vector<UserReview> vector = new Vector<UserReview>();
			for (int i = 0; i < userReview.length(); i++) {
				JSONObject review = userReview.optJSONObject(i);
				if (review != null) {
					UserReview uReview = new UserReview();
					uReview.setAuthor(review.optString("author"));
					uReview.setRating(review.optDouble("rating"));
					uReview.setDate(review.optString("reviewDate"));
					uReview.setSnippetUrl(review.optString("snippetUrl"));
					uReview.setSourceImageUrl(review.optString("sourceImageUrl"));
					uReview.setSourceName(review.optString("sourceName"));
					uReview.setText(Html.fromHtml(review.optString("text")).toString());
					uReview.setTitle(review.optString("title"));
					vector.add(uReview);
				}
			}

			return vector;
		}
		return null;
	}

	/**
	 * Each object in the array becomes one Tags entry, and null input returns null.
	 */
	private static Vector<Tags> parseTag(JSONArray tagArray) throws JSONException {
		if (tagArray != null) {
			Vector<Tags> vector = new Vector<Tags>();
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
					String price = jsonObject.optString("price");
					tag.setPrice(price);
					// The raw amounts default to 0.0 when the key is missing or JSON null, whereas
					// optDouble would give NaN. The same rule holds for totalPriceRaw, shippingRaw
					// and taxRaw.
					Double priceRaw = 0.0;
					if(!jsonObject.isNull("priceRaw")){
						priceRaw = jsonObject.getDouble("priceRaw");
					}
					tag.setPriceRaw(priceRaw);
					tag.setTagId(jsonObject.optInt("tagId"));
					String totalPrice = jsonObject.optString("totalPrice");
					tag.setTotalPrice(totalPrice);
					Double totalPriceRaw = 0.0;
					if (!jsonObject.isNull("totalPriceRaw")) {
						totalPriceRaw = jsonObject.getDouble("totalPriceRaw");
					} 
					tag.setTotalPriceRaw(totalPriceRaw);
					tag.setCondition(jsonObject.optString("condition"));
					tag.setBestValue(jsonObject.optBoolean("isBestValue"));
					tag.setFreeShipping(jsonObject.optBoolean("isFreeShipping"));
					tag.setFreeTax(jsonObject.optBoolean("isFreeTax"));
					tag.setShipping(jsonObject.optString("shipping"));
					Double shippingRaw = 0.0;
					if (!jsonObject.isNull("shippingRaw")) {
						shippingRaw = jsonObject.getDouble("shippingRaw");
					} 
					tag.setShippingRaw(shippingRaw);
					String tax = jsonObject.optString("tax");
					tag.setTax(tax);

					Double taxRaw = 0.0;
					if (!jsonObject.isNull("taxRaw")) {
						taxRaw = jsonObject.getDouble("taxRaw");
					}
					tag.setTaxRaw(taxRaw);

					JSONObject sellerObj = jsonObject.optJSONObject("seller");
					Seller seller = parseSeller(sellerObj);

					JSONObject marketMessage = jsonObject.optJSONObject("marketingMessageRep");
					MarketingMessageRep messageRep = parseMarketingMessage(marketMessage);

					// Seller and marketing message are set only when their objects exist;
					// otherwise the Tags object keeps its own defaults.
					if (seller != null) {
						tag.setSeller(seller);
					}

					if (messageRep != null) {
						tag.setMarketMessgRep(messageRep);
					}

					vector.add(tag);

				}
			}

			return vector;
		}

		return null;
	}

	/**
	 * Null input returns null. Otherwise every field is copied with opt* defaults, so missing keys
	 * become false, 0, NaN or an empty string rather than causing an exception.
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
	 * Null input returns null. Otherwise every field is copied with opt* defaults, so a partial
	 * seller object still produces a Seller.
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
	 * Returns the comma-separated items of the first nested array with their quotes kept, or null
	 * for an empty input or an empty inner array. For ["ip",["ipad","iphone"]] the outer bracket
	 * is at 0 and the inner at 6, and the result is "ipad" and "iphone" with their quotes. The
	 * input must contain a closing bracket, or substring throws.
	 */
	public static String[] parsePredictiveResponse(String response){
		if(response != null && response.length() > 0) {
			/*
			 * Takes the values of the first inner array, which ends at the
			 * first closing bracket.
			 */
			int outerStart = response.indexOf("[");
			int innerStart = response.indexOf("[", outerStart + 1);
			int innerEnd = response.indexOf("]");
			String s = response.substring(innerStart + 1, innerEnd);
			if (s.length() > 0) {
				return s.split(",");
			}
		}
		
		return null;
	}

	
	/**
	 * Returns a map holding only the "nlas" key, or null when that array is absent or empty. A
	 * null tumbler throws inside the try and also returns null.
	 */
	public static Map<String, Map<String, Vector<WheelObj>>> parseNlaCategories(JSONObject tumbler) {
		Map<String, Map<String, Vector<WheelObj>>> wheelData = null;
		Map<String, Vector<WheelObj>> nlasWheel = null;
		try {
			JSONArray nlas = tumbler.optJSONArray("nlas");
			if(nlas != null && nlas.length() > 0) {
				nlasWheel = parseNLAWheelObject(nlas);
			}
			if( nlasWheel != null ){
				wheelData = new HashMap<String, Map<String,Vector<WheelObj>>>();
				wheelData.put("nlas", nlasWheel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return wheelData;
	}

	/**
	 * Malformed JSON or a missing "tumbler" object returns null.
	 */
	public static Map<String, Map<String, Vector<WheelObj>>> parseTumblerNLAResponse(String response) {
		JSONObject jsonObject = null;
		Map<String, Map<String, Vector<WheelObj>>> wheelData = null;
		try {
			jsonObject = new JSONObject(response);
			JSONObject tumbler = jsonObject.optJSONObject("tumbler");
			if (tumbler != null) {
				wheelData = parseNlaCategories(tumbler);
			}
		} catch (JSONException e) {
		}

		return wheelData;
	}
	
	/**
	 * Keys each wheel by its "name", so a later entry with the same name overwrites an earlier
	 * one. Unlike parseWheelObjects, the JSON order of the wheels is not kept.
	 */
	public static Map<String, Vector<WheelObj>> parseNLAWheelObject(JSONArray wheelList)
			throws JSONException {
		Map<String, Vector<WheelObj>> nlaWheel = null;
		if (wheelList != null) {
			nlaWheel = new HashMap<String, Vector<WheelObj>>();
			for (int i = 0; i < wheelList.length(); i++) {
				JSONObject wheelArrayObject = wheelList.optJSONObject(i);
				if (wheelArrayObject != null) {
					String nlaName = wheelArrayObject.optString("name");
					JSONArray jsonWheelArray = wheelArrayObject.optJSONArray("wheel");
					nlaWheel.put(nlaName, parseWheel(jsonWheelArray));
				}
			}
			return nlaWheel;
		}

		return nlaWheel;
	}
	
	/**
	 * Reads the same fields as parseWheelObjects, except that the name is converted from HTML to
	 * plain text. A null array gives an empty vector, and an item missing "selected" throws.
	 */
	private static Vector<WheelObj> parseWheel(JSONArray jsonWheelArray)
			throws JSONException {
		Vector<WheelObj> wheelVector = new Vector<WheelObj>();
		for (int j = 0; jsonWheelArray != null
				&& j < jsonWheelArray.length(); j++) {
			JSONObject jsonWheelObj = jsonWheelArray.optJSONObject(j);
			WheelObj wheelObj = new WheelObj();
			String type = jsonWheelObj.optString("type");
			wheelObj.setType(type);
			wheelObj.setLeaf(jsonWheelObj.optBoolean("leaf"));
			wheelObj.setName(Html.fromHtml(jsonWheelObj.optString("name")).toString());
			wheelObj.setNumResults(jsonWheelObj.optInt("numResults"));
			wheelObj.setPaneUrl(jsonWheelObj.optString("paneUrl"));
			wheelObj.setParam(jsonWheelObj.optString("param"));
			wheelObj.setQuery(jsonWheelObj.optString("query"));
			wheelObj.setSelected(jsonWheelObj.getBoolean("selected"));
			wheelObj.setValue(jsonWheelObj.optString("value"));
			wheelVector.add(wheelObj);
		}
		return wheelVector;
	}
}
