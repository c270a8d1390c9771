/*
 * Registration request callbacks that report start, a response object, or failure.
 */
package com.rensaria.android.apps.lion.query;

public interface IRegistrationQueryInterface {

    public void onRegistrationQueryBegin();

    public void onRegistrationQueryComplete(Object response);

    public void onRegistrationQueryError();

}
