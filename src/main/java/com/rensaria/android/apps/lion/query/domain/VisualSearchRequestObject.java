/*
 * Builds the catalog product title URL from the shared host and a path ending in a slash, with the
 * base class's parameter string appended right after that slash.
 */
package com.rensaria.android.apps.lion.query.domain;

import android.text.TextUtils;

public class VisualSearchRequestObject extends AbstractRequestObject {

    private static final String TAG = VisualSearchRequestObject.class.getSimpleName();
    private static final String SEARCH_URI_PATH = "/serv/ipam/rest_api/catalog/ptitle/";


    /**
     * Method invoked to get the request URI
     */
    @Override
    protected String getRequestUrl() {

        StringBuilder builder = new StringBuilder();
        builder.append(RENSARIA_HOST_SERVER);
        builder.append(SEARCH_URI_PATH);

        // An empty or null parameter string leaves the URL ending at the trailing slash.
        String reqParamString = getRequestParamsUriString();
        if (!TextUtils.isEmpty(reqParamString)) {
            builder.append(reqParamString);
        }
        return builder.toString();
    }

}
