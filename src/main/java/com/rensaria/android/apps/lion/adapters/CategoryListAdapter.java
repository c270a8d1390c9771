/*
 * Adapter for one level of shopping categories. It keeps the caller's Vector and shows one
 * recycled row per WheelObj with its name decoded from HTML, and a null Vector reads as an empty
 * list.
 */
package com.rensaria.android.apps.lion.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensaria.android.R;
import com.rensaria.android.apps.lion.query.domain.WheelObj;

import java.util.Vector;

/**
 * List adapter for one level of shopping categories: one row per WheelObj showing its name, with
 * the navigation arrow of the row layout. getItem gives the WheelObj, which the caller opens.
 */
public class CategoryListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/** Kept, not copied, like the other adapters' data. */
	private Vector<WheelObj> mCategories;

	public CategoryListAdapter(Context context, Vector<WheelObj> categories) {
		mInflater = LayoutInflater.from(context);
		mCategories = categories;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no rows and getItem and getView are
		// never reached for it.
		return (mCategories == null) ? 0 : mCategories.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only its text is reset, so the row layout must hold no
		// other per-item state.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.shop_category_list_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.category);
		WheelObj category = mCategories.get(position);
		// Names come from the server and may hold HTML entities such as &amp;.
		name.setText(Html.fromHtml(category.getName()).toString());
		return convertView;
	}
}
