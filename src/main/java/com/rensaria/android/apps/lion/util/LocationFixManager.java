/*
 * Keeps one shared listener registered with the LocationManager. requestLocation stores the
 * notifier, and every enabled provider then reports to onLocationChanged on the main looper. The
 * first report removes all updates and clears the notifier before passing the location on. Both
 * entry points refresh the stored context, which getZipcodeFromLocation later uses for the
 * Geocoder.
 */
package com.rensaria.android.apps.lion.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.rensaria.android.apps.lion.cache.DataStore;
import com.rensaria.android.login.utils.LocationNotifier;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Finds the device's location: the best last known fix of the enabled providers, or a fresh fix
 * requested from all of them. The first fresh fix stops the updates, is stored in DataStore and is
 * handed to the waiting LocationNotifier on the main thread. Also turns a location into a zip code.
 */
public class LocationFixManager implements LocationListener {

	private static final String TAG = LocationFixManager.class.getSimpleName();

	/** A fix at most this much older than another still wins if it is more accurate. */
	private static final long TWO_MINUTES_MS = 2 * 60 * 1000;

	private static LocationFixManager sInstance = null;

	/** Application context of the last call that passed one; getZipcodeFromLocation needs it. */
	private Context mContext;
	/**
	 * Null until the first call that passes a Context, which turnOffLocationUpdates allows for.
	 */
	private LocationManager mLocationManager;
	private LocationNotifier mNotifier;

	public static synchronized LocationFixManager getInstance() {
		if (sInstance == null) {
			sInstance = new LocationFixManager();
		}
		return sInstance;
	}

	private LocationFixManager() {
	}

	private void setContext(Context context) {
		// The application context is kept so that the singleton does not hold on to an activity.
		mContext = context.getApplicationContext();
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Returns the newest of the enabled providers' last known fixes, preferring a more accurate
	 * one that is at most two minutes older; null when none has a fix.
	 */
	public Location getBestLastKnownLocation(Context context) {
		setContext(context);
		Location best = null;
		// Only enabled providers are asked. Each last known location is compared with the best so
		// far, so provider order matters only when isBetter ties, and then the earlier one stays.
		for (String provider : mLocationManager.getProviders(true)) {
			Location location = mLocationManager.getLastKnownLocation(provider);
			if (location != null && (best == null || isBetter(location, best))) {
				best = location;
			}
		}
		return best;
	}

	private static boolean isBetter(Location location, Location current) {
		// age is positive when location is older. For example, current at 150000 ms and location
		// at 0 gives 150000, over the limit, so the result is false. A location 60000 ms older but
		// with accuracy 10 against 30 wins. With equal or missing accuracy the newer one wins, and
		// equal times keep current.
		long age = current.getTime() - location.getTime();
		if (age > TWO_MINUTES_MS) {
			return false;
		}
		if (age < -TWO_MINUTES_MS) {
			return true;
		}
		if (location.hasAccuracy() && current.hasAccuracy()
				&& location.getAccuracy() != current.getAccuracy()) {
			return location.getAccuracy() < current.getAccuracy();
		}
		return age < 0;
	}

	/**
	 * Requests a fix for context, a LocationNotifier that is told of it.
	 */
	public void requestLocation(Context context) {
		// The cast fails with ClassCastException when the context does not implement
		// LocationNotifier.
		requestLocation(context, (LocationNotifier) context);
	}

	/**
	 * Asks every enabled provider for updates; the first fix goes to notifier. A request still
	 * running is replaced.
	 */
	public void requestLocation(Context context, LocationNotifier notifier) {
		setContext(context);
		// Clears every registration of an earlier call, including providers that have since been
		// disabled, before the notifier is swapped.
		mLocationManager.removeUpdates(this);
		mNotifier = notifier;
		List<String> providers = mLocationManager.getProviders(true);
		// With no provider the notifier is still stored, but nothing will call it.
		if (providers.isEmpty()) {
			Log.d(TAG, "no location provider is enabled");
		}
		for (String provider : providers) {
			// Zero time and distance ask for updates as often as the provider gives them; the
			// first one ends the request anyway.
			mLocationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
			Log.d(TAG, "requested updates from [" + provider + "]");
		}
	}

	public void turnOffLocationUpdates() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
		mNotifier = null;
	}

	/**
	 * Returns the postal code of the first address the Geocoder finds for location, or null when
	 * there is none or on an I/O error. Called after getBestLastKnownLocation or requestLocation
	 * has passed a Context.
	 */
	public String getZipcodeFromLocation(Location location) {
		try {
			List<Address> addresses = new Geocoder(mContext, Locale.getDefault()).getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				// Only one result is requested, and its postal code may itself be null.
				return addresses.get(0).getPostalCode();
			}
		} catch (IOException e) {
			Log.d(TAG, "geocoder failed: " + e);
		}
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.d(TAG, "fix [" + location + "]");
		// Copied before turnOffLocationUpdates clears the field. The location is stored in
		// DataStore before the notifier runs, so a notifier that reads DataStore already sees it.
		LocationNotifier notifier = mNotifier;
		turnOffLocationUpdates();
		DataStore.getInstance().setLastLocation(location);
		if (notifier != null) {
			notifier.locationChanged(location);
		}
	}

	// The three below have default bodies only from API 30 on.
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.d(TAG, "provider [" + provider + "] status " + status);
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.d(TAG, "provider [" + provider + "] enabled");
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.d(TAG, "provider [" + provider + "] disabled");
	}
}
