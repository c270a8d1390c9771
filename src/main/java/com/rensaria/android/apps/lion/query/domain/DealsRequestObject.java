/*
 * Builds the deals stream URL from the stream server host, a fixed path and the inherited query
 * string. The query string is added only when the parameter map is non-empty, and fetching uses
 * the base GET flow.
 */
package com.rensaria.android.apps.lion.query.domain;

import android.text.TextUtils;
import android.util.Log;

public class DealsRequestObject extends AbstractRequestObject {
	private static final String DEALS_URI_PATH = "/serv/ipam/rest_api/stream/tumbler";

	private static final String TAG = DealsRequestObject.class.getSimpleName();

	@Override
	protected String getRequestUrl() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(RENSARIA_STREAM_SERVER);
		strBuilder.append(DEALS_URI_PATH);
		String reqParamString = getRequestParamsUriString();
		if (!TextUtils.isEmpty(reqParamString)) {
			strBuilder.append(reqParamString);
		}
		Log.d(TAG, "Request url is " + strBuilder.toString());
		return strBuilder.toString();
	}

}
