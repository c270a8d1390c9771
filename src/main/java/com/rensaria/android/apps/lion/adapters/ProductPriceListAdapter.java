/*
 * Binds a list of Tags to rows, one per tag, showing the seller's logo, name, star rating, an
 * optional marketing message and a price breakdown. Rows are recycled through a ViewHolder kept in
 * the view's tag. The logo comes from the bitmap already stored on the seller, then from
 * ImageCache, and otherwise from an asynchronous ImageLoader download registered in DataStore
 * against the row's ImageView. When the tag's current price is not positive, the price column is
 * swapped for a "see store" label.
 */
package com.rensaria.android.apps.lion.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensaria.android.R;
import com.rensaria.android.apps.lion.cache.DataStore;
import com.rensaria.android.apps.lion.cache.ImageCache;
import com.rensaria.android.apps.lion.util.ImageLoader;
import com.rensaria.android.apps.lion.util.MarketingMessageRep;
import com.rensaria.android.apps.lion.util.Seller;
import com.rensaria.android.apps.lion.util.Tags;

import java.util.Vector;

public class ProductPriceListAdapter extends BaseAdapter {

    private LayoutInflater mInflator;

    private Context mContext;

    private Vector<Tags> mTags;
    private static final String TAG = ProductPriceListAdapter.class.getSimpleName();
    
    public ProductPriceListAdapter(Context ctxt, Vector<Tags> tags) {

        mTags = tags;
        mContext = ctxt;
        // Inflation and the logo download both use this context; the download casts it to
        // Activity, so the adapter must be built with an activity.
        mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {

        // A null or empty list gives 0 rows.
        return (mTags == null || mTags.size() == 0) ? 0 : mTags.size();
    }

    public Object getItem(int i) {

        return (mTags == null || i < 0 || i >= mTags.size()) ? null : mTags.elementAt(i);
    }

    public long getItemId(int position) {

        return 0;
    }

    public View getView(int position, View vi, ViewGroup parent) {

        ViewHolder holder = null;
        // The list itself is expected to be non-null here, but a null element is handled: the row
        // is returned without any binding.
        Tags tag = mTags.elementAt(position);
        Seller seller = null;

        if (tag != null) {

            seller = tag.getSeller();
        }

        if (vi == null) {

            holder = new ViewHolder();
            vi = mInflator.inflate(R.layout.detail_page_list_item, null);
            holder.mProductImage = (ImageView) vi.findViewById(R.id.image_logo);
            holder.mProductRating = (ImageView) vi.findViewById(R.id.seller_rating);
            holder.mMarketingMessage = (TextView) vi.findViewById(R.id.marketingMsg);
            holder.mBasePrice = (TextView) vi.findViewById(R.id.base_price);
            holder.mTotalPrice = (TextView) vi.findViewById(R.id.total_price);
            holder.mTax = (TextView) vi.findViewById(R.id.tax);
            holder.mShipping = (TextView) vi.findViewById(R.id.shipping);
            holder.mBusinessName = (TextView) vi.findViewById(R.id.business_name);
            holder.mSeeStore = (TextView) vi.findViewById(R.id.see_store);
            holder.mPriceCol = (LinearLayout) vi.findViewById(R.id.price_right_col);
            vi.setTag(holder);
        } else {

            // A recycled row already holds its ViewHolder, so no findViewById calls are repeated.
            holder = (ViewHolder) vi.getTag();
        }
        
        if (tag != null && seller != null) {
            if (!TextUtils.isEmpty(seller.getLogo())) {
                
                // The seller's stored bitmap is tried first, then the shared cache, and only then
                // a download.
                if(seller.getLogoImage() == null){
                    
                    Bitmap bitmap = ImageCache.getInstance().getBitmap(seller.getLogo());
                    if(bitmap != null){
                        
                        holder.mProductImage.setImageBitmap(bitmap);
                        // Keeping the cached bitmap on the seller lets later bindings of the same
                        // seller skip the cache lookup.
                        seller.setLogoImage(bitmap);
                    } else {
                        
                        Log.d(TAG, "No seller logo found......we need to download the image");
                        ImageLoader loader = new ImageLoader();
                        // The loader is registered against this ImageView in DataStore before the
                        // download is started on it.
                        DataStore.getInstance().setImageLoaderWithView(holder.mProductImage, loader);
                        loader.downloadBitmap((Activity)mContext, seller.getLogo(), holder.mProductImage, false, false);
                    }
                } else {
                    
                        holder.mProductImage.setImageBitmap(seller.getLogoImage());
                }
                
                holder.mProductImage.setVisibility(View.VISIBLE);
            } else {

                holder.mProductImage.setVisibility(View.GONE);
            }

            holder.mBusinessName.setText(seller.getName());
            setRatings(holder.mProductRating, seller.getAverageRating());

            MarketingMessageRep rep = tag.getMarketMessgRep();
            if (rep != null && !TextUtils.isEmpty(rep.getMktMsgStr())) {

                holder.mMarketingMessage.setText(rep.getMktMsgStr());
                holder.mMarketingMessage.setVisibility(View.VISIBLE);
            } else {

                holder.mMarketingMessage.setVisibility(View.GONE);
            }

            // The price breakdown appears only for a current price above zero. For example, a tag
            // with price 0 hides the price column and shows the see-store text instead.
            if (tag.getCurrPrice() > 0) {
                holder.mPriceCol.setVisibility(View.VISIBLE);
                holder.mSeeStore.setVisibility(View.GONE);

                String totalPrice = tag.getTotalPrice();
                if (!TextUtils.isEmpty(totalPrice)) {
                    holder.mTotalPrice.setText(totalPrice);
                } else {
                    // Missing total and base prices fall back to "$0.00", while missing tax and
                    // shipping fall back to "N/A".
                    holder.mTotalPrice.setText("$0.00");
                }

                String basePrice = tag.getPrice();
                if (!TextUtils.isEmpty(basePrice)) {
                    holder.mBasePrice.setText(basePrice);
                } else {
                    holder.mBasePrice.setText("$0.00");
                }

                String taxPrice = tag.getTax();
                if (!TextUtils.isEmpty(taxPrice)) {
                    holder.mTax.setText(taxPrice);
                } else {
                    holder.mTax.setText("N/A");
                }

                String shipping = tag.getShipping();
                if (!TextUtils.isEmpty(shipping)) {
                    holder.mShipping.setText(shipping);
                } else {
                    holder.mShipping.setText("N/A");
                }
            } else {

                holder.mPriceCol.setVisibility(View.GONE);
                holder.mSeeStore.setVisibility(View.VISIBLE);
            }

        }

        return vi;
    }

    /**
     * Rounds to the nearest whole star with Math.round, so 3.6 gives 4 stars, 2.5 gives 3 and 0.4
     * gives 0. A rounded value outside 0 to 5, such as 5.6 rounding to 6, leaves imageId at 0,
     * which sets no image.
     */
    private void setRatings(ImageView ratingView, double averageRting) {

        int imageId = 0;
        int avgRting = (int) Math.round(averageRting);
        
        if (avgRting == 0) {
            imageId = R.drawable.wizecaps_stars_green0;
        } else if (avgRting == 1) {
            imageId = R.drawable.iphone_radar_stars1_10px;
        } else if (avgRting == 2) {
            imageId = R.drawable.iphone_radar_stars2_10px;
        } else if (avgRting == 3) {
            imageId = R.drawable.iphone_radar_stars3_10px;
        } else if (avgRting == 4) {
            imageId = R.drawable.iphone_radar_stars4_10px;
        } else if (avgRting == 5) {
            imageId = R.drawable.iphone_radar_stars5_10px;
        }

        ratingView.setImageResource(imageId);
    }

    private static class ViewHolder {

        ImageView mProductImage;
        ImageView mProductRating;
        TextView mMarketingMessage;
        TextView mBasePrice;
        TextView mTotalPrice;
        TextView mTax;
        TextView mShipping;
        TextView mBusinessName;
        TextView mSeeStore;
        LinearLayout mPriceCol;
    }

}
