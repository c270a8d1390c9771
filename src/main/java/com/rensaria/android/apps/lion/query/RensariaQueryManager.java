/*
 * Every asynchronous method here follows the same three steps: it gets a request object from
 * RequestObjectFactory for one RequestType, adjusts it (parameters, HTTP method, title id or image
 * response), and hands a task to execute, which starts the task on the main thread. The tasks
 * defined inline all call the listener's begin callback first. They then map a null result to the
 * listener's error callback and any other result to its complete callback. The shared singleton
 * keeps no per-request state, only a Handler for the main looper, so requests from different
 * callers do not interfere through it.
 */
package com.rensaria.android.apps.lion.query;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rensaria.android.apps.lion.query.domain.AbstractRequestObject;
import com.rensaria.android.apps.lion.query.domain.ImageSearchRequestObject;
import com.rensaria.android.apps.lion.query.domain.ImageSearchResponse;
import com.rensaria.android.apps.lion.query.domain.ProductDetailsRequestObject;
import com.rensaria.android.apps.lion.query.domain.RequestObjectFactory;
import com.rensaria.android.apps.lion.query.domain.RequestObjectFactory.RequestType;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single entry point for the server requests of the app. Each method builds its request object
 * through RequestObjectFactory, copies the caller's parameters into it and runs it on an async
 * task that reports to the caller's listener on the main thread. fetchSearchSuggestions is the
 * exception: it blocks and must be called off the main thread.
 */
public class RensariaQueryManager {

	private static final String TAG = RensariaQueryManager.class.getSimpleName();

	/**
	 * Created lazily by getInstance and never replaced.
	 */
	private static RensariaQueryManager sInstance;

	/**
	 * Bound to the main looper when the manager is built, so it posts to the main thread whichever
	 * thread first calls getInstance.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private RensariaQueryManager() {
	}

	/**
	 * Synchronized so that two threads calling it at once cannot both see null and build two
	 * managers.
	 */
	public static synchronized RensariaQueryManager getInstance() {
		if (sInstance == null) {
			sInstance = new RensariaQueryManager();
		}
		return sInstance;
	}

	/**
	 * Every method that takes a parameter map uses this. The factory decides the concrete request
	 * class, which is why callers that need extra setters cast the result; a cast to the wrong
	 * class fails with ClassCastException before anything is sent.
	 */
	private static AbstractRequestObject buildRequest(RequestType type, Map<String, Object> params) {
		AbstractRequestObject request = RequestObjectFactory.getRequestObject(type);
		request.addAllRequestParams(params);
		return request;
	}

	/**
	 * Starts the task on the main thread, so that its begin callback also runs there when the
	 * request comes from a worker thread.
	 */
	private void execute(final AbstractRensariaAsyncTask task) {
		// Looper.myLooper() is null on a thread without a looper, so such threads also take the
		// posting path. On any worker thread the post means the task starts only after this method
		// has returned.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.execute();
		} else {
			mMainHandler.post(new Runnable() {
				public void run() {
					task.execute();
				}
			});
		}
	}

	/**
	 * Keyword and category product search: categories, filters (NLAs) and products.
	 */
	public void fetchSearchResults(Context context, ICategorySearchQueryListener listener,
			Map<String, Object> params) {
		AbstractRequestObject request = buildRequest(RequestType.CATEGORY_SHOP_SEARCH, params);
		execute(new CategorySearchAsyncTask(context, request, listener));
	}

	/**
	 * Deals for a keyword. The stream server answers in the pane form of the product search, with
	 * pane type "stream", so the same task parses it.
	 */
	public void fetchDealsInfo(Context context, ICategorySearchQueryListener listener,
			Map<String, Object> params) {
		// Uses the same parsing task as fetchSearchResults; only the RequestType, and so the
		// request sent, differs.
		AbstractRequestObject request = buildRequest(RequestType.DEALS_SEARCH, params);
		execute(new CategorySearchAsyncTask(context, request, listener));
	}

	/**
	 * Blocking: returns the suggested terms, each still in its JSON quotes, or null when there are
	 * none or the request failed.
	 */
	public String[] fetchSearchSuggestions(Map<String, Object> params) {
		AbstractRequestObject request = buildRequest(RequestType.SUGGESTIVE_SEARCH, params);
		try {
			// Runs on the calling thread. The cast assumes this request type answers with a
			// String, and only IOException is caught, so any other exception reaches the caller.
			String response = (String) request.getServerResponse();
			if (response != null) {
				return QueryUtil.parsePredictiveResponse(response);
			}
		} catch (IOException e) {
			Log.d(TAG, "Suggestions request failed: " + e.getMessage());
		}
		// Reached both for a null response and after a logged IOException, so the caller cannot
		// tell the two apart.
		return null;
	}

	/**
	 * Full details of one product title. The server answers with the product object; the listener
	 * receives the parsed ProductPaneItem (null if it does not parse) or an error when the request
	 * failed.
	 */
	public void fetchProductDetails(Context context, final IProductDetailsQueryListener listener,
			String productTitleId) {
		// There is no parameter map here: the title id is the only input and goes in through its
		// own setter, so buildRequest is not used.
		ProductDetailsRequestObject request = (ProductDetailsRequestObject) RequestObjectFactory
				.getRequestObject(RequestType.PRODUCT_DETAILS_SEARCH);
		request.setProductTitleId(productTitleId);
		execute(new AbstractRensariaAsyncTask(context, request) {

			@Override
			protected void beforeRun() {
				listener.onProductDetailsQueryBegin();
			}

			@Override
			protected void afterRun(Object resultObj) {
				// A null result means the request itself failed, and that is the only case
				// reported as an error.
				if (resultObj == null) {
					listener.onProductDetailsQueryError();
					return;
				}
				Object item = null;
				try {
					// A body that is not a JSON object is logged and still reported as complete
					// with a null item, so listeners must accept null there.
					item = QueryUtil.parseResultObj(new JSONObject((String) resultObj), false);
				} catch (JSONException e) {
					Log.e(TAG, "Product details are not a JSON object");
				}
				listener.onProductDetailsQueryComplete(item);
			}
		});
	}

	/**
	 * Barcode search: the listener receives the raw JSON array of matching products.
	 */
	public void getVisualSearchResponse(Context context, final IVisualSearchListener listener,
			Map<String, Object> params) {
		AbstractRequestObject request = buildRequest(RequestType.SCAN, params);
		execute(new AbstractRensariaAsyncTask(context, request) {

			@Override
			protected void beforeRun() {
				listener.onVisualSearchBegin();
			}

			@Override
			protected void afterRun(Object resultObj) {
				if (resultObj == null) {
					listener.onVisualSearchError();
				} else {
					// The result is passed on unparsed.
					listener.onVisualSearchComplete(resultObj);
				}
			}
		});
	}

	/**
	 * Searches products for the label recognised in a snapped picture; imgResponse gets the
	 * product count and goes to the snap history. Nothing is sent when the search was cancelled.
	 */
	public void getImageSearchResponse(Context context, IVisualSearchListener listener,
			Map<String, Object> params, ImageSearchResponse imgResponse, boolean cancel) {
		// Checked before the request is built, so a cancelled search sends nothing and calls no
		// listener method at all: neither begin, complete nor error.
		if (cancel) {
			Log.d(TAG, "Image search cancelled, no request sent");
			return;
		}
		ImageSearchRequestObject request = (ImageSearchRequestObject) buildRequest(
				RequestType.SNAP, params);
		// Attached before execute so that it travels with the request into ImageSearchAsyncTask.
		request.setImgSearchResponse(imgResponse);
		execute(new ImageSearchAsyncTask(context, request, listener));
	}

	/**
	 * Logs in with user name and password; the listener receives the server's answer.
	 */
	public void doRensariaLogin(Context context, ILoginQueryInterface listener,
			Map<String, Object> params) {
		AbstractRequestObject request = buildRequest(RequestType.RENSARIA_LOGIN, params);
		// Overrides the method the factory chose. It must come before execute, since the task may
		// start at once when this is called on the main thread.
		request.setRequestType(AbstractRequestObject.HTTP_POST);
		execute(new RensariaLoginQueryTask(context, request, listener));
	}

	/**
	 * Creates a buyer and account; the listener receives the resulting message ("Account created"
	 * on success).
	 */
	public void doRensariaRegistration(Context context, final IRegistrationQueryInterface listener,
			Map<String, Object> params) {
		AbstractRequestObject request = buildRequest(RequestType.RENSARIA_REGISTER, params);
		execute(new AbstractRensariaAsyncTask(context, request) {

			@Override
			protected void beforeRun() {
				listener.onRegistrationQueryBegin();
			}

			@Override
			protected void afterRun(Object resultObj) {
				if (resultObj == null) {
					listener.onRegistrationQueryError();
				} else {
					listener.onRegistrationQueryComplete(resultObj);
				}
			}
		});
	}

	/**
	 * Links the Facebook profile to the buyer; the listener receives the status code as a String
	 * ("100" on failure).
	 */
	public void updateFacebookInfo(Context context, final IUpdateFbInfo listener,
			Map<String, Object> params) {
		AbstractRequestObject request = buildRequest(RequestType.UPDATE_FB_INFO, params);
		execute(new AbstractRensariaAsyncTask(context, request) {

			@Override
			protected void beforeRun() {
				listener.OnUpdateFbInfoQueryBegin();
			}

			@Override
			protected void afterRun(Object resultObj) {
				if (resultObj == null) {
					listener.OnUpdateFbInfoQueryError();
				} else {
					listener.OnUpdateFbInfoQueryComplete(resultObj);
				}
			}
		});
	}

	/**
	 * Lists the buyer's radar items.
	 */
	public void fetchFromRadar(Context context, IFetchRadarItemInterface listener,
			Map<String, Object> params) {
		AbstractRequestObject request = buildRequest(RequestType.FETCH_FROM_RADAR, params);
		execute(new FetchRadarItemsTask(context, request, listener));
	}

	/**
	 * Adds or removes a radar alert; the params name the action ("type") and the item.
	 * requestType is AbstractRequestObject.HTTP_POST or HTTP_PUT.
	 */
	public void radarRequest(Context context, final RensariaRadarQueryInterface listener,
			Map<String, Object> params, int requestType) {
		AbstractRequestObject request = buildRequest(RequestType.RADAR, params);
		// The caller's method replaces the factory default; it must be set before execute for the
		// same reason as in doRensariaLogin.
		request.setRequestType(requestType);
		execute(new AbstractRensariaAsyncTask(context, request) {

			@Override
			protected void beforeRun() {
				listener.onRadarQueryBegin();
			}

			@Override
			protected void afterRun(Object resultObj) {
				if (resultObj == null) {
					listener.onRadarQueryError();
				} else {
					listener.onRadarQueryComplete(resultObj);
				}
			}
		});
	}
}
