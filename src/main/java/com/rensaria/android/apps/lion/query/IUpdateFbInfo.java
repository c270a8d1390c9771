/*
 * Callbacks for the Fb info update request: start, response object, or error.
 */
package com.rensaria.android.apps.lion.query;

public interface IUpdateFbInfo {

    public void OnUpdateFbInfoQueryBegin();

    public void OnUpdateFbInfoQueryComplete(Object response);

    public void OnUpdateFbInfoQueryError();

}
