/*
 * Radar fetch callbacks; completion receives a Vector of ProductPaneItem or null.
 */
package com.rensaria.android.apps.lion.query;

public interface IFetchRadarItemInterface {

    public void OnFetchRadarItemsQueryComplete(Object radarItems);

    public abstract void OnFetchRadarItemsQueryError();

}
