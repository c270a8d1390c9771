/*
 * Lists review items from a Vector that is kept by reference, not copied. An item flagged as dummy
 * is drawn as a "load more" row, which shows a progress layout instead of its text while the
 * load-more flag is set. addToList drops the first dummy before appending the next batch, so a
 * dummy in the new batch becomes the new trailing row. setReviews replaces the contents in place.
 * Review rows reuse a ViewHolder, while load-more rows are inflated fresh each time.
 */
package com.rensaria.android.apps.lion.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensaria.android.R;
import com.rensaria.android.apps.lion.cache.DataStore;
import com.rensaria.android.apps.lion.cache.ImageCache;
import com.rensaria.android.apps.lion.query.domain.ProductPaneItem;
import com.rensaria.android.apps.lion.util.ImageLoader;

import java.util.Vector;

public class ProductReviewAdapter extends BaseAdapter {
    
    private Vector<ProductPaneItem> mReviewItems;
    private Context mContext;
    /**
     * Read only when a dummy row is drawn; changing it shows up the next time that row is rebuilt.
     */
    private boolean mIsLoadMoreTaskRunning;
    
    private static final String TAG = ProductReviewAdapter.class.getSimpleName();
    
    
    public ProductReviewAdapter(Context context, Vector<ProductPaneItem> reviews){
        
        mContext = context;
        mReviewItems = reviews;
        mIsLoadMoreTaskRunning = false;
    }
    
    @Override
    public int getCount() {
        
        return mReviewItems.size();
    }

    @Override
    public Object getItem(int i) {

        return (i < 0 || i >= mReviewItems.size()) ? null : mReviewItems.get(i);
    }

    @Override
    public long getItemId(int position) {

        // The position itself serves as the row id.
        return position;
    }

    public void addToList(Vector<ProductPaneItem> reviews){
        removeDummyItem();
        mReviewItems.addAll(reviews);
    }
    
    public void removeDummyItem() {
        
        if(mReviewItems != null){
            for(ProductPaneItem rObj : mReviewItems){
                
                if(rObj.isDummy()){
                    // Only the first dummy is removed. The loop breaks right after the removal
                    // because continuing to iterate the for-each over the changed Vector would
                    // throw ConcurrentModificationException.
                    mReviewItems.remove(rObj);
                    break;
                }
            }        
        }
    }
    
    public void setReviews(Vector<ProductPaneItem> reviews){
        
        // Clears and refills the same Vector object instead of replacing it, so any other holder
        // of the reference sees the new contents.
        mReviewItems.clear();
        mReviewItems.addAll(reviews);
    }
    
    public void setLoadMoreTaskRunning(boolean isTaskRunning){
        
        mIsLoadMoreTaskRunning = isTaskRunning;
    }
    
    public boolean isLoadMoreTaskRunning(){
        
        return mIsLoadMoreTaskRunning;
    }
    
    public View buildLoadMoreView(){
        
      // Inflates the load_more layout with no parent for use outside getView.
      return  ((Activity)mContext).getLayoutInflater().inflate( R.layout.load_more,
                null );
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {

        ProductPaneItem item = (ProductPaneItem)getItem(position);
        
        ViewHolder holder;
        
        // The dummy row ignores convertView and never gets a tag. Because of that, the getTag
        // check below will not reuse it as a review row.
        if(item.isDummy()){
            
            //creating an dummy view.
            convertView = ((Activity)mContext).getLayoutInflater().inflate( R.layout.load_more,
                    null );
            if(isLoadMoreTaskRunning()){
                TextView loadMoreText = (TextView)convertView.findViewById(R.id.loadMoreText);
                loadMoreText.setVisibility(View.GONE);
                LinearLayout progressLayout = (LinearLayout)convertView.findViewById(R.id.progressLayout);
                progressLayout.setVisibility(View.VISIBLE);
            }

        } else {
            
            // A null tag means the recycled view was a load-more row, so a review row is inflated
            // in its place.
            if(convertView == null || convertView.getTag() == null){
                
                convertView = ((Activity)mContext).getLayoutInflater().inflate( R.layout.reviews_list_item,
                                                                                                       null );
                                holder = new ViewHolder();
                                holder.mProductImage = (ImageView) convertView.findViewById(R.id.product_image);
                                holder.mProductDesc = (TextView) convertView.findViewById(R.id.product_desc);
                                holder.mAuthorName = (TextView) convertView.findViewById(R.id.author_name);
                                holder.mReview = (TextView) convertView.findViewById(R.id.review);
                                convertView.setTag(holder);
            } else {
                
                holder = (ViewHolder)convertView.getTag();
            }
            
            Bitmap bitmap = ImageCache.getInstance().getBitmap(item.getImageUrl());

            if (bitmap != null) {

                holder.mProductImage.setImageBitmap(bitmap);
                
                // The cached bitmap is also stored as the ImageView's tag.
                holder.mProductImage.setTag(bitmap);

            } else {

                Log.d(TAG, "No image found......we need to download the image");
                ImageLoader loader = new ImageLoader();
                DataStore.getInstance().setImageLoaderWithView(holder.mProductImage, loader);
                loader.downloadBitmap((Activity)mContext, item.getImageUrl(), holder.mProductImage, true, true);
            }

            holder.mProductDesc.setText(item.getName());
            String reviewerName = item.getReviewerName();
            
            if(!TextUtils.isEmpty(reviewerName)){
                
                // The reviewer name is inserted into the author_name format string.
                holder.mAuthorName.setText(String.format(mContext.getString(R.string.author_name), reviewerName));
                holder.mAuthorName.setVisibility(View.VISIBLE);
            } else {
                
                // INVISIBLE keeps the author line's space in the row, while an empty review below
                // uses GONE and gives up its space.
                holder.mAuthorName.setVisibility(View.INVISIBLE);
            }
            
            String review = item.getReview();
            if(!TextUtils.isEmpty(review)){
                
                holder.mReview.setText(item.getReview());
                holder.mReview.setVisibility(View.VISIBLE);
            } else {
                
                holder.mReview.setVisibility(View.GONE);
            }
        }
        
        return convertView;
    }
    
    private static class ViewHolder {
        
        ImageView mProductImage;
        TextView mProductDesc;
        TextView mAuthorName;
        TextView mReview;
    }   
}
