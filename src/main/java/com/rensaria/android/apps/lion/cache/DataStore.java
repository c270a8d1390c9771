package com.rensaria.android.apps.lion.cache;

import android.location.Location;
import android.util.Log;
import android.widget.ImageView;

import com.rensaria.android.apps.lion.query.domain.ProductPaneItem;
import com.rensaria.android.apps.lion.query.domain.WheelObj;
import com.rensaria.android.apps.lion.util.ImageLoader;
import com.rensaria.android.apps.lion.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * 
 * Class which acts as a data cache
 * 
 */

public class DataStore {
	// single instance of datastore.
	private static DataStore sInstance = null;

	private static final String TAG = DataStore.class.getSimpleName();

	/**
	 * map to store nla categories
	 */
	private Map<String, Vector<WheelObj>> mNlaCategories;

	/**
	 * map to store selected filters
	 */
	private Map<String, WheelObj> mSelFilters;
	
	/**
	 * vector to store search results.
	 */
	private Vector<ProductPaneItem> mProductSearchResults;

	/**
	 * vector to store search results for DEALS.
	 */
	private Vector<ProductPaneItem> mDealResults;

	/**
	 * selected category
	 */
	private WheelObj mSelectedCategory;

	/**
	 * Data structure to store tumbler view.
	 */
	private Vector<Vector<WheelObj>> mTumblerCategories;

	/**
	 * These shop maps mirror the search ones but are cleared only by clearShopDataCache.
	 */
	private Map<String, Vector<WheelObj>> mShopNlaCategories;
	
	private Map<String, WheelObj> mShopFilterResults;
	
	private String mZipcode;
	
	private Location mLastLocation;
	
	/**
	 * vector to store shop search results.
	 */
	private Vector<ProductPaneItem> mShopSearchResults;

	/** Stores all the ImageLoaders added for each View in the map **/
	public HashMap<ImageView, ImageLoader> mImageLoaderMap;
	
	/*
	 * following variables are specifically for page number etc related info.
	 */

	/**
	 * To hold the total shop results available.
	 */
	private int mTotalShopResults = 0;

	/**
	 * To hold the total product results
	 */
	private int mTotalProductResults = 0;

	/**
	 * To hold total deals results
	 */
	private int mTotalDealsResults = 0;
	
	// holds the sort param variables (SEARCH)
	private int mSortParamForSearch;

	// holds the sort param variables (SHOP)
	private int mSortParamForShop;

	// holds the page number for shop results
	public int mShopResultsPageIdx = 0;

	// holds the current page index
	public int mCurrentProductPageIndex = 0;
	
	// holds the current page index
	public int mCurrentDealsPageIndex = 0;

	// holds the shop results per page
	public int mShopResultsPerPage = 0;

	// holds the deals results per page
	public int mDealResultsPerPage = 0;
	
	// holds the product results per page
	public int mProductResultsPerPage = 0;

	// holds the deals item start index
	public int mDealsItemStartIndex = 0;
	
	// holds the current selected index
	public int mCurrentSelection = -1;
	
	private boolean mIsSortForSearchEnabled = false;

	private boolean mIsSortForShopEnabled = false;
	
	// to check for more results availability
	public boolean mIsMoreProductsAvailable = false;
	
	// to check for more deals availability
	public boolean mIsMoreDealsAvailable = false;
	
	private boolean mIsZipcodeFromUser = false;
	
	/**
	 * Suppressing default constructor for ensuring non-instantiability.
	 */
	private DataStore() {
		mNlaCategories = new HashMap<String, Vector<WheelObj>>();
		mSelFilters = new HashMap<String, WheelObj>();
		mProductSearchResults = new Vector<ProductPaneItem>();
		mDealResults = new Vector<ProductPaneItem>();
		mTumblerCategories = new Vector<Vector<WheelObj>>();
		
		mShopNlaCategories = new HashMap<String, Vector<WheelObj>>();
		mShopFilterResults = new HashMap<String, WheelObj>();
		mShopSearchResults = new Vector<ProductPaneItem>();
		mImageLoaderMap = new HashMap<ImageView, ImageLoader>();
		
		// Sort parameter 0 is also what the getters return while sorting is disabled.
		mSortParamForSearch = 0;
		mSortParamForShop = 0;
	}

	/**
	 * Every caller shares one instance, created on first call. Its data lasts until cleared.
	 */
	public static DataStore getInstance() {
		if (sInstance == null) {
			sInstance = new DataStore();
		}
		return sInstance;
	}
	
	public void setZipcode(String zipcode) {
		Log.d(TAG, "Zipcode :" + zipcode);
		mZipcode = zipcode;
	}
	
	public String getZipcode() {
		return mZipcode;
	}
	
	public void setZipcodeFromUser(boolean isUser) {
		mIsZipcodeFromUser = isUser;
	}
	
	public boolean isZipcodeFromUser() {
		return mIsZipcodeFromUser;
	}

	/**
	 * for adding selected shop filters
	 * 
	 * @param object
	 */
	public void addSelectedShopFilter(WheelObj object) {
		// Filters are keyed by name, so a filter with the same name replaces the earlier one. The
		// object must not be null.
		mShopFilterResults.put(object.getName(), object);
	}

	public void addAllShopSelectedFilters(Map<String, WheelObj> filters) {
		mShopFilterResults.putAll(filters);
	}

	public void setSelectedShopFilters(Map<String, WheelObj> filters) {
		mShopFilterResults.clear();
		mShopFilterResults.putAll(filters);
	}

	public void removeShopFilter(String name) {
		mShopFilterResults.remove(name);
	}
	
	public void removeAllShopFilters() {
		mShopFilterResults.clear();
	}

	/**
	 * A new list is built on each call. Its order follows HashMap iteration, which is unspecified.
	 */
	public List<WheelObj> getAllSelectedShopFilters() {
		List<WheelObj> list = new ArrayList<WheelObj>();
		Set<String> keySet = mShopFilterResults.keySet();
		for (String key : keySet) {
			list.add(mShopFilterResults.get(key));
		}
		return list;
	}

	/**
	 * The live map is returned, not a copy, so changes by the caller alter the cache.
	 */
	public Map<String, WheelObj> getShopFiltersMap() {
		return mShopFilterResults;
	}

	/**
	 * Utils.removeDummyItem runs on the cached vector before appending. It sees only earlier
	 * pages, not the new results.
	 */
	public void addAllShopSearchResults(Vector<ProductPaneItem> results) {
		Utils.removeDummyItem(mShopSearchResults);
		mShopSearchResults.addAll(results);
	}

	public void setShopSearchResults(Vector<ProductPaneItem> results) {
		mShopSearchResults.clear();
		mShopSearchResults.addAll(results);
	}

	public Vector<ProductPaneItem> getShopSearchResults() {
		return mShopSearchResults;
	}

	/**
	 * Add All method which adds all the given entries to
	 * the existing map.
	 * @param categories Map to add.
	 */
	public void addAllNlaCategories(Map<String, Vector<WheelObj>> categories) {

		if (categories != null) {
			mNlaCategories.putAll(categories);
		}
	}

	/**
	 * Set method to clear the existing map and
	 * reset it based on the given map object.
	 * @param categories
	 */
	public void setNlaCategories(Map<String, Vector<WheelObj>> categories) {
		// Unlike addAllNlaCategories, null is not skipped here, because HashMap.putAll throws
		// NullPointerException on a null map.
		mNlaCategories.clear();
		mNlaCategories.putAll(categories);
	}

	/**
	 * Get method to read the map for retrieval.
	 * @return
	 */
	public Map<String, Vector<WheelObj>> getAllNlaCategories() {
		return mNlaCategories;
	}

	public void addAllNlaCategoriesForShop(Map<String, Vector<WheelObj>> categories) {

		if (categories != null) {
			mShopNlaCategories.putAll(categories);
		}
	}

	public void setNlaCategoriesForShop(Map<String, Vector<WheelObj>> categories) {
		mShopNlaCategories.clear();
		mShopNlaCategories.putAll(categories);
	}

	public Map<String, Vector<WheelObj>> getAllNlaCategoriesForShop() {
		return mShopNlaCategories;
	}

	public void setSelectedCategory(WheelObj object) {
		mSelectedCategory = object;
	}

	public WheelObj getSelectedCategory() {
		return mSelectedCategory;
	}

	/**
	 * The rows are appended after any existing wheels. Use setTumblerCategories to replace them.
	 */
	public void addAllTumblerCategories(Vector<Vector<WheelObj>> categories) {
		mTumblerCategories.addAll(categories);
	}

	public void setTumblerCategories(Vector<Vector<WheelObj>> categories) {
		mTumblerCategories.clear();
		mTumblerCategories.addAll(categories);
	}

	public Vector<Vector<WheelObj>> getTumblerCategories() {
		return mTumblerCategories;
	}

	public void clearTumblerCategories() {
		mTumblerCategories.clear();
	}

	/**
	 * To add the given vector to the existing vector
	 * 
	 * @param results
	 */
	public void addAllProductSearchResults(Vector<ProductPaneItem> results) {
		// Utils.removeDummyItem works on the cached results only, before the new page is added.
		Utils.removeDummyItem(mProductSearchResults);
		mProductSearchResults.addAll(results);
	}

	public void setProductSearchResults(Vector<ProductPaneItem> results) {
		mProductSearchResults.clear();
		mProductSearchResults.addAll(results);
	}

	/**
	 * For fetching the search results
	 * 
	 * @return search results
	 */
	public Vector<ProductPaneItem> getProductSearchResults() {
		return mProductSearchResults;
	}

	public void clearProductSearchResults() {
		mProductSearchResults.clear();
	}

	public void setDealSearchResults(Vector<ProductPaneItem> results) {
		mDealResults.clear();
		mDealResults.addAll(results);
	}
	
	/**
	 * To add all deals search results
	 * 
	 * @param results
	 */
	public void addAllDealSearchResults(Vector<ProductPaneItem> results) {
		Utils.removeDummyItem(mDealResults);
		mDealResults.addAll(results);
	}

	/**
	 * deals search results
	 * 
	 * @return search results
	 */
	public Vector<ProductPaneItem> getDealSearchResults() {
		return mDealResults;
	}

	public void clearDealSearchResults() {
		// Deal paging is reset, but mTotalDealsResults and mIsMoreDealsAvailable keep their
		// values.
		mDealResults.clear();
		// reset start point/current page for deals
		mCurrentDealsPageIndex = 0;
		mDealsItemStartIndex = 0;
	}

	/**
	 * for adding selected filters
	 * 
	 * @param object
	 */
	public void addSelectedFilter(WheelObj object) {
		// Keyed by name like the shop filters. An entry with the same name is replaced.
		mSelFilters.put(object.getName(), object);
	}

	public void addAllSelectedFilters(Map<String, WheelObj> filters) {
		mSelFilters.putAll(filters);
	}

	public void setSelectedFilters(Map<String, WheelObj> filters) {
		mSelFilters.clear();
		mSelFilters.putAll(filters);
	}

	public void removeFilter(String name) {
		mSelFilters.remove(name);
	}

	public void removeAllFilters() {
		mSelFilters.clear();
	}

	public List<WheelObj> getAllSelectedFilters() {
		List<WheelObj> list = new ArrayList<WheelObj>();
		Set<String> keySet = mSelFilters.keySet();
		for (String key : keySet) {
			list.add(mSelFilters.get(key));
		}
		return list;
	}

	public Map<String, WheelObj> getFiltersMap() {
		return mSelFilters;
	}

	/**
	 * Total shop results can be set by this 
	 * method.
	 * @param results Total shop results available.
	 */
	public void setTotalShopResultsAvailable(int results) {
		mTotalShopResults = results;
	}

	public int getTotalShopResultsAvailable() {
		return mTotalShopResults;
	}

	/**
	 * Store Total product results available 
	 * @param results
	 */
	public void setTotalProductResultsAvailable(int results) {
		mTotalProductResults = results;
	}
	
	public int getTotalProductResultsAvailable() {
		return mTotalProductResults;
	}
	
	/**
	 * To store total deals available
	 */
	public void setTotalDealsAvailable(int results) {
		mTotalDealsResults = results;
	}

	public int getTotalDealsAvailable() {
		return mTotalDealsResults;
	}
	
	/**
	 * Sort selection is based on the mode
	 * 
	 * @param position
	 *            the sort selection to save.
	 */
	public void saveSortSelection(int position) {
		// The null context reaches ApplicationMode only if no instance exists yet. Only mode 2
		// (shop) and mode 7 (search) store a selection. Any other mode leaves everything
		// unchanged.
		int mode = ApplicationMode.getInstance(null).getApplicationMode();
		switch (mode) {
		case 2: // shop mode

			this.mIsSortForShopEnabled = true;

			// The list position is mapped to a sort parameter. For example, position 1 stores 12.
			// Position 2 and any position outside 0..6 store 0.
			switch (position) {
			case 0:
				mSortParamForShop = 1;
				break;
			case 1:
				mSortParamForShop = 12;
				break;
			case 2:
				mSortParamForShop = 0;
				break;
			case 3:
				mSortParamForShop = 10;
				break;
			case 4:
				mSortParamForShop = 13;
				break;
			case 5:
				mSortParamForShop = 3;
				break;
			case 6:
				mSortParamForShop = 14;
				break;
			default:
				mSortParamForShop = 0;
				break;
			}
			break;
		case 7: // search mode

			this.mIsSortForSearchEnabled = true;

			// This uses the same position-to-parameter mapping as shop mode, stored in the search
			// field.
			switch (position) {
			case 0:
				mSortParamForSearch = 1;
				break;
			case 1:
				mSortParamForSearch = 12;
				break;
			case 2:
				mSortParamForSearch = 0;
				break;
			case 3:
				mSortParamForSearch = 10;
				break;
			case 4:
				mSortParamForSearch = 13;
				break;
			case 5:
				mSortParamForSearch = 3;
				break;
			case 6:
				mSortParamForSearch = 14;
				break;
			default:
				mSortParamForSearch = 0;
				break;
			}
			break;
		}
	}

	public int getSortSelectionForSearch() {
		// Returns 0 until a selection has been saved in search mode, whatever value is stored.
		return isSortForSearchEnabled() ? mSortParamForSearch : 0;
	}

	public int getSortSelectionForShop() {
		// Returns 0 until a selection has been saved in shop mode.
		return isSortForShopEnabled() ? mSortParamForShop : 0;
	}

	public boolean isSortForSearchEnabled() {
		return mIsSortForSearchEnabled;
	}

	public boolean isSortForShopEnabled() {
		return mIsSortForShopEnabled;
	}
	
	public void clearAllCaches() {
		// The image loader map and the last location are not cleared here.
		clearSearchDataCache();
		clearShopDataCache();
		clearSortSelectionForSearch();
		clearSortSelectionForShop();
	}
	
	/**
	 * Method which clears all the cached
	 * search data
	 */
	public void clearSearchDataCache() {
		// Also resets the selected category, and sets mCurrentSelection back to -1, its initial
		// value.
		mNlaCategories.clear();
		mProductSearchResults.clear();
		mDealResults.clear();
		mSelFilters.clear();
		mTumblerCategories.clear();
		
		// specifically set the data members to zero
		mTotalProductResults = 0;
		mTotalDealsResults = 0;
		mCurrentProductPageIndex = 0;
		mCurrentDealsPageIndex = 0;
		mDealResultsPerPage = 0;
		mProductResultsPerPage = 0;
		mDealsItemStartIndex = 0;
		mCurrentSelection = -1;
		mIsMoreProductsAvailable = false;
		mIsMoreDealsAvailable = false;
		mSelectedCategory = null;
	}
	
	public void clearShopDataCache() {
		mShopFilterResults.clear();
		mShopSearchResults.clear();
		mShopNlaCategories.clear();
		
		// specifically set the following data members to zero.
		mShopResultsPerPage = 0;
		mShopResultsPageIdx = 0;
		mTotalShopResults = 0;
		// The zipcode and its user flag belong to the shop cache and are cleared with it.
		mZipcode = null;
		mIsZipcodeFromUser = false;	
	}
	
	public void clearSortSelectionForSearch() {
		mSortParamForSearch = 0;
		mIsSortForSearchEnabled = false;
	}
	
	public void clearSortSelectionForShop() {
		mSortParamForShop = 0;
		mIsSortForShopEnabled = false;
	}
	
	public void setLastLocation(Location location) {
		mLastLocation = location;
	}
	
	public Location getLastLocation() {
		return mLastLocation;
	}
	
	public void setImageLoaderWithView(ImageView key, ImageLoader value) {
		// Loaders are keyed by the ImageView itself, so each view holds one loader and a second
		// put replaces it. Entries stay until they are removed or the map is cleared.
		mImageLoaderMap.put(key, value);
	}
	
	public void clearImageLoaderMap() {
		mImageLoaderMap.clear();
	}
	
	public ImageLoader getImageLoader(ImageView key) {
		return mImageLoaderMap.get(key);
	}
	
	public void removeImageLoaderFromMap(ImageView key) {
		mImageLoaderMap.remove(key);
	}
}
