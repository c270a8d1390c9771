/*
 * Runs an image search request and reports it to an IVisualSearchListener, first saving a
 * successful response to the snap history. A null response, from a failed request, calls
 * onVisualSearchError instead. A null listener skips both the saving and the callbacks.
 */
package com.rensaria.android.apps.lion.query;

import android.content.Context;
import android.util.Log;

import com.rensaria.android.apps.lion.cache.UserPreferences;
import com.rensaria.android.apps.lion.query.domain.AbstractRequestObject;
import com.rensaria.android.apps.lion.query.domain.ImageSearchResponse;

public class ImageSearchAsyncTask extends AbstractRensariaAsyncTask {

    private IVisualSearchListener mListener;

    private final static String TAG = ImageSearchAsyncTask.class
            .getSimpleName();

    /**
     * Keeps its own copy of the context, because the base class holds its copy in a private field.
     */
    private Context ctx;

    public ImageSearchAsyncTask(Context context, AbstractRequestObject object,
            IVisualSearchListener listener) {
        super(context, object);
        ctx = context;
        this.mListener = listener;
    }

    @Override
    protected void afterRun(final Object response) {

        Log.d(TAG, "Query completed.........");
        if (this.mListener != null) {
            if (response == null) {
                this.mListener.onVisualSearchError();
            }
            else {
                // The cast requires the request object to return an ImageSearchResponse. The
                // history is written before the listener is told.
                UserPreferences.saveSnapHistory((ImageSearchResponse) response,
                        ctx);
                this.mListener.onVisualSearchComplete(response);
            }
        }

    }

    @Override
    protected void beforeRun() {
        Log.d(TAG, "Before running query.....");
        if (this.mListener != null) {
            this.mListener.onVisualSearchBegin();
        }

    }

}
