/*
 * Builds the reviews endpoint URL from a fixed host, the reviews path and the base class's
 * parameter string, and logs the result at debug level.
 */
package com.rensaria.android.apps.lion.query.domain;

import android.text.TextUtils;
import android.util.Log;

public class ReviewsRequestObject extends AbstractRequestObject {

    private static final String TAG = DealsRequestObject.class.getSimpleName();

    private static final String REVIEWS_URI_PATH = "/serv/ipam/rest_api/stream/tumbler";

    /**
     * Method invoked to get the request URI
     */
    @Override
    protected String getRequestUrl() {

        StringBuilder builder = new StringBuilder();
        builder.append("http://api.shop.example");
        builder.append(REVIEWS_URI_PATH);

        // The parameter string is added only when it is non-empty, so with no parameters the URL
        // ends at the path.
        String reqParamString = getRequestParamsUriString();
        if (!TextUtils.isEmpty(reqParamString)) {
            builder.append(reqParamString);
        }
        Log.d(TAG, "Request url is "+builder.toString());

        return builder.toString();
    }
}
