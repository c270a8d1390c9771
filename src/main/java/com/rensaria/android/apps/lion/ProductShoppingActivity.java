/*
 * The launcher screen. It wires the search bar to SearchActivity and a five-entry rumbler gallery
 * to the scan, snap, shop, radar and profile areas through Utils, and records the camera area's
 * mode in the static mCurrentMode. It also runs the queries for ProductShoppingFragment. The
 * fragment's events (task begin, category click, load more) and the filter screen's result update
 * mSelectedCategory or DataStore, then call fetchCategory. fetchCategory builds a parameter map
 * and hands it to RensariaQueryManager with this activity as listener, and the query callbacks go
 * straight back to the fragment. The public statics self, fgMgr and sAppConnector are set in
 * onCreate, so they hold nothing until the first instance is created.
 */
package com.rensaria.android.apps.lion;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;

import com.flurry.android.FlurryAgent;
import com.rensaria.android.R;
import com.rensaria.android.apps.lion.adapters.GalleryAdapter;
import com.rensaria.android.apps.lion.cache.ApplicationMode;
import com.rensaria.android.apps.lion.cache.DataStore;
import com.rensaria.android.apps.lion.fragments.CommonFragment;
import com.rensaria.android.apps.lion.fragments.ProductShoppingFragment;
import com.rensaria.android.apps.lion.fragments.ProductShoppingFragment.OnFragmentEventListener;
import com.rensaria.android.apps.lion.query.ICategorySearchQueryListener;
import com.rensaria.android.apps.lion.query.RensariaQueryManager;
import com.rensaria.android.apps.lion.query.domain.WheelObj;
import com.rensaria.android.apps.lion.util.Consts;
import com.rensaria.android.apps.lion.util.CrashReportHandler;
import com.rensaria.android.apps.lion.util.Utils;
import com.rensaria.android.login.utils.ApplicationConnector;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher: the search bar, the rumbler (0 Scan, 1 Snap, 2 Products, 3 Radar, 4 My Stuff) and
 * the four areas it switches between. It also runs the shop's category searches for
 * ProductShoppingFragment.
 */
public class ProductShoppingActivity extends FragmentActivity implements OnFragmentEventListener,
		ICategorySearchQueryListener, OnItemSelectedListener {

	private static final String TAG = ProductShoppingActivity.class.getSimpleName();
	private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String RENSARIA_CLIENT_ID = "YOUR_RENSARIA_CLIENT_ID";
	private static final String[] PERMISSIONS = { "email", "offline_access" };

	/**
	 * Points to the most recently created instance, assigned in onCreate.
	 */
	public static ProductShoppingActivity self;
	public static FragmentManager fgMgr;
	/** The camera area's mode: 0 scan, 1 snap, 2 none, as CommonFragment's modes. */
	public static int mCurrentMode = 2;
	/**
	 * Made in onCreate, so getAppConnector returns null before any instance has been created.
	 */
	private static ApplicationConnector sAppConnector;

	/** The category the shop shows now; null at the top level. */
	private WheelObj mSelectedCategory;

	public static ApplicationConnector getAppConnector() {
		return sAppConnector;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		// requestWindowFeature has to run before setContentView; Android rejects it once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		fgMgr = getSupportFragmentManager();
		setContentView(R.layout.main_fragment_activity);

		// The crash report handler is attached only when ApplicationMode reports debug mode.
		if (ApplicationMode.getInstance(this).isDebugMode()) {
			CrashReportHandler.attach(this);
		}
		sAppConnector = new ApplicationConnector(FACEBOOK_APP_ID, RENSARIA_CLIENT_ID, this,
				getApplicationContext(), PERMISSIONS);

		findViewById(R.id.top_search_bar).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ProductShoppingActivity.this, SearchActivity.class));
			}
		});

		Gallery rumbler = (Gallery) findViewById(R.id.rumblerGallery);
		rumbler.setAdapter(new GalleryAdapter(this, GalleryAdapter.GALLERY_LABEL_TEXT_WITH_IMAGES));
		// Starts on entry 2, Products, which matches the initial mCurrentMode of 2.
		rumbler.setSelection(2);
		rumbler.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Log.d(TAG, "Rumbler item selected: " + position);
		// Positions follow the rumbler order. Scan and snap set their own mode, Products also
		// switches the application mode to the shop's, and Radar and My Stuff first stop the
		// camera; any other position does nothing.
		switch (position) {
		case 0:
			mCurrentMode = 0;
			Utils.initiateScan(this);
			break;
		case 1:
			mCurrentMode = 1;
			Utils.initiateSnap(this);
			break;
		case 2:
			mCurrentMode = 2;
			ApplicationMode.getInstance(this).setApplicationMode(2);
			Utils.initiateShop(this);
			break;
		case 3:
			stopCamera();
			Utils.initiateRadar(this);
			break;
		case 4:
			stopCamera();
			Utils.initiateMyProfile(this);
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/** Radar and My Stuff hide the camera area, so its camera stops too. */
	private void stopCamera() {
		// Mode 2 means no camera mode, both in this static field and in CommonFragment.setMode.
		mCurrentMode = 2;
		((CommonFragment) fgMgr.findFragmentById(R.id.common_fragment)).setMode(2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys reach the camera area first, but only while its layout is visible; when it consumes
		// a key, the activity's default handling (such as back) is skipped.
		if (findViewById(R.id.common_layout).getVisibility() == View.VISIBLE
				&& ((CommonFragment) fgMgr.findFragmentById(R.id.common_fragment)).onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Id 100 is the loading error shown by OnQueryError and 101 the internet error; any other
		// id returns null, which Activity takes as no dialog.
		switch (id) {
		case 100:
			builder.setMessage(getString(R.string.landingpage_loading_error));
			break;
		case 101:
			builder.setTitle(R.string.internet_error_title);
			builder.setMessage(R.string.rensaria_internet_error_message);
			break;
		default:
			return null;
		}
		// Not cancelable, so only the OK button closes the dialog.
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session is opened here and closed in onStop, so it spans the time the
		// activity is visible.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 11 with RESULT_OK tells the fragment, then searches the
		// current category again so that DataStore's new filters and sort are sent.
		if (requestCode == 11 && resultCode == RESULT_OK) {
			getShoppingFragment().onFilterSelected();
			fetchCategory();
		}
	}

	// ------------------------------------------------- Shop queries

	@Override
	public void onTaskBegin() {
		// Back to the top level, where fetchCategory sends only pubid.
		mSelectedCategory = null;
		fetchCategory();
	}

	@Override
	public void onProductItemClick(WheelObj parentCategory) {
		mSelectedCategory = parentCategory;
		// Also stored in DataStore, where other code can read it.
		DataStore.getInstance().setSelectedCategory(parentCategory);
		fetchCategory();
	}

	@Override
	public void onLoadMoreTaskBegin() {
		// The page index is raised before fetching, so the first load-more sends page 1 (index 0
		// becomes 1).
		DataStore.getInstance().mShopResultsPageIdx++;
		fetchCategory();
	}

	/**
	 * Searches the selected category (the top level when none is), with the shop's page, sort and
	 * filters from DataStore. The paging rules of QueryUtil read the shop's application mode.
	 */
	private void fetchCategory() {
		// Set on every fetch, not only when the rumbler selects Products, because the fragment's
		// events can start a query at any time.
		ApplicationMode.getInstance(this).setApplicationMode(2);
		DataStore store = DataStore.getInstance();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pubid", Consts.PUBLISHER_ID);
		// At the top level only pubid is sent; category terms, filters, sort and page are added
		// only inside a category. Example: category query "cat=5&x=1" and filter "brand=7" give
		// pubid, cat=5, x=1, brand=7. A later key overwrites an earlier one, so a filter with the
		// category's key name wins.
		if (mSelectedCategory != null) {
			putQueryParams(params, mSelectedCategory.getQuery());
			for (WheelObj filter : store.getAllSelectedShopFilters()) {
				putQueryParams(params, filter.getQuery());
			}
			if (store.isSortForShopEnabled()) {
				// Sort is added only when enabled for the shop; the parameter names come from
				// string resources.
				params.put(getString(R.string.psort), Integer.toString(store.getSortSelectionForShop()));
			}
			if (store.mShopResultsPageIdx > 0) {
				// Page 0 is the first page and is sent as no page parameter at all.
				params.put(getString(R.string.page), Integer.toString(store.mShopResultsPageIdx));
			}
		}
		RensariaQueryManager.getInstance().fetchSearchResults(this, this, params);
	}

	/** Adds each name=value pair of a wheel entry's query. */
	private static void putQueryParams(Map<String, Object> params, String query) {
		// Example: "a=1&b&c=2=3" adds only a=1, because a pair must split into exactly two tokens.
		// Values go in as they stand. The query must not be null.
		for (String pair : query.split("&")) {
			String[] tokens = pair.split("=");
			if (tokens.length == 2) {
				params.put(tokens[0], tokens[1]);
			}
		}
	}

	private ProductShoppingFragment getShoppingFragment() {
		return (ProductShoppingFragment) fgMgr.findFragmentById(R.id.productShoppingFragment);
	}

	@Override
	public void OnQueryBegin() {
		getShoppingFragment().onQueryBegin();
	}

	@Override
	public void OnQueryComplete(Object categories, Object nlas, Object productPaneObjects) {
		getShoppingFragment().onQueryComplete(categories, nlas, productPaneObjects);
	}

	@Override
	public void OnQueryError() {
		getShoppingFragment().onQueryError();
		// The fragment handles the error first, then the user sees dialog 100.
		showDialog(100);
	}
}
