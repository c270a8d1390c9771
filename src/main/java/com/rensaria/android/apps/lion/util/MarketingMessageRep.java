/*
 * A Serializable bean of one message string and four offer groups. Only the message text can be
 * read back; everything else is set here and kept in the serialized form.
 */
package com.rensaria.android.apps.lion.util;

import java.io.Serializable;

/**
 * The structured marketing message of a price tag: the display text and the discount, rebate,
 * shipping and tax offers it was built from.
 */
public class MarketingMessageRep implements Serializable {

	/**
	 * Fixed rather than computed, so adding a field keeps older serialized copies readable, with
	 * the new field at its default value; removing or retyping a field can still break them.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The discount group holds the amount, a format flag, a presence flag, a minimum price and the
	 * price after discount. Rebate, shipping and tax below repeat the amount, format, presence and
	 * minimum price fields.
	 */
	private double discountAmount;
	private boolean discountDollarFormat;
	private boolean discountExist;
	private double discountMinPrice;
	private double discountedPrice;
	private boolean exclusive;
	private boolean freeShipping;
	private boolean hasCoupon;
	/**
	 * Set separately from freeShipping and the tax group, so no rule in the code links these
	 * flags; each holds whatever its setter was given.
	 */
	private boolean hasStructFreeShippingMM;
	private boolean hasStructNoTaxMM;
	/**
	 * The only field with a getter; it stays null until setMktMsgStr is called.
	 */
	private String mktMsgStr;
	/**
	 * Stored as given; no value is checked or interpreted here.
	 */
	private int mktMsgType;
	private double rebateAmount;
	private boolean rebateDollarFormat;
	private boolean rebateExists;
	private double rebateMinPrice;
	private double shippingAmount;
	private double shippingDollarFormat;
	private boolean shippingExists;
	private double shippingMinPrice;
	private double taxAmount;
	private boolean taxDollarFormat;
	private boolean taxExists;
	private double taxMinPrice;

	/**
	 * Setters store values as given, with no range checks, so negative or NaN amounts are kept.
	 */
	public void setDiscountAmount(double discountAmount) {
		this.discountAmount = discountAmount;
	}

	public void setDiscountDollarFormat(boolean discountDollarFormat) {
		this.discountDollarFormat = discountDollarFormat;
	}

	public void setDiscountExist(boolean discountExist) {
		this.discountExist = discountExist;
	}

	public void setDiscountMinPrice(double discountMinPrice) {
		this.discountMinPrice = discountMinPrice;
	}

	public void setDiscountedPrice(double discountedPrice) {
		this.discountedPrice = discountedPrice;
	}

	public void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
	}

	public void setFreeShipping(boolean freeShipping) {
		this.freeShipping = freeShipping;
	}

	public void setHasCoupon(boolean hasCoupon) {
		this.hasCoupon = hasCoupon;
	}

	public void setHasStructFreeShippingMM(boolean hasStructFreeShippingMM) {
		this.hasStructFreeShippingMM = hasStructFreeShippingMM;
	}

	public void setHasStructNoTaxMM(boolean hasStructNoTaxMM) {
		this.hasStructNoTaxMM = hasStructNoTaxMM;
	}

	/**
	 * The message text shown with the seller's price.
	 */
	public String getMktMsgStr() {
		return mktMsgStr;
	}

	public void setMktMsgStr(String mktMsgStr) {
		this.mktMsgStr = mktMsgStr;
	}

	public void setMktMsgType(int mktMsgType) {
		this.mktMsgType = mktMsgType;
	}

	public void setRebateAmount(double rebateAmount) {
		this.rebateAmount = rebateAmount;
	}

	public void setRebateDollarFormat(boolean rebateDollarFormat) {
		this.rebateDollarFormat = rebateDollarFormat;
	}

	public void setRebateExists(boolean rebateExists) {
		this.rebateExists = rebateExists;
	}

	public void setRebateMinPrice(double rebateMinPrice) {
		this.rebateMinPrice = rebateMinPrice;
	}

	public void setShippingAmount(double shippingAmount) {
		this.shippingAmount = shippingAmount;
	}

	public void setShippingDollarFormat(double shippingDollarFormat) {
		this.shippingDollarFormat = shippingDollarFormat;
	}

	public void setShippingExists(boolean shippingExists) {
		this.shippingExists = shippingExists;
	}

	public void setShippingMinPrice(double shippingMinPrice) {
		this.shippingMinPrice = shippingMinPrice;
	}

	public void setTaxAmount(double taxAmount) {
		this.taxAmount = taxAmount;
	}

	public void setTaxDollarFormat(boolean taxDollarFormat) {
		this.taxDollarFormat = taxDollarFormat;
	}

	public void setTaxExists(boolean taxExists) {
		this.taxExists = taxExists;
	}

	public void setTaxMinPrice(double taxMinPrice) {
		this.taxMinPrice = taxMinPrice;
	}
}
