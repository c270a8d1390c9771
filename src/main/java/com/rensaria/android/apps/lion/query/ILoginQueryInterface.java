package com.rensaria.android.apps.lion.query;

/**
 * Login request callbacks; the completed response is null when the request failed.
 */
public interface ILoginQueryInterface {

    public abstract void onLoginQueryBegin();

    public abstract void onLoginQueryComplete(Object response);

    public abstract void onLoginQueryError();

}
