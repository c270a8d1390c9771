/*
 * Drives `SearchActivity` as the main screen's search bar opens it, against the stub shopping
 * server. The first test covers the suggestion drop-down, paged product loading, the deals view,
 * the filter activity and opening a product. The second covers a blank term, a term with no
 * matches and a server that cannot be reached. `open` builds both activities and keeps the search
 * box and product list in fields. `products` unwraps the list's header adapter to reach the
 * `BrowseListAdapter` rows.
 */
package com.rensaria.android.apps.lion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rensaria.android.AppTest;
import com.rensaria.android.R;
import com.rensaria.android.apps.lion.adapters.BrowseListAdapter;
import com.rensaria.android.apps.lion.query.domain.AbstractRequestObject;
import com.rensaria.android.apps.lion.query.domain.ProductPaneItem;
import com.rensaria.android.apps.lion.query.domain.WheelObj;
import com.rensaria.android.apps.lion.widgets.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keyword search from the main screen's search bar, against the shopping server of stubs/:
 * suggestions, products with auto load, deals, filter and sort, and the way into a product.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTest {

	private SearchActivity search;
	private AutoCompleteTextView box;
	private ListView list;

	private void open() {
		ProductShoppingActivity start = Robolectric.buildActivity(ProductShoppingActivity.class).setup().get();
		start.findViewById(R.id.top_search_bar).performClick();
		// The search activity is built from the very intent the search bar started. Window focus
		// is given because the auto-complete drop-down only shows for a focused view in a focused
		// window.
		search = Robolectric.buildActivity(SearchActivity.class, shadowOf(start).getNextStartedActivity()).setup()
				.windowFocusChanged(true).get();
		// Robolectric's window manager never reports the window visible, which a drop-down needs
		ReflectionHelpers.callInstanceMethod(search.getWindow().getDecorView().getViewRootImpl(),
				"handleAppVisibility", ClassParameter.from(boolean.class, true));
		box = (AutoCompleteTextView) search.findViewById(R.id.search_box);
		list = (ListView) search.findViewById(R.id.productPaneList);
		// Without focus the box filters but never opens its popup.
		box.requestFocus();
	}

	private List<ProductPaneItem> products() {
		// The products list carries a header, so its adapter is a `HeaderViewListAdapter`. In
		// deals mode the adapter is a bare `BrowseListAdapter`, and this cast would fail there.
		return ((BrowseListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
				.getProductList();
	}

	@Test
	public void suggestsSearchesSwitchesToDealsAndFilters() throws Exception {
		open();
		box.setText("el");
		waitFor(() -> box.isPopupShowing());
		ListView drop = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView();
		assertEquals("electronics", drop.getAdapter().getItem(0));
		// Picking the first suggestion runs that search, just as typing it and submitting would.
		drop.performItemClick(drop.getAdapter().getView(0, null, drop), 0, 0);

		// 31 matches: pages of five load one after another without a tap up to 30, then a load-more row
		waitFor(() -> list.isShown() && products().size() == 31);
		assertEquals("Results: 31 | Sort by: best match",
				((TextView) search.findViewById(R.id.results_info_center)).getText().toString());
		// Index 30 is the load-more placeholder, after 30 real products in six pages of five.
		assertTrue(products().get(30).isDummy());
		// Tapping it (row 31, after the filter header) appends the last page
		list.performItemClick(list.getAdapter().getView(31, null, list), 31, 0);
		waitFor(() -> !products().get(products().size() - 1).isDummy());
		// The size stays 31: the placeholder gives way to the last product, and no new placeholder
		// follows.
		assertEquals(31, products().size());
		Set<String> names = new HashSet<String>();
		for (ProductPaneItem item : products()) {
			// `add` returns false on a repeat, so this catches a page that was appended twice.
			assertTrue(!item.isDummy() && names.add(item.getName()));
		}

		search.findViewById(R.id.dealsBtn).performClick();
		// Eight deals of the matches, in two pages, biggest discount first; a deal opens as type 200
		waitFor(() -> list.isShown() && list.getAdapter() instanceof BrowseListAdapter
				&& list.getAdapter().getCount() == 8);
		List<ProductPaneItem> deals = ((BrowseListAdapter) list.getAdapter()).getProductList();
		assertEquals("Optica ZX100 Compact Camera", deals.get(0).getName());
		for (int i = 1; i < deals.size(); i++) {
			assertTrue(deals.get(i).getDiscountPercent() <= deals.get(i - 1).getDiscountPercent());
		}
		// A deal is opened with a null view. Only the position reaches the click handler.
		list.performItemClick(null, 1, 0);
		assertEquals(200, shadowOf(search).getNextStartedActivity().getIntExtra("search_type", -1));
		// Filtering is only offered for products, not for deals.
		assertFalse(search.findViewById(R.id.filterButton).isShown());
		search.findViewById(R.id.productsBtn).performClick();
		// Switching back restores the 31 loaded products without dropping the pages already
		// fetched.
		assertEquals(31, products().size());

		search.findViewById(R.id.filterButton).performClick();
		IntentForResult request = shadowOf(search).getNextStartedActivityForResult();
		FilterResultsActivity filter = Robolectric.buildActivity(FilterResultsActivity.class, request.intent).setup()
				.get();
		ListView groups = (ListView) filter.findViewById(R.id.nla_list);
		int brand = 0;
		// This is a linear scan for the Brand group. It would run off the end, with an exception,
		// if the group were missing.
		while (!"Brand".equals(groups.getAdapter().getItem(brand))) {
			brand++;
		}
		groups.performItemClick(groups.getAdapter().getView(brand, null, groups), brand, 0);
		WheelView wheel = (WheelView) filter.findViewById(R.id.nla_category_tumbler);
		int nimbus = 0;
		while (!"Nimbus".equals(((WheelObj) wheel.getViewAdapter().getCurrentItemObject(nimbus)).getName())) {
			nimbus++;
		}
		// Here the wheel is set directly. The category test picks it by a touch instead.
		wheel.setCurrentItem(nimbus);
		((Gallery) filter.findViewById(R.id.sort_options_gallery)).setSelection(1);
		filter.findViewById(R.id.submit_button).performClick();
		// The result is delivered by hand with no data intent. The narrowed list still appears, so
		// the chosen filter does not travel in the result extras.
		shadowOf(search).receiveResult(request.intent, Activity.RESULT_OK, null);
		waitFor(() -> list.isShown() && products().get(0).getName().startsWith("Nimbus"));
		// Starting from `MAX_VALUE` lets the first product pass. Each later product must cost no
		// more than the one before it.
		double previous = Double.MAX_VALUE;
		for (ProductPaneItem item : products()) {
			assertTrue(item.getName(), item.getName().startsWith("Nimbus"));
			assertTrue(item.getLowestPriceRaw() <= previous);
			previous = item.getLowestPriceRaw();
		}
		assertEquals("Results: 4 | Sort by: price high to low",
				((TextView) search.findViewById(R.id.results_info)).getText().toString());
		assertEquals("Filters: Nimbus", ((TextView) search.findViewById(R.id.filter_info)).getText().toString());

		// Because of the header, list position 2 opens the product at `selected_pos` 1. Type 100
		// marks a product, against 200 for a deal.
		list.performItemClick(null, 2, 0);
		Intent details = shadowOf(search).getNextStartedActivity();
		assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(1, details.getIntExtra("selected_pos", -1));
		assertEquals(100, details.getIntExtra("search_type", -1));
	}

	@Test
	public void emptyTermNoMatchAndUnreachableServer() throws Exception {
		open();
		// A blank term is rejected before any request: the keyword prompt shows and no loader
		// starts.
		box.setText("   ");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(search.findViewById(R.id.search_keyword_prompt).isShown());
		assertFalse(search.findViewById(R.id.product_image_loader).isShown());

		box.setText("zeppelin");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> search.findViewById(R.id.no_results_txt).isShown());
		assertFalse(list.isShown());

		// The server address is swapped to loopback port 9, where nothing is expected to listen.
		// The `finally` restores it so later tests still reach the stubs.
		String host = ReflectionHelpers.getStaticField(AbstractRequestObject.class, "RENSARIA_HOST_SERVER");
		ReflectionHelpers.setStaticField(AbstractRequestObject.class, "RENSARIA_HOST_SERVER", "http://127.0.0.1:9");
		try {
			box.setText("camera");
			box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			ReflectionHelpers.setStaticField(AbstractRequestObject.class, "RENSARIA_HOST_SERVER", host);
		}
		assertEquals(search.getString(R.string.landingpage_loading_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Confirming the error dialog closes the search activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(search.isFinishing());
	}
}
