/*
 * Searches the catalog with the map's query string. Instead of the raw body, get returns the
 * ImageSearchResponse given earlier, after copying the result count parsed from the body into it.
 */
package com.rensaria.android.apps.lion.query.domain;

import com.rensaria.android.apps.lion.query.QueryUtil;
import com.rensaria.android.apps.lion.util.TumblerResponse;

import java.io.IOException;

public class ImageSearchRequestObject extends AbstractRequestObject {
	private static final String SEARCH_URI = "/serv/ipam/rest_api/catalog/tumbler/search";
	private ImageSearchResponse mImgResponse = null;

	@Override
	public String getRequestUrl() {
		return RENSARIA_HOST_SERVER + SEARCH_URI + this.getRequestParamsUriString();
	}

	public void setImgSearchResponse(ImageSearchResponse imgSearchResponse) {
		mImgResponse = imgSearchResponse;
	}

	/**
	 * setImgSearchResponse must be called before a request, because the parsed count is stored on
	 * that object.
	 */
	public Object get(String url) throws IOException {
		Object resObj = super.get(url);
		TumblerResponse dsResponse = QueryUtil.parseDropDownSearchResponse((String) resObj);
		long totalRes = dsResponse.getTotalNumOfResults();
		mImgResponse.setTotalProdCount(totalRes);
		return mImgResponse;
	}
}
