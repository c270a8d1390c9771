/*
 * Shows a product's detail tab as a single-row list: one row when an item is given, none when it
 * is null. The row holds the description, cut to a fixed length, and one inflated header and value
 * row for each spec entry, added to a LinearLayout. Content is filled in only when the row is
 * first inflated, and a recycled view is returned as it is, which also keeps spec rows from being
 * added twice.
 */
package com.rensaria.android.apps.lion.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensaria.android.R;
import com.rensaria.android.apps.lion.query.domain.ProductPaneItem;

import java.util.Enumeration;
import java.util.Hashtable;

public class DetailPageDetailAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflator = null;
	ProductPaneItem productItem;
	/**
	 * Longest description kept whole. A 250-character description becomes its first 180 characters
	 * plus " ...", 184 in all, while one of 180 characters or fewer is left unchanged.
	 */
	public static final int PRODUCT_DETAIL_MIN_DESC_CHARACTERS = 180;

	public DetailPageDetailAdapter(Activity ctxt, ProductPaneItem resultObj) {
		productItem = resultObj;
		activity = ctxt;
		inflator = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return productItem == null ? 0 : 1;

	}

	public Object getItem(int position) {
		return productItem;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View vi, ViewGroup parent) {
		ViewHolder vh;
		
		if (vi == null) {

			vh = new ViewHolder();
			vi = inflator.inflate(R.layout.detail_page_detail_tab, null);
			vh.descriptionHeader = (TextView) vi
					.findViewById(R.id.description_header);
			vh.description = (TextView) vi.findViewById(R.id.description_view);
			vh.specificationHeader = (TextView) vi
					.findViewById(R.id.specifications_header);
			vh.specsLayout = (LinearLayout) vi
					.findViewById(R.id.detail_tab_specs);
			vi.setTag(vh);
		}
		else{
			return vi;
		}
		String text = productItem.getDescription();
		if(!TextUtils.isEmpty(text) && text.length() > PRODUCT_DETAIL_MIN_DESC_CHARACTERS){
			text = text.substring(0, PRODUCT_DETAIL_MIN_DESC_CHARACTERS);
			text = text + " ..." ;
		}
		// A null or empty description shows the no-description string instead.
		if(TextUtils.isEmpty(text)){
			vh.description.setText(activity.getResources().getString(R.string.detail_page_no_desc));
		} else {
			vh.description.setText(text);
		}
		vh.description.setFocusable(false);
		
		prepareSpecUI(vh);
		
		return vi;

	}

	private void prepareSpecUI(ViewHolder vHolder) {

		Hashtable<String, String> specs = productItem.getSpecs();

		if (specs != null && specs.size() > 0) {

			// Hashtable enumeration does not follow insertion order, so spec rows can appear in
			// any order.
			Enumeration<String> keys = specs.keys();
			while (keys.hasMoreElements()) {

				String headerStr = keys.nextElement();
				String valueStr = specs.get(headerStr);
				View vi = inflator.inflate(R.layout.spec_layout, null);
				TextView header = (TextView) vi.findViewById(R.id.spec_header);
				TextView value = (TextView) vi.findViewById(R.id.spec_value);
				header.setText(headerStr);
				value.setText(valueStr);

				vHolder.specsLayout.addView(vi);

			}

		}

		
		vHolder.specsLayout.setFocusable(false);
	}

	class ViewHolder {
		TextView descriptionHeader;
		TextView description;
		TextView specificationHeader;
		LinearLayout specsLayout;
	}
}
