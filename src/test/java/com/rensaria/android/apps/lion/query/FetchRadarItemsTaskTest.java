/*
 * Checks how FetchRadarItemsTask turns a pane answer into radar items, without any network. parse
 * builds the task with the application context and a null second argument, then calls afterRun
 * directly with the answer string. The listener copies whatever OnFetchRadarItemsQueryComplete
 * receives into mItems, and parse returns that cast to a vector. The error callback does nothing,
 * so every outcome is judged by what reaches the completion callback.
 */
package com.rensaria.android.apps.lion.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rensaria.android.apps.lion.query.domain.ProductPaneItem;
import com.rensaria.android.apps.lion.util.RadarItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class FetchRadarItemsTaskTest {

	/**
	 * Starts as a String, so if the completion callback never fires, the cast in parse throws a
	 * ClassCastException. Each parse overwrites the value left by the previous one.
	 */
	private Object mItems = "none";

	@SuppressWarnings("unchecked")
	private Vector<ProductPaneItem> parse(String answer) {
		new FetchRadarItemsTask(RuntimeEnvironment.getApplication(), null, new IFetchRadarItemInterface() {
			public void OnFetchRadarItemsQueryComplete(Object radarItems) {
				mItems = radarItems;
			}

			public void OnFetchRadarItemsQueryError() {
			}
		}).afterRun(answer);
		return (Vector<ProductPaneItem>) mItems;
	}

	@Test
	public void keepsPriceAndSearchAlertsAndDropsTheRest() {
		String price = "{'productId':22011,'ptitleId':'2201','prodName':'Nimbus &amp; <b>Air</b>','defaultPrice':'989.10'}";
		String search = "{'search':'digital+camera','filter':'brand=Optica','alias':'Cams'}";
		// The four results are: a type 2 result with both radars, a result with no radar, a radar
		// with no type, and a type 1 result with only a search radar. Only the first and last are
		// expected to survive. The first is read as a price alert even though it also carries a
		// search radar.
		Vector<ProductPaneItem> items = parse("{'pane':{'numResults':1,'results':["
				+ "{'type':2,'objImageUrl':'http://img.example/1.png','radar':{'id':9001,'priceRadar':" + price
				+ ",'searchRadar':" + search + "}},"
				+ "{'type':1,'eventTitle':'no radar'},"
				+ "{'radar':{'id':9002}},"
				+ "{'type':1,'radar':{'id':9003,'searchRadar':" + search + "}}]}}");
		assertEquals(2, items.size());
		RadarItem first = items.get(0).getRadarItem();
		assertEquals(1, first.mRadarType);
		assertEquals(9001, first.mRadarId);
		assertEquals(22011, first.mProductId);
		// The product name is HTML-decoded and its tags stripped, so "Nimbus &amp; <b>Air</b>"
		// becomes "Nimbus & Air".
		assertEquals("Nimbus & Air", items.get(0).getName());
		assertEquals("2201", items.get(0).getProductTitleId());
		assertEquals("989.10", items.get(0).getLowestPrice());
		assertEquals("http://img.example/1.png", items.get(0).getImageUrl());
		// The answer has no original price, which leaves the field as NaN.
		assertTrue(Double.isNaN(first.mOriginalPrice));
		RadarItem second = items.get(1).getRadarItem();
		assertEquals(2, second.mRadarType);
		assertEquals(9003, second.mRadarId);
		assertEquals("digital+camera", second.mSearchKeyword);
		assertEquals("brand=Optica", second.mFilter);
		assertEquals("Cams", second.mFriendlyName);

		String one = "[{'radar':{'id':1,'searchRadar':" + search + "}}]";
		// A zero or missing numResults, missing results, a missing pane and text that is not JSON
		// all give an empty list.
		assertEquals(0, parse("{'pane':{'numResults':0,'results':" + one + "}}").size());
		assertEquals(0, parse("{'pane':{'results':" + one + "}}").size());
		assertEquals(0, parse("{'pane':{'numResults':1}}").size());
		assertEquals(0, parse("{'results':" + one + "}").size());
		assertEquals(0, parse("not json").size());
		// A null answer reaches the listener as null, not as an empty list.
		assertNull(parse(null));
	}
}
