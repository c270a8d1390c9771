/*
 * Product details request callbacks: start, a result object on success, or an error.
 */
package com.rensaria.android.apps.lion.query;

public interface IProductDetailsQueryListener {

    public void onProductDetailsQueryBegin();

    public void onProductDetailsQueryComplete(Object result);

    public void onProductDetailsQueryError();

}
