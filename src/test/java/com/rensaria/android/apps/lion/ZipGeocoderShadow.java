/*
 * Answers both Geocoder look-ups from the ZIPS table. A forward look-up matches the trimmed name
 * exactly against a zip. A reverse look-up keeps entries whose coordinates lie close to the given
 * point. Both stop adding once maxResults entries are found, and both return an empty list, never
 * null, when nothing matches.
 */
package com.rensaria.android.apps.lion;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The host's geocoder for the tests: a small gazetteer of zip codes answers forward look-ups by zip
 * code and reverse look-ups by an entry within about ten kilometres. It stands in for Robolectric's
 * ShadowGeocoder, whose reverse answers are set per Geocoder instance and which has no forward
 * look-up by name.
 */
@Implements(Geocoder.class)
public class ZipGeocoderShadow {
	/**
	 * Each row is zip, latitude and longitude, with the coordinates boxed as Double and cast back
	 * where they are read.
	 */
	private static final Object[][] ZIPS = { { "94103", 37.7726, -122.4099 }, { "10001", 40.7506, -73.9972 } };

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		for (Object[] zip : ZIPS) {
			if (zip[0].equals(name.trim()) && found.size() < maxResults) {
				found.add(address(zip));
			}
		}
		return found;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		for (Object[] zip : ZIPS) {
			// The distance is a plain Euclidean one in degrees, compared against 0.1. Because a
			// degree of longitude shrinks with latitude, the east-west reach in kilometres narrows
			// as latitude rises.
			if (Math.hypot((Double) zip[1] - latitude, (Double) zip[2] - longitude) < 0.1 && found.size() < maxResults) {
				found.add(address(zip));
			}
		}
		return found;
	}

	private static Address address(Object[] zip) {
		// The returned addresses carry only the postal code and coordinates.
		Address a = new Address(Locale.US);
		a.setPostalCode((String) zip[0]);
		a.setLatitude((Double) zip[1]);
		a.setLongitude((Double) zip[2]);
		return a;
	}
}
