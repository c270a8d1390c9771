/*
 * Holds one image search entry (description, product count, image path, creation time) and writes
 * it as a "::"-separated line that the String constructor reads back.
 */
package com.rensaria.android.apps.lion.query.domain;

import android.util.Log;

import java.util.Date;

public class ImageSearchResponse {
	private String mDescription;
	private long mTotalProdCount;
	private String mImagePath;
	private Date mDateAdded = new Date();

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public long getTotalProdCount() {
		return mTotalProdCount;
	}

	public void setTotalProdCount(long mTotalProdCount) {
		this.mTotalProdCount = mTotalProdCount;
	}

	public String getImagePath() {
		return mImagePath;
	}

	public void setImagePath(String mImagePath) {
		this.mImagePath = mImagePath;
	}

	/**
	 * Format is description::count::path::GMT date--, so a description or path that contains "::"
	 * would shift the fields on parsing.
	 */
	public String toString() {
		return new StringBuilder(String.valueOf(mDescription)).append("::").append(mTotalProdCount).append("::")
				.append(mImagePath).append("::").append(mDateAdded.toGMTString()).append("--").toString();
	}

	public ImageSearchResponse() {
	}

	/**
	 * Needs at least four parts and a numeric second part. Otherwise it throws
	 * ArrayIndexOutOfBoundsException or NumberFormatException.
	 */
	public ImageSearchResponse(String str) {
		String[] parts = str.split("::");
		this.mDescription = parts[0];
		this.mTotalProdCount = Long.parseLong(parts[1]);
		this.mImagePath = parts[2];
		Log.d(ImageSearchResponse.class.getSimpleName(), parts[3]);
		this.mDateAdded = new Date(parts[3]);
	}

	public Date getDateAdded() {
		return mDateAdded;
	}

	/**
	 * Cuts the locale string at its first "GMT", if there is one.
	 */
	public String dateToString() {
		String date = mDateAdded.toLocaleString();
		int sIdx = date.indexOf("GMT");
		if (sIdx != -1) {
			date = date.substring(0, sIdx);
		}
		return date;
	}

}
