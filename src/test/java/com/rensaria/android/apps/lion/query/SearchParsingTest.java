/*
 * Checks what keyword search relies on. Some tests parse fixed strings through QueryUtil. Others
 * go through RensariaQueryManager or a request object's getServerResponse, whose answers come from
 * the stubbed server that AppTest sets up. The ApplicationMode and DataStore singletons carry
 * state between calls, so the deals paging test sets the mode and clears the search cache before
 * it starts.
 */
package com.rensaria.android.apps.lion.query;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Parcel;

import com.rensaria.android.AppTest;
import com.rensaria.android.apps.lion.cache.ApplicationMode;
import com.rensaria.android.apps.lion.cache.DataStore;
import com.rensaria.android.apps.lion.query.domain.AbstractRequestObject;
import com.rensaria.android.apps.lion.query.domain.ProductPaneItem;
import com.rensaria.android.apps.lion.query.domain.RequestObjectFactory;
import com.rensaria.android.apps.lion.query.domain.ResultObj;
import com.rensaria.android.apps.lion.query.domain.RequestObjectFactory.RequestType;
import com.rensaria.android.apps.lion.util.TumblerResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

/**
 * What keyword search rests on: the suggestion answer, the deals stream pane and the deals paging
 * by item offset, against the shopping server of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchParsingTest extends AppTest {

	@Test
	public void suggestionsKeepTheirQuotesAndNoneGiveNull() {
		// Each suggestion keeps its surrounding quotes, and an empty suggestion list gives null
		// rather than an empty array.
		assertArrayEquals(new String[] { "\"ipad\"", "\"iphone\"" },
				QueryUtil.parsePredictiveResponse("[\"ip\",[\"ipad\",\"iphone\"]]"));
		assertNull(QueryUtil.parsePredictiveResponse("[\"zq\",[]]"));

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("suggest", "complete");
		params.put("perpage", "2");
		params.put("search", "nim");
		// This call goes to the server with these parameters and expects its two suggestions back
		// in order.
		assertArrayEquals(new String[] { "\"nimbus\"", "\"nimbus tab 10 16gb tablet\"" },
				RensariaQueryManager.getInstance().fetchSearchSuggestions(params));
	}

	@Test
	public void dealsPaneKeepsPromotionsWithAProduct() {
		// Makes sure the ApplicationMode singleton exists with a context before parsing, without
		// setting a mode.
		ApplicationMode.getInstance(RuntimeEnvironment.getApplication());
		// A promotion with a product is kept, and a grouped promotion without one is dropped.
		String pane = "{\"pane\":{\"type\":\"stream\",\"numResults\":2,\"totalResults\":2,\"results\":["
				+ "{\"type\":\"PROMOTION\",\"hasProduct\":true,\"eventId\":7,\"discountPercent\":12,"
				+ "\"destUrl\":\"http://s/click\",\"eventImageUrl\":\"http://i/1.png\",\"productName\":\"Kettle\","
				+ "\"newPrice\":\"$22.00\",\"oldPrice\":\"$25.00\",\"radar\":{\"priceRadar\":{\"ptitleId\":42}}},"
				+ "{\"type\":\"GROUPED_PROMOTION\",\"hasProduct\":false,\"eventId\":8}]}}";
		TumblerResponse response = QueryUtil.parseDropDownSearchResponse(pane);
		assertEquals(1, response.getResultList().size());
		ProductPaneItem deal = response.getResultList().get(0);
		assertEquals("Kettle", deal.getName());
		assertEquals("$22.00", deal.getNewPrice());
		assertEquals("$25.00", deal.getOldPrice());
		assertEquals(12, deal.getDiscountPercent());
		assertEquals(7, deal.getEventId());
		// The title id comes from radar.priceRadar.ptitleId, a JSON number read back as the string
		// "42".
		assertEquals("42", deal.getProductTitleId());
		assertEquals("http://s/click", deal.getDestinationUrl());
	}

	@Test
	public void itemsRoundTripThroughAParcelInAnyTimeZone() {
		TimeZone zone = TimeZone.getDefault();
		// The default zone is moved away from UTC so a zone-dependent date would show up as a
		// mismatch. The finally block restores it for other tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			ProductPaneItem item = new ProductPaneItem();
			item.setName("Kettle");
			Parcel parcel = Parcel.obtain();
			item.writeToParcel(parcel, 0);
			// The read position is rewound to the start before the parcel is read back.
			parcel.setDataPosition(0);
			ProductPaneItem copy = ProductPaneItem.CREATOR.createFromParcel(parcel);
			assertEquals("Kettle", copy.getName());
			assertEquals(item.getDateAdded(), copy.getDateAdded());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void itemsWithAnImageSerializeAndKeepSecureImageUrls() throws Exception {
		Bitmap image = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		ProductPaneItem item = new ProductPaneItem();
		item.setProductImage(image);
		ResultObj result = new ResultObj();
		assertNull(result.getImageUrl());
		result.setImageUrl("https://i.example/1.png");
		assertEquals("https://i.example/1.png", result.getImageUrl());
		result.setProductImage(image);
		// Writing both objects would throw NotSerializableException if any field, the Bitmap
		// included, could not be serialized, so finishing without an exception is the check.
		ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream());
		out.writeObject(item);
		out.writeObject(result);
	}

	@Test
	public void dealsPagesFollowTheItemOffsetToTheEnd() throws Exception {
		ApplicationMode.getInstance(RuntimeEnvironment.getApplication()).setApplicationMode(7);
		DataStore store = DataStore.getInstance();
		// Clears earlier search state so the deals start index and page flags begin fresh.
		store.clearSearchDataCache();
		store.mCurrentSelection = 200;
		// Eight deals for "electronics" at four a page: the second page is exactly the last
		Set<String> names = new HashSet<String>();
		boolean more = true;
		// The loop fetches pages until one lacks the trailing load-more row. Only page 0 may have
		// it.
		for (int page = 0; more; page++) {
			AbstractRequestObject request = RequestObjectFactory.getRequestObject(RequestType.DEALS_SEARCH);
			request.addRequestParam("search", "electronics");
			request.addRequestParam("eventType", "PROMOTION|GROUPED_PROMOTION");
			request.addRequestParam("perpage", "4");
			if (page > 0) {
				// Later pages start at mDealsItemStartIndex, which parsing advances by the items
				// read: 4 after page 0 and 8 after page 1.
				request.addRequestParam("start", Integer.toString(store.mDealsItemStartIndex));
			}
			store.mCurrentDealsPageIndex = page;
			Vector<ProductPaneItem> items = QueryUtil
					.parseDropDownSearchResponse((String) request.getServerResponse()).getResultList();
			more = items.lastElement().isDummy();
			assertEquals(page == 0, more);
			for (ProductPaneItem item : items) {
				// names.add returns false for a repeat, so no deal may appear on two pages.
				assertTrue(item.isDummy() || names.add(item.getName()));
			}
		}
		assertEquals(8, names.size());
		assertEquals(8, store.mDealsItemStartIndex);
		assertFalse(store.mIsMoreDealsAvailable);
	}
}
