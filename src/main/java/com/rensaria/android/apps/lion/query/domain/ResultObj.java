/*
 * Holds one product result: display and raw prices, ratings, ids, tags and text fields, plus an
 * in-memory image. It can be copied between Android components through Parcelable, where
 * writeToParcel and the Parcel constructor must write and read the same fields in the same order.
 * It can also go through Java serialization. The parcel form loses some detail in fixed ways: null
 * strings come back as empty strings, null or empty lists come back as null, and some fields are
 * not carried at all.
 */
package com.rensaria.android.apps.lion.query.domain;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.rensaria.android.apps.lion.util.Reviews;
import com.rensaria.android.apps.lion.util.Tags;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ResultObj implements Parcelable, Serializable {

	/**
	 * Fixes the Java serialization identity of the class; changing it makes instances serialized
	 * earlier fail to deserialize into this class.
	 */
	private static final long serialVersionUID = 5943563458759354029L;
	
	/**
	 * reviews and specs are never written to or read from the parcel, so a parceled copy has both
	 * as null.
	 */
	private Reviews reviews;
	private Hashtable<String, String> specs;
	public Reviews getReviews() {
		return reviews;
	}

	public void setReviews(Reviews reviews) {
		this.reviews = reviews;
	}

	private String availableSince;
	private double avgRating;
	private String description;
	private String encodeName;
	private String highestPrice;
	private double highestPriceRaw;
	private String imageUrl;
	private String lowestPrice;
	private double lowestPriceRaw;
	private String name;
	private int nodeId;
	private int numOfSellers;
	private String partNo;
	private Vector<String> productIds;
	private String productTitleId;
	private Vector<String> tagIds;
	private Vector<Tags> tags;
	private boolean isDummy;
	/**
	 * Not part of the parcel format, so a parceled copy reads 0.0 here.
	 */
	private double wizeRank;
	
	// NLA fields
	private String blurb;
	private String blurbType;
	private String nlaSummary;

	/**
	 * Transient, so Java serialization skips the bitmap, and the parcel code does not carry it
	 * either; copies made either way have no image.
	 */
	private transient Bitmap productImage;
	
	/**
	 * Lets the platform rebuild instances and arrays from a parcel; createFromParcel delegates to
	 * the Parcel constructor below.
	 */
	public static final Parcelable.Creator<ResultObj> CREATOR = new Parcelable.Creator<ResultObj>() {

		@Override
		public ResultObj createFromParcel(Parcel source) {
			return new ResultObj(source);
		}

		@Override
		public ResultObj[] newArray(int size) {
			return new ResultObj[size];
		}

	};

	@SuppressWarnings("unchecked")
	public ResultObj(Parcel source) {
		// Reads fields in exactly the order writeToParcel writes them; adding or moving a read
		// here without the matching write shifts every later field.
		int size = 0;
		availableSince = source.readString();
		avgRating = source.readDouble();
		description = source.readString();
		encodeName = source.readString();
		highestPrice = source.readString();
		highestPriceRaw = source.readDouble();
		imageUrl = source.readString();
		lowestPrice = source.readString();
		lowestPriceRaw = source.readDouble();
		name = source.readString();
		nodeId = source.readInt();
		numOfSellers = source.readInt();
		partNo = source.readString();

		// size is reused as the element count for each of the three lists in turn.
		size = source.readInt();
		// writeToParcel writes a count of zero for both a null and an empty list, and that count
		// leaves the list null here, so an empty Vector does not survive a round trip.
		if (size > 0) {
			productIds = new Vector<String>(size);
			for (int index = 0; index < size; index++) {
				productIds.add(source.readString());
			}
		} else {
			productIds = null;
		}

		productTitleId = source.readString();
		size = source.readInt();
		if (size > 0) {
			tagIds = new Vector<String>(size);
			for (int index = 0; index < size; index++) {
				tagIds.add(source.readString());
			}
		} else {
			tagIds = null;
		}

		size = source.readInt();
		if (size > 0) {
			tags = new Vector<Tags>(size);
			for (int index = 0; index < size; index++) {
				// Each tag parses its own data through its creator, so the Tags parcel format sits
				// inside this one and must match what Tags.writeToParcel writes.
				tags.add(Tags.CREATOR.createFromParcel(source));
			}
		} else {
			tags = null;
		}

		// The flag travels as the text "true" or "false"; any other value, including null, reads
		// as false.
		String isDummyStr = source.readString();
		if(  isDummyStr != null && isDummyStr.equalsIgnoreCase("true") ){
			isDummy = true;
		}else
			isDummy = false;
		
		//NLA
		blurb = source.readString();
		blurbType = source.readString();
		nlaSummary = source.readString();
			
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null strings are written as "", so the copy built by the Parcel constructor holds empty
		// strings wherever the source held null.
		dest.writeString(availableSince==null?"":availableSince);
		dest.writeDouble(avgRating);
		dest.writeString(description==null?"":description);
		dest.writeString(encodeName==null?"":encodeName);
		dest.writeString(highestPrice==null?"":highestPrice);
		dest.writeDouble(highestPriceRaw);
		dest.writeString(imageUrl==null?"":imageUrl);
		dest.writeString(lowestPrice==null?"": lowestPrice);
		dest.writeDouble(lowestPriceRaw);
		dest.writeString(name==null?"":name);
		dest.writeInt(nodeId);
		dest.writeInt(numOfSellers);
		dest.writeString(partNo==null?"":partNo);
		// Each list is written as its size followed by its elements, or as a lone 0 when it is
		// null; null elements inside a list are written as "".
		if(productIds!=null){
			dest.writeInt(productIds.size());
			for (Iterator<String> iterator = productIds.iterator(); iterator
					.hasNext();) {
				String pIds = iterator.next();
				dest.writeString(pIds==null?"":pIds);
			}
		}else
			dest.writeInt(0);
		dest.writeString(productTitleId==null?"":productTitleId);
		if(tagIds!=null){
			dest.writeInt(tagIds.size());
			for (Iterator<String> iterator = tagIds.iterator(); iterator
				.hasNext();) {
				String tag = iterator.next();
				dest.writeString(tag==null?"":tag);
			}
		}else
			dest.writeInt(0);
		
		if(tags!=null){
			dest.writeInt(tags.size());
			for (Iterator<Tags> iterator = tags.iterator(); iterator
					.hasNext();) {
				Tags tag = iterator.next();
				// Each tag writes itself inline with the same flags, in the slot the Parcel
				// constructor reads back through Tags.CREATOR.
				tag.writeToParcel(dest, flags);
			}
		}else
			dest.writeInt(0);
		
		dest.writeString(isDummy?"true":"false");
		
		// NLA fields
		dest.writeString(blurb==null?"":blurb);
		dest.writeString(blurbType==null?"":blurbType);
		dest.writeString(nlaSummary==null?"":nlaSummary);
	}
	
	public String getBlurb() {
		return blurb;
	}
	
	public Hashtable<String, String> getSpecs() {
		return specs;
	}

	public void setSpecs(Hashtable<String, String> specs) {
		this.specs = specs;
	}

	public void setBlurb(String blurb) {
		this.blurb = blurb;
	}

	public String getBlurbType() {
		return blurbType;
	}

	public void setBlurbType(String blurbType) {
		this.blurbType = blurbType;
	}

	public String getNlaSummary() {
		return nlaSummary;
	}

	public void setNlaSummary(String nlaSummary) {
		this.nlaSummary = nlaSummary;
	}

	public ResultObj() {
	}

	/**
	 * Only the dummy flag is set; every other field keeps its default, null for references and 0
	 * for numbers.
	 */
	public ResultObj(boolean isDummy) {
		this.isDummy = isDummy;
	}
	
	public boolean getIsDummy(){
		return isDummy;
	}
	
	public String getAvailableSince() {
		return availableSince;
	}

	public void setAvailableSince(String availableSince) {
		this.availableSince = availableSince;
	}

	public double getAvgRating() {
		return avgRating;
	}

	public void setAvgRating(double avgRating) {
		this.avgRating = avgRating;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEncodeName() {
		return encodeName;
	}

	public void setEncodeName(String encodeName) {
		this.encodeName = encodeName;
	}

	public String getHighestPrice() {
		return highestPrice;
	}

	public void setHighestPrice(String highestPrice) {
		this.highestPrice = highestPrice;
	}

	public double getHighestPriceRaw() {
		return highestPriceRaw;
	}

	public void setHighestPriceRaw(double highestPriceRaw) {
		this.highestPriceRaw = highestPriceRaw;
	}

	public String getImageUrl() {
		if(this.imageUrl == null || this.imageUrl.startsWith("http://") || this.imageUrl.startsWith("https://"))
			return this.imageUrl;
		else
			return "http://img01.images.example/imagefiles/big/"+this.imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLowestPrice() {
		return lowestPrice;
	}

	/**
	 * A null or empty price is stored as "$0" rather than as given.
	 */
	public void setLowestPrice(String lwstPrice) {
		if (lwstPrice != null && lwstPrice.length() > 0)
			this.lowestPrice = lwstPrice;
		else
			this.lowestPrice = "$0";
	}

	public double getLowestPriceRaw() {
		return lowestPriceRaw;
	}

	public void setLowestPriceRaw(double lowestPriceRaw) {
		this.lowestPriceRaw = lowestPriceRaw;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNodeId() {
		return nodeId;
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	public int getNumOfSellers() {
		return numOfSellers;
	}

	public void setNumOfSellers(int numOfSellers) {
		this.numOfSellers = numOfSellers;
	}

	public String getPartNo() {
		return partNo;
	}

	public void setPartNo(String partNo) {
		this.partNo = partNo;
	}

	public Vector<String> getProductIds() {
		return productIds;
	}

	public void setProductIds(Vector<String> pIds) {
		this.productIds = pIds;
	}

	public String getProductTitleId() {
		return productTitleId;
	}

	public void setProductTitleId(String ptId) {
		this.productTitleId = ptId;
	}

	public Vector<String> getTagIds() {
		return tagIds;
	}

	public void setTagIds(Vector<String> tagIds) {
		this.tagIds = tagIds;
	}

	public Vector<Tags> getTags() {
		return tags;
	}

	public void setTags(Vector<Tags> tags) {
		this.tags = tags;
	}

	public double getWizeRank() {
		return wizeRank;
	}

	public void setWizeRank(double wizeRank) {
		this.wizeRank = wizeRank;
	}

	public void setProductImage(Bitmap productImage) {
		this.productImage = productImage;
	}
	
	public Bitmap getProductImage() {
		return productImage;
	}

}
