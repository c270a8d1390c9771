/*
 * Checks the tumbler parsers, shop paging and the sort and filter mappings that shopping by
 * category relies on. Before each test the application mode is set to 2 and the DataStore
 * singleton's caches are cleared, because page indexes, sorts and filters live in that shared
 * singleton. The helpers build the JSON answers and WheelObj values that the static parsers and
 * the DataStore and Utils methods are fed.
 */
package com.rensaria.android.apps.lion.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rensaria.android.apps.lion.cache.ApplicationMode;
import com.rensaria.android.apps.lion.cache.DataStore;
import com.rensaria.android.apps.lion.query.domain.ProductPaneItem;
import com.rensaria.android.apps.lion.query.domain.WheelObj;
import com.rensaria.android.apps.lion.util.TumblerResponse;
import com.rensaria.android.apps.lion.util.Utils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The rules shop by category rests on: the tumbler parsers, the shop's paging, and the sort and
 * filter mapping of DataStore and Utils.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryUtilTest {

	private Context context;
	private DataStore store;

	@Before
	public void shopMode() {
		context = RuntimeEnvironment.getApplication();
		// The paging assertions depend on this mode. The paging test switches to mode 0 and sees
		// no load-more row there.
		ApplicationMode.getInstance(context).setApplicationMode(2);
		store = DataStore.getInstance();
		store.clearAllCaches();
	}

	/**
	 * Each entry includes "selected", which parseTumblerCatResponse needs; one test removes it to
	 * get null.
	 */
	private static String entry(String type, String name, boolean leaf) {
		return "{\"type\":\"" + type + "\",\"leaf\":" + leaf + ",\"selected\":false,\"name\":\"" + name
				+ "\",\"query\":\"c=1\"}";
	}

	private static WheelObj filter(String name) {
		WheelObj value = new WheelObj();
		value.setName(name);
		return value;
	}

	/**
	 * Products are named P0, P1 and so on, and each has one seller, so the parser keeps all of
	 * them.
	 */
	private static String pane(int numResults, int totalResults) {
		StringBuilder results = new StringBuilder();
		for (int i = 0; i < numResults; i++) {
			results.append(i == 0 ? "" : ",").append("{\"name\":\"P").append(i).append("\",\"numSellers\":1}");
		}
		return "{\"pane\":{\"numResults\":" + numResults + ",\"totalResults\":" + totalResults + ",\"results\":["
				+ results + "]}}";
	}

	@Test
	public void parsersReadWheelsFiltersAndProducts() {
		String answer = "{\"tumbler\":{\"categories\":[{\"wheel\":[" + entry("c", "Electronics", false) + "]},"
				+ "{\"wheel\":[" + entry("rec", "TVs", true) + "," + entry("rec", "Computers", false) + "]}],"
				+ "\"nlas\":[{\"name\":\"Brand\",\"wheel\":[" + entry("nla", "A &amp; B", true) + "]}]},"
				+ "\"pane\":{\"numResults\":2,\"totalResults\":2,\"results\":[{\"name\":\"Sold\",\"numSellers\":2},"
				+ "{\"name\":\"Unsold\",\"numSellers\":0}]}}";

		Vector<Vector<WheelObj>> wheels = QueryUtil.parseTumblerCatResponse(answer).get("categories");
		assertEquals(2, wheels.size());
		assertEquals("rec", wheels.get(1).get(0).getType());
		assertTrue(wheels.get(1).get(0).IsLeaf());
		assertFalse(wheels.get(1).get(1).IsLeaf());
		// Filter groups are keyed by name, their values HTML-decoded
		Map<String, Vector<WheelObj>> nlas = QueryUtil.parseTumblerNLAResponse(answer).get("nlas");
		assertEquals("A & B", nlas.get("Brand").get(0).getName());
		// Products without sellers are left out
		TumblerResponse products = QueryUtil.parseDropDownSearchResponse(answer);
		assertEquals(1, products.getResultList().size());
		assertEquals("Sold", products.getResultList().get(0).getName());

		// An entry without "selected" fails the whole tumbler; no filters and bad JSON give null
		assertNull(QueryUtil.parseTumblerCatResponse(answer.replaceFirst(",\"selected\":false", "")));
		assertNull(QueryUtil.parseTumblerNLAResponse("{\"tumbler\":{\"nlas\":[]}}"));
		assertNull(QueryUtil.parseDropDownSearchResponse("not json"));
		// A leaf without products still answers, with no result list
		TumblerResponse empty = QueryUtil.parseDropDownSearchResponse("{\"tumbler\":{},\"pane\":{\"numResults\":0}}");
		assertEquals(0, empty.getNumOfResults());
		assertNull(empty.getResultList());
	}

	@Test
	public void streamEntriesOfOtherTypesAreSkipped() throws Exception {
		JSONArray stream = new JSONArray("[{\"type\":\"PROMOTION\",\"hasProduct\":true,\"destUrl\":\"u\","
				+ "\"discountPercent\":10,\"eventId\":1,\"productName\":\"Deal\",\"newPrice\":\"9\",\"oldPrice\":\"10\"},"
				+ "{\"type\":\"PRICE_ALERT\"},{}]");
		// Only the PROMOTION entry with its fields is kept. The PRICE_ALERT entry and the empty
		// object are skipped.
		assertEquals(1, QueryUtil.parseResultList(stream, true).size());
	}

	@Test
	public void sellerClickUrlsGetThePublisherAfterASeparator() {
		// The publisher parameters are joined with & when the URL already has a query, and with ?
		// otherwise.
		assertEquals("http://s/click.jsp?tag=1&p=lion_android&cmpkwd=lion_android_app",
				Utils.getSellerClickUrl("http://s/click.jsp?tag=1"));
		assertEquals("http://s/click?p=lion_android&cmpkwd=lion_android_app", Utils.getSellerClickUrl("http://s/click"));
	}

	@Test
	public void shopPagingKeepsTheFirstPageSizeAndEndsOnTheLastPage() {
		// 45 results at 20 a page: pages 0 and 1 end with the load-more row, page 2 does not
		Vector<ProductPaneItem> page = QueryUtil.parseDropDownSearchResponse(pane(20, 45)).getResultList();
		assertEquals(21, page.size());
		assertTrue(page.lastElement().isDummy());
		store.mShopResultsPageIdx = 1;
		assertTrue(QueryUtil.parseDropDownSearchResponse(pane(20, 45)).getResultList().lastElement().isDummy());
		store.mShopResultsPageIdx = 2;
		page = QueryUtil.parseDropDownSearchResponse(pane(5, 45)).getResultList();
		assertEquals(5, page.size());
		// The page size stays at 20, taken from the first page, even after a short last page of 5.
		assertEquals(20, store.mShopResultsPerPage);

		// 40 at 20 a page: only page 0 loads more
		store.mShopResultsPageIdx = 1;
		// With 40 results, page 1 ends exactly at 40, so it has no load-more row.
		assertFalse(QueryUtil.parseDropDownSearchResponse(pane(20, 40)).getResultList().lastElement().isDummy());
		// Outside the shop (and search) no page is counted
		ApplicationMode.getInstance(context).setApplicationMode(0);
		store.mShopResultsPageIdx = 0;
		assertEquals(20, QueryUtil.parseDropDownSearchResponse(pane(20, 45)).getResultList().size());
	}

	@Test
	public void sortPositionsMapToCodesAndNamesAndFiltersReplaceByGroup() {
		assertEquals(0, store.getSortSelectionForShop());
		// Positions 0 to 6 map to these sort codes and names. Each code must also map back to its
		// position.
		int[] codes = { 1, 12, 0, 10, 13, 3, 14 };
		String[] names = { "price low to high", "price high to low", "best match", "product rating", "date added",
				"number of sellers", "best selling" };
		for (int position = 0; position < codes.length; position++) {
			store.saveSortSelection(position);
			assertEquals(codes[position], store.getSortSelectionForShop());
			assertEquals(position, Utils.getFilterIndexPosition(codes[position]));
			assertEquals("Results: 7 | Sort by: " + names[position],
					Utils.getFormattedResultsInfoString(context, 7, codes[position]));
		}
		// Counts over 200 show as "200+", and an unknown sort code falls back to best match.
		assertEquals("Results: 200+ | Sort by: best match", Utils.getFormattedResultsInfoString(context, 201, 99));
		// The search's sort is kept apart, and clearing the shop's disables it
		assertEquals(0, store.getSortSelectionForSearch());
		store.clearSortSelectionForShop();
		assertFalse(store.isSortForShopEnabled());

		// A submitted choice replaces the shop's filters, one value a group; search's stay apart
		Map<String, WheelObj> chosen = new HashMap<String, WheelObj>();
		chosen.put("Brand", filter("Vistara"));
		chosen.put("Price", filter("Under $50"));
		store.setSelectedShopFilters(chosen);
		// The second call carries only Brand, yet Price disappears too, so each call replaces the
		// whole set of shop filters.
		store.setSelectedShopFilters(Collections.singletonMap("Brand", filter("Novo")));
		assertEquals("Filters: Novo", Utils.getFormattedFilterString(context, store.getAllSelectedShopFilters()));
		assertTrue(store.getAllSelectedFilters().isEmpty());
	}
}
