/*
 * Runs a request object's server call on a background thread and hands the result to subclass
 * hooks on the main thread: beforeRun before the call and afterRun with the response afterwards. A
 * MalformedURLException or IOException is printed and becomes a null result, so afterRun must
 * treat null as failure.
 */
package com.rensaria.android.apps.lion.query;

import android.content.Context;
import android.os.AsyncTask;

import com.rensaria.android.apps.lion.query.domain.AbstractRequestObject;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Abstract implementation of async task that provides hooks to be implemented by sub-classes to intercept pre-execute and post-execute call backs.
 */

public abstract class AbstractRensariaAsyncTask extends AsyncTask<Void, Void, Object> {

    private Context mContext;

    private AbstractRequestObject mRequestObject;

    public AbstractRensariaAsyncTask(Context context, AbstractRequestObject obj) {
        mContext = context;
        mRequestObject = obj;
    }

    /**
     * Declared final so that subclasses supply only the hooks. The type of the returned object
     * depends on the request object.
     */
    @SuppressWarnings("synthetic-access")
    @Override
    protected final Object doInBackground(Void... arg0) {
        try {
            return mRequestObject.getServerResponse();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected final void onPreExecute() {
        this.beforeRun();
    }

    @Override
    protected final void onPostExecute(Object resultObj) {
        this.afterRun(resultObj);
    }

    protected abstract void beforeRun();

    protected abstract void afterRun(Object resultObj);
}
