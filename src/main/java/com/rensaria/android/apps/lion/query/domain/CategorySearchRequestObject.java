package com.rensaria.android.apps.lion.query.domain;

import android.text.TextUtils;
import android.util.Log;

public class CategorySearchRequestObject extends AbstractRequestObject {

	private static final String TAG = CategorySearchRequestObject.class.getSimpleName();
	
	private static final String CATEGORY_SEARCH_URI_PATH = "/serv/ipam/rest_api/catalog/tumbler/search";

	/**
	 * RENSARIA_HOST_SERVER is not final, so the URL uses its value at call time. The query is
	 * appended only when parameters exist.
	 */
	@Override
	protected String getRequestUrl() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(RENSARIA_HOST_SERVER);
		strBuilder.append(CATEGORY_SEARCH_URI_PATH);
		String reqParamString = getRequestParamsUriString();
		if (!TextUtils.isEmpty(reqParamString)) {
			strBuilder.append(reqParamString);
		}

		Log.d(TAG, "Request Url is : " + strBuilder.toString());
		return strBuilder.toString();
	}
}
