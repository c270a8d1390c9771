/*
 * Carries one seller's offer for a product and moves it between Android components as a
 * Parcelable, with Java serialization as a second path. writeToParcel writes the fields in a fixed
 * order, and the Parcel constructor reads them back in exactly that order. Adding, removing or
 * reordering a field must therefore be done in both places; a mismatch shifts every later read and
 * corrupts the rest of the object. Booleans travel as ints, and the nested Seller and marketing
 * message travel as Serializable objects at the end.
 */
package com.rensaria.android.apps.lion.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One seller's offer ("tag") for a product: prices, tax, shipping, availability, the click-out
 * URL, the seller and the marketing message. Parcelled inline by ProductPaneItem and ResultObj,
 * so writeToParcel and the Parcel constructor must stay in the same order.
 */
public class Tags implements Parcelable, Serializable {

	/**
	 * The version is fixed so that serialized tags stay readable while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Android looks this field up by name to rebuild Tags from a parcel; newArray lets typed
	 * arrays of tags be unparcelled too.
	 */
	public static final Parcelable.Creator<Tags> CREATOR = new Parcelable.Creator<Tags>() {

		@Override
		public Tags createFromParcel(Parcel source) {
			return new Tags(source);
		}

		@Override
		public Tags[] newArray(int size) {
			return new Tags[size];
		}
	};

	private String availableMessage;
	private String clickUrl;
	private double currPrice;
	private boolean available;
	private boolean isNew;
	private String marketingMsg;
	private String mmPriceText;
	private String price;
	private double priceRaw;
	private int tagId;
	private String totalPrice;
	private double totalPriceRaw;
	private String condition;
	private boolean bestValue;
	private boolean freeShipping;
	private boolean freeTax;
	private String shipping;
	private double shippingRaw;
	private String tax;
	private double taxRaw;
	private Seller seller;
	private MarketingMessageRep marketMessgRep;

	/**
	 * Builds an empty tag that a parser then fills through the setters; booleans start false,
	 * numbers at 0 and strings at null.
	 */
	public Tags() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them. The seller and the marketing
	 * message travel as serialized objects and may be null.
	 */
	public Tags(Parcel source) {
		availableMessage = source.readString();
		clickUrl = source.readString();
		currPrice = source.readDouble();
		// Booleans are written as 1 or 0, and any non-zero int is read back as true.
		available = source.readInt() != 0;
		isNew = source.readInt() != 0;
		marketingMsg = source.readString();
		mmPriceText = source.readString();
		price = source.readString();
		priceRaw = source.readDouble();
		// This int sits between a double and a string, so reading it with any other type would
		// misalign every field after it.
		tagId = source.readInt();
		totalPrice = source.readString();
		totalPriceRaw = source.readDouble();
		condition = source.readString();
		bestValue = source.readInt() != 0;
		freeShipping = source.readInt() != 0;
		freeTax = source.readInt() != 0;
		shipping = source.readString();
		shippingRaw = source.readDouble();
		tax = source.readString();
		taxRaw = source.readDouble();
		// The Seller comes back through Java deserialization, so its transient logo bitmap is null
		// here even if it was loaded before parcelling.
		seller = (Seller) source.readSerializable();
		marketMessgRep = (MarketingMessageRep) source.readSerializable();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(availableMessage);
		dest.writeString(clickUrl);
		dest.writeDouble(currPrice);
		// Parcel has no portable boolean write on every API level, so each flag becomes 1 or 0,
		// matching the readInt() != 0 in the constructor.
		dest.writeInt(available ? 1 : 0);
		dest.writeInt(isNew ? 1 : 0);
		dest.writeString(marketingMsg);
		dest.writeString(mmPriceText);
		dest.writeString(price);
		dest.writeDouble(priceRaw);
		dest.writeInt(tagId);
		dest.writeString(totalPrice);
		dest.writeDouble(totalPriceRaw);
		dest.writeString(condition);
		dest.writeInt(bestValue ? 1 : 0);
		dest.writeInt(freeShipping ? 1 : 0);
		dest.writeInt(freeTax ? 1 : 0);
		dest.writeString(shipping);
		dest.writeDouble(shippingRaw);
		dest.writeString(tax);
		dest.writeDouble(taxRaw);
		// These two are written with Java serialization, so Seller and MarketingMessageRep must
		// stay Serializable; an unserializable field inside them makes this write throw.
		dest.writeSerializable(seller);
		dest.writeSerializable(marketMessgRep);
	}

	@Override
	public int describeContents() {
		// 0 declares that the parcel carries no file descriptors.
		return 0;
	}

	public void setAvailableMessage(String availableMessage) {
		this.availableMessage = availableMessage;
	}

	/**
	 * The seller click-out path, relative to the shopping site's host.
	 */
	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	/**
	 * The price is kept both as a String and as a double, and the two are set independently;
	 * nothing here keeps them in step.
	 */
	public double getCurrPrice() {
		return currPrice;
	}

	public void setCurrPrice(double currPrice) {
		this.currPrice = currPrice;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setMarketingMsg(String marketingMsg) {
		this.marketingMsg = marketingMsg;
	}

	public void setMmPriceText(String mmPriceText) {
		this.mmPriceText = mmPriceText;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public double getPriceRaw() {
		return priceRaw;
	}

	public void setPriceRaw(double priceRaw) {
		this.priceRaw = priceRaw;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setTotalPriceRaw(double totalPriceRaw) {
		this.totalPriceRaw = totalPriceRaw;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public void setBestValue(boolean bestValue) {
		this.bestValue = bestValue;
	}

	public void setFreeShipping(boolean freeShipping) {
		this.freeShipping = freeShipping;
	}

	public void setFreeTax(boolean freeTax) {
		this.freeTax = freeTax;
	}

	public String getShipping() {
		return shipping;
	}

	public void setShipping(String shipping) {
		this.shipping = shipping;
	}

	public double getShippingRaw() {
		return shippingRaw;
	}

	public void setShippingRaw(double shippingRaw) {
		this.shippingRaw = shippingRaw;
	}

	public String getTax() {
		return tax;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}

	public double getTaxRaw() {
		return taxRaw;
	}

	public void setTaxRaw(double taxRaw) {
		this.taxRaw = taxRaw;
	}

	public Seller getSeller() {
		return seller;
	}

	public void setSeller(Seller seller) {
		this.seller = seller;
	}

	public MarketingMessageRep getMarketMessgRep() {
		return marketMessgRep;
	}

	public void setMarketMessgRep(MarketingMessageRep marketMessgRep) {
		this.marketMessgRep = marketMessgRep;
	}
}
