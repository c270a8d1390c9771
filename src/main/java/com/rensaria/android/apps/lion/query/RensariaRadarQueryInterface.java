/*
 * Implemented by callers of RensariaQueryManager.radarRequest, which calls begin first and then
 * exactly one of complete or error.
 */
package com.rensaria.android.apps.lion.query;

/**
 * Callbacks of a radar add or delete request. The completed response is the server's reply as a
 * String, "100" (or "404"/"409") when the server refused it.
 */
public interface RensariaRadarQueryInterface {

	public void onRadarQueryBegin();

	public void onRadarQueryComplete(Object response);

	public void onRadarQueryError();

}
