/*
 * Runs the news feed through its real path: NewsQueryInterface fetches an RSS feed and reports to
 * the recording Listener, and load returns that listener's list once complete or error is in it.
 * The first test puts the feed's items into a NewsPagerAdapter whose ViewPager sits in a
 * ViewFlipper, then opens and closes one story's detail there. It also checks that modifyImgUrl
 * sets every img height, and a width only where one already exists, to the given size. The second
 * test expects just begin and error, on the main thread, for a feed that cannot be read.
 */
package com.rensaria.android.apps.lion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rensaria.android.AppTest;
import com.rensaria.android.R;
import com.rensaria.android.apps.lion.adapters.NewsPagerAdapter;
import com.rensaria.android.apps.lion.query.INewsFeedQueryListener;
import com.rensaria.android.apps.lion.query.NewsQueryInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AppTest {

	private static final String FEED = "http://api.shopping.example/serv/news/rss.xml";

	/** Records the listener calls in order, with the feed OnQueryComplete got. */
	private static class Listener implements INewsFeedQueryListener {
		/**
		 * The list that load returns is this one itself, so entries added after load returns still
		 * show in it.
		 */
		final List<String> calls = new ArrayList<String>();
		RSSFeed feed;

		public void OnQueryBegin() {
			calls.add("begin");
		}

		public void OnQueryComplete(RSSFeed response) {
			feed = response;
			calls.add("complete");
		}

		public void OnQueryError() {
			// A callback on any thread but the main looper's records a different entry, so the
			// exact List.of("begin", "error") check also proves which thread was used.
			calls.add(Looper.myLooper() == Looper.getMainLooper() ? "error" : "error off the main thread");
		}
	}

	private static List<String> load(Activity host, String url, final Listener listener) throws Exception {
		new NewsQueryInterface(host, url, listener).execute();
		waitFor(() -> listener.calls.contains("complete") || listener.calls.contains("error"));
		return listener.calls;
	}

	/** The pager's page whose heading is bound to the title (pages are bound once primary). */
	private static View page(ViewPager pager, String title) {
		// Only pages the pager has already created are its children, so a title whose page does
		// not exist yet gives null, and the caller's findViewById then throws.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (title.equals(((TextView) page.findViewById(R.id.news_heading)).getText().toString())) {
				return page;
			}
		}
		return null;
	}

	@Test
	public void feedPagesAndOpensAndClosesAnItemsDetail() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ViewFlipper flipper = new ViewFlipper(host);
		ViewPager pager = new ViewPager(host);
		// The adapter gets the flipper, so opening a story adds its detail to the flipper, and the
		// back button later leaves the pager as the only child.
		flipper.addView(pager);
		host.setContentView(flipper);

		Listener listener = new Listener();
		assertEquals(List.of("begin", "complete"), load(host, FEED, listener));
		List<RSSItem> items = listener.feed.getItems();
		assertEquals(4, items.size());
		NewsPagerAdapter adapter = new NewsPagerAdapter(host, items, flipper);
		pager.setAdapter(adapter);
		// Running the queued main-looper work lets the pager create and bind its pages before they
		// are searched.
		shadowOf(Looper.getMainLooper()).idle();
		View first = page(pager, "Holiday TV buying guide");
		assertTrue(((TextView) first.findViewById(R.id.news_date_author)).getText().toString()
				.endsWith(", 2011 by Shop Example Editors"));
		// The picture comes from the story's first <img>, which then leaves the story.
		assertTrue(items.get(0).getImageUrl().endsWith("/imagefiles/news/1.png"));
		assertFalse(items.get(0).getContent().contains("<img"));

		// Index 2 is the third page; selecting it and idling again makes sure that page exists
		// before its heading is clicked.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		page(pager, "Five coffee makers under $150").findViewById(R.id.news_heading).performClick();
		View detail = flipper.getCurrentView();
		assertEquals("Five coffee makers under $150", ((TextView) detail.findViewById(R.id.heading)).getText());
		// Stripping the weekday, month, day, year and author leaves exactly "Posted on ", so any
		// other text in that line fails the check.
		assertEquals("Posted on ", ((TextView) detail.findViewById(R.id.authorndate)).getText().toString()
				.replaceAll("\\w+, \\w+ \\d+, 2011 by Tom W\\.", ""));
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.news_web_view)).getLastLoadDataWithBaseURL().data
				.contains("single-serve brewers"));

		detail.findViewById(R.id.back_img).performClick();
		assertSame(pager, flipper.getCurrentView());
		// One child after back means the detail view was removed from the flipper, not only
		// hidden.
		assertEquals(1, flipper.getChildCount());

		// Each picture keeps its own tag; only its size changes.
		assertEquals("<p><img src=\"a.png\" height=\"280\"> <img src=\"b.png\" height=\"280\" width=\"280\"></p>",
				adapter.modifyImgUrl("<p><img src=\"a.png\" height=\"1\"> <img src=\"b.png\" height=\"2\" width=\"1.\"></p>", "280"));
	}

	@Test
	public void unreadableFeedReportsOnlyTheErrorOnTheMainThread() throws Exception {
		Listener listener = new Listener();
		load(Robolectric.buildActivity(Activity.class).setup().get(), FEED.replace("rss", "none"), listener);
		// Idling after load runs any callbacks still queued, so an extra call after the error
		// would appear in the list.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("begin", "error"), listener.calls);
	}
}
