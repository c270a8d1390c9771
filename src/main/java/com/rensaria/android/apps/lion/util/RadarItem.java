/*
 * A plain data holder with public fields and no accessors. All fields are primitives or Strings,
 * so it serializes with no further requirements.
 */
package com.rensaria.android.apps.lion.util;

import java.io.Serializable;

/**
 * One entry of the buyer's radar as the radar feed describes it: a price alert on a product
 * (mRadarType 1) or a saved search alert (mRadarType 2). Kept on the ProductPaneItem that shows
 * it, so it is saved with the item.
 */
public class RadarItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both ids stay 0 until assigned, and nothing checks that the filled fields match mRadarType.
	 */
	public int mRadarId;
	public int mRadarType;

	public String mEventImageUrl;
	public String mEventDesc;
	public String mEventTitle;
	public String mProductPriceStr;
	public String mOldPriceStr;
	public String mNewPriceStr;

	// Price radar
	public String mProductImageUrl;
	public String mProductName;
	public long mProductId;
	public String mPTitleId;
	public String mDefaultPrice;
	public double mOriginalPrice;

	// Search radar
	public String mSearchKeyword;
	public String mFilter;
	public String mFriendlyName;
}
