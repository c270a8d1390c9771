/*
 * Small working replacement for the RSS library (org.mcsoxford.rss), which no registry serves: one
 * item of an RSS 2.0 feed.
 */
package org.mcsoxford.rss;

import java.util.Date;

/**
 * An item's title, description, full content (content:encoded, else the description),
 * creator (dc:creator, else author), publication date and image URL (media:thumbnail,
 * media:content or an image enclosure).
 */
public class RSSItem {
	private String mTitle;
	private String mDescription;
	private String mContent;
	private String mCreator;
	private Date mPubDate;
	private String mImageUrl;

	public String getTitle() {
		return mTitle;
	}

	void setTitle(String title) {
		mTitle = title;
	}

	public String getDescription() {
		return mDescription;
	}

	void setDescription(String description) {
		mDescription = description;
	}

	/**
	 * The item's full HTML: content:encoded when the feed has it, otherwise the description.
	 */
	public String getContent() {
		return mContent != null ? mContent : mDescription;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public String getCreator() {
		return mCreator;
	}

	void setCreator(String creator) {
		mCreator = creator;
	}

	public Date getPubDate() {
		return mPubDate;
	}

	void setPubDate(Date pubDate) {
		mPubDate = pubDate;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageURL(String imageUrl) {
		mImageUrl = imageUrl;
	}
}
