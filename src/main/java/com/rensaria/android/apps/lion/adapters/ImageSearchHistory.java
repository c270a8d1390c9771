/*
 * Lists past image searches, one row per ImageSearchResponse, showing a thumbnail of the saved
 * photo, its description, the date it was added and its product count. Thumbnails are decoded from
 * the file path and stored in the shared ImageCache under the file's absolute path, so later binds
 * of the same file skip decoding. Rows reuse recycled views through a ViewHolder tag.
 */
package com.rensaria.android.apps.lion.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensaria.android.R;
import com.rensaria.android.apps.lion.cache.ImageCache;
import com.rensaria.android.apps.lion.camera.CameraImageUtil;
import com.rensaria.android.apps.lion.query.domain.ImageSearchResponse;
import com.rensaria.android.apps.lion.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class ImageSearchHistory extends BaseAdapter{
	private ArrayList<ImageSearchResponse> resultList = null;
	private Context context = null;
	private LayoutInflater inflater = null;
	
	public ImageSearchHistory (ArrayList<ImageSearchResponse> result, Context ctxt){
		resultList = result;
		context = ctxt;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		// A null list counts as empty.
		return (resultList != null ? resultList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		// ArrayList.get throws for a position outside the list.
		return (resultList != null ? resultList.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		//Not using
		return 0;
	}

	public View getView(int position, View vi, ViewGroup parent) {
		ImageSearchResponse rObj = resultList.get(position);
		ViewHolder holder;
		// A recycled view without a holder tag is treated like no view at all and is inflated
		// again.
		if ((vi == null) || (vi.getTag() == null)) {
			vi = inflater.inflate(R.layout.snap_hist_item, null);
			holder = new ViewHolder();
			holder.mProductImage = (ImageView) vi.findViewById(R.id.product_image);
			holder.mProductTitle = (TextView) vi.findViewById(R.id.product_desc);
			holder.mDateAdded = (TextView) vi.findViewById(R.id.num_of_sellers);
			holder.mProductCount = (TextView) vi.findViewById(R.id.product_label_from);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder)vi.getTag();
		}
		
		File f = new File(rObj.getImagePath());
		Bitmap bmp =  null, cachedBmp; 
		
		// The key is the absolute path, so relative and absolute forms of one path share a cache
		// entry.
		cachedBmp = ImageCache.getInstance().getBitmap(f.getAbsolutePath());
		if (cachedBmp == null) {
			Drawable d = context.getResources().getDrawable(R.drawable.iphone_table_pic_bg);
			// Resize bitmap to 70 when show
			Bitmap orig = CameraImageUtil.decodeFile(f,70);
			// The decoded image is scaled against the table background drawable, and that scaled
			// bitmap, not the decoded original, is the one cached and shown.
			bmp = Utils.scaleImage(orig, true, d);
			// Add bitmap with scaling so that the cache image is the one displayed
			ImageCache.getInstance().addBitmap(f.getAbsolutePath(), bmp);

			// Recycling waits until scaling is done, and the original is not used after this.
			orig.recycle();
			holder.mProductImage.setImageBitmap(bmp);
		}else {
			holder.mProductImage.setImageBitmap(cachedBmp);
		}

		holder.mProductTitle.setText(rObj.getDescription());
		String text;
		Calendar cal = Calendar.getInstance();
		cal.setTime(rObj.getDateAdded());
		int day = cal.get(Calendar.DATE);
		int year = cal.get(Calendar.YEAR);
		// Short month names give text such as "added on", then the month abbreviation, the day, a
		// comma and the year.
		String monthStr = DateUtils.getMonthString(cal.get(Calendar.MONTH), DateUtils.LENGTH_SHORT);
		String dateString = monthStr + " " + day + ", " + year;

		text = "added on " + dateString;
		holder.mDateAdded.setText(text);
		text = "# of products " + rObj.getTotalProdCount();
		holder.mProductCount.setText(text);

		return vi;
	}

	public static class ViewHolder {
		TextView mProductTitle;
		ImageView mProductImage;
		TextView mDateAdded;
		TextView mProductCount;
	}
}
