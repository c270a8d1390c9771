/*
 * Gives every test class the same setup and helpers. The stub server is started before each class,
 * login listeners are cleared before each test, and waitFor lets asynchronous work finish by
 * repeatedly draining the main looper. Subclasses pair waitFor with shown to wait for a view, and
 * use searchFromStart to reach search results.
 */
package com.rensaria.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.rensaria.android.apps.lion.SearchActivity;
import com.rensaria.android.login.utils.SessionEvents;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import shopserver.ShopServer;

/**
 * Base of the app's Robolectric tests: starts the shopping server of stubs/ once per JVM and waits
 * for the app's background requests to come back to the main looper.
 */
public abstract class AppTest {

	@BeforeClass
	public static void startServer() {
		ShopServer.ensureStarted();
	}

	/** Each test starts the app as a new process would: no login listeners left from another. */
	@Before
	public void clearLoginListeners() {
		SessionEvents.clearAllListener();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each pass runs everything posted to the main looper, where background requests
			// deliver their results, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The deadline is checked only after the condition, so a condition that holds on the
			// first pass never times out.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Both clocks move forward. The real sleep gives background threads time to work, and
			// SystemClock.sleep advances Robolectric's clock so that delayed main-looper messages
			// come due.
			Thread.sleep(20);
			SystemClock.sleep(20);
		}
	}

	/** Opens search from the start screen's search bar and searches for the term. */
	protected static SearchActivity searchFromStart(Activity start, String term) {
		start.findViewById(R.id.top_search_bar).performClick();
		// The intent the click started is reused, so the search screen gets the same extras the
		// app would give it.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(start).getNextStartedActivity()).setup().get();
		AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.search_box);
		box.setText(term);
		// Fires the keyboard's search action as if pressed. Results still arrive later, so callers
		// waitFor them.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return search;
	}

	/**
	 * A missing view counts as not shown, so a wait on it keeps polling instead of throwing.
	 */
	protected static boolean shown(View v) {
		return v != null && v.isShown();
	}
}
