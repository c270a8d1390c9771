/*
 * Exercises the My Stuff sections of the main screen: the location tab with its map, zip code and
 * GPS, My Profile's collapsing top area, and the rate, privacy and terms buttons. It also tests
 * the map handler and best-fix choice behind them. Helpers open the section, find the map inside
 * the tab's embedded activity, and check a pin by projecting it to the map's centre. Zip codes
 * persist in UserPreferences, so later steps and a second start read what earlier steps stored.
 */
package com.rensaria.android.apps.lion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.ViewFlipper;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.rensaria.android.AppTest;
import com.rensaria.android.R;
import com.rensaria.android.apps.lion.cache.UserPreferences;
import com.rensaria.android.apps.lion.util.LocationFixManager;
import com.rensaria.android.apps.lion.widgets.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyStuffTest extends AppTest {

	/** Starts the app and picks My Stuff in the rumbler. */
	private static ProductShoppingActivity openMyStuff() {
		ProductShoppingActivity activity = Robolectric.buildActivity(ProductShoppingActivity.class).setup().get();
		((Gallery) activity.findViewById(R.id.rumblerGallery)).setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * The flipper's current view is whichever section the wheel has picked.
	 */
	private static View section(ProductShoppingActivity activity) {
		return ((ViewFlipper) activity.findViewById(R.id.my_stuff_flipper)).getCurrentView();
	}

	/** The map runs in the tab's own window, so it is looked up from the tab's content. */
	private static MapView map(View location) {
		return (MapView) ((TabHost) location.findViewById(android.R.id.tabhost)).getCurrentView().findViewById(R.id.mapview);
	}

	private static boolean pinnedAt(MapView map, double lat, double lon) {
		// GeoPoint takes microdegrees, so degrees are scaled by 1E6 and truncated, e.g. 37.7726
		// becomes 37772600. The pin must be the only overlay and project exactly onto the centre,
		// which holds when the map is centred on it.
		Point p = map.getProjection().toPixels(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)), null);
		return map.getOverlays().size() == 1 && p.x == map.getWidth() / 2 && p.y == map.getHeight() / 2;
	}

	private static Location fix(String provider, double lat, double lon, long time, float accuracy) {
		Location fix = new Location(provider);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(time);
		fix.setAccuracy(accuracy);
		return fix;
	}

	/**
	 * Idles after the click so that posted work runs before the caller checks anything.
	 */
	private static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the wheel the given number of items below its centre and lets it turn. */
	private static void tapWheel(WheelView wheel, int items) {
		// One row is inflated and measured at the wheel's width to learn its height. With 40-pixel
		// rows on a 300-pixel wheel, items = 1 taps at y = 190.
		View item = wheel.getViewAdapter().getItem(0, null, new LinearLayout(wheel.getContext()));
		item.measure(MeasureSpec.makeMeasureSpec(wheel.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
		float y = wheel.getHeight() / 2f + items * item.getMeasuredHeight();
		long t = SystemClock.uptimeMillis();
		// A down and up at the same point 50 ms apart is a tap, not a scroll.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
		// One second of looper time lets the wheel's scroll animation finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void myLocationProfileRateAndPrivacyFromTheStart() throws Exception {
		ProductShoppingActivity activity = openMyStuff();
		View location = section(activity);
		MapView map = map(location);
		assertTrue(shown(map));
		EditText zip = (EditText) location.findViewById(R.id.zipcode);
		zip.setText("94103");
		// The typed zip code is geocoded and the map re-centred on it, so the pin lands at the
		// centre.
		click(location.findViewById(R.id.update));
		assertTrue(pinnedAt(map, 37.7726, -122.4099));
		assertEquals("94103", UserPreferences.getZipcode(activity));

		// GPS: no fix yet, so one is requested; the location provider's fix fills the zip code.
		click(location.findViewById(R.id.GPS));
		// The progress bar stays up until a fix arrives.
		assertTrue(shown(activity.findViewById(R.id.pb)));
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix(LocationManager.GPS_PROVIDER, 40.7506, -73.9972, System.currentTimeMillis(), 10));
		shadowOf(Looper.getMainLooper()).idle();
		// The fix's coordinates are reverse-geocoded into the zip code field.
		assertEquals("10001", zip.getText().toString());
		assertFalse(shown(activity.findViewById(R.id.pb)));
		assertTrue(pinnedAt(map, 40.7506, -73.9972));

		// The next start shows and pins the kept zip code.
		ProductShoppingActivity again = openMyStuff();
		assertEquals("10001", ((EditText) section(again).findViewById(R.id.zipcode)).getText().toString());
		// On start the pin is placed from the stored zip code, before any user action.
		assertTrue(pinnedAt(map(section(again)), 40.7506, -73.9972));

		// My Profile collapses the top area; Open restores it and a fling on the form collapses it again.
		WheelView wheel = (WheelView) again.findViewById(R.id.my_stuff_tumbler);
		View open = again.findViewById(R.id.open);
		View topArea = again.findViewById(R.id.rel_layout);
		tapWheel(wheel, 1);
		// One tap below the centre moves the wheel by one item, here from 0 to 1.
		assertEquals(1, wheel.getCurrentItem());
		assertTrue(shown(section(again).findViewById(R.id.loginbttn)));
		// While collapsed, the search bar is hidden and the wheel disabled, so it cannot spin
		// while the form is up.
		assertFalse(shown(again.findViewById(R.id.top_search_bar)) || wheel.isEnabled());
		assertEquals(0.15f, ((LinearLayout.LayoutParams) topArea.getLayoutParams()).weight, 0);
		click(open);
		assertTrue(shown(again.findViewById(R.id.top_search_bar)) && wheel.isEnabled() && !shown(open));
		assertEquals(0.5f, ((LinearLayout.LayoutParams) topArea.getLayoutParams()).weight, 0);
		View form = section(again);
		long t = SystemClock.uptimeMillis();
		// A 200-pixel upward drag within 20 ms is read as a fling on the form.
		form.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 300, 0));
		form.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 5, 200, 0));
		form.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, 100, 0));
		assertTrue(shown(open) && !wheel.isEnabled());
		click(open);

		// Rate this App opens the market page of this package.
		tapWheel(wheel, 1);
		// Open left the wheel at item 1, so one more tap reaches 2.
		assertEquals(2, wheel.getCurrentItem());
		click(section(again).findViewById(R.id.rate_this_app_btn));
		Intent market = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.rensaria.android", market.getDataString());

		// Privacy & Terms open their pages, which the server serves, in the web view.
		tapWheel(wheel, 1);
		// Both buttons sit on the item after Rate this App.
		for (int button : new int[] { R.id.privacy_policy_btn, R.id.terms_of_use_btn }) {
			click(section(again).findViewById(button));
			Intent page = shadowOf(again).getNextStartedActivity();
			ProductWebViewActivity web = Robolectric.buildActivity(ProductWebViewActivity.class, page).setup().get();
			String url = shadowOf((WebView) web.findViewById(R.id.prod_webview)).getLastLoadedUrl();
			assertEquals(page.getStringExtra("URL"), url);
			// The shadowed web view fetches nothing, so a direct request confirms that the stub
			// server really serves each page.
			assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
		}
	}

	@Test
	public void updateTakesOnlyAFiveCharacterZipCode() {
		ProductShoppingActivity activity = openMyStuff();
		View location = section(activity);
		// The typed text is the assertion's message, so a failure names the input that got past
		// the check.
		for (String typed : new String[] { "", "9410", "9410 " }) {
			((EditText) location.findViewById(R.id.zipcode)).setText(typed);
			click(location.findViewById(R.id.update));
			assertEquals(typed, activity.getString(R.string.error_zipcode_invalied), ShadowToast.getTextOfLatestToast());
			// Reset so that a toast from the previous input cannot satisfy the next check.
			ShadowToast.reset();
		}
		// No rejected input left a pin or a stored zip code.
		assertEquals(0, map(location).getOverlays().size());
		assertEquals("", UserPreferences.getZipcode(activity));
	}

	@Test
	public void mapHandlerPinsZipCodesAndFixesAndToastsWhatItCannotPlace() {
		// The handler is a static field, so messages are posted to it directly instead of going
		// through the UI.
		RensariaMapActivity mapActivity = Robolectric.buildActivity(RensariaMapActivity.class).setup().get();
		MapView map = (MapView) mapActivity.findViewById(R.id.mapview);
		String[] toasts = { "Unable to geocode", "Unable to get the zipcode from current location",
				"Unable to get the current location" };
		Location ocean = fix(LocationManager.GPS_PROVIDER, 0, 0, 0, 10);
		Location sf = fix(LocationManager.GPS_PROVIDER, 37.7726, -122.4099, 0, 10);
		// arg1 1 carries a zip string and 2 a Location. In order: a zip that pins, a fix that
		// pins, a zip that cannot be geocoded, a fix with no zip code, and no fix at all.
		Object[][] messages = { { 1, "10001" }, { 2, sf }, { 1, "abcde" }, { 2, ocean }, { 2, null } };
		for (int i = 0; i < messages.length; i++) {
			Message msg = Message.obtain();
			msg.arg1 = (Integer) messages[i][0];
			msg.obj = messages[i][1];
			RensariaMapActivity.handler.sendMessage(msg);
			shadowOf(Looper.getMainLooper()).idle();
			// Only the first message gets its own pin check; the second is covered by the shared
			// check below.
			if (i == 0) {
				assertTrue(pinnedAt(map, 40.7506, -73.9972));
				assertEquals("10001", UserPreferences.getZipcode(mapActivity));
			} else if (i > 1) {
				assertEquals(toasts[i - 2], ShadowToast.getTextOfLatestToast());
			}
			// The fix replaces the zip code's pin; what cannot be placed keeps it.
			assertTrue(pinnedAt(map, 37.7726, -122.4099) || i == 0);
			// The fix at index 1 stores the zip code it resolves to, and the failures after it
			// leave that value in place.
			assertEquals(i == 0 ? "10001" : "94103", UserPreferences.getZipcode(mapActivity));
		}
	}

	@Test
	public void bestLastKnownFixIsTheNewestUnlessAMoreAccurateOneIsAtMostTwoMinutesOlder() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowLocationManager providers = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		LocationFixManager fixes = LocationFixManager.getInstance();
		// No provider has a fix yet, so the result is null.
		assertNull(fixes.getBestLastKnownLocation(context));
		String gps = LocationManager.GPS_PROVIDER;
		String network = LocationManager.NETWORK_PROVIDER;
		providers.setProviderEnabled(network, true);
		long now = System.currentTimeMillis();
		providers.setLastKnownLocation(network, fix(network, 37.7726, -122.4099, now, 500));
		// The GPS fix is much more accurate (5 m against 500 m) but older. At one minute old it
		// still wins; at three minutes old the newer network fix does.
		for (long gpsAge : new long[] { 60000, 180000 }) {
			providers.setLastKnownLocation(gps, fix(gps, 37.7726, -122.4099, now - gpsAge, 5));
			assertEquals(gpsAge < 120000 ? gps : network, fixes.getBestLastKnownLocation(context).getProvider());
		}
	}
}
