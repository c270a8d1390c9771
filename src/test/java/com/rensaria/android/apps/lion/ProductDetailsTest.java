/*
 * Tests ProductDetailsActivity under Robolectric. It follows a search on the start screen through
 * paging, tabs, a seller click-through and adding to radar, and also opens lists placed straight
 * into DataStore. open stores a list as the search results and starts the activity at its first
 * item. page takes the ViewHolder tagged on the pager adapter's current page, and row reads views
 * from the first row of that page's list. The tests share the DataStore, ImageCache,
 * ApplicationMode and UserPreferences state, and most steps wait or idle the main looper because
 * queries answer later and tab content appears only after queued work runs.
 */
package com.rensaria.android.apps.lion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensaria.android.AppTest;
import com.rensaria.android.R;
import com.rensaria.android.apps.lion.adapters.DetailPageGalleryAdapter;
import com.rensaria.android.apps.lion.adapters.DetailPageReviewAdapter;
import com.rensaria.android.apps.lion.adapters.ProductPagerAdapter;
import com.rensaria.android.apps.lion.cache.ApplicationMode;
import com.rensaria.android.apps.lion.cache.DataStore;
import com.rensaria.android.apps.lion.cache.ImageCache;
import com.rensaria.android.apps.lion.cache.UserPreferences;
import com.rensaria.android.apps.lion.query.domain.ProductPaneItem;
import com.rensaria.android.apps.lion.util.Reviews;
import com.rensaria.android.apps.lion.util.Seller;
import com.rensaria.android.apps.lion.util.Tags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.util.Arrays;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest extends AppTest {

	@Test
	public void searchOpenSwipeTabsSellerAndAddToRadar() throws Exception {
		ProductShoppingActivity start = Robolectric.buildActivity(ProductShoppingActivity.class).setup().get();
		SearchActivity search = searchFromStart(start, "laptop");
		final ListView results = (ListView) search.findViewById(R.id.productPaneList);
		// the second page loads by itself; both are in before the tap
		waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 2
				&& !DataStore.getInstance().mIsMoreProductsAvailable);
		// Row position 1 is the product the counter then reports as "1 of 6".
		results.performItemClick(null, 1, 0);
		// Robolectric only records a started activity, so the recorded intent is used to build and
		// set up the details screen.
		final ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class,
				shadowOf(search).getNextStartedActivity()).setup().get();

		waitFor(() -> page(details) != null && page(details).detailsView.getChildCount() > 0);
		assertEquals("1 of 6", text(details.findViewById(R.id.result_counter)));
		// The left arrow is off on the first product and turns on once the second one is shown.
		assertFalse(details.findViewById(R.id.left_arr).isEnabled());
		final ProductPagerAdapter.ViewHolder first = page(details);
		assertEquals("Nimbus Air 13 Laptop", first.headerText.getText().toString());
		assertEquals("$1,099.00", first.price.getText().toString());
		assertEquals("Wize rating 94", first.wizeRating.getText().toString());
		assertEquals(R.drawable.wizecaps_stars_green5, resId(first.ratings));
		assertEquals("Gadget Barn", text(row(first, R.id.business_name)));
		assertEquals("$1,189.67", text(row(first, R.id.total_price)));
		// The picture must be the same Bitmap object the ImageCache holds for the large image URL,
		// not merely an equal one.
		waitFor(() -> first.productImage.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) first.productImage
				.getDrawable()).getBitmap() == ImageCache.getInstance().getBitmap("http://img01.static-images.example/imagefiles/big/2201.png"));

		details.findViewById(R.id.right_arr).performClick();
		// The first holder is kept so the wait can tell when the current page has become a
		// different one.
		waitFor(() -> page(details) != first && page(details).detailsView.getChildCount() > 0);
		ProductPagerAdapter.ViewHolder second = page(details);
		assertEquals("2 of 6", text(details.findViewById(R.id.result_counter)));
		assertEquals("Nimbus Pro 15 Laptop", second.headerText.getText().toString());
		assertTrue(details.findViewById(R.id.left_arr).isEnabled());

		second.detailTab.performClick();
		// Tab content is filled by queued main-looper work, so each tab click is followed by an
		// idle before its rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout specs = (LinearLayout) row(second, R.id.detail_tab_specs);
		assertEquals(4, specs.getChildCount());
		assertTrue(text(row(second, R.id.description_view)).startsWith("Nimbus Pro 15 Laptop by Nimbus."));
		second.reviewTab.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, ((LinearLayout) row(second, R.id.detail_rating_bar)).getChildCount());
		assertEquals("( 120)", text(row(second, R.id.rating_cnt)));
		assertEquals("Very happy with it", text(row(second, R.id.review_title)));
		assertEquals("December 12, 2011", text(row(second, R.id.review_date)));

		second.priceTab.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping the first seller row of the price tab starts ProductWebViewActivity with that
		// seller's click-through URL, whose page is then fetched to check its content.
		second.detailsView.performItemClick(second.detailsView.getChildAt(0), 0, 0);
		ProductWebViewActivity web = Robolectric.buildActivity(ProductWebViewActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		String url = shadowOf((WebView) web.findViewById(R.id.prod_webview)).getLastLoadedUrl();
		assertEquals("http://www.shop.example/serv/ipam/buyer/seller/click.jsp?tag=220201&seller=501"
				+ "&p=lion_android&cmpkwd=lion_android_app", url);
		assertTrue(read(url).contains("Gadget Barn Inc."));

		// Logged out: the radar button asks for a login first and adds once it returns.
		second.addToRadarImage.performClick();
		ShadowActivity.IntentForResult login = shadowOf(details).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(13, login.requestCode);
		// The login is saved before the result is delivered, so UserPreferences already holds it
		// when the result arrives.
		UserPreferences.saveUserLoggedInState(details, true, "shopper1@mail.example");
		UserPreferences.saveBuyerId(details, "70001");
		shadowOf(details).receiveResult(login.intent, Activity.RESULT_OK, null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Great", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(R.drawable.details_radar_off_btn, resId(second.addToRadarImage));
		assertTrue(UserPreferences.isItemOnRadar(details, "2202"));
		// Target price 90% of the lowest price 1469.02, rounded.
		String radar = read("http://next.shopsite.example/serv/ipam/rest_api/stream/tumbler?eventType=MYRADAR&buyer=70001&token=t");
		// 1469.02 × 0.9 = 1322.118, which rounds half up at two places to 1322.12, the value the
		// radar stream must hold.
		assertTrue(radar.contains("\"ptitleId\":\"2202\"") && radar.contains("\"defaultPrice\":\"1322.12\""));

		// Adding again only switches the button; an answer of "100" shows the error dialog.
		ShadowAlertDialog.reset();
		second.addToRadarImage.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(shown(second.pb));
		// The radar answer is given directly, so the error dialog does not depend on the server.
		details.onRadarQueryComplete("100");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void unknownProductShowsErrorAndPageRatingAndPriceRules() throws Exception {
		// The product built by item() ends in both the no-results and the error views, and a
		// one-item list leaves both arrows off.
		final ProductDetailsActivity details = open(item(0, 0, 0));
		waitFor(() -> shown(page(details).noResults) && shown(page(details).loadingErrorMsg));
		assertFalse(details.findViewById(R.id.left_arr).isEnabled() || details.findViewById(R.id.right_arr).isEnabled());

		// {average rating, stars drawable (0: hidden)}: whole-star steps over (0, 5], above 5 none.
		int[][] stars = { { 10, R.drawable.wizecaps_stars_green1 }, { 32, R.drawable.wizecaps_stars_green4 },
				{ 40, R.drawable.wizecaps_stars_green4 }, { 41, R.drawable.wizecaps_stars_green5 }, { 0, 0 } };
		ProductPagerAdapter.ViewHolder page = page(details);
		// Each rating is given in tenths, so 32 becomes 3.2 and shows four stars, while 41 becomes
		// 4.1 and shows five: a partial star rounds up.
		for (int[] c : stars) {
			// The same page holder is rebound for every item, so one ViewHolder is read
			// throughout.
			details.updateProductDetailsPage(item(c[0] / 10.0, 87.6, 5));
			assertEquals("rating " + c[0], c[1] != 0, shown(page.ratings));
			if (c[1] != 0) {
				assertEquals("rating " + c[0], c[1], resId(page.ratings));
			}
		}
		// Every item in the loop has rank 87.6, shown as 87, so the rank is cut rather than
		// rounded.
		assertEquals("Wize rating 87", page.wizeRating.getText().toString());
		assertTrue(shown(page.startPriceLayout));
		// Zero rank and zero lowest price hide both the rating layout and the start price layout.
		details.updateProductDetailsPage(item(0, 0, 0));
		assertFalse(shown(page.wizeRatingLayout) || shown(page.startPriceLayout));

		// Seller rows: the rating rounds half up to stars; no current price shows "see store".
		ProductPaneItem sellers = item(0, 0, 5);
		sellers.setTags(new Vector<Tags>());
		sellers.getTags().add(tag(2.5, 10));
		sellers.getTags().add(tag(2.49, 0));
		details.updateProductDetailsPage(sellers);
		ListView rows = page.detailsView;
		// Rows are built through the adapter with no view to reuse, so they do not depend on what
		// the list has laid out.
		View row0 = rows.getAdapter().getView(0, null, rows);
		View row1 = rows.getAdapter().getView(1, null, rows);
		assertEquals(R.drawable.iphone_radar_stars3_10px, resId((ImageView) row0.findViewById(R.id.seller_rating)));
		assertEquals(R.drawable.iphone_radar_stars2_10px, resId((ImageView) row1.findViewById(R.id.seller_rating)));
		// The empty tax string shows as "N/A".
		assertEquals("N/A", text(row0.findViewById(R.id.tax)));
		assertEquals(View.GONE, row1.findViewById(R.id.price_right_col).getVisibility());
		assertEquals(View.VISIBLE, row1.findViewById(R.id.see_store).getVisibility());
	}

	@Test
	public void reviewAndDetailTabsShowTheirProductOnceAfterEachLayout() throws Exception {
		// 2202 is the id the search test finds for its second product, so the details query
		// returns content for it.
		ProductPaneItem known = item(0, 0, 0);
		known.setProductTitleId("2202");
		final ProductDetailsActivity details = open(known);
		waitFor(() -> page(details) != null && page(details).detailsView.getChildCount() > 0);
		ProductPagerAdapter.ViewHolder page = page(details);

		// Histogram rows, reviews, review count and capsule; then the spec rows.
		page.reviewTab.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Each pass lays out the whole window again and checks the same counts, so a layout pass
		// must not add rating rows, reviews or specs a second time.
		for (int pass = 0; pass < 3; pass++) {
			assertEquals("5|1|( 1 user reviews)|Wize rating 93|", shown(page, R.id.detail_rating_bar,
					R.id.review_container, R.id.reviews_count, R.id.wize_rating_text));
			layOut(details);
		}
		page.detailTab.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (int pass = 0; pass < 3; pass++) {
			assertEquals("4|", shown(page, R.id.detail_tab_specs));
			layOut(details);
		}
	}

	@Test
	public void radarAnswerAfterASwipeMarksTheProductItWasAskedFor() throws Exception {
		// Saving the login first lets the radar click send its request without opening the login
		// screen.
		UserPreferences.saveUserLoggedInState(RuntimeEnvironment.getApplication(), true, "hunter@mail.example");
		UserPreferences.saveBuyerId(RuntimeEnvironment.getApplication(), "70002");
		ProductPaneItem first = item(0, 0, 0), second = item(0, 0, 0);
		first.setProductTitleId("2203");
		second.setProductTitleId("2204");
		final ProductDetailsActivity details = open(first, second);
		waitFor(() -> page(details) != null && page(details).detailsView.getChildCount() > 0);
		ProductPagerAdapter.ViewHolder asked = page(details);

		// The answer comes back only after the swipe to the second product.
		asked.addToRadarImage.performClick();
		((ViewPager) details.findViewById(R.id.detail_gallery)).setCurrentItem(1, false);
		// The answer arrives while the second product is shown, yet only 2203 is marked, and it is
		// the first page's progress bar and button that change.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Great", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(UserPreferences.isItemOnRadar(details, "2203"));
		assertFalse(UserPreferences.isItemOnRadar(details, "2204"));
		assertEquals(View.GONE, asked.pb.getVisibility());
		assertEquals(R.drawable.details_radar_off_btn, resId(asked.addToRadarImage));
	}

	@Test
	public void histogramScalesToItsLargestCountAndSetItemKeepsAMissingList() throws Exception {
		final ProductDetailsActivity details = open(item(0, 0, 0));
		waitFor(() -> shown(page(details).noResults));
		// Counts for 1 to 5 stars: none at the top, then a lower count above the top one.
		String[][] cases = { { "3", "5", "0", "0", "0" }, { "10", "20", "30", "320", "120" } };
		for (String[] counts : cases) {
			ProductPaneItem rated = item(0, 0, 0);
			rated.setReviews(new Reviews());
			rated.getReviews().setRatingCounts(counts);
			// The review row is built outside any list, with no parent.
			LinearLayout bars = (LinearLayout) new DetailPageReviewAdapter(details, rated).getView(0, null, null)
					.findViewById(R.id.detail_rating_bar);
			assertEquals(View.VISIBLE, bars.getVisibility());
			assertEquals(5, bars.getChildCount());
			// Bars run from five stars down, so child 0 holds counts[4]; each bar's progress
			// equals its count, for example 320 for four stars in the second case.
			for (int stars = 5; stars > 0; stars--) {
				ProgressBar bar = (ProgressBar) bars.getChildAt(5 - stars).findViewById(R.id.pb);
				assertEquals(counts[stars - 1], String.valueOf(bar.getProgress()));
			}
		}

		// Pages built without a list: a loaded product leaves them empty.
		ProductPagerAdapter pager = new ProductPagerAdapter(details);
		pager.setItem(item(0, 0, 0));
		DetailPageGalleryAdapter gallery = new DetailPageGalleryAdapter(details);
		gallery.setItem(item(0, 0, 0));
		assertEquals(0, pager.getCount() + gallery.getCount());
	}

	/** Opens the details of a list, as a search result list opens them, at its first item. */
	private static ProductDetailsActivity open(ProductPaneItem... items) {
		// The items are copied into a Vector for DataStore, and selected_pos 0 opens the first of
		// them, with the application mode and search type set before the activity is built.
		Vector<ProductPaneItem> list = new Vector<ProductPaneItem>(Arrays.asList(items));
		DataStore.getInstance().setProductSearchResults(list);
		ApplicationMode.getInstance(RuntimeEnvironment.getApplication()).setApplicationMode(7);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class)
				.putExtra("selected_pos", 0).putExtra("search_type", 100);
		return Robolectric.buildActivity(ProductDetailsActivity.class, open).setup().get();
	}

	/** A new layout pass of the window, at 480x800. */
	private static void layOut(Activity activity) {
		// Measuring and laying out the decor view at an exact size makes every view run its layout
		// again.
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** What the first row of the page's list shows in the given views: a container's row count, a text. */
	private static String shown(ProductPagerAdapter.ViewHolder page, int... ids) {
		StringBuilder shown = new StringBuilder();
		for (int id : ids) {
			View v = row(page, id);
			// Each id adds either a TextView's text or a LinearLayout's child count, then "|"; any
			// other view type throws ClassCastException.
			shown.append(v instanceof TextView ? text(v) : ((LinearLayout) v).getChildCount()).append('|');
		}
		return shown.toString();
	}

	@Test
	public void roundHalfUpToPlacesPrintedAsDouble() {
		// 12.499 rounds to 12.50 at two places and prints as a double, so the trailing zero is
		// lost.
		assertEquals("12.5", ProductDetailsActivity.round(12.499, 2, 4));
		assertEquals("1322.12", ProductDetailsActivity.round(1469.02 * 0.9, 2, 4));
		// 0.125 is exact in binary, so it lies on the half and rounds up.
		assertEquals("0.13", ProductDetailsActivity.round(0.125, 2, 4));
		// The exact binary value of 2.675 lies below the half.
		assertEquals("2.67", ProductDetailsActivity.round(2.675, 2, 4));
	}

	/**
	 * The lowest price text is "$" plus the double's text, so 5 gives "$5.0"; the id 999999 and
	 * the empty image URL are the same for every item.
	 */
	private static ProductPaneItem item(double rating, double rank, double lowest) {
		ProductPaneItem item = new ProductPaneItem();
		item.setProductTitleId("999999");
		item.setName("Test product");
		item.setImageUrl("");
		item.setAvgRating(rating);
		item.setWizeRank(rank);
		item.setLowestPrice("$" + lowest);
		item.setLowestPriceRaw(lowest);
		return item;
	}

	/**
	 * Prices are written the same way, so 10 gives "$10.0", and the tax is always empty.
	 */
	private static Tags tag(double sellerRating, double price) {
		Seller seller = new Seller();
		seller.setName("Seller " + sellerRating);
		seller.setAverageRating(sellerRating);
		Tags tag = new Tags();
		tag.setSeller(seller);
		tag.setCurrPrice(price);
		tag.setPrice("$" + price);
		tag.setTotalPrice("$" + price);
		tag.setTax("");
		return tag;
	}

	private static ProductPagerAdapter.ViewHolder page(ProductDetailsActivity a) {
		View v = ((ProductPagerAdapter) ((ViewPager) a.findViewById(R.id.detail_gallery)).getAdapter()).getCurrentItem();
		// Before any page is current the adapter gives null, and the helper passes that on so
		// waits can test for it.
		return v == null ? null : (ProductPagerAdapter.ViewHolder) v.getTag();
	}

	/** A view of the first row the page's list shows. */
	private static View row(ProductPagerAdapter.ViewHolder page, int id) {
		// Only the first row that exists as a child is read; with no children, getChildAt gives
		// null and findViewById throws, which is why the tests wait for children first.
		return page.detailsView.getChildAt(0).findViewById(id);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static int resId(ImageView v) {
		// The resource id comes from the drawable's shadow, which records it when the drawable is
		// created from a resource.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static String read(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}
}
