/*
 * Builds the suggestion search URL from the shared host constant and the search page path,
 * followed by the base class's parameter string.
 */
package com.rensaria.android.apps.lion.query.domain;

import android.text.TextUtils;

public class SuggestiveSearchRequestObject extends AbstractRequestObject {

    private static final String TAG = SuggestiveSearchRequestObject.class.getSimpleName();

    private static final String SUGGESTIVE_SEARCH_URI_PATH = "/serv/ipam/buyer/opensearch.jsp";

    /**
     * Method invoked to get the request URI
     */
    @Override
    protected String getRequestUrl() {

        StringBuilder builder = new StringBuilder();
        builder.append(RENSARIA_HOST_SERVER);
        builder.append(SUGGESTIVE_SEARCH_URI_PATH);
        // Appended only when non-empty; an empty or null string leaves the bare page path.
        String reqParamString = getRequestParamsUriString();
        if (!TextUtils.isEmpty(reqParamString)) {
            builder.append(reqParamString);
        }

        return builder.toString();
    }
}
