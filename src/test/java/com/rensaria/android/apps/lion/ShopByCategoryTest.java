/*
 * Drives the category browser of `ProductShoppingActivity` against the stub shopping server. Its
 * `ViewFlipper` is used as a stack of `ListView` levels, one per category depth. `tap` clicks a
 * row and waits until the flipper shows a different list. `name` and `products` read rows whether
 * they hold categories or products. The `DataStore` singleton is cleared before each test, and the
 * tests also set its fields directly to force a case.
 */
package com.rensaria.android.apps.lion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rensaria.android.AppTest;
import com.rensaria.android.R;
import com.rensaria.android.apps.lion.adapters.BrowseListAdapter;
import com.rensaria.android.apps.lion.cache.DataStore;
import com.rensaria.android.apps.lion.cache.ImageCache;
import com.rensaria.android.apps.lion.query.domain.AbstractRequestObject;
import com.rensaria.android.apps.lion.query.domain.ProductPaneItem;
import com.rensaria.android.apps.lion.query.domain.WheelObj;
import com.rensaria.android.apps.lion.widgets.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/**
 * Shop by category from the app's start, against the shopping server of stubs/: categories, a
 * leaf's products with their images, load more, filter and sort, Back, the empty view and the
 * error of an unreachable server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopByCategoryTest extends AppTest {

	private ProductShoppingActivity activity;
	private ViewFlipper flipper;

	@Before
	public void clearShop() {
		// `DataStore` is a process-wide singleton. Without this, categories, pages or filters
		// cached by an earlier test would be served instead of fetched.
		DataStore.getInstance().clearAllCaches();
	}

	private void start() throws Exception {
		activity = Robolectric.buildActivity(ProductShoppingActivity.class).setup().get();
		flipper = (ViewFlipper) activity.findViewById(R.id.categoryView);
		// The root categories load asynchronously, so the test waits until the flipper shows a
		// list.
		waitFor(() -> flipper.getCurrentView() instanceof ListView);
	}

	private ListView shown() {
		return (ListView) flipper.getCurrentView();
	}

	/** Taps the row at position and waits for the flipper to show a new list. */
	private ListView tap(int position) throws Exception {
		final ListView list = shown();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		// Comparing with the old list matters because the level stays a `ListView` either way. A
		// tap that loads in place, such as load more, would never end this wait.
		waitFor(() -> flipper.getCurrentView() instanceof ListView && flipper.getCurrentView() != list);
		return shown();
	}

	private static String name(ListView list, int position) {
		Object item = list.getAdapter().getItem(position);
		// Category levels hold `WheelObj` rows and product levels hold `ProductPaneItem` rows.
		return item instanceof WheelObj ? ((WheelObj) item).getName() : ((ProductPaneItem) item).getName();
	}

	private static BrowseListAdapter products(ListView list) {
		return (BrowseListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void browsesALeafLoadsMoreFiltersSortsAndGoesBack() throws Exception {
		start();
		// Row 0 of every level is a header with the back button, so the first category sits at row
		// 1.
		assertEquals("Electronics", name(shown(), 1));
		ListView electronics = tap(1);
		assertEquals("TVs", name(electronics, 1));

		ListView tvs = tap(1);
		BrowseListAdapter adapter = products(tvs);
		// The filter row, a page of five TVs and the load-more row
		assertEquals(7, adapter.getCount());
		assertTrue(adapter.getProductList().get(0).isFilter());
		assertTrue(adapter.getProductList().get(6).isDummy());
		// The rows on screen show their products' images, downloaded into the cache
		waitFor(() -> {
			int shownImages = 0;
			for (int i = 0; i < tvs.getChildCount(); i++) {
				// Visible child i maps to position `firstVisiblePosition + i`, including the
				// header. The cast is guarded by the null image check, since only product rows
				// have `product_image`.
				Object item = tvs.getItemAtPosition(tvs.getFirstVisiblePosition() + i);
				ImageView image = (ImageView) tvs.getChildAt(i).findViewById(R.id.product_image);
				// This compares identity with the cached bitmap for the row's URL. It proves the
				// shown image came from the cache, not merely that some image is shown.
				if (image != null && image.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) image.getDrawable()).getBitmap() == ImageCache.getInstance()
								.getBitmap(((ProductPaneItem) item).getImageUrl())) {
					shownImages++;
				}
			}
			return shownImages >= 2;
		});

		// Tapping the last row appends the second page in place
		int last = tvs.getAdapter().getCount() - 1;
		tvs.performItemClick(tvs.getAdapter().getView(last, null, tvs), last, 0);
		// The count goes from 7 to 8: the placeholder gives way to the second page, and none
		// follows, as index 7 is a real product.
		waitFor(() -> adapter.getCount() == 8);
		assertSame(tvs, shown());
		assertFalse(adapter.getProductList().get(7).isDummy());

		// Filter: Brand picked on the wheel by a tap, sort by price low to high
		tvs.getAdapter().getView(0, null, tvs).findViewById(R.id.filter_btn).performClick();
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(11, request.requestCode);
		FilterResultsActivity filter = Robolectric.buildActivity(FilterResultsActivity.class, request.intent)
				.setup().get();
		ListView groups = (ListView) filter.findViewById(R.id.nla_list);
		int brand = 0;
		while (!"Brand".equals(groups.getAdapter().getItem(brand))) {
			brand++;
		}
		groups.performItemClick(groups.getAdapter().getView(brand, null, groups), brand, 0);
		WheelView wheel = (WheelView) filter.findViewById(R.id.nla_category_tumbler);
		// A tap two rows below the centre picks the third brand
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() * 0.9f;
		// A down and an up at the same point 50 ms apart make a tap, not a fling, so the wheel
		// moves to the row that was touched.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		waitFor(() -> wheel.getCurrentItem() == 2);
		final WheelObj chosen = (WheelObj) wheel.getViewAdapter().getCurrentItemObject(2);
		((Gallery) filter.findViewById(R.id.sort_options_gallery)).setSelection(0);
		filter.findViewById(R.id.submit_button).performClick();
		assertTrue(filter.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
		// Robolectric does not route results between activities built separately, so the filter's
		// result is handed to the shop activity by hand.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		waitFor(() -> flipper.getCurrentView() instanceof ListView && flipper.getCurrentView() != tvs);
		ListView filtered = shown();
		BrowseListAdapter narrowed = products(filtered);
		// 3 = the filter row + 2 matching products, in line with "Results: 2" below.
		assertEquals(3, narrowed.getCount());
		double previous = 0;
		// The loop starts at 1 to skip the filter row. Prices must not fall, starting from 0.
		for (int i = 1; i < narrowed.getCount(); i++) {
			ProductPaneItem item = narrowed.getProductList().get(i);
			assertTrue(item.getName(), item.getName().startsWith(chosen.getName()));
			assertTrue(item.getLowestPriceRaw() >= previous);
			previous = item.getLowestPriceRaw();
		}
		// Position 1 is the filter row, because position 0 is the back header.
		View filterRow = filtered.getAdapter().getView(1, null, filtered);
		assertEquals("Results: 2 | Sort by: price low to high",
				((TextView) filterRow.findViewById(R.id.results_info)).getText().toString());
		assertEquals("Filters: " + chosen.getName(), ((TextView) filterRow.findViewById(R.id.filter_info)).getText().toString());

		// Back returns a level at a time and drops the filters
		filtered.getAdapter().getView(0, null, filtered).findViewById(R.id.back_btn).performClick();
		// Back from the filtered list lands on the Electronics level (row 1 is TVs). The filtered
		// list took the leaf's place rather than stacking on top of it.
		assertEquals("TVs", name(shown(), 1));
		shown().getAdapter().getView(0, null, shown()).findViewById(R.id.back_btn).performClick();
		assertEquals("Electronics", name(shown(), 1));
		// Leaving the leaf must empty the shop filters, or they would narrow the next leaf that is
		// opened.
		assertTrue(DataStore.getInstance().getShopFiltersMap().isEmpty());
	}

	@Test
	public void anEmptyLoadMorePageKeepsTheListAndDropsTheLoadMoreRow() throws Exception {
		start();
		tap(1);
		ListView tvs = tap(1);
		BrowseListAdapter adapter = products(tvs);
		// The next page has gone by the time it is asked for: the server reports zero results.
		DataStore.getInstance().mShopResultsPageIdx = 4;
		// Position 7 is the load-more row: header, filter row, five products, load more.
		tvs.performItemClick(tvs.getAdapter().getView(7, null, tvs), 7, 0);
		// The wait also ends if a new level appears, so a wrong flip fails at the next assertion
		// instead of hanging.
		waitFor(() -> flipper.getCurrentView() != tvs || adapter.getCount() == 6);
		assertSame(tvs, shown());
		// Six rows remain, the filter row and five products, and the last is a product, not a
		// placeholder.
		assertFalse(adapter.getProductList().get(5).isDummy());
	}

	@Test
	public void emptyLeafShowsTheEmptyViewAndAnUnreachableServerTheError() throws Exception {
		start();
		// Kayaks has no products yet
		ListView sports = tap(3);
		assertEquals("Kayaks", name(sports, 3));
		sports.performItemClick(sports.getAdapter().getView(3, null, sports), 3, 0);
		// An empty leaf still pushes a level, and that level shows the no-results view.
		waitFor(() -> shown(flipper.getCurrentView().findViewById(R.id.no_results_found)));
		flipper.getCurrentView().findViewById(R.id.back_btn).performClick();
		// Back pops the empty level and returns the very same category list instance.
		assertSame(sports, flipper.getCurrentView());

		// A server that cannot be reached
		Field host = AbstractRequestObject.class.getDeclaredField("RENSARIA_HOST_SERVER");
		host.setAccessible(true);
		Object server = host.get(null);
		// The reserved `.example` domain on port 1 gives a request that cannot succeed. The
		// `finally` restores the server so later tests still reach the stubs.
		host.set(null, "http://www.shopsite.example:1");
		try {
			sports.performItemClick(sports.getAdapter().getView(2, null, sports), 2, 0);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			host.set(null, server);
		}
		// The failure shows both an error message inside the new level and a dialog.
		assertTrue(shown(flipper.getCurrentView().findViewById(R.id.loading_error_msg)));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(activity.getString(R.string.landingpage_loading_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
