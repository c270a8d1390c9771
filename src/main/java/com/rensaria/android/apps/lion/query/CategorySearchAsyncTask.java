/*
 * Turns a category search response into listener callbacks. OnQueryBegin runs before the request.
 * A null response calls OnQueryError; otherwise QueryUtil parses the response string three ways
 * and all three results go to OnQueryComplete. A null listener makes both hooks do nothing.
 */
package com.rensaria.android.apps.lion.query;

import android.content.Context;
import android.util.Log;

import com.rensaria.android.apps.lion.query.domain.AbstractRequestObject;
import com.rensaria.android.apps.lion.query.domain.WheelObj;
import com.rensaria.android.apps.lion.util.TumblerResponse;

import java.util.Map;
import java.util.Vector;

public class CategorySearchAsyncTask extends AbstractRensariaAsyncTask {

    private ICategorySearchQueryListener mQueryListener;

    private final static String TAG = CategorySearchAsyncTask.class
            .getSimpleName();

    public CategorySearchAsyncTask(Context context,
            AbstractRequestObject obj, ICategorySearchQueryListener listener) {
        super(context,obj);
        mQueryListener = listener;
    }

    @Override
    protected void afterRun(final Object response) {

        Log.d(TAG, "Query completed.........");
        if (this.mQueryListener != null) {
            if (response == null) {
                this.mQueryListener.OnQueryError();
            }
            else {

                // The same response string is parsed separately for nlas, categories and the
                // drop-down result. The cast assumes the request returns a String.
                Map<String, Map<String, Vector<WheelObj>>> nlas = QueryUtil
                        .parseTumblerNLAResponse((String) response);
                Map<String, Vector<Vector<WheelObj>>> categories = QueryUtil
                        .parseTumblerCatResponse((String) response);
                TumblerResponse tumblerResponse = QueryUtil.parseDropDownSearchResponse((String) response);
                // Arguments are passed in the order categories, nlas, tumbler response, matching
                // the listener's catResult, nlaResult and responseResult.
                this.mQueryListener.OnQueryComplete(categories, nlas, tumblerResponse);
            }
        }

    }

    @Override
    protected void beforeRun() {
        Log.d(TAG, "Before running query.....");
        if (this.mQueryListener != null) {
            this.mQueryListener.OnQueryBegin();
        }

    }

}
