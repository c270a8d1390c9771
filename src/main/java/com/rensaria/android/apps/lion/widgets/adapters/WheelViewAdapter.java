package com.rensaria.android.apps.lion.widgets.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 */
public interface WheelViewAdapter {
	// Adapter can get length of the content
	// 返回wheelview 滑轮的长度
	int getItemsCount();

	// Adapter can get data at index as a view to put to wheelview
	View getItem(int index, View convertView, ViewGroup parent);

	// Adapter can render this view for indicating slot 'empty'
	// 用来得到自定义的View
	View getEmptyItem(View convertView, ViewGroup parent);

	// Content may be shown
	void registerDataSetObserver(DataSetObserver observer);

	// Content may not be shown anymore
	void unregisterDataSetObserver(DataSetObserver observer);

	/**
	 * 获取wheelview中当前item的原始数据
	 * 
	 * @param currIdx
	 * @return
	 */
	Object getCurrentItemObject(int currIdx);

	/**
	 * Returns every raw item behind the wheel, in wheel order; getCurrentItemObject(i) corresponds
	 * to element i of this array.
	 */
	Object[] getCurrentItems();
}
