/*
 * Lists the sellers' price offers for one product, one row per entry of the product's tags vector.
 * Each row takes its numbers from the tag and its logo, rating and company name from the seller
 * attached to that tag. Seller logos come from the shared ImageCache when present and are
 * otherwise downloaded into the row's ImageView. Rows are recycled through a ViewHolder stored as
 * the row view's tag.
 */
package com.rensaria.android.apps.lion.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensaria.android.R;
import com.rensaria.android.apps.lion.cache.DataStore;
import com.rensaria.android.apps.lion.cache.ImageCache;
import com.rensaria.android.apps.lion.query.domain.ProductPaneItem;
import com.rensaria.android.apps.lion.util.EImageLoader;
import com.rensaria.android.apps.lion.util.ImageLoader;
import com.rensaria.android.apps.lion.util.Seller;
import com.rensaria.android.apps.lion.util.Tags;

import java.util.Vector;

/**
 * Adapter for list view in the detail page
 */
public class DetailPageListAdapter extends BaseAdapter
{

	private static final String TAG = DetailPageListAdapter.class
			.getSimpleName();
	private LayoutInflater inflator = null;

	private EImageLoader imageLoader = null;
	private ProductPaneItem productItem = null;
	private Context context;

	/**
	 * Only carries view references between calls; getView looks each field up again with
	 * findViewById on every call, recycled or not.
	 */
	static class ViewHolder
	{
		ImageView productImage;
		TextView businessName;
		TextView basePrice;
		TextView totalPrice;
		ImageView productRating;
		TextView shipping;
		TextView tax;
	}

	public DetailPageListAdapter(Context ctxt, ProductPaneItem resultObj)
	{
		productItem = resultObj;
		context=ctxt;
		inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (imageLoader == null)
		{
			imageLoader = EImageLoader.getImageLoader(ctxt);
		}
	}

	public int getCount()
	{
		// The row count comes from the product's seller count, while getItem and getView index the
		// tags vector by the same position.
		return (productItem == null) ? 0 : productItem.getNumOfSellers();
	}

	public Object getItem(int aPosition)
	{
		// Returns null for a missing product, missing tags, or a position outside 0 to size minus
		// one.
		if ((null != productItem) && (null != productItem.getTags()))
		{
			Vector<Tags> tags = productItem.getTags();
			if ((aPosition >= 0) && (aPosition < tags.size()))
			{
				return tags.elementAt(aPosition);
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	public long getItemId(int aPosition)
	{
		return 0;
	}

	public View getView(int aPosition, View aConvertView, ViewGroup aParent)
	{
		ViewHolder vh = null;

		Vector<Tags> tags = productItem.getTags();
		Tags tag = tags.elementAt(aPosition);
		Seller seller = tag.getSeller();

		if (null == aConvertView)
		{
			vh = new ViewHolder();
			aConvertView = inflator.inflate(R.layout.detail_page_list_item, null);
			aConvertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) aConvertView.getTag();
		}

		// A cached logo is shown at once. Otherwise a new ImageLoader is registered in DataStore
		// against this ImageView before its download starts, with the merchant loading drawable
		// shown in the meantime.
		vh.productImage = (ImageView) aConvertView.findViewById(R.id.image_logo);
		
		Bitmap imageLogo = ImageCache.getInstance().getBitmap(seller.getLogo());
		if(imageLogo != null){
			Log.d(TAG, "IMAGE FOUND");
			vh.productImage.setImageBitmap(imageLogo);
		}else{
			Log.d(TAG, "No image found......we need to download the image");
			ImageLoader loader = new ImageLoader();
			DataStore.getInstance().setImageLoaderWithView(vh.productImage, loader);
			loader.downloadBitmap((Activity)context,seller.getLogo(),vh.productImage, true, true, this.context.getResources().getDrawable(R.drawable.iphone_prod_merchant_image_loading));
		}

		vh.productRating = (ImageView) aConvertView
				.findViewById(R.id.seller_rating);
		setRatings(vh.productRating, seller.getAverageRating());

		vh.basePrice = (TextView) aConvertView.findViewById(R.id.base_price);

		vh.totalPrice = (TextView) aConvertView.findViewById(R.id.total_price);

		vh.tax = (TextView) aConvertView.findViewById(R.id.tax);

		vh.shipping = (TextView) aConvertView.findViewById(R.id.shipping);

		// The total is the raw sum of the three amounts: price 10.0, tax 1.0 and shipping 2.5 give
		// 13.5, shown as "$13.5". Concatenating a double uses its default string form, so there is
		// no rounding or padding to cents.
		double totalPrice = tag.getPriceRaw() + tag.getTaxRaw() + tag.getShippingRaw();
		
		// Setting price information on the listview
		vh.totalPrice.setText("$"+totalPrice);
		vh.basePrice.setText("$"+tag.getPriceRaw());
		vh.tax.setText("$"+tag.getTaxRaw());
		vh.shipping.setText("$"+tag.getShippingRaw());
		
		vh.businessName = (TextView) aConvertView.findViewById(R.id.business_name);
		vh.businessName.setText(seller.getCompanyName());

		return aConvertView;
	}

	/**
	 * Each star band excludes its lower bound and includes its upper bound, so 3.2 falls in (3,4]
	 * and gets four stars and exactly 3.0 gets three. Zero or negative ratings get the zero-star
	 * image, and ratings above 5 leave imgId at 0.
	 */
	private void setRatings(ImageView iV, double rating)
	{
		int imgId = 0;
		if ((rating > 0) && (rating <= 1))
		{
			imgId = R.drawable.wizecaps_stars_green1;
		}
		else if ((rating > 1) && (rating <= 2))
		{
			imgId = R.drawable.wizecaps_stars_green2;
		}
		else if ((rating > 2) && (rating <= 3))
		{
			imgId = R.drawable.wizecaps_stars_green3;
		}
		else if ((rating > 3) && (rating <= 4))
		{
			imgId = R.drawable.wizecaps_stars_green4;
		}
		else if ((rating > 4) && (rating <= 5))
		{
			imgId = R.drawable.wizecaps_stars_green5;
		}
		else if (rating <= 0)
		{
			imgId = R.drawable.wizecaps_stars_green0;
		}
		iV.setImageResource(imgId);
	}

}
