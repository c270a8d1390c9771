package com.rensaria.android.apps.lion.widgets.adapters;

import android.content.Context;

import com.rensaria.android.apps.lion.query.domain.WheelObj;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Array Wheel adapter.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	// items
	private Object[] items;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param items
	 *            the items
	 */
	public ArrayWheelAdapter(Context context, T items[]) {
		super(context);

		this.items = items;
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param items
	 *            the items
	 * @param itemResource
	 *            the item layout resource
	 * @param itemTextResource
	 *            the item text resource
	 */
	public ArrayWheelAdapter(Context context, T[] items, int itemResource, int itemTextResource) {
		super(context, itemResource, itemTextResource);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		// An index outside the array returns null instead of throwing.
		if (index >= 0 && index < items.length) {
			CharSequence text;
			Object item = items[index];
			if (item instanceof CharSequence) {
				text = (CharSequence) item;
			} else if (item instanceof Hashtable<?, ?>) {
				// A Hashtable item is labelled by its first key in enumeration order, cast to
				// CharSequence; an empty table throws NoSuchElementException from nextElement().
				Hashtable<String, Vector> nestedCat = (Hashtable<String, Vector>) item;
				text = (CharSequence) nestedCat.keys().nextElement();
			} else if (item instanceof WheelObj) {
				text = ((WheelObj) item).getName();
			} else {
				// Any other type uses toString(); a null element fails every instanceof test and
				// reaches this call.
				text = item.toString();
			}
			return text;
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public Object getCurrentItemObject(int currIdx) {
		// Only the upper bound is checked; a negative index throws ArrayIndexOutOfBoundsException.
		if (currIdx > items.length - 1) {
			return null;
		} else {
			return items[currIdx];
		}
	}

	@Override
	public Object[] getCurrentItems() {
		// Returns the backing array itself, so writes through it change what the adapter shows.
		return this.items;
	}
}
