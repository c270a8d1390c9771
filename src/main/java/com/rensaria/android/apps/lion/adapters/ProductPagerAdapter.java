/*
 * Supplies product-detail pages to a ViewPager, one page per ProductPaneItem in the Vector given
 * to the constructor, which is kept by reference rather than copied. instantiateItem inflates a
 * new page, adds it to the pager, caches its child views in a ViewHolder stored as the page's tag,
 * and routes tab and radar-image clicks to the activity. No item data is bound to the page here;
 * other code reads the ViewHolder back from the tag to fill it in. setPrimaryItem tracks which
 * page is showing and calls the activity's static onItemSelected each time that page changes.
 * setItem merges fresh data into the matching existing item in place.
 */
package com.rensaria.android.apps.lion.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensaria.android.R;
import com.rensaria.android.apps.lion.ProductDetailsActivity;
import com.rensaria.android.apps.lion.query.domain.ProductPaneItem;

import java.util.Vector;

public class ProductPagerAdapter  extends PagerAdapter{
	
	/**
	 * Used both to inflate pages and as the click listener for every tab, so it must be an
	 * activity that implements View.OnClickListener.
	 */
	private ProductDetailsActivity mContext;
	/**
	 * Stays null with the one-argument constructor, so getCount returns 0 until a list is
	 * supplied.
	 */
	private Vector<ProductPaneItem> mResultList;
	private LayoutInflater mInflator;
	/**
	 * Root view of the page last made primary, or null until setPrimaryItem first runs.
	 */
	private RelativeLayout mCurrentItem;
	private static final String TAG = ProductPagerAdapter.class.getSimpleName();
	
	 @Override
	 public boolean isViewFromObject(View view, Object object)  
	 {  
	        // Each page is keyed by its own root view, since instantiateItem returns the inflated
	        // view itself, so an identity check is enough. The cast assumes the page layout's root
	        // is a RelativeLayout.
	        return view == ((RelativeLayout) object);  
	 }  

	public ProductPagerAdapter(ProductDetailsActivity c) {
		
		mContext = c;
	    mInflator  = (LayoutInflater)mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}
	
	public ProductPagerAdapter(ProductDetailsActivity c, Vector<ProductPaneItem> resultList) {
		
		mResultList = resultList;
		mContext = c;
		mInflator  = (LayoutInflater)c.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}

	@Override
	public int getCount() {
		// Only the last element is checked for the dummy flag. With 5 items and a dummy last the
		// count is 4, with no dummy last it is 5, and a null or empty list gives 0. A dummy
		// anywhere else is counted as a page.
		int count=0;
		if(mResultList != null && !mResultList.isEmpty()){
			ProductPaneItem rObj = mResultList.elementAt(mResultList.size() - 1);
			
			// a trailing dummy item is not shown as a page
			if(rObj.isDummy()) count = mResultList.size() -1;
			else count = mResultList.size();
			
		}
		
		return count;
	}

	public Object getItem(int position) {
		
		// The bounds check uses the full size, dummy included, so getItem(getCount()) can return
		// the trailing dummy.
		if(mResultList != null && position <mResultList.size() && position >=0) 
			return mResultList.get(position);
		else return null;
	}

	public long getItemId(int position) {
		
		// Every position reports id 0.
		return 0;
	}

	/**
	 * Only the first item whose title id equals the given one is updated. If either id is null or
	 * empty, nothing matches. An unmatched item is not added to the list, and a null list stays
	 * null.
	 */
	public void setItem(ProductPaneItem resultObject) {
		if(resultObject != null && mResultList != null){
			
			String titleId = resultObject.getProductTitleId();
			String tid;
			for(int i = 0; i < mResultList.size(); i++){
				
				ProductPaneItem existingObject = mResultList.get(i);
				tid = existingObject.getProductTitleId();
				
				if(!TextUtils.isEmpty(tid) && !TextUtils.isEmpty(titleId) && tid.equals(titleId)){
					// Fields are copied into the existing object instead of swapping the Vector
					// element, so any other reference to that object also sees the new values.
					updateProductItem(existingObject, resultObject);
					break;
				}
			}
		}
	}
	
	/**
	 * Copies each listed field from newItem onto oldItem, including the title id that was used to
	 * match them. Any field not set here keeps its old value on oldItem.
	 */
	private void updateProductItem(ProductPaneItem oldItem, ProductPaneItem newItem){
		
		oldItem.setAvailableSince(newItem.getAvailableSince());
		oldItem.setAvgRating(newItem.getAvgRating());
		oldItem.setDescription(newItem.getDescription());
		oldItem.setEncodeName(newItem.getEncodeName());
		oldItem.setHighestPrice(newItem.getHighestPrice());
		oldItem.setHighestPriceRaw(newItem.getHighestPriceRaw());
		oldItem.setImageUrl(newItem.getImageUrl());
		oldItem.setLowestPrice(newItem.getLowestPrice());
		oldItem.setLowestPriceRaw(newItem.getLowestPriceRaw());
		oldItem.setName(newItem.getName());
		oldItem.setNodeId(newItem.getNodeId());
		oldItem.setNumOfSellers(newItem.getNumOfSellers());
		oldItem.setPartNo(newItem.getPartNo());
		oldItem.setBlurb(newItem.getBlurb());
		oldItem.setBlurbType(newItem.getBlurbType());
		oldItem.setNlaSummary(newItem.getNlaSummary());
		oldItem.setWizeRank(newItem.getWizeRank());
		oldItem.setReviews(newItem.getReviews());
		oldItem.setSpecs(newItem.getSpecs());
		oldItem.setProductIds(newItem.getProductIds());
		oldItem.setProductTitleId(newItem.getProductTitleId());
		oldItem.setTagIds(newItem.getTagIds());
		oldItem.setTags(newItem.getTags());
		oldItem.setAllInfoAvailable(newItem.isAllInfoAvailable());
		
	}
	
	/**
	 * Always inflates a new page; position is not used and no view is reused. The layout is
	 * inflated with no parent, then attached by addView, which requires vp to be a ViewPager.
	 */
	public View getView(int position, View vp) {
		
		ViewHolder holder;
		View v = mInflator.inflate(R.layout.product_details_page, null);	
		((ViewPager)vp).addView(v);
		holder = new ViewHolder( );
		holder.detailTab   = (TextView) v.findViewById(R.id.details_image);
		// All three tabs start with the same draggable_on background.
		holder.detailTab.setBackgroundResource( R.drawable.draggable_on );
		holder.priceTab 	= (TextView) v.findViewById(R.id.price_image);
		holder.priceTab.setBackgroundResource( R.drawable.draggable_on );
		holder.reviewTab 	= (TextView) v.findViewById(R.id.reviews_image);
		holder.reviewTab.setBackgroundResource( R.drawable.draggable_on );
		holder.priceDraggableCover    = (TextView) v.findViewById(R.id.price_draggable_cover);
		holder.detailsDraggableCover  = (TextView) v.findViewById(R.id.details_draggable_cover);
		holder.reviewsDraggableCover  = (TextView) v.findViewById(R.id.reviews_draggable_cover);
		holder.headerText   = (TextView) v.findViewById(R.id.productNameHeader);
		holder.productImage = (ImageView) v.findViewById(R.id.productImage);
		holder.loadingErrorMsg = (TextView) v.findViewById(R.id.loading_error_msg);
		holder.price    = (TextView) v.findViewById(R.id.startPrice);
		holder.noResults = (TextView) v.findViewById(R.id.no_results_found);
		holder.oldPrice = (TextView) v.findViewById(R.id.old_price);
		holder.ratings  = (ImageView) v.findViewById(R.id.product_rating);
		holder.reviewCnt = (TextView) v.findViewById(R.id.review_cnt);
		holder.wizeRating = (TextView) v.findViewById(R.id.wize_rating_text);
		holder.detailsView    = (ListView) v.findViewById(R.id.detail_listview);
		holder.wizeRatingLayout = (RelativeLayout) v.findViewById(R.id.ratingsLayout);
		holder.oldPriceLayout = (RelativeLayout) v.findViewById(R.id.originalPriceLayout);
		holder.startPriceLayout = (LinearLayout) v.findViewById(R.id.startPriceLayout);
		holder.zipcodeLayout = v.findViewById(R.id.zipcode_details);
		holder.addToRadarImage  = (ImageView) v.findViewById(R.id.radar_image);
		holder.pb =  v.findViewById(R.id.radar_pb);
		v.setTag(holder);	
		
		// The tab and radar listeners are attached only after every holder field is looked up,
		// because setClickListener reads those fields.
		setClickListener(holder);
		
		return v;
	}
	
	@Override
    public void setPrimaryItem(View view, int position, Object obj) 
    {
		
		RelativeLayout rLayout  = (RelativeLayout)obj;
		// ViewPager calls this repeatedly for the same page, so the activity is notified only when
		// a different page becomes primary or on the very first call. Example: swiping from page A
		// to page B stores B and notifies once; later calls passing B do nothing.
		if(mCurrentItem != null && !mCurrentItem.equals(rLayout)){
			
			Log.d(TAG, "PrimaryItem recieved ["+position+"] obj ["+obj+"]");
			mCurrentItem = rLayout;
			ProductDetailsActivity.onItemSelected();			
		} else if(mCurrentItem == null){
			
			mCurrentItem = rLayout;
			ProductDetailsActivity.onItemSelected();
		}
		
    }

	/**
	 * Looks up by the pager's child order. When no child exists at index, a new page is inflated
	 * and added to the pager, so each such call adds one more child.
	 */
	public View getChildAt(int index, ViewPager vp){
		
		View v = vp.getChildAt(index);
		
		if(v == null){
		 	v =  getView(index, vp);			
		}
		
		return v;
	}
	
	/**
	 * The activity receives all four clicks and has to tell them apart by the clicked view.
	 */
	private void setClickListener(ViewHolder vh) {
    	
        vh.reviewTab.setOnClickListener(mContext);
        vh.priceTab.setOnClickListener(mContext);
        vh.detailTab.setOnClickListener(mContext);
        vh.addToRadarImage.setOnClickListener(mContext);
    }
	

	
	@Override
	public Object instantiateItem(View collection, int position) 
	{  
	    // Returns the page view itself, which is the key later passed to isViewFromObject,
	    // setPrimaryItem and destroyItem.
	    return getView(position, collection);
	}  

	

	@Override
	public void finishUpdate(View v){
	}
	@Override
	public void startUpdate(View v){
	}


	
	/**
	 * Removes exactly the view that instantiateItem added, keeping the pager's children in step
	 * with the live pages.
	 */
	@Override
	public void destroyItem(View collection, int position, Object view) {
		
		((ViewPager) collection).removeView((View) view);
	}

	/**
	 * Returns the adapter's own Vector, so changes made through it alter getCount and getItem
	 * directly.
	 */
	public Vector<ProductPaneItem> getResultList(){
		return mResultList;
	}
	
	
	public View getCurrentItem(){
		Log.d(TAG, "CurrentView ["+mCurrentItem+"]");
		 return mCurrentItem;
	}
	
	/**
	 * Public so that code outside the adapter can read a page's views back from its tag.
	 */
	public static class ViewHolder{
    	
    	public ImageView productImage;
    	public TextView headerText;
    	public TextView loadingErrorMsg;
    	public TextView price;
    	public TextView noResults;
    	public TextView oldPrice;
    	public ImageView ratings;
    	public TextView reviewCnt;
    	public TextView wizeRating;
    	public TextView detailTab;
    	public TextView priceTab;
    	public TextView reviewTab;
    	public TextView detailsDraggableCover;
        public TextView priceDraggableCover;
        public TextView reviewsDraggableCover;
        
    	public ListView detailsView;
    	public RelativeLayout oldPriceLayout;
    	public RelativeLayout wizeRatingLayout;
    	public LinearLayout startPriceLayout;
    	public View zipcodeLayout;
    	public ImageView addToRadarImage;
    	public View pb;
    }

	
}
