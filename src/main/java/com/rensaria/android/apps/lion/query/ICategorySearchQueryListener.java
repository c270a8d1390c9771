/*
 * Category search callbacks; completion delivers three separately parsed results as plain Objects.
 */
package com.rensaria.android.apps.lion.query;

public interface ICategorySearchQueryListener {

    void OnQueryBegin();

    void OnQueryComplete(Object catResult, Object nlaResult, Object responseResult);

    void OnQueryError();
}
