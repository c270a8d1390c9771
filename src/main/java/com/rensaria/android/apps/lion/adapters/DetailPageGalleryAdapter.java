package com.rensaria.android.apps.lion.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensaria.android.R;
import com.rensaria.android.apps.lion.query.domain.ProductPaneItem;
import com.rensaria.android.apps.lion.util.EImageLoader;

import java.util.Vector;

/**
 * Adapter for the detail paged gallery view
 */
public class DetailPageGalleryAdapter extends BaseAdapter implements View.OnClickListener
{

	/**
	 * Holds the items shown as gallery pages; with the one-argument constructor it stays null, so
	 * getCount() returns 0.
	 */
	private Context mContext = null;
	private LayoutInflater mInflator = null;
	Vector<ProductPaneItem> mResultList = null;
	View inflatedView = null;
	private EImageLoader mImageLoader = null;

	private static final int TAB_PRICE = 1;
	private static final int TAB_REVIEWS = 2;
	private static final int TAB_DETAILS = 3;

	private boolean mDisplayProgress = false;

	/** This stores the current tab that is selected */
	private int mCurrentTab = TAB_PRICE;
	private int mSelectedItemIndex = 0;

	private boolean mIsQuerySuccessful = false;

	static class ViewHolder
	{
		TextView headerText;
		ImageView productImage;
		ImageView ratings;
		TextView wizeRating;
		TextView price;
		TextView reviewCnt;
		ImageView radarImage;
		ListView detailsView;
		TextView priceTab;
		TextView detailTab;
		TextView reviewTab;
		TextView priceDraggableCover;
		TextView detailsDraggableCover;
		TextView reviewsDraggableCover;
		RelativeLayout wizeRatingLayout;
		ProgressBar progressBar;
	}

	/**
	 * mContext must be an Activity: getView and the list adapters cast it to one.
	 */
	public DetailPageGalleryAdapter(Context aContext)
	{
		mContext = aContext;
		mInflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (mImageLoader == null)
		{
			mImageLoader = EImageLoader.getImageLoader(aContext);
		}
		mCurrentTab = TAB_PRICE;
		mSelectedItemIndex = 0;
		mIsQuerySuccessful = false;
	}

	public DetailPageGalleryAdapter(Context aContext,
			Vector<ProductPaneItem> aResultList)
	{
		mContext = aContext;
		mInflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResultList = aResultList;
		if (mImageLoader == null)
		{
			mImageLoader = EImageLoader.getImageLoader(aContext);
		}
		mCurrentTab = TAB_PRICE;
		mSelectedItemIndex = 0;
		mIsQuerySuccessful = false;
	}

	/**
	 * A dummy item at the end of the list is not counted. For example, 6 elements whose last is a
	 * dummy give a count of 5.
	 */
	public int getCount()
	{
		int searchResultSize = 0;
		if (null != mResultList && !mResultList.isEmpty())
		{
			ProductPaneItem rObj = mResultList
					.elementAt(mResultList.size() - 1);
			if (rObj.isDummy()) // dummy list item
			{
				searchResultSize = mResultList.size() - 1;
			}
			else
			{
				searchResultSize = mResultList.size();
			}
		}
		return searchResultSize;
	}

	public Object getItem(int aPosition)
	{
		// Returns null, not an exception, for a null list or a position outside 0..size-1.
		return ((null != mResultList) && (aPosition < mResultList.size()) && (aPosition >= 0)) ? mResultList
				.get(aPosition) : null;
	}

	public long getItemId(int aPosition)
	{
		return 0;
	}

	/**
	 * Replaces the first element whose product title id equals the given item's id. Items with an
	 * empty id never match. A null argument, a null list or an id that is not found leaves the list
	 * unchanged.
	 */
	public void setItem(ProductPaneItem prodObject)
	{
		if (prodObject != null && mResultList != null)
		{
			String prodId = prodObject.getProductTitleId();
			// Linear search for the item with the same product title id
			for (int i = 0; i < mResultList.size(); i++)
			{
				String existingId = mResultList.get(i)
						.getProductTitleId();
				if (!TextUtils.isEmpty(existingId) && !TextUtils.isEmpty(prodId)
						&& (existingId.equals(prodId)))
				{
					mResultList.setElementAt(prodObject, i);
					return;
				}
			}
		}
	}

	public void setSelectedItemIndex(int aSelItemIndex)
	{
		mSelectedItemIndex = aSelItemIndex;
	}

	public void displayProgress()
	{
		mDisplayProgress = true;
	}

	public void dismissProgress()
	{
		mDisplayProgress = false;
	}

	public void setQuerySuccessFlag(boolean isQuerySuccessful)
	{
		mIsQuerySuccessful = isQuerySuccessful;
	}

	/**
	 * This fills the gallery with the record corresponding to that particular
	 * position
	 */
	public View getView(int aPosition, View aConvertView, ViewGroup aParent)
	{
		// Every page shows the name, lowest price and image. Only the page at mSelectedItemIndex
		// also gets the progress bar or the tab content.
		ViewHolder vh = null;
		ProductPaneItem rObj = mResultList
				.elementAt(aPosition);

		if (aConvertView == null)
		{
			vh = new ViewHolder();
			aConvertView = mInflator.inflate(R.layout.product_details_page,
					null);

			// These are the tabs
			vh.priceTab = (TextView) aConvertView.findViewById(R.id.price_img_on1);
			vh.detailTab = (TextView) aConvertView.findViewById(R.id.price_img_on2);
			vh.reviewTab = (TextView) aConvertView.findViewById(R.id.price_img_on3);

			vh.priceDraggableCover = (TextView) aConvertView
					.findViewById(R.id.price_draggable_cover);
			vh.detailsDraggableCover = (TextView) aConvertView
					.findViewById(R.id.details_draggable_cover);
			vh.reviewsDraggableCover = (TextView) aConvertView
					.findViewById(R.id.reviews_draggable_cover);

			// These are in the header
			vh.headerText = (TextView) aConvertView.findViewById(R.id.product_name);
			vh.productImage = (ImageView) aConvertView
					.findViewById(R.id.product_image);
			vh.price = (TextView) aConvertView.findViewById(R.id.price);
			vh.ratings = (ImageView) aConvertView.findViewById(R.id.product_rating);
			vh.reviewCnt = (TextView) aConvertView.findViewById(R.id.review_cnt);

			vh.radarImage = (ImageView) aConvertView
					.findViewById(R.id.radar_image);
			vh.wizeRating = (TextView) aConvertView
					.findViewById(R.id.wize_rating_text);

			// List View for details, price etc
			vh.detailsView = (ListView) aConvertView
					.findViewById(R.id.detail_listview);

			// WIze rating View
			vh.wizeRatingLayout = (RelativeLayout) aConvertView
					.findViewById(R.id.wize_review_capsule);

			// Progress bar
			vh.progressBar = (ProgressBar) aConvertView
					.findViewById(R.id.listview_pb);

			// The holder is attached once, when the view is inflated, so recycled views reuse
			// their lookups and click listeners.
			aConvertView.setTag(vh);
			setClickListener(vh);

		}
		else
		{
			vh = (ViewHolder) aConvertView.getTag();
		}

		// Populate the header portion with correct data
		vh.headerText.setText(rObj.getName());
		vh.price.setText(rObj.getLowestPrice());

		// Setting the image
		mImageLoader.displayImage(rObj.getImageUrl(), rObj.getImageUrl(),
				(Activity) mContext, vh.productImage, null,
				R.drawable.iphone_prod_image_loading_scaled,
				R.drawable.iphone_prod_image_default, null);

		// This indicates the selected item
		if (aPosition == mSelectedItemIndex)
		{
			// While progress is shown, the rating, review count and tab list are left as they are.
			// They are filled in only after dismissProgress() and a successful query.
			if (mDisplayProgress)
			{
				vh.progressBar.setVisibility(View.VISIBLE);
			}
			// If the query is successful display the correct information in
			// listview else dismiss it. If
			// timeout happens we just dismiss the progress bar and user can
			// press again to retry
			else
			{
				vh.progressBar.setVisibility(View.GONE);
				if (mIsQuerySuccessful)
				{
					// Set the wize rating
					if (rObj.getWizeRank() <= 0)
					{
						vh.wizeRating.setVisibility(View.GONE);
					}
					else
					{
						// Fills the placeholder of the label's string, not of the text a recycled
						// page still shows. The cast to int drops any fraction of the rank.
						String itemDetails = mContext.getString(R.string.wize_rating);
						itemDetails = itemDetails.replaceAll("##RATING##",
								String.valueOf((int) rObj.getWizeRank()));
						vh.wizeRating.setText(itemDetails);
						vh.wizeRating.setVisibility(View.VISIBLE);
						vh.wizeRatingLayout.setVisibility(View.VISIBLE);
					}
					// Set the rating stars
					if (rObj.getAvgRating() <= 0)
					{
						vh.ratings.setVisibility(View.GONE);
					}
					else
					{
						// Each star image covers a half-open range, so 3.2 uses the four-star
						// image and 4.0 uses it too. Values above 5 leave imgId at 0.
						double avgRating = rObj.getAvgRating();
						int imgId = 0;
						if ((avgRating > 0) && (avgRating <= 1))
						{
							imgId = R.drawable.iphone_radar_stars1_10px;
						}
						else if ((avgRating > 1) && (avgRating <= 2))
						{
							imgId = R.drawable.iphone_radar_stars2_10px;
						}
						else if ((avgRating > 2) && (avgRating <= 3))
						{
							imgId = R.drawable.iphone_radar_stars3_10px;
						}
						else if ((avgRating > 3) && (avgRating <= 4))
						{
							imgId = R.drawable.iphone_radar_stars4_10px;
						}
						else if ((avgRating > 4) && (avgRating <= 5))
						{
							imgId = R.drawable.iphone_radar_stars5_10px;
						}

						vh.ratings.setImageResource(imgId);
						vh.ratings.setVisibility(View.VISIBLE);
						vh.wizeRatingLayout.setVisibility(View.VISIBLE);
					}

					// Set review count
					int reviewCnt = 0;
					if ((null != rObj) && (rObj.getReviews() != null))
					{
						reviewCnt = rObj.getReviews().getTotalRatings();
					}
					// The count label is made visible only when there is at least one rating;
					// otherwise its visibility is not changed here.
					if (reviewCnt > 0)
					{
						String itemDetails = mContext.getString(R.string.detailpage_results_reviewcnt);
						// replaceAll takes a regular expression; "RCNT" has no special characters,
						// so it matches literally.
						itemDetails = itemDetails.replaceAll("RCNT",
								Integer.toString(reviewCnt));
						vh.reviewCnt.setText(itemDetails);
						vh.reviewCnt.setVisibility(View.VISIBLE);
					}

					// Populate listview with Price, Review and Detail
					switch (mCurrentTab)
					{
					case TAB_PRICE:
						displayPriceDetails(vh, rObj);
						break;
					case TAB_REVIEWS:
						displayReviews(vh, rObj);
						break;
					case TAB_DETAILS:
						displayDetails(vh, rObj);
						break;
					default:
						break;
					}
				}
			}
		}
		return aConvertView;
	}

	/**
	 * Updates the data based on OnClick listener and calls related functions
	 */
	public void onClick(View aButtonView)
	{
		// The ids map to tabs as follows: price_img_on1 selects price, price_img_on2 selects
		// details and price_img_on3 selects reviews. Clicks from any other registered view change
		// nothing.
		switch (aButtonView.getId())
		{
		case R.id.price_img_on1:
			// notifyDataSetChanged() makes getView run again, which redraws the selected page with
			// the new tab.
			mCurrentTab = TAB_PRICE;
			// notify the adapter as data has changed
			notifyDataSetChanged();
			break;

		case R.id.price_img_on2:
			mCurrentTab = TAB_DETAILS;
			// notify the adapter as data has changed
			notifyDataSetChanged();
			break;

		case R.id.price_img_on3:
			mCurrentTab = TAB_REVIEWS;
			// notify the adapter as data has changed
			notifyDataSetChanged();
			break;
		}
		return;
	}

	private void displayPriceDetails(ViewHolder vh, ProductPaneItem results)
	{
		// Exactly one cover is visible, marking the active tab; the other two stay INVISIBLE so
		// the layout keeps its size.
		vh.priceDraggableCover.setVisibility(View.VISIBLE);
		vh.detailsDraggableCover.setVisibility(View.INVISIBLE);
		vh.reviewsDraggableCover.setVisibility(View.INVISIBLE);

		updatePriceUI(vh, results);
	}

	private void displayDetails(ViewHolder vh, ProductPaneItem results)
	{
		vh.priceDraggableCover.setVisibility(View.INVISIBLE);
		vh.detailsDraggableCover.setVisibility(View.VISIBLE);
		vh.reviewsDraggableCover.setVisibility(View.INVISIBLE);

		updateDetailsUI(vh, results);
	}

	private void displayReviews(ViewHolder vh, ProductPaneItem results)
	{
		vh.priceDraggableCover.setVisibility(View.INVISIBLE);
		vh.detailsDraggableCover.setVisibility(View.INVISIBLE);
		vh.reviewsDraggableCover.setVisibility(View.VISIBLE);

		updateReviewsUI(vh, results);
	}

	/* We update the listview with the price info of the sellers */
	private void updatePriceUI(ViewHolder vh, ProductPaneItem object)
	{
		vh.detailsView.setVisibility(ListView.VISIBLE);
		vh.detailsView.setClickable(true);

		// A new list adapter is built on every getView pass for the selected page, so the list
		// always reflects the current item.
		DetailPageListAdapter detailListAdapter = new DetailPageListAdapter(
				(Activity) mContext, object);
		vh.detailsView.setAdapter(detailListAdapter);
		detailListAdapter.notifyDataSetChanged(); // update the UI with details
	}

	/**
	 * Our detail page is composed of price,details,reviews and we will just use
	 * the same listview to display this information
	 */
	private void updateDetailsUI(ViewHolder vh, ProductPaneItem object)
	{
		vh.detailsView.setVisibility(ListView.VISIBLE);
		vh.detailsView.setClickable(true);
		vh.detailsView.setDividerHeight(0); // no need of divider here

		DetailPageDetailAdapter dpda = new DetailPageDetailAdapter(
				(Activity) mContext, object);
		vh.detailsView.setAdapter(dpda);
		dpda.notifyDataSetChanged();
	}

	/**
	 * Our detail page is composed of price,details,reviews and we will just use
	 * the same listview to display this information
	 */
	private void updateReviewsUI(ViewHolder vh, ProductPaneItem object)
	{
		vh.detailsView.setVisibility(ListView.VISIBLE);
		vh.detailsView.setClickable(true);
		vh.detailsView.setDividerHeight(0); // no need of divider here

		DetailPageReviewAdapter dpra = new DetailPageReviewAdapter(
				(Activity) mContext, object);
		vh.detailsView.setAdapter(dpra);
		dpra.notifyDataSetChanged();
	}

	/**
	 * All four views share this adapter as listener, and onClick tells them apart by view id.
	 */
	private void setClickListener(ViewHolder vh)
	{
		vh.radarImage.setOnClickListener(this);
		vh.reviewTab.setOnClickListener(this);
		vh.detailTab.setOnClickListener(this);
		vh.priceTab.setOnClickListener(this);
	}

}
