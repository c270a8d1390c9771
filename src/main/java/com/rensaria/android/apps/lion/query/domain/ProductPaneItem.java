/*
 * Holds one product fetched from the server, with its prices, rating, ids, tags, deal and review
 * data, and moves it between Android components as a Parcelable or through Java serialization.
 * writeToParcel and the Parcel constructor are a matched pair: they write and read the same fields
 * in the same order, so a field added to one must be added at the same position in the other.
 * setRadarItem fills an item from a RadarItem, and the plain setters fill it otherwise. Several
 * fields are not parceled and come back with default values after a round trip.
 */
package com.rensaria.android.apps.lion.query.domain;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rensaria.android.apps.lion.util.RadarItem;
import com.rensaria.android.apps.lion.util.Reviews;
import com.rensaria.android.apps.lion.util.Tags;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents the products fetched from the server.
 */
public class ProductPaneItem implements Parcelable, Serializable{
	/**
	 * Pins the serialization id so it is not derived from the class shape.
	 */
	private static final long serialVersionUID = 8601169449375700635L;
	/**
	 * Required by Parcelable; Android calls it to rebuild single items, or typed arrays of them,
	 * from a Parcel.
	 */
	public static final Parcelable.Creator<ProductPaneItem> CREATOR = 
		new Parcelable.Creator<ProductPaneItem>() {

		@Override
		public ProductPaneItem createFromParcel(Parcel source) {
			return new ProductPaneItem(source);
		}

		@Override
		public ProductPaneItem[] newArray(int size) {
			return new ProductPaneItem[size];
		}
		
	};
	
	/**
	 * Rebuilds an item by reading fields in exactly the order writeToParcel writes them; one read
	 * out of place shifts every later read. Most strings that were null on the writing side come
	 * back as empty strings, because the writer replaces them with "". The deal and review strings
	 * are written as they are, so they can come back null.
	 */
	public ProductPaneItem(Parcel source) {
		
		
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
		
		// Each list travels as a count followed by its elements. A count of zero yields null
		// rather than an empty Vector, so a list that was empty when written is null after the
		// round trip.
		int size = source.readInt(); // productIds.
		if (size > 0) {
			productIds = new Vector<String>(size);
		    for (int i = 0; i < size; i++) {
		    	productIds.add(source.readString());
		    }
		} else {
			productIds = null;
		}
		
		productTitleId = source.readString();

		size = source.readInt(); //tagIds
		if (size > 0) {
			tagIds = new Vector<String>(size);
		    for (int i = 0; i < size; i++) {
		    	tagIds.add(source.readString());
		    }
		} else {
			tagIds = null;
		}
		
		size = source.readInt(); // tags
		if (size > 0) {
			tags = new Vector<Tags>(size);
		    for (int i = 0; i < size; i++) {
		    	// Each tag reads its own fields through Tags.CREATOR, matching the
		    	// tag.writeToParcel calls in the writer.
		    	tags.add((Tags.CREATOR).createFromParcel(source));
		    }
		} else {
			tags = null;
		}
		
		// The dummy flag travels as the text "true" or "false"; anything else, including null,
		// reads as false.
		String dummy = source.readString();
		if (dummy != null && dummy.equalsIgnoreCase("true")) {
			isDummy = true;
		} else {
			isDummy = false;
		}
		
		blurb = source.readString();
		blurbType = source.readString();
		nlaSummary = source.readString();
		
		//Deals 
		destUrl = source.readString();
		discountPercent = source.readInt();
		eventId = source.readLong();
		newPrice = source.readString();
		oldPrice = source.readString();
		
		reviewerName = source.readString();
		review = source.readString();
		
		// Travels as milliseconds, so any time zone round-trips it exactly.
		mDateAdded = new Date(source.readLong());
	}
	
	/**
	 * Writes fields in the order the Parcel constructor reads them. The RadarItem, reviews, specs,
	 * bitmap, wizeRank, allInfoAvailable, filter flag and dealsProductTitleId are not written, so
	 * a rebuilt item holds their defaults.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(availableSince == null ? "" : availableSince);
		dest.writeDouble(avgRating);
		
		dest.writeString(description == null ? "" : description);
		dest.writeString(encodeName == null ? "" : encodeName);
		dest.writeString(highestPrice == null ? "" : highestPrice);
		dest.writeDouble(highestPriceRaw);
		
		dest.writeString(imageUrl == null ? "" : imageUrl);
		dest.writeString(lowestPrice == null ? "" : lowestPrice);
		dest.writeDouble(lowestPriceRaw);
		
		dest.writeString(name == null ? "" : name);
		dest.writeInt(nodeId);
		dest.writeInt(numOfSellers);
		dest.writeString(partNo == null ? "" : partNo);
		
		 // A null list is written as count 0. Null elements become "" so that every element is a
		 // readable string.
		 if (productIds != null) {
	        dest.writeInt(productIds.size());
	        for (String pIds : productIds) {
	        	if (pIds == null) pIds = "";
	        		dest.writeString(pIds);
	        }  
		 } else {
			 	dest.writeInt(0);
		 }
		 
		 dest.writeString(productTitleId == null ? "" : productTitleId);
		 if (tagIds != null) {
	        dest.writeInt(tagIds.size());
	        for (String tagId : tagIds) {
	        	if (tagId == null) tagId = "";
	        	dest.writeString(tagId);
		    }   
		 } else {
			 dest.writeInt(0);
		 }
		    
		 if (tags != null) {
		    dest.writeInt(tags.size());
		    for (Tags tag : tags) {
	    		tag.writeToParcel(dest, flags);
	    	}
		    
		 } else {
			 dest.writeInt(0);
		 }
		 
		String dummy = isDummy ? "true": "false";
		dest.writeString(dummy);
		
		dest.writeString(blurb == null ? "" : blurb);
		dest.writeString(blurbType == null ? "" : blurbType);
		dest.writeString(nlaSummary == null ? "" : nlaSummary);
		
		// These deal and review strings go out with no null-to-empty mapping, so a null value
		// stays null after the round trip.
		dest.writeString(destUrl);
		dest.writeInt(discountPercent);
		dest.writeLong(eventId);
		dest.writeString(newPrice);
		dest.writeString(oldPrice);
		
		dest.writeString(reviewerName);
		dest.writeString(review);
		
		// Every constructor sets mDateAdded and no setter changes it, so it has a value here.
		dest.writeLong(mDateAdded.getTime());
	}

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Stamps the creation time. The Parcel constructor instead restores the time that was written.
	 */
	public ProductPaneItem() {
		mDateAdded = new Date();
	}
	
	public ProductPaneItem(boolean isDummy) {
		this.isDummy = isDummy;
		mDateAdded = new Date();
	}
	
	/**
	 * Fills the item from a radar entry and marks it as not fully loaded; radarItem must be
	 * non-null because its fields are read directly. The price text goes through setLowestPrice,
	 * so null or empty becomes "$0". Parsing "$0" then fails on the "$", and lowestPriceRaw keeps
	 * its previous value. Example: a default price of "12.50" gives lowestPrice "12.50" and
	 * lowestPriceRaw 12.5. Any earlier productIds are replaced by a list holding one id.
	 */
	public void setRadarItem(RadarItem radarItem) {
		mRadarItem = radarItem;
		setImageUrl(mRadarItem.mProductImageUrl);
		allInfoAvailable = false;
		setLowestPrice(mRadarItem.mDefaultPrice);
		try {
			lowestPriceRaw = Double.parseDouble(getLowestPrice());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		name = mRadarItem.mProductName;
		productTitleId = mRadarItem.mPTitleId;
		productIds = new Vector<String>();
		// Concatenation with "" turns the id into its string form; for example 42 becomes "42".
		productIds.add("" + mRadarItem.mProductId);
	}
	
	public RadarItem getRadarItem() {
		return mRadarItem;
	}
	
	public Reviews getReviews() {
		return reviews;
	}

	public void setReviews(Reviews reviews) {
		this.reviews = reviews;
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


	public Date getDateAdded() {
		return mDateAdded;
	}
	public boolean isDummy() {
		return isDummy;
	}

	public void setIsFilter(boolean isFilter) {
		mIsFilter = isFilter;
	}
	
	public boolean isFilter() {
		return mIsFilter;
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
	
	public void setReviewerName(String name) {
		reviewerName = name;
	}
	public String getReviewerName() {
		return reviewerName;
	}
	
	public void setReview(String review) {
		this.review = review;
	}
	public String getReview() {
		return review;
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
			
		// Returns null for a null or empty value and returns an absolute http or https address
		// unchanged. Any other value is treated as a file name under the fixed image base path, so
		// "a.jpg" becomes that base path followed by "a.jpg". The stored field itself is not
		// rewritten.
		return !TextUtils.isEmpty(imageUrl) ? (imageUrl.startsWith("http://") || imageUrl.startsWith("https://") ? imageUrl
				: "http://img01.static-images.example/imagefiles/big/" + imageUrl) : null;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}


	public void setAllInfoAvailable(boolean allInfoAvailable) {
		this.allInfoAvailable = allInfoAvailable;
	}
	public boolean isAllInfoAvailable() {
		return allInfoAvailable;
	}

	public String getLowestPrice() {
		return lowestPrice;
	}
	/**
	 * Null or empty input is stored as "$0", so getLowestPrice returns non-null once this setter
	 * has run.
	 */
	public void setLowestPrice(String lwstPrice) {
		if (lwstPrice != null && lwstPrice.length() > 0) {
			lowestPrice = lwstPrice;
		} else {
			lowestPrice = "$0";
		}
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

	public void setProductIds(Vector<String> productIds) {
		this.productIds = productIds;
	}

	public String getProductTitleId() {
		return productTitleId;
	}
	public void setProductTitleId(String productTitleId) {
		this.productTitleId = productTitleId;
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
	
	public void setDestinationUrl(String url) {
		destUrl = url;
	}
	
	public String getDestinationUrl() {
		return destUrl;
	}
	
	public void setDiscountPercent(int discount) {
		discountPercent = discount;
	}
	
	public int getDiscountPercent() {
		return discountPercent;
	}
	
	public void setEventId(long id) {
		eventId = id;
	}
	
	public long getEventId() {
		return eventId;
	}
	
	public void setOldPrice(String oldPrice) {
		this.oldPrice = oldPrice;
	}
	
	public String getOldPrice() {
		return oldPrice;
	}
	
	public void setNewPrice(String newPrice) {
		this.newPrice = newPrice;
	}
	
	public String getNewPrice() {
		return newPrice;
	}
	
	public void setDealsProductTitleId(long id) {
		dealsProductTitleId = id;
	}
	
	public long getDealsProductTitleId(){
		return dealsProductTitleId;
	}
	
	private RadarItem mRadarItem;
	private Reviews reviews;
	private Hashtable<String,String> specs;
	private Vector<Tags> tags;
	private Vector<String> tagIds;
	private Vector<String> productIds;
	
	/**
	 * Set only through the boolean constructor or a parcel; no setter exists.
	 */
	private boolean isDummy = false;

	
	private String availableSince;
	
	private double avgRating;
	private String description;
	private String encodeName;
	private String highestPrice;
	
	/**
	 * Numeric counterparts of highestPrice and lowestPrice, kept apart from the text. Only
	 * setRadarItem derives lowestPriceRaw from lowestPrice.
	 */
	private double highestPriceRaw = 0 ;
	private String imageUrl;
	/**
	 * Cleared by setRadarItem and not parceled, so a rebuilt item reports false.
	 */
	private boolean allInfoAvailable;
	private String lowestPrice;
	
	private double lowestPriceRaw = 0;
	private String name;
	private int nodeId;
	private int numOfSellers;
	private String partNo;
	
	private String productTitleId;
	/**
	 * transient keeps the Bitmap out of Java serialization. It is not parceled either, so the
	 * image has to be set again after either kind of trip.
	 */
	private transient Bitmap productImage;
	private double wizeRank;
	private String blurb;
	private String blurbType;
	private String nlaSummary;
	private Date mDateAdded;
	
	// Filter item
	private boolean mIsFilter;
	
	// Deals
	private String destUrl;
	private int discountPercent;
	private long eventId;
	private String newPrice;
	private String oldPrice;
	/**
	 * Unlike the other deal fields this is not parceled, so it reads 0 after a parcel round trip.
	 */
	private long dealsProductTitleId;
	
	private String reviewerName;
	private String review;
}
