/*
 * Callback interface for passing a changed android Location to its implementer.
 */
package com.rensaria.android.login.utils;

import android.location.Location;

public interface LocationNotifier {
	void locationChanged(Location location);
}
