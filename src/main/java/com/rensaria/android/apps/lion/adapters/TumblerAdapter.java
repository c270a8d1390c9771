/*
 * Shows a list of wheel pickers, one for each inner vector of WheelObj items in tumblerData. For
 * each position, getView inflates a layout and binds that vector to a WheelView through an
 * ArrayWheelAdapter. It then scrolls the wheel to the flagged item and attaches the shared change
 * listener. Callers grow or trim the list with addToAdapter and removeAfterIndex, then call
 * notifyDataChanged to refresh on the UI thread.
 */
package com.rensaria.android.apps.lion.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rensaria.android.R;
import com.rensaria.android.apps.lion.query.domain.WheelObj;
import com.rensaria.android.apps.lion.widgets.OnWheelChangedListener;
import com.rensaria.android.apps.lion.widgets.WheelView;
import com.rensaria.android.apps.lion.widgets.adapters.ArrayWheelAdapter;

import java.util.Vector;

/**
 * 
 * Adapter for Tumbler categories
 * 
 */
public class TumblerAdapter extends BaseAdapter {
	/**
	 * Stays null unless the two-argument constructor is used; getCount and getItem treat null as
	 * empty, but getView and getSelectedItem require it set.
	 */
	Vector<Vector<WheelObj>> tumblerData = null;

	private WheelView wheelView = null;
	private OnWheelChangedListener wheelChangeListener = null;

	// The layout id to be used for the inflater.
	private int layoutId = R.layout.wheel_view_txt_item;

	private Activity context = null;
	private LayoutInflater inflater = null;

	public TumblerAdapter(Context context) {
		// The cast requires an Activity because notifyDataChanged uses runOnUiThread; any other
		// Context throws ClassCastException here.
		this.context = (Activity) context;

		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public TumblerAdapter(Context context, Vector<Vector<WheelObj>> results) {
		this.context = (Activity) context;

		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tumblerData = results;
	}

	@Override
	public int getCount() {

		return (tumblerData == null) ? 0 : tumblerData.size();
	}

	@Override
	public Object getItem(int position) {
		return (tumblerData != null && position < tumblerData.size()) ? tumblerData
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setOnWheelChangedListener(OnWheelChangedListener wheelChListener) {
		this.wheelChangeListener = wheelChListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Vector<WheelObj> wheelData = tumblerData.elementAt(position);
		View view = null;

		// The choice depends on the total wheel count, not the position: with one wheel the
		// single-wheel layout is used, with two or more every wheel uses wheel_view.
		if (tumblerData.size() <= 1) {
			view = inflater.inflate(R.layout.single_wheel, null);
		} else {
			view = inflater.inflate(R.layout.wheel_view, null);
		}

		wheelView = (WheelView) view.findViewById(R.id.main_category);
		ArrayWheelAdapter<Object> wheelAdapter = new ArrayWheelAdapter<Object>(
				context, wheelData.toArray(), layoutId, R.id.wheel_text_view);

		wheelView.setViewAdapter(wheelAdapter);

		wheelView.setCurrentItem(getSelectedItem(position));
		wheelView.setParent(view);

		wheelView.addChangingListener(wheelChangeListener);
		wheelView.setIndex(position);

		return view;
	}

	/**
	 * Returns the index of the first WheelObj whose isSelected is true, or -1 when none is flagged
	 * or the wheel is empty.
	 */
	public int getSelectedItem(int idx) {

		int selIdx = -1;
		Vector<WheelObj> wheelData = tumblerData.elementAt(idx);
		int i = -1;

		for (WheelObj wObj : wheelData) {
			++i;
			if (wObj.isSelected()) {
				selIdx = i;
				Log.d("getSelectedItem", "Selected wheel item idx [" + selIdx
						+ "]");
				break;
			}
		}
		return selIdx;
	}

	public void addToAdapter(Vector<WheelObj> newWheel) {
		if (tumblerData != null) {
			tumblerData.add(newWheel);
		}
	}

	public void removeAfterIndex(int idx) {

		// Removes every wheel after idx by removing at idx+1 until the size drops to idx+1; for
		// example, five wheels with idx 1 leaves two.
		if (tumblerData != null && idx >= 0) {
			// remove wheels from the tumbler; the index stays put since
			// later elements shift down after each removal.
			for (int i = (idx + 1); i < tumblerData.size();) {
				if (i <= tumblerData.size()) {
					tumblerData.remove(i);
				}
			}
		}
	}

	public void notifyDataChanged() {
		context.runOnUiThread(new Runnable() {
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	public void setLayout(int id) {
		layoutId = id;
		notifyDataChanged();
	}
}
