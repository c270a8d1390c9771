/*
 * Holds one seller's name, identity, rating figures and logo for an offer. Values arrive through
 * the setters, and only some of them are read back through getters. The class is Serializable so
 * it can travel inside a parcelled Tags. The decoded logo bitmap is transient, so it does not
 * survive that trip and must be loaded again from the logo URL.
 */
package com.rensaria.android.apps.lion.util;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A seller offering a product (the "seller" object of a price tag), with its rating and logo.
 * The downloaded logo bitmap is kept here once loaded; it is not saved with the seller.
 */
public class Seller implements Serializable {

	/**
	 * The version is fixed, so serialized sellers stay readable only as long as the field set
	 * stays compatible with Java serialization's rules.
	 */
	private static final long serialVersionUID = 1L;

	private double averageRating;
	private boolean good;
	private boolean trusted;
	private String logo;
	private String name;
	private int sellerId;
	/**
	 * The rating and review totals are stored as doubles exactly as set; nothing here checks them
	 * against averageRating.
	 */
	private double totalRatings;
	private double totalReviews;
	private String userName;
	private boolean chargeForLogo;
	private String companyName;
	/**
	 * Because this field is transient, a Seller that has been through serialization (for example
	 * inside a parcelled Tags) holds null here until setLogoImage is called again.
	 */
	private transient Bitmap logoImage;

	public double getAverageRating() {
		return averageRating;
	}

	public void setAverageRating(double averageRating) {
		this.averageRating = averageRating;
	}

	public void setGood(boolean good) {
		this.good = good;
	}

	public void setTrusted(boolean trusted) {
		this.trusted = trusted;
	}

	/**
	 * The URL of the seller's logo image.
	 */
	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSellerId(int sellerId) {
		this.sellerId = sellerId;
	}

	public void setTotalRatings(double totalRatings) {
		this.totalRatings = totalRatings;
	}

	public void setTotalReviews(double totalReviews) {
		this.totalReviews = totalReviews;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setChargeForLogo(boolean chargeForLogo) {
		this.chargeForLogo = chargeForLogo;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public Bitmap getLogoImage() {
		return logoImage;
	}

	public void setLogoImage(Bitmap logoImage) {
		this.logoImage = logoImage;
	}
}
