/*
 * Backs a gallery of product detail pages with a Vector of ProductPaneItem. getCount hides a
 * trailing dummy item. setItem copies fresh data into the existing entry that has the same product
 * title id, so the Vector keeps the same objects. getView only inflates and wires a page when no
 * recycled view is given; it binds no product data. The tab clicks go to the context, which must
 * be a ProductDetailsActivity.
 */
package com.rensaria.android.apps.lion.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensaria.android.R;
import com.rensaria.android.apps.lion.ProductDetailsActivity;
import com.rensaria.android.apps.lion.query.domain.ProductPaneItem;

import java.util.Vector;

public class ProductDetailsGalleryAdapter extends BaseAdapter 
{

	private static final String TAG = ProductDetailsGalleryAdapter.class.getSimpleName();
	
	/**
	 * Null when the one-argument constructor is used; getCount and getItem allow for that, but
	 * setItem reads its size directly.
	 */
	private Vector<ProductPaneItem> mResultList = null;
	private LayoutInflater mInflator;
    private Context mContext;
    
    public ProductDetailsGalleryAdapter(Context c) {
        mContext = c; 
        mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public ProductDetailsGalleryAdapter(Context c, Vector<ProductPaneItem> resultList) {
    	mResultList = resultList;
        mContext = c; 
        mInflator = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
	public int getCount() 
    {
    	// For example, four items whose last is a dummy count as 3; an empty or null list counts
    	// as 0.
    	int listSize = 0;
    	if(mResultList != null && !mResultList.isEmpty()){
    		// a trailing dummy item is not counted
    		ProductPaneItem rObj = mResultList.elementAt(mResultList.size()-1);
    		if (rObj.isDummy())
    			listSize = mResultList.size()-1;
    		else
    			listSize = mResultList.size();
        }   
    	return listSize; 
	}
  
    @Override
	public Object getItem(int position) 
    {
    	// A negative or out-of-range position yields null instead of throwing.
    	if (mResultList != null && position < mResultList.size() && position >= 0)
    	{
    		return mResultList.get(position);
    	}
		return null;
	}
    
    @Override
	public long getItemId(int position) 
    {
		// Every position reports id 0.
		return 0;
	}
    
    /**
     * Scans the list in order and updates only the first entry whose non-empty title id equals the
     * new item's. A null item, an empty title id or no match changes nothing. No change
     * notification is sent here, so the caller must refresh the view.
     */
    public void setItem(ProductPaneItem resultObject)
    {
    	if(resultObject != null)
    	{
    		String titleId = resultObject.getProductTitleId();
    		int size = mResultList.size();
    		for(int idx=0; idx<size; idx++)
    		{
   				ProductPaneItem existingObject = mResultList.get(idx);
   				String tid = existingObject.getProductTitleId();
   				if(!TextUtils.isEmpty(tid) && !TextUtils.isEmpty(titleId) && tid.equals(titleId)) {
   					updateProductItem(existingObject, resultObject);
   					break;
   				}
   			}
	    }
    }
    
    /**
     * Overwrites every field of the existing object, including its title id, with the new item's
     * values; the object stays in its place in the list.
     */
    private void updateProductItem(ProductPaneItem oldItem, ProductPaneItem newItem)
    {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	// A recycled view is returned as it is; only a new view is inflated and wired.
    	View v = convertView;
    	if(v == null)
    	{
    		ViewHolder holder = new ViewHolder ();
    		v = mInflator.inflate(R.layout.product_details_page, null);
    		holder.detailTab = (TextView) v.findViewById(R.id.details_image);
    		// All three tabs start with the draggable_on background.
    		holder.detailTab.setBackgroundResource(R.drawable.draggable_on);
    		holder.priceTab = (TextView) v.findViewById(R.id.price_image);
    		holder.priceTab.setBackgroundResource(R.drawable.draggable_on);
    		holder.reviewTab = (TextView) v.findViewById(R.id.reviews_image);
    		holder.reviewTab.setBackgroundResource(R.drawable.draggable_on);
    		holder.priceDraggableCover = (TextView) v.findViewById(R.id.price_draggable_cover);
    		holder.detailsDraggableCover = (TextView)v.findViewById(R.id.details_draggable_cover);
    		holder.reviewsDraggableCover = (TextView) v.findViewById(R.id.reviews_draggable_cover);
    		holder.headerText = (TextView) v.findViewById(R.id.productNameHeader);
    		holder.productImage = (ImageView) v.findViewById(R.id.productImage);
    		holder.loadingErrorMsg = (TextView) v.findViewById(R.id.loading_error_msg);
    		holder.price = (TextView) v.findViewById(R.id.startPrice);
    		holder.noResults  = (TextView) v.findViewById(R.id.no_results_found);
    		holder.oldPrice = (TextView) v.findViewById(R.id.old_price);
    		holder.ratings = (ImageView) v.findViewById(R.id.product_rating);
    		holder.reviewCnt = (TextView) v.findViewById(R.id.review_cnt);
    		holder.wizeRating = (TextView) v.findViewById(R.id.wize_rating_text);
    		holder.detailsView = (ListView) v.findViewById(R.id.detail_listview);
    		holder.wizeRatingLayout= (RelativeLayout) v.findViewById(R.id.ratingsLayout);
    		holder.oldPriceLayout = (RelativeLayout) v.findViewById(R.id.originalPriceLayout);
    		holder.startPriceLayout = (LinearLayout) v.findViewById(R.id.startPriceLayout);
    		holder.zipcodeLayout = v.findViewById(R.id.zipcode_details);
    		// The holder is stored as the tag so the activity can reach these views later to bind
    		// data.
    		v.setTag(holder);
    		setClickListener(holder);
    	}
		return v;
	}
    
    private void setClickListener(ViewHolder vh)
    {
    	// The cast throws ClassCastException if the adapter was built with any other Context.
    	vh.reviewTab.setOnClickListener((ProductDetailsActivity)(mContext));
		vh.priceTab.setOnClickListener((ProductDetailsActivity)(mContext));
		vh.detailTab.setOnClickListener((ProductDetailsActivity)(mContext));
    }
    
    /**
     * Public fields let the activity read the page's views from the tag without repeated
     * findViewById calls.
     */
    public static class ViewHolder{
    	
    	public TextView detailTab;
		public TextView priceTab;
		public TextView reviewTab;
		public TextView priceDraggableCover;
		public TextView detailsDraggableCover;
		public TextView reviewsDraggableCover;
		public TextView headerText;
		public ImageView productImage;
		public TextView loadingErrorMsg;
		public TextView price;
		public ImageView ratings;
		public TextView reviewCnt;
		public TextView oldPrice;
		public TextView wizeRating;
		public TextView noResults;
		public ListView detailsView;
		public RelativeLayout wizeRatingLayout;
		public RelativeLayout oldPriceLayout;
		public LinearLayout startPriceLayout;
		public View zipcodeLayout;
    }
}
