package com.rensaria.android.apps.lion.widgets;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {

	/**
	 * 返回条目数
	 * 
	 * @return the items count
	 */
	int getItemsCount();

	/**
	 * 返回字符串
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text or null
	 */
	String getItem(int index);

	/**
	 * 返回最大的字符数
	 * 
	 * @return the maximum length of item text
	 */
	int getMaximumLength();
}
