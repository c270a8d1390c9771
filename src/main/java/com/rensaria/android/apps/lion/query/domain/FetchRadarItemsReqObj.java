/*
 * Builds the radar-items URL on the secure host. BUYER_ID in the fixed query is replaced by the
 * buyer id looked up from the Context stored under "context", and the "token" entry is appended.
 * No other map entry is sent.
 */
package com.rensaria.android.apps.lion.query.domain;

import android.content.Context;

import com.rensaria.android.apps.lion.cache.UserPreferences;

public class FetchRadarItemsReqObj extends AbstractRequestObject {

	private static final String SEC_RENSARIA_HOST = "https://www.shopsite.example/serv/ipam";
	private static final String FETCH_FROM_RADAR_URI = "/rest_api/stream/tumbler?eventType=MYRADAR&buyer=BUYER_ID&active=true";

	@Override
	protected String getRequestUrl() {
		StringBuffer strBuilder = new StringBuffer();
		strBuilder.append(SEC_RENSARIA_HOST);
		Context appContext = (Context) mRequestParamsMap.get("context");
		String buyerId = UserPreferences.getBuyerId(appContext);
		String uriEndPoint = FETCH_FROM_RADAR_URI.replace("BUYER_ID", buyerId);
		strBuilder.append(uriEndPoint);

		// The fixed URI already contains '?', so the '&' branch is taken. A missing token is
		// appended as the text null.
		if (strBuilder.indexOf("?") == -1) {
			strBuilder.append("?token=" + mRequestParamsMap.get("token"));
		} else {
			strBuilder.append("&token=" + mRequestParamsMap.get("token"));
		}
		return strBuilder.toString();
	}

}
