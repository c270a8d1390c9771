/*
 * Lists main categories and, for each, the sub-category the user picked, kept in a map keyed by
 * category name. Callers fill the map through addSelectedNlas or addAllSelectedNlas and set the
 * highlighted row by index or by name. getView then shows either the picked sub-category with a
 * close icon or the default label. Tapping a close icon removes that category's pick, highlights
 * its row, tells the listener and redraws the list.
 */
package com.rensaria.android.apps.lion.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensaria.android.R;
import com.rensaria.android.apps.lion.query.domain.WheelObj;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Category Adapter extending {@link android.widget.BaseAdapter BaseAdapter} that binds the main Category to corresponding NLA Category.
 */
public class NLACategoryAdapter extends BaseAdapter implements View.OnClickListener {
	
	private static final String TAG = NLACategoryAdapter.class.getSimpleName();
	private Context mContext;
	private List<String> mCategories;
	private Map<String, WheelObj> mNlaCategoryMap;
	/**
	 * Index of the highlighted row; -1 highlights none.
	 */
	private int mSelPosition;
	private OnNlaCanceledListener mListener;
	/**
	 * Label shown for a category with no pick.
	 */
	private static final String DEFAULT_SUB_CATEGORY = "All";

	/** Constructor for initializing NLA Category
	 * @param context {@link android.content.Context Context}
	 * @param categories The main categories list
	 */
	public NLACategoryAdapter(Context context, List<String> categories, OnNlaCanceledListener listener) {
		this.mContext = context;
		this.mCategories = categories;
		this.mListener = listener;
		this.mNlaCategoryMap = new HashMap<String, WheelObj>();
		this.mSelPosition = -1;
	}

	@Override
	public int getCount() {
		return (mCategories != null) ? mCategories.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (mCategories != null && position >= 0 && position < mCategories.size()) ? mCategories.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void addSelectedNlas(String selCategory, WheelObj subCategory) {
		// A second pick for the same category replaces the first.
		this.mNlaCategoryMap.put(selCategory, subCategory);
	}
	
	public void addAllSelectedNlas(Map<String, WheelObj> nlas) {
		this.mNlaCategoryMap.putAll(nlas);
	}
	
	public String getSelectedNla(String category) {
		// Returns null for an empty category or for one with no pick.
		return (!TextUtils.isEmpty(category) && this.mNlaCategoryMap.containsKey(category)) ? this.mNlaCategoryMap.get(category).getName() : null;
	}
	
	public Map<String, WheelObj> getAllSelectedNlas(){
		// Returns the adapter's own map, not a copy, so changes made by the caller show in the
		// list after the next redraw.
		return this.mNlaCategoryMap;
	}
	
	public void setSelectedPosition(int position) {
		this.mSelPosition = position;
	}
	
	/**
	 * Highlights the first row whose name equals category; no match, an empty name or a null list
	 * leave the current highlight unchanged.
	 */
	public void setSelectedPosition(String category) {
		if (!TextUtils.isEmpty(category) && this.mCategories != null) {
			for (int i=0; i < this.mCategories.size(); i++) {
				String cat = mCategories.get(i);
				if (cat.equals(category)) {
					this.mSelPosition = i;
					break;
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (null == convertView) {
			// The context must be an Activity, because its inflater is reached through a cast.
			convertView = ((Activity)this.mContext).getLayoutInflater().inflate(R.layout.nla_category_list_item, null);
			holder = new ViewHolder();
			holder.mCategoryText = (TextView) convertView.findViewById(R.id.nla_category_name);
			holder.mNla = (TextView) convertView.findViewById(R.id.sel_nla_name);
			holder.mCloseSelectionImage = (ImageView) convertView.findViewById(R.id.close_selection);
			// This adapter is the single listener for the close icons of all rows; each icon's tag
			// carries its row position.
			holder.mCloseSelectionImage.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		/* Highlight the selected item in the list */
		if (this.mSelPosition == position) {
			// The background is set on every bind and cleared for unselected rows, so a recycled
			// row does not keep an old highlight.
			convertView.setBackgroundDrawable(this.mContext.getResources().getDrawable(R.drawable.iphone_lion_picker_highlight));
		} else {
			convertView.setBackgroundDrawable(null);
		}
		
		String category = (String) getItem(position);
		// Category names may contain HTML; Html.fromHtml reduces them to plain text, so an entity
		// such as &amp; shows as &.
		holder.mCategoryText.setText(Html.fromHtml(category).toString());
		
		boolean foundCategory = false;
		/* Check whether an nla sub category was selected for this category */
		final Set<String> keySet = this.mNlaCategoryMap.keySet();
		// A pick counts only when a non-empty key equals the row's category, which for a non-empty
		// category is the same as containsKey.
		for (String key : keySet) {
		    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(category) && key.equals(category)) {
		        foundCategory = true;
		        break;
		    }
		}
		if (foundCategory) {
			WheelObj selSubCategory =  this.mNlaCategoryMap.get(category);
			holder.mNla.setText(selSubCategory.getName());
			holder.mCloseSelectionImage.setVisibility(View.VISIBLE);
			// The tag is refreshed on each bind, so a recycled icon reports its current row.
			holder.mCloseSelectionImage.setTag(position);
			holder.mCloseSelectionImage.setClickable(true);
			Log.d(TAG, this.mNlaCategoryMap.toString());
		} else {
			holder.mNla.setText(DEFAULT_SUB_CATEGORY);
			holder.mCloseSelectionImage.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	private static class ViewHolder {
		TextView mCategoryText;
		TextView mNla;
		ImageView mCloseSelectionImage;
	}

	public interface OnNlaCanceledListener {
		void onNlaCanceled(int position);
	}
	
	@Override
	public void onClick(View v) {
		// Hides and disables the tapped icon at once, then removes the pick stored for the
		// category at the tag's row.
		v.setVisibility(View.INVISIBLE);
		v.setClickable(false);
		int position = -1;
		if (v instanceof ImageView) {
			position = (Integer) v.getTag();
			this.mNlaCategoryMap.remove(getItem(position));
			Log.d(TAG, "After removing category: " + this.mNlaCategoryMap.toString());
		}
		// For a view that is not an ImageView, position stays -1, so both the listener and the
		// highlight receive -1.
		if (this.mListener != null)
			this.mListener.onNlaCanceled(position);
		// The cleared row becomes the highlighted one before the list is redrawn.
		this.mSelPosition = position;
		notifyDataSetChanged();
	}
	
}
