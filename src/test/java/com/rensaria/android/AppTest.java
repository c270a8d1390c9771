package com.rensaria.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.rensaria.android.login.utils.SessionEvents;

import org.junit.Before;
import org.junit.BeforeClass;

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
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			SystemClock.sleep(20);
		}
	}

	protected static boolean shown(View v) {
		return v != null && v.isShown();
	}
}
