/*
 * Builds text item views for wheel adapters. Subclasses supply the item count through
 * WheelViewAdapter and the text through getItemText; this class creates or reuses a view and puts
 * that text into it. The item view comes from itemResourceId, or is a centred TextView when that
 * is TEXT_VIEW_ITEM_RESOURCE. The text view inside it is found by itemTextResourceId, or is the
 * item view itself when that is NO_RESOURCE. Observers are only stored in this class, never
 * notified by it.
 */
package com.rensaria.android.apps.lion.widgets.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base wheel adapter whose items are text. Each item view is inflated from an item layout (or is a
 * plain TextView by default) and the text view inside it gets getItemText(index).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** Item resource meaning "make a plain TextView" */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/** Text resource meaning "the item view itself is the TextView" */
	protected static final int NO_RESOURCE = 0;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	private final List<DataSetObserver> datasetObservers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE, NO_RESOURCE);
	}

	/**
	 * The two ids must agree: a custom layout combined with NO_RESOURCE works only if the layout's
	 * root is a TextView, otherwise the cast in getTextView throws.
	 */
	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns the text shown for the item at index.
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A passed view is reused as it is, so it must come from this adapter's own layout.
			convertView = newItemView(parent);
		}
		getTextView(convertView).setText(getItemText(index));
		return convertView;
	}

	/**
	 * An empty slot looks like an item of the same layout with no text.
	 */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newItemView(parent);
		}
		getTextView(convertView).setText("");
		return convertView;
	}

	private View newItemView(ViewGroup parent) {
		if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
			TextView view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			return view;
		}
		// Passing the parent with attachToRoot false gives the root its layout params without
		// adding it to the parent.
		return inflater.inflate(itemResourceId, parent, false);
	}

	/**
	 * With no text resource the item view itself is the TextView.
	 */
	private TextView getTextView(View view) {
		if (itemTextResourceId == NO_RESOURCE) {
			return (TextView) view;
		}
		// If the layout has no view with this id, findViewById returns null and the setText that
		// follows throws.
		return (TextView) view.findViewById(itemTextResourceId);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		datasetObservers.remove(observer);
	}
}
