/*
 * Shows RSS news items as pages of a ViewPager and, when a page is tapped, pushes a full-story
 * detail view onto a ViewFlipper. instantiateItem only inflates an empty page and adds it to the
 * pager. setPrimaryItem fills whichever page becomes current, and on first display it moves the
 * first img tag's src out of the item's content into its image URL. onClick relies on the pager
 * captured in getView and on the page remembered by setPrimaryItem, so a page must have been made
 * primary before a tap can open the detail view. The detail view's back image flips back and
 * removes that view again.
 */
package com.rensaria.android.apps.lion.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rensaria.android.R;
import com.rensaria.android.apps.lion.cache.DataStore;
import com.rensaria.android.apps.lion.util.ImageLoader;
import com.rensaria.android.apps.lion.view.TextViewMultilineEllipse;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mcsoxford.rss.RSSItem;

/**
 * The adapter is also the click listener for every page view and for the detail view's back image,
 * so onClick tells them apart by view id.
 */
public class NewsPagerAdapter extends PagerAdapter implements View.OnClickListener{

	private List<RSSItem> mNewsItems;
	private LayoutInflater mInflater;
	private Activity mParent;
	/**
	 * Holds the detail view that is currently in the flipper, so the back click removes exactly
	 * the view that the last open added.
	 */
	private View mDetailView;
	/**
	 * Captured from the first container passed to getView; onClick reads its current item, so it
	 * stays null until a page has been instantiated.
	 */
	private ViewPager mNewsPager;
	private static final String TAG = NewsPagerAdapter.class.getSimpleName();
	private ViewFlipper mFlipperView;
	/**
	 * Holds the page that setPrimaryItem last filled; it is compared to skip refilling the same
	 * page, and its tag supplies the holder in onClick.
	 */
	private View mCurrentItem = null;

	public NewsPagerAdapter(Activity parentActivity, List<RSSItem> feedItem, ViewFlipper viewFlipper) {
		mNewsItems = feedItem;
		mParent = parentActivity;
		mInflater = (LayoutInflater) mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFlipperView = viewFlipper;
	}
	
	public static class ViewHolder {
		LinearLayout mNewsDetailLayout;
		ImageView mHeaderImg;
		TextView mTitle;
		TextView mDateNAuthor;
		TextViewMultilineEllipse mDescription;
	}

	public int getCount() {
		// A null list yields zero pages rather than an exception.
		return (mNewsItems == null) ? 0 : mNewsItems.size();
	}

	public boolean isViewFromObject(View view, Object object) {
		// The cast works because the root of news_item is a ScrollView; setPrimaryItem also relies
		// on that when it reads the tag.
		return view == ((ScrollView) object);
	}

	/**
	 * Builds a blank page; data is bound later in setPrimaryItem. The description view has no XML
	 * id, so it is created in code and appended to news_linear_layout. The page adds itself to the
	 * pager, as this View-based instantiateItem is expected to do.
	 */
	public View getView (int position, View container) {
		ViewPager pager = (ViewPager) container;
		if(mNewsPager == null)
			mNewsPager = pager;
		ViewHolder holder = new ViewHolder();
		View v = mInflater.inflate(R.layout.news_item, null);
		View scrollView = v.findViewById(R.id.scroll_view);
		scrollView.setOnClickListener(this);
		holder.mHeaderImg = (ImageView) v.findViewById(R.id.news_header_img);
		holder.mTitle = (TextView) v.findViewById(R.id.news_heading);
		holder.mDateNAuthor = (TextView) v.findViewById(R.id.news_date_author);
		holder.mNewsDetailLayout = (LinearLayout) v.findViewById(R.id.news_detail);
		holder.mDescription = new TextViewMultilineEllipse(mParent);
		holder.mDescription.setText("");
		LinearLayout newsLayout = (LinearLayout) v.findViewById(R.id.news_linear_layout);
		newsLayout.addView(holder.mDescription);
		v.setTag(holder);
		pager.addView(v);
		
		return v;
	}
	
	@Override
	public void setPrimaryItem (View view, int position, Object obj) {
		// The pager calls setPrimaryItem again for the same page, so work is done only when a
		// different page becomes primary.
		if (mCurrentItem == null || !mCurrentItem.equals((View) obj)) {
			RSSItem rssItem = mNewsItems.get(position);
			ImageLoader imgLoader = new ImageLoader();
			ViewHolder holder = (ViewHolder) ((ScrollView) obj).getTag();
			mCurrentItem = (View) obj;
			// Runs once per item, because the extracted URL is stored back into the RSSItem. The
			// first img tag is then stripped from the content, so the detail WebView does not
			// repeat the image shown separately. With no img tag, the URL stays null and
			// replaceFirst leaves the content unchanged.
			if (rssItem.getImageUrl() == null || rssItem.getImageUrl().length() <= 0) {
				rssItem.setImageURL(parseImgUrl(rssItem.getContent()));
				Log.d(TAG,"Img Url [" + rssItem.getImageUrl() + "]");
				String content = rssItem.getContent().replaceFirst("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>","");
				rssItem.setContent(content);
			}

			DataStore.getInstance().setImageLoaderWithView(holder.mHeaderImg, imgLoader);
			imgLoader.downloadBitmap(mParent, rssItem.getImageUrl(), holder.mHeaderImg, true, true, mParent.getResources().getDrawable(R.drawable.iphone_news_image_frame));
			holder.mTitle.setText(rssItem.getTitle());
			
			// Builds "<weekday>, <month> <day>, <year> by <creator>"; Calendar.MONTH is
			// zero-based, which is the form DateUtils.getMonthString takes.
			Date d = rssItem.getPubDate();
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			int day = cal.get(Calendar.DATE);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			String dayOfWeekStr = DateUtils.getDayOfWeekString(cal.get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_MEDIUM);
			String monthStr = DateUtils.getMonthString(month, DateUtils.LENGTH_SHORT);
			String dateStr = dayOfWeekStr + ", " + monthStr + " " + day + ", " + year + " by " + rssItem.getCreator();
			holder.mDateNAuthor.setText(dateStr);
			// fromHtml turns escaped markup into literal text first, so a "<div" fragment or a
			// "[...]" marker can be found and everything from it onward cut off.
			String str = Html.fromHtml(rssItem.getDescription()).toString();
			int sIdx = str.indexOf("<div");
			if (-1 != sIdx)
				str = str.substring(0, sIdx);
			sIdx = str.indexOf("[...]");
			if (-1 != sIdx)
				str = str.substring(0, sIdx);
			/*
			 * Number of lines displayed is 5.
			 */
			holder.mDescription.setId(12321);    // id recognised in onClick
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			lp.setMargins(22, 5, 15, 7);
			holder.mDescription.setPadding(0, 0, 0, 10);
			holder.mDescription.setLayoutParams(lp);
			holder.mDescription.setEllipsis("...");
			holder.mDescription.setMaxLines(5);
			holder.mDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			holder.mDescription.setTextColor(mParent.getResources().getColor(R.color.results_sep_color));
			
			holder.mDescription.setText(str);
			// Listeners are set again on every refill, because the description view is
			// reconfigured here.
			setOnClickListeners(holder);
		}
	}
	
	@Override
	public Object instantiateItem(View collection, int position) {
		return getView(position, collection);
	}
	
	private void setOnClickListeners (ViewHolder holder) {
		if (holder != null) {
			holder.mDateNAuthor.setOnClickListener(this);
			holder.mDescription.setOnClickListener(this);
			holder.mHeaderImg.setOnClickListener(this);
			holder.mTitle.setOnClickListener(this);
		}
	}
	
	/**
	 * Returns group 1 of the first img tag whose src is quoted with ' or ", or null when none is
	 * found; for example, <img class="a" src='x.png'> gives x.png.
	 */
	public String parseImgUrl (String sourceStr) {
		String url = null;
		Pattern pattern = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
		Matcher matcher = pattern.matcher(sourceStr);
		if (matcher.find()) {
			Log.d("RSSAct", "Found");
			url = matcher.group(1);
		}
		return url;
	}

	/**
	 * Removes the page view that getView added to the pager.
	 */
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public void onClick(View v) {
		// Any of the four page views opens the detail; a fresh news_detail is inflated on each tap
		// and appended to the flipper before showNext.
		if (v.getId() == R.id.news_date_author || v.getId() == 12321 || v.getId() == R.id.news_header_img || v.getId() == R.id.news_heading) {
			int currIdx = mNewsPager.getCurrentItem();
			mDetailView = mParent.getLayoutInflater().inflate(R.layout.news_detail, null);
			mDetailView.setVisibility(View.VISIBLE);
			setUpDetailView(currIdx, mDetailView, (ViewHolder) mCurrentItem.getTag());
			mDetailView.findViewById(R.id.back_img).setOnClickListener(this);
			mFlipperView.addView(mDetailView);
			mFlipperView.showNext();
		} else if (v.getId() == R.id.back_img) {
			mFlipperView.showPrevious();
			mFlipperView.removeView(mDetailView);
		} 
	}

	/**
	 * Fills the detail view for the pager's current index: title, a "Posted on " date line, the
	 * item content in a WebView, and the extracted image below it.
	 */
	private void setUpDetailView(int currIdx, View detailView, ViewHolder viewHolder) {
		RSSItem newsItem = mNewsItems.get(currIdx);
		TextView heading = (TextView) detailView.findViewById(R.id.heading);
		TextView authorNDate= (TextView) detailView.findViewById(R.id.authorndate);
		heading.setText(newsItem.getTitle());
		Date d = newsItem.getPubDate();
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		int day = cal.get(Calendar.DATE);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		String dayOfWeekStr = DateUtils.getDayOfWeekString(cal.get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_MEDIUM);
		String monthStr = DateUtils.getMonthString(month, DateUtils.LENGTH_SHORT);
		String dateStr = dayOfWeekStr + ", " + monthStr + " " + day + ", " + year + " by " + newsItem.getCreator();
		authorNDate.setText("Posted on " + dateStr);
		WebView webView = (WebView)detailView.findViewById(R.id.news_web_view);
		webView.getSettings().setJavaScriptEnabled(false);
		// The viewport meta fits the content to the device width, and the transparent body lets
		// the layout background show through.
		String htmlStr = "<head><meta name=\"viewport\" content=\"width=device-width user-scalable=no\" /></head>";
		String beginBodyStr = "<body style='background-color: transparent;'>";
		String endBodyStr = "</body>";
		htmlStr += beginBodyStr;
		htmlStr += newsItem.getContent();
		htmlStr += endBodyStr;
		Log.d(TAG, htmlStr);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// Returning true from shouldOverrideUrlLoading keeps link taps from navigating the
		// WebView; onLoadResource only logs the URL.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
			
			@Override
			public void onLoadResource(WebView view, String url) {
				Log.d(TAG, "Resource found [" + url + "]");
			}
			
		});
		
		webView.loadDataWithBaseURL(null, htmlStr, "text/html", "utf-8", "");
		
		ImageView img = (ImageView) detailView.findViewById(R.id.news_img);
		img.setImageResource(R.drawable.loader_loading_221);
		ImageLoader imgLoader = new ImageLoader();
		DataStore.getInstance().setImageLoaderWithView(img, imgLoader);
		imgLoader.downloadBitmap(mParent, newsItem.getImageUrl(), img, true, true, mParent.getResources().getDrawable(R.drawable.loader_loading_221));
	}
	
	/**
	 * Sets every img height value, then every width value, to val. For <img height="100"
	 * width="50"> and val "20", the height pass cuts the tag at the offset of group 1, which is
	 * start(1) - start(), and gives <img height="20" width="50">; the width pass then gives <img
	 * height="20" width="20">. Because String.replace is used, identical tags are all rewritten at
	 * once.
	 */
	public String modifyImgUrl(String sourceStr, String val){
		
		Pattern pattern = Pattern
				.compile("<img[^>]+height\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
		Matcher matcher = pattern
				.matcher(sourceStr);
		
		while (matcher.find()) {
		    String data = matcher.group(1);
		    System.out.println("data [" + data + "]");
		    String newData = matcher.group();
		    newData = newData.substring(0, matcher.start(1) - matcher.start()) + val
		    		+ newData.substring(matcher.end(1) - matcher.start());
		    sourceStr = sourceStr.replace(matcher.group(), newData);
			}
		
		pattern = Pattern
				.compile("<img[^>]+width\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
		 matcher = pattern
				.matcher(sourceStr);
		
		while (matcher.find()) {
		    String data = matcher.group(1);
		    System.out.println("data [" + data + "]");
		    String newData = matcher.group();
		    newData = newData.substring(0, matcher.start(1) - matcher.start()) + val
		    		+ newData.substring(matcher.end(1) - matcher.start());
		    System.out.println("modified data [" + newData + "]");
		    sourceStr = sourceStr.replace(matcher.group(), newData);
			}
		Log.d(TAG,sourceStr);
		return sourceStr;
	}
}
