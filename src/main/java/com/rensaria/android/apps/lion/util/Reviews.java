/*
 * A bean with setters for every field but getters only for rating counts, total ratings, user
 * reviews and bottom line. The getters return the stored references themselves, so callers change
 * the stored array or Vector in place.
 */
package com.rensaria.android.apps.lion.util;

import java.io.Serializable;
import java.util.Vector;

/**
 * The review summary of a product: counts, rank and score, the rating distribution, the bottom
 * line and the individual user reviews.
 */
public class Reviews implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private int numReviews;
	private int numSources;
	private double rank;
	/**
	 * Kept as Strings, so a caller must parse each entry before adding them up or comparing them
	 * with totalRatings.
	 */
	private String[] ratingCounts;
	private double recommendedRatio;
	private String releaseDate;
	private double score;
	private int totalRatings;
	/**
	 * Serializing a Reviews also serializes each element, which succeeds only if UserReview is
	 * serializable; Vector's methods are each synchronized on their own.
	 */
	private Vector<UserReview> userReviews;
	private int wizeProductId;
	private String bottomLine;

	public void setType(String type) {
		this.type = type;
	}

	public void setNumReviews(int numReviews) {
		this.numReviews = numReviews;
	}

	public void setNumSources(int numSources) {
		this.numSources = numSources;
	}

	public void setRank(double rank) {
		this.rank = rank;
	}

	/**
	 * The number of ratings per star level, as the server sends them.
	 */
	public String[] getRatingCounts() {
		return ratingCounts;
	}

	public void setRatingCounts(String[] ratingCounts) {
		this.ratingCounts = ratingCounts;
	}

	public void setRecommendedRatio(double recommendedRatio) {
		this.recommendedRatio = recommendedRatio;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public int getTotalRatings() {
		return totalRatings;
	}

	public void setTotalRatings(int totalRatings) {
		this.totalRatings = totalRatings;
	}

	public Vector<UserReview> getUserReviews() {
		return userReviews;
	}

	public void setUserReviews(Vector<UserReview> userReviews) {
		this.userReviews = userReviews;
	}

	public void setWizeProductId(int wizeProductId) {
		this.wizeProductId = wizeProductId;
	}

	public String getBottomLine() {
		return bottomLine;
	}

	public void setBottomLine(String bottomLine) {
		this.bottomLine = bottomLine;
	}
}
