/*
 * Supplies gallery items in one of two modes fixed at construction: home screen entries with an
 * icon and a label, or text-only sort options. The label type decides which fixed resource arrays
 * getCount, getItem and getView read. Any other label type yields an empty gallery.
 */
package com.rensaria.android.apps.lion.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensaria.android.R;

public class GalleryAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Starts at -1, which matches neither mode, until the constructor sets it.
	 */
	private int mLabelType = -1;
	public static final int GALLERY_LABEL_TEXT_WITH_IMAGES = 1;
	public static final int GALLERY_LABEL_ONLY_TEXT = 2;
	/**
	 * Populating Homescreen Image Ids for Gallery
	 */
	private Integer[] imgId = { R.drawable.icon_scan,
			R.drawable.icon_picture,
			R.drawable.icon_browse,
			R.drawable.icon_radar,
			R.drawable.icon_profile
	};
	/**
	 * Populating Homescreen Label Ids for Gallery
	 */
	private Integer[] textResId = { R.string.landingpage_hzpkr_barcode,
			R.string.landingpage_hzpkr_snap,
			R.string.landingpage_hzpkr_products,
			R.string.landingpage_hzpkr_radar,
			R.string.landingpage_hzpkr_mystuff
	};

	/**
	 * Text-only labels; their count alone sets the gallery size in that mode.
	 */
	private Integer[] textOnlyResId = { R.string.filter_gallery_low_to_high,
			R.string.filter_gallery_high_to_low,
			R.string.filter_gallery_best_match,
			R.string.filter_gallery_product_rating,
			R.string.filter_gallery_date_added,
			R.string.filter_gallery_num_sellers,
			R.string.filter_gallery_best_selling
	};

	private int mSelPosition;

	/** Constructor for initializing Gallery Adapter
	 * @param context
	 * @param labelType gallery label type
	 */
	public GalleryAdapter(Context context, int labelType) {
		mContext = context;
		mLabelType = labelType;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		// The size comes from the array of the active mode: seven entries in text-only mode and
		// five with images.
		return (mLabelType == GALLERY_LABEL_ONLY_TEXT ? textOnlyResId.length 
				: (mLabelType == GALLERY_LABEL_TEXT_WITH_IMAGES ? imgId.length : 0));
	}

	@Override
	public Object getItem(int position) {
		// Returns the resource id at position, an image id in image mode or a label id in text
		// mode; positions out of range and unknown modes give null.
		Object obj = null;
		if (mLabelType == GALLERY_LABEL_ONLY_TEXT) {
			if (position >=0 && position < textOnlyResId.length) {
				obj = textOnlyResId[position];
			}
		} else if (mLabelType == GALLERY_LABEL_TEXT_WITH_IMAGES) {
			if (position >=0 && position < imgId.length)
				obj = imgId[position];
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is never reused.
		View layout = null;
		// imgId and textResId are read at the same index, so the two arrays must keep the same
		// length and order; the icon is drawn above the label as the top compound drawable.
		if (mLabelType == GALLERY_LABEL_TEXT_WITH_IMAGES) {
			layout = mInflater.inflate(R.layout.gallery_item, null);
			TextView textView = (TextView)layout.findViewById(R.id.text_view);
			textView.setCompoundDrawablesWithIntrinsicBounds(null, 
					mContext.getResources().getDrawable(imgId[position]), null, null);

			String text = mContext.getString(textResId[position]);
			textView.setText(text);
		} else if (mLabelType == GALLERY_LABEL_ONLY_TEXT){
			// Text-only rows use the layout without a divider.
			layout = mInflater.inflate(R.layout.gallery_item_no_divider, null);
			TextView textView = (TextView)layout.findViewById(R.id.text_view);
			String text = mContext.getString(textOnlyResId[position]);
			textView.setText(text);
		}
		return layout;
	}
}
