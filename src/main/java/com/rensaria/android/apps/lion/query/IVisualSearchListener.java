/*
 * Visual search callbacks that ImageSearchAsyncTask calls on the main thread, passing the response
 * on success.
 */
package com.rensaria.android.apps.lion.query;

public interface IVisualSearchListener {

	public void onVisualSearchBegin();

	public void onVisualSearchComplete(Object result);

	public void onVisualSearchError();

}
