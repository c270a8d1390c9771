/*
 * Backs a product results list, turning each ProductPaneItem in the held vector into one of three
 * kinds of row. An item flagged dummy becomes a load-more row, which shows a progress layout while
 * the load-more flag is set. An item flagged filter becomes a header that reads the shop filters,
 * result total and sort from DataStore, and it opens FilterResultsActivity when tapped. Any other
 * item becomes a product row built through a ViewHolder, with its image taken from ImageCache or
 * downloaded and its text laid out by the search selection. Paging callers append pages with
 * addToList, which first drops the dummy row, and refresh through notifyDataChanged.
 */
package com.rensaria.android.apps.lion.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensaria.android.R;
import com.rensaria.android.apps.lion.FilterResultsActivity;
import com.rensaria.android.apps.lion.cache.DataStore;
import com.rensaria.android.apps.lion.cache.ImageCache;
import com.rensaria.android.apps.lion.query.domain.ProductPaneItem;
import com.rensaria.android.apps.lion.query.domain.WheelObj;
import com.rensaria.android.apps.lion.util.ImageLoader;
import com.rensaria.android.apps.lion.util.RadarItem;
import com.rensaria.android.apps.lion.util.Seller;
import com.rensaria.android.apps.lion.util.Tags;
import com.rensaria.android.apps.lion.util.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * The listAdapter for products lists.
 */
public class BrowseListAdapter extends BaseAdapter {
	private static final String TAG = BrowseListAdapter.class.getSimpleName();

	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied: the constructors and setter store the caller's vector, and
	 * removeProductResultsList and addToList change that same vector in place.
	 */
	private Vector<ProductPaneItem> mProductResultsList;
	private Activity mActivity;
	/**
	 * Chooses how getView fills product rows. 100 and 200 are logged as product and deals
	 * searches, and 1234 and 1235 go to the scan history and radar builders. The two-argument
	 * constructor passes -1, which matches no case, so those rows get only the image and name.
	 */
	private int mSearchSelection;
	/**
	 * When true, the dummy row shows its progress layout instead of the load-more text; it takes
	 * effect only when getView next inflates that row.
	 */
	private boolean mIsLoadMoreTaskRunning;

	/**
	 * constructor (overloaded)
	 */
	public BrowseListAdapter(final Context ctxt, Vector<ProductPaneItem> results) {
		this(ctxt,results, -1);
	}

	/**
	 * constructor (overloaded)
	 */
	public BrowseListAdapter(final Context ctxt, Vector<ProductPaneItem> results,
			int selection) {
		// The context is cast to Activity because rows start activities for results and post
		// refreshes to the UI thread; a non-Activity context fails here with a ClassCastException.
		mActivity = (Activity) ctxt;
		mInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mProductResultsList = results;
		mIsLoadMoreTaskRunning = false;
		setSearchSelection(selection);
	}

	/**
	 * constructor (overloaded)
	 */
	public BrowseListAdapter(Context ctxt, Vector<ProductPaneItem> results,
			int selection, boolean isHistoryData) {
		mActivity = (Activity) ctxt;
		mInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mProductResultsList = results;
		mIsLoadMoreTaskRunning = false;
		setSearchSelection(selection);
	}

	public void setProductResultsList(Vector<ProductPaneItem> list) {
		mProductResultsList = list;
	}

	public Vector<ProductPaneItem> getProductResultsList() {
		return mProductResultsList;
	}

	public void setSearchSelection(int selection) {
		mSearchSelection = selection;
	}

	public int getSearchSelection() {
		return mSearchSelection;
	}
	
	public void setLoadMoreTaskRunning(boolean isTaskRunning){
		mIsLoadMoreTaskRunning = isTaskRunning;
	}
	
	public boolean isLoadMoreTaskRunning(){
		return mIsLoadMoreTaskRunning;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view draws no rows until results are set.
		return mProductResultsList == null ? 0 : mProductResultsList.size();
	}

	@Override
	public Object getItem(int position) {
		if (mProductResultsList == null || position < 0
				|| position >= mProductResultsList.size()) {

			return null;
		}

		return mProductResultsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	/**
	 * Clears the vector in place, so any other holder of the same reference sees it empty too,
	 * then refreshes the list; a null list is left untouched.
	 */
	public void removeProductResultsList() {
		if (mProductResultsList != null) {
			mProductResultsList.clear();
			notifyDataChanged();
		}
	}
	
	
	public View buildLoadMoreView() {

		return mInflater.inflate(R.layout.load_more, null);
	}
	
	
	public void addToList(Vector<ProductPaneItem> newList)
	{
		// Dropping the dummy first keeps the load-more row from ending up between the old page and
		// the new one. No refresh is sent here, so the caller must notify the list view
		// afterwards.
		removeDummyItem();	
		mProductResultsList.addAll(newList);	
	}
	
	public void removeDummyItem()
	{
		if(mProductResultsList!=null){
			// Only the first dummy is removed. The loop breaks right after the removal because
			// iterating a Vector further after removing from it throws
			// ConcurrentModificationException.
			for (ProductPaneItem rObj : mProductResultsList) {
					if(rObj.isDummy()){
						mProductResultsList.remove(rObj);
						break;
					}
			}
		}
		
		
	}
	
	/**
	 * getView, populates list view
	 */
	@Override
	public View getView(int position, View vi, ViewGroup parent) {
		ViewHolder holder;

		ProductPaneItem rObj = mProductResultsList.get(position);

		if (rObj.isDummy()) { // set up "Load More" list view
			// The load-more and filter layouts are inflated fresh on every call and never tagged,
			// so the product branch below reinflates any recycled view that has no tag.
			vi = mInflater.inflate(R.layout.load_more, null);
			if(isLoadMoreTaskRunning()){
				TextView loadMoreText = (TextView)vi.findViewById(R.id.loadMoreText);
				loadMoreText.setVisibility(View.GONE);		
				LinearLayout progressLayout = (LinearLayout)vi.findViewById(R.id.progressLayout);
				progressLayout.setVisibility(View.VISIBLE);
			}
		} else if (rObj.isFilter()){
			vi = mInflater.inflate(R.layout.filter_cell_layout, null);
			vi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mActivity, FilterResultsActivity.class);
					// Request code 11 tags this launch so the activity can match the result when
					// it comes back.
					mActivity.startActivityForResult(i, 11);
				}
			});
			setProductsListHeader(vi);
		} else { // set up list view
			if (vi == null || vi.getTag() == null) {

				vi = mInflater.inflate(R.layout.product_pane_list_item, null);

				holder = new ViewHolder();

				holder.productImage = (ImageView) vi
						.findViewById(R.id.product_image);
				holder.productPriceSlash = (ImageView) vi
						.findViewById(R.id.product_price_slash);
				holder.productDesc = (TextView) vi
						.findViewById(R.id.product_desc);
				holder.productPrice = (TextView) vi
						.findViewById(R.id.product_price_low);
				holder.productOldPrice = (TextView) vi
						.findViewById(R.id.product_old_price);
				holder.sellerText = (TextView) vi
						.findViewById(R.id.seller_text);
				holder.sellerInfo = (TextView) vi
						.findViewById(R.id.seller_info);
				holder.numSeller = (TextView) vi
						.findViewById(R.id.num_sellers);
				holder.targetPriceText = (TextView) vi
						.findViewById(R.id.product_target_price);
				// The target price is hidden by default; only radar type 1 in buildRadarView shows
				// it again.
				holder.targetPriceText.setVisibility(View.GONE);

				// Customization for radar view
				holder.imgDisclosure = (ImageView) vi
						.findViewById(R.id.img_disclosure);

				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
				// A reused row still shows the previous item's image, so the loading placeholder
				// is set before the cache lookup or download replaces it.
				holder.productImage
						.setImageResource(R.drawable.iphone_prod_image_loading);
			}

			// image download code
			Bitmap bitmap = ImageCache.getInstance().getBitmap(
					rObj.getImageUrl());

			if (bitmap != null) {

				Log.d(TAG, "IMAGE FOUND");
				holder.productImage.setImageBitmap(bitmap);

			} else {

				Log.d(TAG, "No image found......we need to download the image");
				if (rObj.getImageUrl() != null
						&& rObj.getImageUrl().length() > 0) {
					ImageLoader loader = new ImageLoader();
					// The loader is registered with DataStore against this image view before the
					// download starts, and the download is given the same view to fill.
					DataStore.getInstance().setImageLoaderWithView(
							holder.productImage, loader);
					loader.downloadBitmap(mActivity, rObj.getImageUrl(),
							holder.productImage, true, true);
				} else {
					// search-alert radar items get their own image in buildRadarView
					if (rObj.getRadarItem() == null
							|| rObj.getRadarItem().mRadarType != 2) {
						// With no URL, a placeholder is decoded and scaled against the table
						// background drawable, and the decoded source is recycled once the scaled
						// bitmap exists.
						Bitmap b = BitmapFactory.decodeResource(mActivity
								.getResources(),
								R.drawable.loader_no_image_found);
						Bitmap scaledBitmap = Utils.scaleImage(b, true,
								mActivity.getResources().getDrawable(
										R.drawable.iphone_table_pic_bg));
						b.recycle();

						holder.productImage.setImageBitmap(scaledBitmap);
					}
				}
			}

			holder.productDesc.setText(rObj.getName());

			switch (mSearchSelection) {
			case 100: {

				Log.d(TAG, "Product search.......");
				Seller seller;
				int numSellers = rObj.getNumOfSellers();

				holder.sellerInfo.setVisibility(View.VISIBLE);
				holder.sellerText.setVisibility(View.VISIBLE);

				// Several sellers show a count. Otherwise the first tag's seller name is shown in
				// bold, if it has one; without one the seller line stays empty.
				if (numSellers > 1) {
					// Example: with 3 sellers the row shows the count 3 next to the at and sellers
					// strings in normal weight; with 1 or 0 sellers the first-tag branch below is
					// used.
					holder.numSeller.setVisibility(View.VISIBLE);
					holder.numSeller.setText(Integer.toString(numSellers));
					holder.sellerText.setText(mActivity.getString(R.string.at));
					holder.sellerInfo.setText(mActivity
							.getString(R.string.sellers));
					holder.sellerInfo.setTextColor(mActivity.getResources()
							.getColor(R.color.seller_info_color));
					holder.sellerInfo.setTypeface(null, Typeface.NORMAL);
				} else {
					holder.numSeller.setVisibility(View.GONE);
					// The seller lines are cleared first so that a recycled row keeps no old
					// seller text when the tag lookup finds no name.
					holder.sellerText.setText("");
					holder.sellerInfo.setText("");
					Vector<Tags> tags = rObj.getTags();

					if (tags != null) {
						Tags tag = tags.get(0);
						if (tag != null) {
							seller = tag.getSeller();
							if (seller != null
									&& !TextUtils.isEmpty(seller.getName())) {
								holder.numSeller.setVisibility(View.GONE);
								holder.sellerText.setText(mActivity
										.getString(R.string.go_to));
								holder.sellerInfo.setTextColor(mActivity
										.getResources()
										.getColor(R.color.single_seller_color));
								holder.sellerInfo.setText(seller.getName());
								holder.sellerInfo.setTypeface(null,
										Typeface.BOLD);
							}
						}
					}
				}
				holder.productPrice.setText(rObj.getLowestPrice());
				// Product rows show a single price. Old price and slash visibility are set on
				// every call because the row may be recycled from a deals row.
				holder.productOldPrice.setVisibility(View.INVISIBLE);
				holder.productPriceSlash.setVisibility(View.INVISIBLE);
				holder.productPrice.setVisibility(View.VISIBLE);

				break;
			}
			case 200: {
				Log.d(TAG, "Deals search.......");
				// Deals rows show the old price with the slash over it and the new price, and hide
				// both seller lines.
				holder.sellerInfo.setVisibility(View.INVISIBLE);
				holder.sellerText.setVisibility(View.INVISIBLE);

				holder.productOldPrice.setText(rObj.getOldPrice());
				holder.productOldPrice.setVisibility(View.VISIBLE);
				holder.productPrice.setText(rObj.getNewPrice());
				holder.productPrice.setVisibility(View.VISIBLE);
				holder.productPriceSlash.setVisibility(View.VISIBLE);

				break;
			}
			case 1234: {
				buildScanHistoryView(holder, rObj.getDateAdded());
				break;
			}
			case 1235: {
				buildRadarView(holder, rObj);
				break;
			}
			}
		}

		return vi;
	}

	/**
	 * Method that builds the scan history layout.
	 * 
	 * @param vh
	 */
	public void buildScanHistoryView(ViewHolder vh, Date d) {
		// Builds the text as the short month name, the day, a comma and the year, prefixed by
		// added on. Calendar.MONTH is zero-based, which is the numbering getMonthString takes. The
		// text goes in the seller line in bold, and the prices and seller info are hidden.
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		int day = cal.get(Calendar.DATE);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		String monthStr = DateUtils.getMonthString(month, DateUtils.LENGTH_SHORT);
		String dateString = monthStr + " " + day + ", " + year;
		String text = "added on " + dateString;

		vh.sellerText.setText(text);
		vh.sellerText.setTypeface(Typeface.DEFAULT_BOLD);
		vh.productOldPrice.setVisibility(View.INVISIBLE);
		vh.productPrice.setVisibility(View.INVISIBLE);
		vh.productPriceSlash.setVisibility(View.INVISIBLE);
		vh.sellerInfo.setVisibility(View.INVISIBLE);

	}

	/**
	 * helper method that notifies data has changed
	 */
	public void notifyDataChanged() {
		// notifyDataSetChanged must run on the UI thread, so it is posted through runOnUiThread;
		// this lets the method be called from any thread.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	private void setProductsListHeader(View view) {
		// With filters set, the results and filter lines are shown and the centered line is
		// hidden. Without filters, only the centered line shows, holding the same results text
		// built from the DataStore total and sort selection.
		List<WheelObj> filters = DataStore.getInstance().getAllSelectedShopFilters();
		DataStore store = DataStore.getInstance();
		TextView resultsInfo = (TextView) view.findViewById(R.id.results_info);
		TextView filterInfo = (TextView) view.findViewById(R.id.filter_info);
		TextView centerText = (TextView) view.findViewById(R.id.results_info_center);
		if (filters != null && filters.size() > 0) {
			resultsInfo.setText(Utils.getFormattedResultsInfoString(mActivity,
					store.getTotalShopResultsAvailable(),
					store.getSortSelectionForShop()));
			filterInfo.setText(Utils.getFormattedFilterString(mActivity, filters));
			resultsInfo.setVisibility(View.VISIBLE);
			filterInfo.setVisibility(View.VISIBLE);
			centerText.setVisibility(View.GONE);
		}
		else {
			filterInfo.setVisibility(View.GONE);
			resultsInfo.setVisibility(View.GONE);
			centerText.setText(Utils.getFormattedResultsInfoString(mActivity,
					store.getTotalShopResultsAvailable(),
					store.getSortSelectionForShop()));
			centerText.setVisibility(View.VISIBLE);
		}
	}

	public Vector<ProductPaneItem> getProductList() {
		return mProductResultsList;
	}

	/**
	 * Caches a product row's child views in the row's tag so recycled rows skip findViewById;
	 * imgDisclosure is only written by buildRadarView.
	 */
	private static class ViewHolder {
		ImageView productImage;
		ImageView productPriceSlash;
		ImageView imgDisclosure;
		TextView productDesc;
		TextView productOldPrice;
		TextView productPrice;
		TextView targetPriceText;
		TextView sellerText;
		TextView sellerInfo;
		TextView numSeller;
	}

	private void buildRadarView(ViewHolder holder, ProductPaneItem prItem) {
		RadarItem radarItem = prItem.getRadarItem();
		// Type 1 shows the name, the lowest price prefixed with a dollar sign, the target price
		// and the disclosure arrow. Any type other than 1 or 2 leaves the row as getView set it.
		if (radarItem.mRadarType == 1) {
			holder.productDesc.setText(prItem.getName());
			holder.targetPriceText.setVisibility(View.VISIBLE);
			holder.productPrice.setVisibility(View.VISIBLE);
			holder.productPrice.setText("$" + prItem.getLowestPrice());
			holder.numSeller.setVisibility(View.GONE);
			holder.imgDisclosure.setImageResource(R.drawable.iphone_table_disclosure);

		} else if (radarItem.mRadarType == 2) {
			// Type 2 supplies its own search-alert image, hides both prices and uses a magnifier
			// icon in place of the arrow.
			holder.productImage.setImageDrawable(mActivity.getResources().getDrawable(
					R.drawable.search_alert_image));
			String searchKeyword = radarItem.mSearchKeyword;
			// Plus signs in the keyword become spaces, so red+shoes shows as red shoes.
			if (searchKeyword != null && searchKeyword.contains("+")) {
				searchKeyword = searchKeyword.replace('+', ' ');
			}
			holder.productDesc.setText(searchKeyword);
			holder.targetPriceText.setVisibility(View.GONE);
			holder.productPrice.setVisibility(View.GONE);
			holder.imgDisclosure.setImageDrawable(mActivity.getResources().getDrawable(
					R.drawable.iphone_lion_search_bar_mag_glass));
		}
	}
}
