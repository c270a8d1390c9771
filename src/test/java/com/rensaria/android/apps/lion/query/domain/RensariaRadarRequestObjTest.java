/*
 * Checks how RensariaRadarRequestObj builds alert URLs and which radar state it records. request
 * fills an object from a parameter map through addAllRequestParams, with the context passed in as
 * a parameter. url also checks that only target_price is left in mRequestParamsMap after
 * getRequestUrl, so the other parameters are used up in building the URL. send sets the HTTP
 * method and fetches the stubbed server's answer. The buyer id must be saved first, because it
 * appears in the URL path.
 */
package com.rensaria.android.apps.lion.query.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rensaria.android.AppTest;
import com.rensaria.android.apps.lion.cache.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RensariaRadarRequestObjTest extends AppTest {

	private static final String BUYER = "https://www.shopsite.example/serv/ipam/rest_api/buyer/70001/";

	@Test
	public void urlPerTypeWithOnlyTheFormFieldsLeft() {
		UserPreferences.saveBuyerId(RuntimeEnvironment.getApplication(), "70001");
		// Adding goes to price_alert/product/<id>, and deleting appends /expire. Deleting with a
		// radar id switches to search_alert/expire/<radarid>. Type 5 gets only the base URL with
		// its token.
		assertEquals(BUYER + "price_alert/product/22011?token=T", url(RensariaRadarRequestObj.REQ_TYPE_ADD, null));
		assertEquals(BUYER + "price_alert/product/22011/expire?token=T", url(RensariaRadarRequestObj.REQ_TYPE_DEL, null));
		assertEquals(BUYER + "search_alert/expire/9002?token=T", url(RensariaRadarRequestObj.REQ_TYPE_DEL, 9002));
		assertEquals("https://www.shopsite.example/serv/ipam?token=T", url(5, null));
	}

	@Test
	public void onlyAnAddedProductIsRecordedOnTheRadar() {
		Context context = RuntimeEnvironment.getApplication();
		UserPreferences.saveBuyerId(context, "70001");
		assertTrue(send(RensariaRadarRequestObj.REQ_TYPE_ADD, AbstractRequestObject.HTTP_PUT).startsWith("{"));
		assertTrue(UserPreferences.isItemOnRadar(context, "28021"));
		// Radar records for the buyer are cleared, so the check after the delete shows that a
		// delete records nothing.
		UserPreferences.removeRadarItemsForBuyerId(context);
		assertTrue(send(RensariaRadarRequestObj.REQ_TYPE_DEL, AbstractRequestObject.HTTP_POST).startsWith("{"));
		assertFalse(UserPreferences.isItemOnRadar(context, "28021"));
	}

	private static String send(int type, int method) {
		RensariaRadarRequestObj request = request(type, "28021", null);
		request.setRequestType(method);
		return (String) request.getServerResponse();
	}

	private static String url(int type, Integer radarId) {
		RensariaRadarRequestObj request = request(type, "22011", radarId);
		String url = request.getRequestUrl();
		assertEquals(Collections.singleton("target_price"), request.mRequestParamsMap.keySet());
		return url;
	}

	private static RensariaRadarRequestObj request(int type, String productId, Integer radarId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("context", (Context) RuntimeEnvironment.getApplication());
		params.put("prodid", productId);
		params.put("token", "T");
		params.put("type", type);
		params.put("target_price", "9.0");
		if (radarId != null) {
			params.put("radarid", radarId);
		}
		RensariaRadarRequestObj request = new RensariaRadarRequestObj();
		request.addAllRequestParams(params);
		return request;
	}
}
