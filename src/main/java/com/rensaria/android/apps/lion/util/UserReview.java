/*
 * Holds one user review's author, rating, date, source and text, filled through setters and read
 * back for display. It is Serializable with a fixed version so it can be stored or passed using
 * Java serialization.
 */
package com.rensaria.android.apps.lion.util;

import java.io.Serializable;

/**
 * One user review of a product, as listed in the "userReviews" array of a product's reviews.
 */
public class UserReview implements Serializable {

	private static final long serialVersionUID = 1L;

	private String author;
	/**
	 * No range is enforced here; whatever the setter receives is stored.
	 */
	private double rating;
	/**
	 * The date is kept as the text received; nothing here parses or validates it.
	 */
	private String date;
	private String snippetUrl;
	private String sourceImageUrl;
	private String sourceName;
	private String text;
	private String title;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public double getRating() {
		return rating;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setSnippetUrl(String snippetUrl) {
		this.snippetUrl = snippetUrl;
	}

	public void setSourceImageUrl(String sourceImageUrl) {
		this.sourceImageUrl = sourceImageUrl;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
