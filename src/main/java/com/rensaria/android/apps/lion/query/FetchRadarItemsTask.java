/*
 * Fetches the buyer's radar and parses the JSON reply into ProductPaneItem objects, each wrapping
 * one RadarItem. afterRun always calls OnFetchRadarItemsQueryComplete: with null when the request
 * failed, otherwise with a parsed vector that may be empty. Entries with no radar object, or with
 * neither a price nor a search radar inside it, are dropped.
 */
package com.rensaria.android.apps.lion.query;

import android.content.Context;
import android.text.Html;

import com.rensaria.android.apps.lion.query.domain.AbstractRequestObject;
import com.rensaria.android.apps.lion.query.domain.ProductPaneItem;
import com.rensaria.android.apps.lion.util.RadarItem;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchRadarItemsTask extends AbstractRensariaAsyncTask {

    /**
     * Package-private and used without a null check, so the listener must not be null.
     */
    IFetchRadarItemInterface mListener;

    public FetchRadarItemsTask(Context context,
            AbstractRequestObject obj, IFetchRadarItemInterface listener) {
        super(context, obj);
        mListener = listener;
    }

    @Override
    protected void afterRun(Object result) {
        Vector<ProductPaneItem> radarItems = null;
        // A null result means the request failed. It is passed on as null, not as an empty vector.
        if (result != null) {
            radarItems = parseRadarItemResults((String) result);
        }
        mListener.OnFetchRadarItemsQueryComplete(radarItems);
    }

    @Override
    protected void beforeRun() {

    }

    /**
     * Expects {"pane":{"numResults":n,"results":[...]}}. A missing pane, a numResults of zero or
     * less, or a missing results array all give an empty vector. Invalid JSON prints the exception
     * and returns an empty vector, since only the outer parse can throw.
     */
    private Vector<ProductPaneItem> parseRadarItemResults(String result) {
        Vector<ProductPaneItem> results = new Vector<ProductPaneItem>();
        try {
            JSONObject paneItem = new JSONObject(result)
                    .optJSONObject("pane");
            if (paneItem != null) {
                int numResult = paneItem.optInt("numResults");
                if (numResult > 0) {
                    JSONArray resultArray = paneItem.optJSONArray("results");
                    if (resultArray != null) {
                        // Example: numResults 2, with one priceRadar entry and one entry lacking
                        // radar, yields a vector of one item.
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject resultObj = resultArray.optJSONObject(i);
                            if (resultObj != null) {
                                RadarItem radarItem = new RadarItem();
                                // optString fills in absent fields with an empty string, and
                                // optInt with 0.
                                radarItem.mEventImageUrl = resultObj.optString("eventImageUrl");
                                radarItem.mProductImageUrl = resultObj.optString("objImageUrl");
                                // For every entry that is kept, this type is replaced below by 1
                                // or 2, taken from the kind of radar object.
                                radarItem.mRadarType = resultObj.optInt("type");
                                radarItem.mEventDesc = resultObj
                                        .optString("eventDesc");
                                radarItem.mEventTitle = resultObj
                                        .optString("eventTitle");
                                radarItem.mProductPriceStr = resultObj
                                        .optString("prodPrice");
                                radarItem.mOldPriceStr = resultObj.optString("oldPrice");
                                radarItem.mNewPriceStr = resultObj.optString("newPrice");
                                JSONObject radarData = resultObj.optJSONObject("radar");
                                if (radarData != null) {
                                    // A missing id reads as 0. deleteRadarItem sends this id when
                                    // deleting search items.
                                    radarItem.mRadarId = radarData.optInt("id");
                                    JSONObject radarObj = radarData.optJSONObject("priceRadar");
                                    if (radarObj == null) {
                                        radarObj = radarData.optJSONObject("searchRadar");
                                        // Neither radar kind is present, so the entry is skipped
                                        // and no item is added.
                                        if (radarObj == null)
                                            continue;
                                        radarItem.mRadarType = 2;
                                        radarItem.mSearchKeyword = radarObj.optString("search");
                                        radarItem.mFilter = radarObj.optString("filter");
                                        radarItem.mFriendlyName = radarObj.optString("alias");

                                    }
                                    else {
                                        radarItem.mRadarType = 1;
                                        // fromHtml turns entities and tags into plain text, so "A
                                        // &amp; B" becomes "A & B".
                                        radarItem.mProductName = Html
                                                .fromHtml(
                                                        radarObj.optString("prodName")).toString();
                                        radarItem.mProductId = radarObj.optLong("productId");
                                        radarItem.mPTitleId = radarObj.optString("ptitleId");
                                        radarItem.mDefaultPrice = radarObj
                                                .optString("defaultPrice");
                                        // optDouble yields NaN when origPrice is missing or not
                                        // numeric.
                                        radarItem.mOriginalPrice = radarObj
                                                .optDouble("origPrice");
                                    }
                                    ProductPaneItem pItem = new ProductPaneItem();
                                    pItem.setRadarItem(radarItem);
                                    results.add(pItem);
                                }
                            }
                        }
                    }
                    else {
                        // Reached when numResults is positive but the results array is absent.
                        return results;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return results;
    }

}
