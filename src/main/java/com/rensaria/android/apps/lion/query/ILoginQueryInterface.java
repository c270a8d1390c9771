package com.rensaria.android.apps.lion.query;

/**
 * Login request callbacks; a failed request is reported through onLoginQueryError.
 */
public interface ILoginQueryInterface {

    public abstract void onLoginQueryBegin();

    public abstract void onLoginQueryComplete(Object response);

    public abstract void onLoginQueryError();

}
