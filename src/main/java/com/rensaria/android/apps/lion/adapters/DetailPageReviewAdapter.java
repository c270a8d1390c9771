/*
 * Builds the single review row for a product detail page from one ProductPaneItem. getView
 * inflates the row, fills the bottom-line summary, and then adds either the star histogram and
 * user-review list or the no-review notice. It finishes with the rank and average-rating capsule.
 * Each helper writes into child views of that one row, found by id. The layout's own texts for the
 * review count and the rank label are read back and extended rather than replaced.
 */
package com.rensaria.android.apps.lion.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensaria.android.R;
import com.rensaria.android.apps.lion.query.domain.ProductPaneItem;
import com.rensaria.android.apps.lion.util.UserReview;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class DetailPageReviewAdapter extends BaseAdapter {
	/**
	 * The product whose reviews are shown; while it is null the adapter reports zero rows.
	 */
	ProductPaneItem productItem = null;
	private Activity context = null;
	private LayoutInflater inflator = null;

	public DetailPageReviewAdapter (Activity ctxt, ProductPaneItem resultObj) {
		productItem = resultObj;
		context = ctxt;
		inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// There is exactly one row while a product is set, so position is never used below.
		return productItem == null ? 0 : 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;

		// Only a freshly inflated row is filled in; a recycled view comes back unchanged, with
		// whatever was bound when it was first built.
		if(convertView==null) {
			ViewHolder vh = new ViewHolder();
			vi = inflator.inflate(R.layout.detail_page_review_tag, null);
			vh.topLevelView = vi;
			vi.setTag(vh);
		} else {

			return vi;
		}

		// Populate the review string
		if (productItem.getReviews() != null && productItem.getReviews().getBottomLine() != null 
				&& productItem.getReviews().getBottomLine().length() > 0){
			// Reached only when reviews is non-null and its bottom line is non-empty; otherwise
			// the whole container is hidden rather than left blank.
			TextView textView = (TextView) vi.findViewById(R.id.bottom_line_text);
			textView.setText(productItem.getReviews().getBottomLine());
		} else {
			View view = vi.findViewById(R.id.bottom_line_container);
			view.setVisibility(View.GONE);
		}

		if (productItem.getReviews() != null) {
			buildRatingBars(productItem.getReviews().getRatingCounts(), vi);
			buildReviewList(vi);
		} else {
			// With no reviews object at all, the empty notice is shown, both separators are
			// hidden, and the review count is hidden after a null check.
			TextView view = (TextView) vi.findViewById(R.id.no_review);
			view.setVisibility(View.VISIBLE);
			vi.findViewById(R.id.sep1).setVisibility(View.GONE);
			vi.findViewById(R.id.sep2).setVisibility(View.GONE);
			view = (TextView) vi.findViewById(R.id.reviews_count);
			if ( view != null )
				view.setVisibility(View.GONE);
		}
		// Runs on both paths, because rank and average rating are read from the product itself,
		// not from its reviews.
		updateRatingAndCapsule(vi);
		return vi;
	}

	/**
	 * Adds one histogram row per entry, from the highest star down; ratingCounts[i-1] holds the
	 * count for i stars, so index 0 is the one-star count. Every entry must parse as an int or
	 * Integer.parseInt throws, and a null array adds nothing.
	 */
	private void buildRatingBars(String[] ratingCounts, View view) {
		if (ratingCounts == null) {
			return;
		}
		LinearLayout lLayout = (LinearLayout) view.findViewById(R.id.detail_rating_bar);
		// Bar length
		int maxRating = 0;
		for (int i = ratingCounts.length; i > 0; --i) {
			LinearLayout ratingLayout = (LinearLayout)inflator.inflate(R.layout.histogram_layout, null);
			TextView ratingNo = (TextView)ratingLayout.findViewById(R.id.rating_star);
			ProgressBar pb = (ProgressBar)ratingLayout.findViewById(R.id.pb);
			TextView ratingText = (TextView)ratingLayout.findViewById(R.id.rating_cnt);
			String lStr = i + " "+ context.getResources().getString(R.string.detail_review_rating_bar_left_col);
			ratingNo.setText(lStr);

			// The largest count is used as the histogram maximum, rounded up to a multiple of 100.
			if (i == ratingCounts.length) {
				for (String count : ratingCounts)
					maxRating = Math.max(maxRating, Integer.parseInt(count));
				// Worked rounding: a maximum of 130 leaves 30 and rises to 200, while 170 leaves
				// 70, which is over 50, so it gains 130 and becomes 300; an exact 100 stays 100.
				int mod = (maxRating % 100);
				if (mod > 0) {
					if (mod > 50){
						maxRating += (200 - mod);
					} else {
						maxRating += (100 - mod);
					}
				}
			}
			// maxRating is fixed after the first pass, so a zero maximum (no ratings at all) hides the
			// whole histogram and adds no rows.
			if (maxRating <= 0) {
				lLayout.setVisibility(View.GONE);
			} else {
				pb.setMax(maxRating);
				// Each bar shows its own count against the shared rounded maximum, and the label
				// shows the raw count in parentheses.
				pb.setProgress((Integer.parseInt(ratingCounts[i-1])));
				ratingText.setText("( "+ratingCounts[i-1]+")");
				lLayout.addView(ratingLayout);
			}
		}
	}

	/**
	 * Sets the review-count label and appends one inflated card per user review to
	 * review_container, in list order.
	 */
	private void buildReviewList(View view) {
		Vector<UserReview> userReviewList = productItem.getReviews().getUserReviews();
		LinearLayout rLayout = (LinearLayout) view.findViewById(R.id.review_container);
		TextView reviewCnt = (TextView)view.findViewById(R.id.reviews_count);
		// The label's layout text is kept and the count is put in front of it as "( N "; with no
		// reviews the label is hidden instead.
		String text = reviewCnt.getText().toString();
		int rCount = userReviewList == null ? 0 : userReviewList.size();
		if ( rCount > 0)
			text = "( "+userReviewList.size() + " " + text;
		else
			reviewCnt.setVisibility(View.GONE);
		reviewCnt.setText(text);

		if (userReviewList != null) {
			for (UserReview userReview : userReviewList) {
				// Add each user review to the linear layout
				View usrReviewView = inflator.inflate(R.layout.user_review_layout, null);
				// Each card's star image, source, localized author line, formatted date, title and
				// body all come from that one UserReview.
				int imageId = getUserReviewRatingImageId(userReview.getRating());
				ImageView rating = (ImageView) usrReviewView.findViewById(R.id.review_rating);
				rating.setImageResource(imageId);
				TextView source = (TextView) usrReviewView.findViewById(R.id.review_source);
				source.setText(userReview.getSourceName());
				TextView author = (TextView) usrReviewView.findViewById(R.id.review_author);
				author.setText(String.format(context.getString(R.string.author_by), 
						userReview.getAuthor()));
				TextView date = (TextView) usrReviewView.findViewById(R.id.review_date);
				String dateStr = formatDate(userReview.getDate());
				date.setText(dateStr);
				TextView title = (TextView) usrReviewView.findViewById(R.id.review_title);
				title.setText(userReview.getTitle());
				TextView reviewText = (TextView) usrReviewView.findViewById(R.id.review_text);
				reviewText.setText(userReview.getText());
				rLayout.addView(usrReviewView);
			}
		}
	}

	/**
	 * Maps a rating to a green star image by rounding up to the next whole star: 3.5 falls in
	 * (3,4] and gives four stars, while 0, negatives and values above 5 keep the zero-star image.
	 */
	private int getUserReviewRatingImageId(double rating) {
		int imageId = R.drawable.wizecaps_stars_green0;
		if (rating > 0 && rating <= 1) {
			imageId = R.drawable.wizecaps_stars_green1;
		} else if (rating > 1 && rating <= 2) {
			imageId = R.drawable.wizecaps_stars_green2;
		} else if (rating > 2 && rating <= 3) {
			imageId = R.drawable.wizecaps_stars_green3;
		} else if (rating > 3 && rating <= 4) {
			imageId = R.drawable.wizecaps_stars_green4;
		} else if (rating > 4 && rating <= 5) {
			imageId = R.drawable.wizecaps_stars_green5;
		}
		return imageId;
	}

	/**
	 * Shows the capsule when the product has a positive rank or a positive average rating, and
	 * hides it only when both are zero or below.
	 */
	private void updateRatingAndCapsule(View view) {
		double wizeRank = productItem.getWizeRank();
		RelativeLayout rLayout = (RelativeLayout)view.findViewById(R.id.wize_review_capsule);

		if (wizeRank <= 0) {
			TextView wizeCapsule = (TextView) view.findViewById(R.id.wize_rating_text);
			wizeCapsule.setVisibility(View.GONE);
		}else {
			// Set the wize rank
			TextView wizeCapsule = (TextView)view.findViewById(R.id.wize_rating_text);
			String text = wizeCapsule.getText().toString();
			// The rank is cast to int, so 87.9 is appended to the label text as 87.
			text = text + " " + (int)productItem.getWizeRank();
			wizeCapsule.setText(text);
			wizeCapsule.setVisibility(View.VISIBLE);
			rLayout.setVisibility(View.VISIBLE);
		}
		if (productItem.getAvgRating() <= 0) {
			ImageView ratingStar = (ImageView) view.findViewById(R.id.product_rating);
			ratingStar.setVisibility(View.GONE);
		} else {
			// Set the rating
			ImageView ratingStar = (ImageView)view.findViewById(R.id.product_rating);
			double avgRating = productItem.getAvgRating();
			int imageId = 0;
			// Uses the same whole-star rounding as the user reviews, with the small star images:
			// an average of 4.2 shows five stars.
			if (avgRating > 0 && avgRating <= 1) {
				imageId = R.drawable.iphone_radar_stars1_10px;
			} else if (avgRating > 1 && avgRating <= 2) {
				imageId = R.drawable.iphone_radar_stars2_10px;
			} else if (avgRating > 2 && avgRating <= 3) {
				imageId = R.drawable.iphone_radar_stars3_10px;
			} else if (avgRating > 3 && avgRating <= 4) {
				imageId = R.drawable.iphone_radar_stars4_10px;
			} else if (avgRating > 4 && avgRating <= 5) {
				imageId = R.drawable.iphone_radar_stars5_10px;
			}
			ratingStar.setImageResource(imageId);
			ratingStar.setVisibility(View.VISIBLE);
			rLayout.setVisibility(View.VISIBLE);
		}
		if (wizeRank <= 0 && productItem.getAvgRating() <= 0) {
			rLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Turns a review timestamp into the long month name, the day, a comma and the year. Null or
	 * empty input, and any string the pattern cannot parse, is returned unchanged; a parse failure
	 * is only printed.
	 */
	private String formatDate(String dateString) {
		if (dateString != null && dateString.length() > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss-HH:mm");
			try {
				Date d = sdf.parse(dateString);
				Calendar cal = Calendar.getInstance();
				cal.setTime(d);
				int day = cal.get(Calendar.DATE);
				int year = cal.get(Calendar.YEAR);
				String monthStr = DateUtils.getMonthString(cal.get(Calendar.MONTH), DateUtils.LENGTH_LONG);
				dateString = monthStr + " " + day + ", " + year;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return dateString;
	}

	/**
	 * Tag that marks a row this adapter has inflated; it holds only the row's root view.
	 */
	static class ViewHolder {
		View topLevelView;
	}
}
