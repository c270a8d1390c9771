package com.rensaria.android.apps.lion.query.domain;

import android.text.TextUtils;
import android.util.Log;

/**
 * ProductDetailsRequestObject
 *
 * Constructs the request for the full product details of a product title.
 */
public class ProductDetailsRequestObject extends AbstractRequestObject {

    private static final String TAG = ProductDetailsRequestObject.class.getSimpleName();

    private String mProductTitleId;

    private static final String PRODUCT_DETAILS_URI_PATH =
            "/serv/ipam/rest_api/catalog/ptitle/full/";
    /**
     * Builds the product details request url.
     *
     * @return the full request url
     */
    @Override
    protected String getRequestUrl() {
        // mProductTitleId must be set first. A null id is appended as the text "null".
        StringBuilder builder  = new StringBuilder();
        builder.append(RENSARIA_HOST_SERVER);
        builder.append(PRODUCT_DETAILS_URI_PATH);
        builder.append(mProductTitleId);

        String reqParamString = getRequestParamsUriString();
        if (!TextUtils.isEmpty(reqParamString)) {
            builder.append(reqParamString);
        }

        Log.d(TAG, "Request Url is : " + builder.toString());

        return builder.toString();
    }

    /**
     * Sets the product title id for the request
     */
    public void setProductTitleId(String productTitleId) {
        mProductTitleId = productTitleId;
    }

    public String getProductTitleId() {
        return mProductTitleId;
    }

}
