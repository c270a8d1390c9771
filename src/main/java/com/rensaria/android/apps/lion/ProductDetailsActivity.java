/*
 * Shows a swipeable pager of product results from DataStore, one page per product, and fills each
 * page with the product's image, prices, rating and one of three tabs: prices, reviews or details.
 * onCreate picks the list by application mode and search type, then sets up the pager and arrows.
 * Page changes come through onPageSelected, the arrow clicks and the static onItemSelected, which
 * works on the instance held in mSelf; all of them keep mSelectedItemIdx in step with the pager.
 * When a product lacks full info, RensariaQueryManager fetches it, and
 * onProductDetailsQueryComplete redraws the current page. Adding to the radar needs a logged-in
 * user; otherwise LoginActivity is started and a successful result retries the request.
 */
package com.rensaria.android.apps.lion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.rensaria.android.R;
import com.rensaria.android.apps.lion.adapters.DetailPageDetailAdapter;
import com.rensaria.android.apps.lion.adapters.DetailPageReviewAdapter;
import com.rensaria.android.apps.lion.adapters.ProductPagerAdapter;
import com.rensaria.android.apps.lion.adapters.ProductPagerAdapter.ViewHolder;
import com.rensaria.android.apps.lion.adapters.ProductPriceListAdapter;
import com.rensaria.android.apps.lion.cache.ApplicationMode;
import com.rensaria.android.apps.lion.cache.DataStore;
import com.rensaria.android.apps.lion.cache.ImageCache;
import com.rensaria.android.apps.lion.cache.UserPreferences;
import com.rensaria.android.apps.lion.query.IProductDetailsQueryListener;
import com.rensaria.android.apps.lion.query.RensariaQueryManager;
import com.rensaria.android.apps.lion.query.RensariaRadarQueryInterface;
import com.rensaria.android.apps.lion.query.TokenGenerator;
import com.rensaria.android.apps.lion.query.domain.ProductPaneItem;
import com.rensaria.android.apps.lion.util.CrashReportHandler;
import com.rensaria.android.apps.lion.util.ImageLoader;
import com.rensaria.android.apps.lion.util.LocationFixManager;
import com.rensaria.android.apps.lion.util.Tags;
import com.rensaria.android.apps.lion.util.Utils;

import java.math.BigDecimal;
import java.security.SignatureException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * Acts as the listener for its own clicks, list row clicks, pager page changes and the two server
 * query callbacks; the AdapterView selection methods are empty.
 */
public class ProductDetailsActivity extends Activity implements IProductDetailsQueryListener, View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, RensariaRadarQueryInterface {

	private static final String TAG = ProductDetailsActivity.class.getSimpleName();

	/**
	 * Dialog id handled by onCreateDialog; the dialog's OK button finishes the activity.
	 */
	private static final int ERROR_DIALOG = 100;

	/**
	 * Tab ids kept in mCurrentDetailsTab; updateProductDetailsPage uses it to choose which list
	 * the page shows.
	 */
	private static final int TAB_PRICE = 1;

	private static final int TAB_REVIEWS = 2;

	private static final int TAB_DETAILS = 3;
	

	private ViewPager mGallery;

	/**
	 * Products shown by the pager, built once by getResults; its size bounds the arrows and the
	 * header count.
	 */
	private Vector<ProductPaneItem> mResultsList;

	private TextView mBackButton;

	private ImageView mLeftNavigationArrow;

	private ImageView mRightNavigationArrow;

	/**
	 * Starts at details, but onCreate sets prices when there are results, and onPageSelected
	 * resets it to prices on every page change.
	 */
	private int mCurrentDetailsTab = TAB_DETAILS;

	private TextView mHeaderText;

	private ProgressBar mProgressBar;

	/**
	 * Zero-based index of the product in view, from the selected_pos extra; the header shows it
	 * plus one, and the tab clicks and addToRadar read the pager item at this index.
	 */
	private int mSelectedItemIdx;

	private String mErrorDialogMessage;

	/**
	 * Set in onCreate once results exist; the static onItemSelected, getCurrentView and
	 * getAlertDialog reach the activity through it.
	 */
	public static ProductDetailsActivity mSelf;

	/**
	 * Application mode read in onCreate; getResults handles only modes 2 and 7 and returns null
	 * for any other, which makes onCreate finish.
	 */
	private int mMode;
	
	private boolean mGoToMerchant = true;
	
	/**
	 * Value of the search_type extra. In getResults it chooses the result list: 100 and 300 use
	 * product results, 200 uses deal results. In updateProductDetailsPage it chooses the price
	 * layout.
	 */
	private int mSearchSelection;

	/**
	 * The page and the product of the latest add-to-radar request, whose answer may come after a
	 * swipe to another page.
	 */
	private ViewHolder mRadarHolder;

	/**
	 * Product whose title id is saved to the radar preferences once the server accepts the
	 * request.
	 */
	private ProductPaneItem mRadarItem;

	/**
	 * Reads the mode and the intent extras before getResults, because the list source and, for
	 * search type 300, the selected index depend on them. Views and listeners are set up only when
	 * the list is non-empty; otherwise the activity logs and finishes at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.gallery_details_page);

		mMode = ApplicationMode.getInstance(this).getApplicationMode();

		// Crash reporting is attached only in debug mode.
		if (ApplicationMode.getInstance(this).isDebugMode()) {
			CrashReportHandler.attach(this);
		}

		mSelectedItemIdx = getIntent().getIntExtra("selected_pos", 0);
		mSearchSelection = getIntent().getIntExtra("search_type", 0);
		
		// Search type 300 turns mGoToMerchant off.
		if(mSearchSelection == 300){
			mGoToMerchant = false;
		}
		mResultsList = getResults();

		if (mResultsList != null && mResultsList.size() != 0) {

			mBackButton = (TextView) findViewById(R.id.backbtn);
			mLeftNavigationArrow = (ImageView) findViewById(R.id.left_arr);
			mRightNavigationArrow = (ImageView) findViewById(R.id.right_arr);
			mGallery = (ViewPager) findViewById(R.id.detail_gallery);
			mHeaderText = (TextView) findViewById(R.id.result_counter);
			mProgressBar = (ProgressBar) findViewById(R.id.listview_pb);

			mBackButton.setOnClickListener(this);
			mLeftNavigationArrow.setOnClickListener(this);
			mRightNavigationArrow.setOnClickListener(this);

			mCurrentDetailsTab = TAB_PRICE;
			mErrorDialogMessage = getString(R.string.landingpage_loading_error);

			// Sets the initial arrow state. For example, 5 results opened at index 4 disable only
			// the right arrow, and a single result disables both.
			if (mResultsList.size() == 1) {
				mLeftNavigationArrow.setEnabled(false);
				mRightNavigationArrow.setEnabled(false);
			} else if (mSelectedItemIdx == 0) {
				mLeftNavigationArrow.setEnabled(false);
			} else if (mSelectedItemIdx == (mResultsList.size() - 1)) {
				mRightNavigationArrow.setEnabled(false);
			}

			mSelf = this;
			initializeGalleryView();
		} else {
			Log.e(TAG, "No products found.........");
			finish();
		}
	}

	/**
	 * Request code 12 with RESULT_OK stops location updates and fetches the current product again.
	 * Request code 13 is the login screen started by addToRadar, and a successful login repeats
	 * the radar request. Every path also calls the super implementation.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 12:
			if (resultCode == RESULT_OK) {
				// Stop location updates and reload the current product's details
				LocationFixManager.getInstance().turnOffLocationUpdates();
				View view = getCurrentView();
				if (view != null) {
					ViewHolder holder = (ViewHolder) view.getTag();
					holder.zipcodeLayout.setVisibility(View.GONE);
					holder.detailsView.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.VISIBLE);
					int currItem = mGallery.getCurrentItem();
					ProductPagerAdapter pgAdapter = (ProductPagerAdapter) mGallery.getAdapter();
					ProductPaneItem item = (ProductPaneItem) pgAdapter.getItem(currItem);
					// Marks the item as lacking full details before fetching; the list and zipcode
					// row stay hidden and the progress bar shows until a query callback hides it.
					item.setAllInfoAvailable(false);
					startProductDetailsTask(item.getProductTitleId());
				}			
			}
			super.onActivityResult(requestCode, resultCode, data);
			break;
		case 13:
			Log.d(TAG, "Login activity returned");
        	switch(resultCode){
        	    case Activity.RESULT_OK:
        	    	addToRadar();
        	    	super.onActivityResult(requestCode, resultCode, data);
        	    	break;
        	    default:
        	    	super.onActivityResult(requestCode, resultCode, data);
        	    	break;
        	    	
        	}
        	break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Builds the error dialog from mErrorDialogMessage. It cannot be cancelled with back, and OK
	 * dismisses it, removes it so a later show rebuilds it, and finishes the activity. Other ids
	 * return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case ERROR_DIALOG:
			AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(this);

			errorDialogBuilder.setCancelable(false);
			errorDialogBuilder.setMessage(mErrorDialogMessage);
			errorDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
					removeDialog(ERROR_DIALOG);
					finish();
				}
			});

			dialog = errorDialogBuilder.create();
			break;
		}

		return dialog;
	}
	
	/**
	 * Hides the zipcode row once a zipcode is saved in preferences, and shows it while none is
	 * stored (TextUtils.isEmpty treats null as empty).
	 */
	private void setZipcodeView(View view){
		
		String zipcode = UserPreferences.getZipcode(this);
		
		if(!TextUtils.isEmpty(zipcode)){
			view.setVisibility(View.GONE);
		}else{
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies the DataStore results for the current mode and search type into a fresh vector. It
	 * skips dummy and filter entries and clears each kept item's all-info flag, so details are
	 * fetched on first view. An unknown mode or search type gives null.
	 */
	private Vector<ProductPaneItem> getResults() {
		Vector<ProductPaneItem> results = new Vector<ProductPaneItem>();

		switch (mMode) {
		case 2:
			
			Vector<ProductPaneItem> list = DataStore.getInstance().getShopSearchResults();
			for (ProductPaneItem item : list) {
				if (!item.isDummy() && !item.isFilter()) {
					item.setAllInfoAvailable(false);
					results.add(item);
				}
			}
			break;
		case 7:
			
			switch(mSearchSelection){
			   case 100:
				   
					list = DataStore.getInstance().getProductSearchResults();
					for (ProductPaneItem item : list) {
						if (!item.isDummy() && !item.isFilter()) {
							item.setAllInfoAvailable(false);
							results.add(item);
						}
					}
					
				   break;
			   case 200:
				   
				    list = DataStore.getInstance().getDealSearchResults();
					for (ProductPaneItem item : list) {
						if (!item.isDummy() && !item.isFilter()) {
							item.setAllInfoAvailable(false);
							results.add(item);
						}
					}
					
				   break;
			   // Keeps just the product at the selected index and resets the index to 0, so the
			   // pager holds one page; for example, selected_pos 3 with 10 results gives a
			   // one-item list. An index past the end leaves the list empty, and onCreate
			   // finishes. This case adds the item without the dummy, filter or flag handling of
			   // the other cases.
			   case 300:
				   for(int i=0 ; i< DataStore.getInstance().getProductSearchResults().size(); i++){
					   if(i == mSelectedItemIdx){
						   results.add(DataStore.getInstance().getProductSearchResults().get(i));
						   mSelectedItemIdx = 0;
						   break;
					   }
				   }
				   
				   break;
			   default:
				   return null;
			}
			
			break;
		default:
			return null;
		}

		return results;
	}

	/**
	 * Wraps mResultsList in a ProductPagerAdapter and jumps to mSelectedItemIdx. The page listener
	 * is attached after the jump, so that first setCurrentItem is not reported to onPageSelected.
	 */
	private void initializeGalleryView() {
		ProductPagerAdapter adapter = new ProductPagerAdapter(this, mResultsList);
		mGallery.setAdapter(adapter);
		mGallery.setSelected(true);
		mGallery.setCurrentItem(mSelectedItemIdx, true);
		mGallery.setOnPageChangeListener(this);
	}

	/**
	 * The activity serves both as the context and as the listener that receives the product
	 * details callbacks.
	 */
	private void startProductDetailsTask(String productTitleId) {
		RensariaQueryManager.getInstance().fetchProductDetails(this, this, productTitleId);
	}

	private void updateProductHeader() {
		if (mResultsList != null && mResultsList.size() > 0) {
			mHeaderText.setText(getFormattedHeaderText());
		}
	}

	/**
	 * Builds the one-based counter. For example, index 2 of 5 results gives "3", then a space and
	 * the "of" string, then " 5".
	 */
	private String getFormattedHeaderText() {

		int totalResults = mResultsList.size();
		int pageNumber = mSelectedItemIdx + 1;
		String spacedOf = " " + this.getString(R.string.of);
		String spacedTotal = " " + totalResults;

		return (pageNumber + spacedOf + spacedTotal);
	}

	/**
	 * Puts the fetched product into the adapter, then fills the current page in order: name,
	 * image, the price block for the search type, review count, zipcode row, and finally the list
	 * for mCurrentDetailsTab. Nothing happens when there is no current page or the product is
	 * null.
	 */
	public void updateProductDetailsPage(ProductPaneItem productItem) {

		ProductPagerAdapter adapter = (ProductPagerAdapter) mGallery.getAdapter();
		View view = getCurrentView();

		if (view != null && productItem != null) {
			ViewHolder holder = (ViewHolder) view.getTag();

			adapter.setItem(productItem);

			holder.headerText.setText(productItem.getName());
			holder.noResults.setVisibility(View.GONE);
			holder.loadingErrorMsg.setVisibility(View.GONE);

			// Display Product Image
			if (productItem.getProductImage() == null) {
				// The image comes from the product itself, then from ImageCache by URL, then from
				// a download. A cached bitmap is also stored on the product, and the download's
				// loader is registered in DataStore with its target view.
				Bitmap bitmap = ImageCache.getInstance().getBitmap(productItem.getImageUrl());
				if (bitmap != null) {
					holder.productImage.setImageBitmap(bitmap);
					productItem.setProductImage(bitmap);
				} else {
					Log.d(TAG, "No product image found......we need to download the image");
					ImageLoader loader = new ImageLoader();
					DataStore.getInstance().setImageLoaderWithView(holder.productImage, loader);
					loader.downloadBitmap(this, productItem.getImageUrl(), holder.productImage, true, false);
				}
			} else {
				holder.productImage.setImageBitmap(productItem.getProductImage());
			}
           
			switch(mSearchSelection){
			    case 100:
		            
					// For product results, the start-price row shows only for a positive raw
					// lowest price.
					String price = productItem.getLowestPrice();
					if(productItem.getLowestPriceRaw() > 0){
						holder.startPriceLayout.setVisibility(View.VISIBLE);
					}else{
						holder.startPriceLayout.setVisibility(View.GONE);;
					}
					
					holder.price.setText(price);
					
					holder.oldPriceLayout.setVisibility(View.GONE);
					
					double wizeRank = productItem.getWizeRank();
					
					if(wizeRank <= 0)
					 holder.wizeRating.setVisibility(View.GONE);
					else {
						StringBuilder builder = new StringBuilder();
						builder.append(getString(R.string.wize_rating)).append(" ");
						// The rank is truncated for display, so 87.6 shows as 87.
						builder.append((int) wizeRank);
						holder.wizeRating.setText(builder.toString());
						holder.wizeRating.setVisibility(View.VISIBLE);
					}
					
					if(productItem.getAvgRating() <=0){
						holder.ratings.setVisibility(View.GONE);
					}else{
						double avgRating = productItem.getAvgRating();
						int imageId = 0;
						// Picks the star picture by half-open ranges: 3.2 falls in (3, 4] and gets
						// four stars, while exactly 3.0 gets three.
						if (avgRating > 0 && avgRating <= 1.0)
							imageId = R.drawable.wizecaps_stars_green1;
						else if (avgRating > 1.0 && avgRating <= 2.0)
							imageId = R.drawable.wizecaps_stars_green2;
						else if (avgRating > 2.0 && avgRating <= 3.0)
							imageId = R.drawable.wizecaps_stars_green3;
						else if (avgRating > 3.0 && avgRating <= 4.0)
							imageId = R.drawable.wizecaps_stars_green4;
						else if (avgRating > 4.0 && avgRating <= 5.0)
							imageId = R.drawable.wizecaps_stars_green5;
						
						holder.ratings.setImageResource(imageId);
						holder.ratings.setVisibility(View.VISIBLE);
					}
					
					// The rating row shows when either the rank or the stars are visible.
					if((holder.wizeRating.getVisibility() == View.VISIBLE) || (holder.ratings.getVisibility() == View.VISIBLE))
					  holder.wizeRatingLayout.setVisibility(View.VISIBLE);
					else
					  holder.wizeRatingLayout.setVisibility(View.GONE);
					
					// A product already on the radar shows the radar-off button.
					boolean exist = UserPreferences.isItemOnRadar(this, productItem.getProductTitleId());
					holder.addToRadarImage.setVisibility(View.VISIBLE);
					if(exist){
						holder.addToRadarImage.setImageDrawable(this.getResources().getDrawable(R.drawable.details_radar_off_btn));
					}
				  break;
			   case 200:
				    
				   // Deals show the new and old price, always with the start-price and old-price
				   // rows and never the rating row. The prices are read from the pager's item at
				   // mSelectedItemIdx rather than from productItem.
				   ProductPagerAdapter pgAdapter = (ProductPagerAdapter) mGallery.getAdapter();
				   ProductPaneItem prdItm =  (ProductPaneItem) pgAdapter.getItem(mSelectedItemIdx);
				   
				   holder.price.setText(prdItm.getNewPrice());
					 
				   holder.wizeRatingLayout.setVisibility(View.GONE);
				  
				   holder.oldPrice.setText(prdItm.getOldPrice());
					
				   holder.oldPriceLayout.setVisibility(View.VISIBLE);
				   
				   holder.startPriceLayout.setVisibility(View.VISIBLE);
				   
				   boolean bExist = UserPreferences.isItemOnRadar(this, productItem.getProductTitleId());
					holder.addToRadarImage.setVisibility(View.VISIBLE);
					if(bExist){
						holder.addToRadarImage.setImageDrawable(this.getResources().getDrawable(R.drawable.details_radar_off_btn));
					}
						
				   break;
			   case 300:
				   
				   // Shows the lowest price as product results do, but leaves the rating rows as
				   // they are.
				   String lowestPrice = productItem.getLowestPrice();
					if(productItem.getLowestPriceRaw() > 0){
						holder.startPriceLayout.setVisibility(View.VISIBLE);
					}else{
						holder.startPriceLayout.setVisibility(View.GONE);;
					}
					
					holder.price.setText(lowestPrice);
					
					holder.oldPriceLayout.setVisibility(View.GONE);
					
					boolean isExist = UserPreferences.isItemOnRadar(this, productItem.getProductTitleId());
					holder.addToRadarImage.setVisibility(View.VISIBLE);
					if(isExist){
						holder.addToRadarImage.setImageDrawable(this.getResources().getDrawable(R.drawable.details_radar_off_btn));
					}
				   
				   break;
			}
			
			// The review count label is set only when there is at least one rating; for example,
			// 12 gives the label text followed by " (12)".
			int numReviews = 0;
			if (productItem != null && productItem.getReviews() != null)
				numReviews = productItem.getReviews().getTotalRatings();

			if (numReviews > 0) {
				
				String text = getString(R.string.detailpage_results_reviewcnt) + " (" + numReviews + ")";
				
				holder.reviewCnt.setText(text);
				holder.reviewCnt.setVisibility(View.VISIBLE);
			}

			// Zipcode Layout is common across all the tabs
			setZipcodeView(holder.zipcodeLayout);
			// Draws the list for the remembered tab, which is prices right after any page change.
			switch (mCurrentDetailsTab) {
			case TAB_PRICE:
				displayPriceDetails(productItem);
				break;
			case TAB_REVIEWS:
				displayReviews(productItem);
				break;
			case TAB_DETAILS:
				displayDetails(productItem);
				break;
			}
		}
	}

	/**
	 * Product Details Query Interface even handlers
	 */

	@Override
	public void onProductDetailsQueryBegin() {
		Log.d(TAG, "Querying server for product details.........");
	}

	/**
	 * A ProductPaneItem response is flagged complete and drawn. Anything else, null included,
	 * shows the no-results and error messages on the current page. The progress bar is hidden in
	 * both cases.
	 */
	@Override
	public void onProductDetailsQueryComplete(Object response) {

		if (response != null && response instanceof ProductPaneItem) {
			((ProductPaneItem) response).setAllInfoAvailable(true);
			updateProductDetailsPage((ProductPaneItem) response);
		} else {
			View view = getCurrentView();
			if (view != null) {
				ViewHolder holder = (ViewHolder) view.getTag();
				holder.noResults.setVisibility(View.VISIBLE);
				holder.loadingErrorMsg.setVisibility(View.VISIBLE);
			}
		}

		mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Gives the same error display as a non-product response.
	 */
	@Override
	public void onProductDetailsQueryError() {
		mProgressBar.setVisibility(View.GONE);
		View view = getCurrentView();
		if (view != null) {
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.noResults.setVisibility(View.VISIBLE);
			holder.loadingErrorMsg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Item click handlers
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Hook the click events
		if (mCurrentDetailsTab == TAB_PRICE) {
			// Only price-tab rows open a page. The row's Tags click URL is appended to a fixed
			// shop host, passed through Utils.getSellerClickUrl and opened in
			// ProductWebViewActivity.
			FlurryAgent.onEvent("productdetails_priceview_select_item");
			ListView list = (ListView) parent;
			Tags tag = (Tags) list.getAdapter().getItem(position);
			String clickUrl = tag.getClickUrl();
			Intent i = new Intent(this, ProductWebViewActivity.class);
			i.putExtra("URL", Utils.getSellerClickUrl("http://www.shop.example" + clickUrl));
			startActivity(i);
		}
	}

	/**
	 * Back is consumed: it logs an event and finishes. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			FlurryAgent.onEvent("slideflow_top_click_back_button");
			finish();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Works on mSelf: refreshes the header, makes the current page visible and sets its title. It
	 * then does one of three things. It shows the error messages when there is no product or the
	 * title id is empty. It starts a details fetch with the progress bar when the details are
	 * incomplete. Otherwise it redraws from the item already held.
	 */
	public static void onItemSelected() {
		FlurryAgent.onEvent("slideflow_pageview_slide_page");
		ProductPagerAdapter adapter = (ProductPagerAdapter) mSelf.mGallery.getAdapter();
		ProductPaneItem productItem = (ProductPaneItem) adapter.getItem(mSelf.mSelectedItemIdx);
		ViewHolder holder = null;

		mSelf.updateProductHeader();
		View view = mSelf.getCurrentView();
		view.setVisibility(View.VISIBLE);
		Log.d(TAG, "CurrentView [" + view + "]");

		if (view != null && productItem != null) {
			holder = (ViewHolder) view.getTag();
			if (holder != null) {
				Log.d(TAG, "set header [" + productItem.getName() + "]");
				holder.headerText.setText(productItem.getName());
			}
		}

		if (productItem == null || TextUtils.isEmpty(productItem.getProductTitleId())) {
			mSelf.mProgressBar.setVisibility(View.GONE);
			if (view != null && holder != null) {
				ViewHolder otherHolder = (ViewHolder) view.getTag();
				otherHolder.noResults.setVisibility(View.VISIBLE);
				otherHolder.loadingErrorMsg.setVisibility(View.VISIBLE);
			}
		} else {
			if (!productItem.isAllInfoAvailable()) {
				mSelf.mProgressBar.setVisibility(View.VISIBLE);
				holder.noResults.setVisibility(View.GONE);
				holder.loadingErrorMsg.setVisibility(View.GONE);
				mSelf.startProductDetailsTask(productItem.getProductTitleId());
			} else {
				mSelf.updateProductDetailsPage(productItem);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Handles the back button, both arrows, the radar button and the three tab buttons. Tab
	 * buttons store the tab in mCurrentDetailsTab before drawing, so a details load that finishes
	 * later draws the same tab.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.backbtn:
			FlurryAgent.onEvent("slideflow_top_click_back_button");
			finish();
			break;
		case R.id.left_arr:
			FlurryAgent.onEvent("slideflow_top_click_previous_page_button");
			v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.click_anim));
			int currItem = mGallery.getCurrentItem();

			// Do nothing if we are already at the zeroth product
			if (currItem > 0) {
				// mSelectedItemIdx and the header change before the pager moves. For example, from
				// index 1 the new index is 0 and the left arrow is disabled. onPageSelected then
				// sets the same values again.
				currItem = currItem - 1;
				mSelectedItemIdx = currItem;
				updateProductHeader();
				if (!mRightNavigationArrow.isEnabled()) {
					mRightNavigationArrow.setEnabled(true);
				}

				if (currItem == 0) {
					mLeftNavigationArrow.setEnabled(false);
				}

				mGallery.setCurrentItem(currItem, true);
			}

			break;
		case R.id.right_arr:
			FlurryAgent.onEvent("slideflow_top_click_next_page_button");
			v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.click_anim));
			currItem = mGallery.getCurrentItem();

			// Do nothing if we are already at the last product
			if (currItem < (mResultsList.size() - 1)) {
				// For example, with 5 results, moving from index 3 gives index 4, the last, so the
				// right arrow is disabled.
				currItem = currItem + 1;
				mSelectedItemIdx = currItem;
				updateProductHeader();
				if (!mLeftNavigationArrow.isEnabled()) {
					mLeftNavigationArrow.setEnabled(true);
				}

				if (currItem == (mResultsList.size() - 1)) {
					mRightNavigationArrow.setEnabled(false);
				}

				mGallery.setCurrentItem(currItem, true);
			}

			break;

		case R.id.radar_image:
			addToRadar();
			break;

		case R.id.price_image:
			mCurrentDetailsTab = TAB_PRICE;
			FlurryAgent.onEvent("productdetails_dragbar_select_price");
			
			ProductPaneItem item = (ProductPaneItem) ((ProductPagerAdapter) mGallery.getAdapter()).getItem(mSelectedItemIdx);
			displayPriceDetails(item);
			break;

		case R.id.details_image:
			FlurryAgent.onEvent("productdetails_dragbar_select_spec");
			mCurrentDetailsTab = TAB_DETAILS;
			item = (ProductPaneItem) ((ProductPagerAdapter) mGallery.getAdapter()).getItem(mSelectedItemIdx);
			displayDetails(item);
			break;

		case R.id.reviews_image:
			FlurryAgent.onEvent("productdetails_dragbar_click_select_review");
			mCurrentDetailsTab = TAB_REVIEWS;
			item = (ProductPaneItem) ((ProductPagerAdapter) mGallery.getAdapter()).getItem(mSelectedItemIdx);
			displayReviews(item);

		default:
			break;
		}
	}

	/**
	 * Each display method shows its tab's cover, hides the other two and refills the shared
	 * detailsView list. The details and reviews tabs also hide the zipcode row, while the price
	 * tab leaves it as setZipcodeView set it.
	 */
	private void displayPriceDetails(ProductPaneItem item) {
		View view = getCurrentView();
		if (view != null) {
			ViewHolder vh = (ViewHolder) view.getTag();
			vh.priceDraggableCover.setVisibility(View.VISIBLE);
			vh.detailsDraggableCover.setVisibility(View.INVISIBLE);
			vh.reviewsDraggableCover.setVisibility(View.INVISIBLE);
			updatePriceUI(vh, item);
		}
	}

	private void displayDetails(ProductPaneItem item) {
		View view = getCurrentView();
		if (view != null) {
			ViewHolder vh = (ViewHolder) view.getTag();
			vh.priceDraggableCover.setVisibility(View.INVISIBLE);
			vh.detailsDraggableCover.setVisibility(View.VISIBLE);
			vh.reviewsDraggableCover.setVisibility(View.INVISIBLE);
			vh.zipcodeLayout.setVisibility(View.GONE);
			updateDetailsUI(vh, item);
		}
	}

	private void displayReviews(ProductPaneItem item) {
		View view = getCurrentView();
		if (view != null) {
			ViewHolder vh = (ViewHolder) view.getTag();
			vh.priceDraggableCover.setVisibility(View.INVISIBLE);
			vh.detailsDraggableCover.setVisibility(View.INVISIBLE);
			vh.reviewsDraggableCover.setVisibility(View.VISIBLE);
			vh.zipcodeLayout.setVisibility(View.GONE);
			updateReviewsUI(vh, item);

		}
	}

	/**
	 * The list is made visible and clickable in either branch. With price tags, a fresh
	 * ProductPriceListAdapter fills it and row clicks go to onItemClick.
	 */
	private void updatePriceUI(ViewHolder vh, ProductPaneItem productItem) {

		vh.detailsView.setVisibility(View.VISIBLE);
		vh.detailsView.setClickable(true);

		Vector<Tags> tags = productItem.getTags();
		if (tags != null && tags.size() > 0) {
			ProductPriceListAdapter detailListAdapter = new ProductPriceListAdapter(this, productItem.getTags());
			vh.detailsView.setAdapter(detailListAdapter);
			detailListAdapter.notifyDataSetChanged();
			vh.detailsView.invalidate();
			vh.detailsView.setOnItemClickListener(this);
		} else {
			// With no price tags, the list gets no adapter and shows the empty view instead, added
			// once to the page in the list's place.
			View v = vh.detailsView.getEmptyView();
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.price_empty_view, null);
				((RelativeLayout) vh.detailsView.getParent()).addView(v, new RelativeLayout.LayoutParams(
						(RelativeLayout.LayoutParams) vh.detailsView.getLayoutParams()));
			}
			vh.detailsView.setAdapter(null);
			vh.detailsView.setEmptyView(v);
		}
	}

	/**
	 * The details and reviews lists drop the divider, and each call builds a new adapter for the
	 * product.
	 */
	private void updateDetailsUI(ViewHolder vh, ProductPaneItem productItem) {
		vh.detailsView.setVisibility(View.VISIBLE);
		vh.detailsView.setClickable(true);
		vh.detailsView.setDividerHeight(0);
		DetailPageDetailAdapter dpda = new DetailPageDetailAdapter(this, productItem);
		vh.detailsView.setAdapter(dpda);
	}

	private void updateReviewsUI(ViewHolder vh, ProductPaneItem productItem) {
		vh.detailsView.setVisibility(View.VISIBLE);
		vh.detailsView.setClickable(true);
		vh.detailsView.setDividerHeight(0);
		DetailPageReviewAdapter dpra = new DetailPageReviewAdapter(this, productItem);
		vh.detailsView.setAdapter(dpra);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A Flurry session runs from onStart to onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		Log.d(TAG, "onPageScrollStateChanged 0 [" + state + "]");

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		Log.d(TAG, "onPageSelected [" + position + "]");
		// Every page change resets the tab to prices and sets the arrows as the arrow clicks do.
		mSelectedItemIdx = position;
		mCurrentDetailsTab = TAB_PRICE;
		mLeftNavigationArrow.setEnabled(position > 0);
		mRightNavigationArrow.setEnabled(position < (mResultsList.size() - 1));

	}

	/**
	 * Goes through mSelf rather than this. It returns the page view the adapter reports as
	 * current, whose tag is that page's ViewHolder.
	 */
	private View getCurrentView() {
		ProductPagerAdapter adapter = (ProductPagerAdapter) mSelf.mGallery.getAdapter();
		return adapter.getCurrentItem();
	}

	/**
	 * Without a logged-in user, it starts LoginActivity with request code 13, and onActivityResult
	 * calls back here after a successful login. For a product not yet on the radar, it dims the
	 * button, shows the page spinner and sends the request. A product already there only gets the
	 * radar-off button.
	 */
	private void addToRadar() {
		
		FlurryAgent.onEvent("radar_add_to_radar", null);
		
		String loggedInUser = UserPreferences.getLoggedInUser(this);

		if (loggedInUser != null && loggedInUser.length() > 0) {

			// add to radar by sending query to server

			ProductPaneItem item = (ProductPaneItem) ((ProductPagerAdapter) mGallery.getAdapter()).getItem(mSelectedItemIdx);
			boolean exists = UserPreferences.isItemOnRadar(this, item.getProductTitleId());

			if (!exists) {
				
				animateAddToRadarClick();
				
				double lowestPrice = item.getLowestPriceRaw();
				// The target is 90% of the lowest price; for example, 25.0 gives 22.5.
				double targetPrice = lowestPrice * 0.9;
				// MM/dd/yyyy
				Date currentTime = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
				// The expiry is the same month and day a year later, formatted MM/dd/yyyy;
				// Calendar moves 29 February to 28 February.
				Calendar cal = Calendar.getInstance();
				cal.setTime(currentTime);
				cal.add(Calendar.YEAR, 1);

				Date oneYearFromNow = cal.getTime();
				String date = sdf.format(oneYearFromNow);

				HashMap<String, Object> reqMap = new HashMap<String, Object>();
				reqMap.put("original_price", ("" + round(lowestPrice, 2, BigDecimal.ROUND_HALF_UP)));
				reqMap.put("target_price", ("" + round(targetPrice, 2, BigDecimal.ROUND_HALF_UP)));
				reqMap.put("expiration_date", date);
				String productId = null;
				// Only the first product id is sent, and it stays null when the item has no id
				// list.
				if (item.getProductIds() != null) {
					if (item.getProductIds().get(0) != null) {
						productId = item.getProductIds().get(0);
					}
				}
				reqMap.put("prodid", productId);
				reqMap.put("wants_email", "false");
				reqMap.put("channel_name", "main");
				reqMap.put("condition", "Any");
				// Besides the string fields, the map carries the activity itself and an integer
				// type for the query manager.
				reqMap.put("context", this);

				reqMap.put("type", 1);

				// If token generation throws, the stack trace is printed and the request goes
				// without a token.
				try {
					reqMap.put("token", TokenGenerator.generateToken());
				} catch (SignatureException e) {
					e.printStackTrace();
				}

				ViewHolder vh = ((ViewHolder) getCurrentView().getTag());
				vh.pb.setVisibility(View.VISIBLE);
				vh.pb.invalidate();
				mRadarHolder = vh;
				mRadarItem = item;

				// The activity also receives the radar callbacks.
				RensariaQueryManager.getInstance().radarRequest(this, this, reqMap, 3);

			} else {

				ViewHolder vh = ((ViewHolder) getCurrentView().getTag());
				vh.addToRadarImage.setImageDrawable(this.getResources().getDrawable(R.drawable.details_radar_off_btn));
				vh.addToRadarImage.invalidate();

			}
		} else {
			Intent i = new Intent(mSelf, LoginActivity.class);
			startActivityForResult(i, 13);
		}
	}

	/**
	 * Builds a BigDecimal from the exact binary value of the double, sets the scale with the given
	 * rounding mode and returns the double's string. For example, 22.5 to two places gives "22.5",
	 * not "22.50".
	 */
	public static String round(double unrounded, int precision, int roundingMode) {
		BigDecimal bd = new BigDecimal(unrounded);
		BigDecimal rounded = bd.setScale(precision, roundingMode);
		return (rounded.doubleValue() + "");
	}

	@Override
	public void onRadarQueryBegin() {

	}

	/**
	 * Expects a String reply, and "100" in any letter case is handled as an error. Otherwise the
	 * UI update runs through runOnUiThread: spinner off, radar-off button, the product title id
	 * saved under the buyer id, and a confirmation dialog.
	 */
	@Override
	public void onRadarQueryComplete(Object radarItems) {
		Log.d(TAG, "Item added to radar");
		if (((String) radarItems).equalsIgnoreCase("100")) {
			onRadarQueryError();
		} else {
			
			final ViewHolder holder = mRadarHolder;
			final ProductPaneItem item = mRadarItem;
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					holder.pb.setVisibility(View.GONE);
					holder.addToRadarImage.setImageDrawable(getResources().getDrawable(R.drawable.details_radar_off_btn));
					holder.addToRadarImage.invalidate();

					UserPreferences.saveRadarItemWithBuyerId(ProductDetailsActivity.this, UserPreferences.getBuyerId(ProductDetailsActivity.this), item.getProductTitleId());

					AlertDialog alertDialog = getAlertDialog("Your Item has been added to Radar\n-we'll tell you when the price\ndrops.", "Great");
					alertDialog.show();
					
				}
			});
			
			
		}

	}

	/**
	 * runOnUiThread runs the handler at once when already on the UI thread, and posts it to that
	 * thread otherwise.
	 */
	@Override
	public void onRadarQueryError() {
		Log.d(TAG, "Error while adding to radar");

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handleRadarQueryError();
			}
		});
	}
	
	/**
	 * Hides the spinner on the page saved by addToRadar and shows the error dialog.
	 */
	public void handleRadarQueryError(){
		ViewHolder vh = mRadarHolder;
		vh.pb.setVisibility(View.GONE);

		AlertDialog alertDialog = getAlertDialog("We are Unable to Add your item to radar\nPlease try again later.", "Error");
		alertDialog.show();
	}

	/**
	 * Builds a dialog on mSelf with centered white text as its view. The OK listener is empty, so
	 * the button only closes the dialog.
	 */
	private AlertDialog getAlertDialog(String text, String title) {
		AlertDialog alertDialog = new AlertDialog.Builder(mSelf).create();
		alertDialog.setTitle(title);
		TextView tv = new TextView(mSelf);
		tv.setTextColor(Color.WHITE);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		alertDialog.setView(tv);

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		return alertDialog;
	}
	
	/**
	 * mutate() gives the button its own drawable state, so the half alpha (128 of 255) does not
	 * carry over to other users of the same drawable.
	 */
	private void animateAddToRadarClick(){
		View view = getCurrentView();
		ViewHolder vh  = (ViewHolder) view.getTag();
		vh.addToRadarImage.getDrawable().mutate().setAlpha(128);
		vh.addToRadarImage.invalidate();
	}

}
