/*
 * Lets the user pick a sort order and, per filter category, one filter value, then stores the
 * choices in DataStore. The mode from ApplicationMode selects which DataStore maps are used: 2
 * reads and writes the shop maps, 7 the general ones, and any other mode leaves the maps null so
 * the screen finishes at once. Category keys fill a ListView, and clicking one loads its values
 * into a WheelView; wheel changes are recorded in the NLACategoryAdapter. Submit copies the sort
 * position and the adapter's selected map into DataStore and returns RESULT_OK, while back returns
 * RESULT_CANCELED.
 */
package com.rensaria.android.apps.lion;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.rensaria.android.R;
import com.rensaria.android.apps.lion.adapters.GalleryAdapter;
import com.rensaria.android.apps.lion.adapters.NLACategoryAdapter;
import com.rensaria.android.apps.lion.cache.ApplicationMode;
import com.rensaria.android.apps.lion.cache.DataStore;
import com.rensaria.android.apps.lion.query.domain.WheelObj;
import com.rensaria.android.apps.lion.util.CrashReportHandler;
import com.rensaria.android.apps.lion.util.Utils;
import com.rensaria.android.apps.lion.widgets.OnWheelChangedListener;
import com.rensaria.android.apps.lion.widgets.WheelView;
import com.rensaria.android.apps.lion.widgets.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class FilterResultsActivity extends Activity implements AdapterView.OnItemClickListener,
	AdapterView.OnItemSelectedListener, OnWheelChangedListener,
	View.OnClickListener, NLACategoryAdapter.OnNlaCanceledListener {

	private static final String TAG = FilterResultsActivity.class.getSimpleName();

	private ListView mNlaCategories;
	private NLACategoryAdapter mNlaAdapter;

	/**
	 * Wheel index last reported through onChanged or set during setup; each move the code itself
	 * makes compares its target with this value to decide whether the next change event must be
	 * swallowed.
	 */
	private int mPreviousNlaItemIndex;
	private Gallery mSortOptionsGallery;
	private WheelView mNlaList;

	private Button mSubmitButton;

	private int mMode;
	/**
	 * When false, the next onChanged call only sets it back to true and records nothing, so wheel
	 * moves made by code (new adapter, restored index) are not stored as user choices.
	 */
	private boolean mUpdateNlaAdapter;
	/**
	 * Key into the current category map whose values the wheel shows; null until a category is
	 * restored, clicked or defaulted to the first list entry.
	 */
	private String mSelectedCategory;
	private boolean mHasPreviousSelection;

	/**
	 * Single blank entry so the wheel still has one item when a category has no values.
	 */
	private String[] mEmptyArray = new String[]{""};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_filter_view);

		mMode = ApplicationMode.getInstance(this).getApplicationMode();

		if (ApplicationMode.getInstance(this).isDebugMode()) {
			CrashReportHandler.attach(this);
		}

		// Also catches modes other than 2 and 7, since the map then stays null; after finish
		// onCreate skips all view setup.
		if(!areNLACategoriesAvailable()){//Return if there are no categories to show
			Log.d(TAG, "We finish the activity here as there are no NLAs available......");
			finish();
		} else {

			mSortOptionsGallery = (Gallery) findViewById(R.id.sort_options_gallery);
			mSubmitButton = (Button) findViewById(R.id.submit_button);
			mSubmitButton.setOnClickListener(this);
			mNlaCategories = (ListView)findViewById(R.id.nla_list);

			mNlaCategories.setOnItemClickListener(this);
			mNlaList = (WheelView)findViewById(R.id.nla_category_tumbler);

			mSortOptionsGallery.setAdapter(new GalleryAdapter(this, GalleryAdapter.GALLERY_LABEL_ONLY_TEXT));

			// For each mode the gallery restores the saved sort position when sorting was enabled,
			// otherwise it starts at index 2.
			switch (mMode) {
			//If for shop is selected then select the values in the spin and gallery
			case 2:
				if(DataStore.getInstance().isSortForShopEnabled()) {
					mSortOptionsGallery.setSelection(Utils.getFilterIndexPosition(DataStore.getInstance().getSortSelectionForShop()));
					mHasPreviousSelection = true;
				} else {
					mSortOptionsGallery.setSelection(2, true);
				}
				break;

			//If for search is selected then select the values in the spin and gallery
			case 7:
				if(DataStore.getInstance().isSortForSearchEnabled()) {
					mSortOptionsGallery.setSelection(Utils.getFilterIndexPosition(DataStore.getInstance().getSortSelectionForSearch()));
					mHasPreviousSelection = true;
				} else {
					mSortOptionsGallery.setSelection(2, true);
				}
				break;
			}

			// The selection listener is attached only after the initial gallery position has been
			// set.
			mSortOptionsGallery.setOnItemSelectedListener(this);
			mHasPreviousSelection =false;
			// setupNlaCategoryAdapter must run first: it creates mNlaAdapter and may set
			// mSelectedCategory, and setupDefaultNlaAdapter reads both.
			setupNlaCategoryAdapter();
			setupDefaultNlaAdapter();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Switches the wheel to the clicked category's values and moves it to the value already
		// chosen for that category, or to 0.
		mSelectedCategory = (String) mNlaAdapter.getItem(position);
		Vector<WheelObj> nlaList = null;

		switch (mMode) {
		case 2:
			nlaList = DataStore.getInstance().getAllNlaCategoriesForShop().get(mSelectedCategory);
			break;
		case 7:
			nlaList = DataStore.getInstance().getAllNlaCategories().get(mSelectedCategory);
			break;
		}


		ArrayWheelAdapter<Object> wheelAdapter = 
				new ArrayWheelAdapter<Object>(this, nlaList.toArray(), R.layout.wheel_view_txt_item, R.id.wheel_text_view);
		// The flag is cleared so the move to idx is not recorded. If idx equals the previous index
		// the flag is restored at once, since the swallow is meant to be used up by the onChanged
		// call for a real move; e.g. previous 0 and saved value at 2 gives a swallowed move 0 to
		// 2.
		mUpdateNlaAdapter = false;
		mNlaList.setViewAdapter(wheelAdapter);
		int idx = getNlaItemSelectedIndex();
		if(mPreviousNlaItemIndex == idx){
			mUpdateNlaAdapter = true;
		}
		mNlaList.setCurrentItem(idx);
		HashMap<String, String> val =  new HashMap<String, String>();	
		val.put("nla_sel_filter_optn", mSelectedCategory);
		FlurryAgent.onEvent("nlafilter_filteroption_select_item", val);
		// Marks the clicked row as the active category and redraws the list.
		mNlaAdapter.setSelectedPosition(position);
		mNlaAdapter.notifyDataSetChanged();
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		mHasPreviousSelection = true;
		HashMap<String, String> val =  new HashMap<String, String>();
		// The position is logged as text, e.g. 3 becomes "3".
		val.put("filter_sort_optn", new StringBuilder().append(position).toString() );
		FlurryAgent.onEvent("nlafilter_sortoption_select_item", val);

	}


	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {

		// Records the value under the current category only for moves not flagged as made by code;
		// the empty-category check keeps a value from being stored without a key.
		if(mUpdateNlaAdapter) {
			WheelObj object = (WheelObj) wheel.getViewAdapter().getCurrentItemObject(newValue);
			if( object != null && !TextUtils.isEmpty(mSelectedCategory)){
				mNlaAdapter.addSelectedNlas(mSelectedCategory, object);
				mNlaAdapter.notifyDataSetChanged();
				HashMap<String, String> val =  new HashMap<String, String>();
				val.put("nla_select_filter_value", object.getName());
				FlurryAgent.onEvent("nlafilter_filtervalue_select_item", val);

			}
		} else {
			mUpdateNlaAdapter = true;
		}

		// Updated on every call, swallowed or not, so later comparisons see the wheel's real
		// index.
		mPreviousNlaItemIndex = newValue;

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_button:
			// The sort position is saved the same way for both modes; only the filter map goes to
			// the shop or general store by mode.
			Map<String, WheelObj> nlas = mNlaAdapter.getAllSelectedNlas();
			DataStore.getInstance().saveSortSelection(mSortOptionsGallery.getSelectedItemPosition());
			switch (mMode) {
			case 2:
				DataStore.getInstance().setSelectedShopFilters(nlas);
				break;
			case 7:
				DataStore.getInstance().setSelectedFilters(nlas);
				break;
			}
			setResult(Activity.RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onNlaCanceled(int index) {
		// The wheel is reloaded only when the canceled category is not the one on screen; either
		// way it then returns to index 0 with the flag cleared. E.g. previous index 3 gives a move
		// 3 to 0 that is swallowed and stores nothing; if the previous index is already 0 the flag
		// is restored first.
		mUpdateNlaAdapter = false;
		String canceledNLACategory =(String) mNlaAdapter.getItem(index);
		if (!TextUtils.isEmpty(canceledNLACategory) && !mSelectedCategory.equals(canceledNLACategory)) {
			mSelectedCategory = canceledNLACategory;

			Vector<WheelObj> nlaList = null;

			switch (mMode) {
			case 2:
				nlaList = DataStore.getInstance().getAllNlaCategoriesForShop().get(mSelectedCategory);
				break;
			case 7:
				nlaList = DataStore.getInstance().getAllNlaCategories().get(mSelectedCategory);
				break;
			}
			ArrayWheelAdapter<Object> wheelAdapter = 
					new ArrayWheelAdapter<Object>(this, nlaList.toArray(), R.layout.wheel_view_txt_item, R.id.wheel_text_view);
			mNlaList.setViewAdapter(wheelAdapter);
		} 

		if (mPreviousNlaItemIndex == 0) {
			mUpdateNlaAdapter = true;
		}
		mNlaList.setCurrentItem(0);
	}

	private int getNlaItemSelectedIndex() {
		// Looks up the value name chosen for the current category and scans the wheel items for a
		// WheelObj with that name; items A, B, C with B chosen give 1, while no choice, no items
		// or no match give 0.
		String selectedNla = mNlaAdapter.getSelectedNla(mSelectedCategory);
		if (!TextUtils.isEmpty(selectedNla)) {
			Object[] array = mNlaList.getViewAdapter().getCurrentItems();
			if (array != null) {
				for (int i = 0; i < array.length; i++) {
					Object object = array[i];
					if (object instanceof WheelObj) {
						String nla = ((WheelObj) object).getName();
						if (!TextUtils.isEmpty(nla) && !TextUtils.isEmpty(selectedNla)) {
							if (nla.equals(selectedNla)) {
								return i; 
							}
						}
					}
				}
			}
		}

		return 0;
	}


	private void setupNlaCategoryAdapter() {
		Map<String, Vector<WheelObj>> categories =null;
		Map<String, WheelObj> filtersMap = null;

		switch (mMode) {
		case 2:
			categories = DataStore.getInstance().getAllNlaCategoriesForShop();
			filtersMap = DataStore.getInstance().getShopFiltersMap();
			break;
		case 7:
			categories = DataStore.getInstance().getAllNlaCategories();
			filtersMap = DataStore.getInstance().getFiltersMap();
			break;
		}
		// Category order in the list follows the key iteration order of the DataStore map.
		Set<String> keySet = categories.keySet();
		List<String> categoryKeys = new ArrayList<String>();
		for (String key : keySet) {
			categoryKeys.add(key);
		}
		mNlaAdapter = new NLACategoryAdapter(this, categoryKeys, this);

		// Saved filters are preloaded into the adapter, and the first key from the saved map's
		// iteration becomes the active category.
		if (filtersMap != null && filtersMap.size() > 0) {
			mHasPreviousSelection = true;
			mNlaAdapter.addAllSelectedNlas(filtersMap);
			Set<String> set = filtersMap.keySet();
			Iterator<String> iterator = set.iterator();
			if (iterator.hasNext()) {
				mSelectedCategory = iterator.next();
			}
			mNlaAdapter.setSelectedPosition(mSelectedCategory);
		}
		mNlaCategories.setAdapter(mNlaAdapter);
	}

	private void setupDefaultNlaAdapter() {
		Log.d(TAG,"Setting up empty NLA tumbler......");
		// With a restored category the wheel shows its values and moves to the saved value, under
		// the same swallow rule as onItemClick; otherwise the first list entry becomes the
		// category and setCurrentItem is not called. The change listener is registered only here,
		// so onChanged cannot run before setup.
		if(!TextUtils.isEmpty(mSelectedCategory)){
			mUpdateNlaAdapter = false;
			mNlaList.setViewAdapter(getNLAAdapter());
			mNlaList.addChangingListener(this);
			mPreviousNlaItemIndex = getNlaItemSelectedIndex();
			if(mPreviousNlaItemIndex ==0){
				mUpdateNlaAdapter = true;
			}
			mNlaList.setCurrentItem(mPreviousNlaItemIndex);
		} else {
			mPreviousNlaItemIndex = 0;
			mSelectedCategory = (String) mNlaAdapter.getItem(0);
			mNlaList.setViewAdapter(getNLAAdapter());
			mNlaList.addChangingListener(this);
		}
	}

	/**
	 * Returns the Wheel View Array Adapter holding the NLAs of the selected category,
	 * or a single empty value when the category has none.
	 * @return the adapter for the NLA tumbler
	 */
	private ArrayWheelAdapter<Object> getNLAAdapter() {

		Vector<WheelObj> nlaList = null;

		switch (mMode) {
		case 2:
			nlaList = DataStore.getInstance().getAllNlaCategoriesForShop().get(mSelectedCategory);
			break;
		case 7:
			nlaList = DataStore.getInstance().getAllNlaCategories().get(mSelectedCategory);
			break;
		}

		// A category missing from the map yields the one-blank-item adapter instead of null.
		if( nlaList != null ) {
			return new ArrayWheelAdapter<Object>(this, nlaList.toArray(), R.layout.wheel_view_txt_item, R.id.wheel_text_view);
		} else {
			return new ArrayWheelAdapter<Object>(this, mEmptyArray, R.layout.wheel_view_txt_item, R.id.wheel_text_view);
		}
	}

	/**
	 * Method to check whether NLAs are available for not
	 * @return true If NLA is available, false otherwise
	 */
	private boolean areNLACategoriesAvailable() {
		Map<String, Vector<WheelObj>> map = null;

		switch (mMode) {
		case 2:
			map = DataStore.getInstance().getAllNlaCategoriesForShop();
			break;
		case 7:
			map = DataStore.getInstance().getAllNlaCategories();
			break;
		}

		// An empty map counts the same as a missing one.
		if (map == null || map.size() <= 0) {
			return false;
		} 
		return true;
	}

	@Override
	protected void onStart()
	{
		// The Flurry session opened here is closed in onStop, pairing each start of the screen
		// with one end.
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	} 
}
