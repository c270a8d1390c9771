package com.rensaria.android.apps.lion.query;

import android.content.Context;
import android.util.Log;

import com.rensaria.android.apps.lion.query.domain.AbstractRequestObject;

/**
 * Passes the login response to the listener, or reports an error when the request failed. The
 * listener must not be null.
 */
public class RensariaLoginQueryTask extends AbstractRensariaAsyncTask {

    private ILoginQueryInterface mListener;

    public RensariaLoginQueryTask(Context context, AbstractRequestObject obj, ILoginQueryInterface listener) {
        super(context, obj);
        this.mListener = listener;
    }

    @Override
    protected void beforeRun() {
    }

    @Override
    protected void afterRun(Object resultObj) {
        Log.d(RensariaLoginQueryTask.class.getSimpleName(), "resp send back to main");
        if (resultObj == null) {
            this.mListener.onLoginQueryError();
        } else {
            this.mListener.onLoginQueryComplete(resultObj);
        }
    }

}
