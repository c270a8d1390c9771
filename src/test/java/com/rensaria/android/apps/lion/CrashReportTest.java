/*
 * Checks the crash handler the app installs. On a debuggable install, an uncaught exception kills
 * the process and opens CrashReportActivity with the stack trace; its close button offers the
 * trace by mail and returns to the main screen. On a release install no handler is attached.
 * ApplicationMode is reset by reflection and the default handler is restored around each test,
 * because both are process-wide and would otherwise carry into the next test.
 */
package com.rensaria.android.apps.lion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Process;
import android.widget.TextView;

import com.rensaria.android.AppTest;
import com.rensaria.android.R;
import com.rensaria.android.apps.lion.cache.ApplicationMode;
import com.rensaria.android.apps.lion.util.CrashReportHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest extends AppTest {

	/**
	 * The default handler in place before the test, which the app may replace with its own.
	 */
	private Thread.UncaughtExceptionHandler mHostHandler;

	/** ApplicationMode reads the debug flag once; each test starts it afresh and leaves it unread. */
	@Before
	@After
	public void forgetApplicationMode() throws Exception {
		// sInstance is private, so reflection is needed. Nulling it makes the next read pick up
		// the current debug flag.
		Field instance = ApplicationMode.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Before
	public void keepHostHandler() {
		mHostHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@After
	public void restoreHostHandler() {
		Thread.setDefaultUncaughtExceptionHandler(mHostHandler);
	}

	private SearchActivity startSearch() {
		ProductShoppingActivity main = Robolectric.buildActivity(ProductShoppingActivity.class).setup().get();
		main.findViewById(R.id.top_search_bar).performClick();
		return Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void debuggableCrashShowsTraceAndCloseMailsItAndReturnsToMain() {
		Application app = RuntimeEnvironment.getApplication();
		// The flag is set on the package's ApplicationInfo before anything reads it, since the
		// mode is read only once.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.flags
				|= ApplicationInfo.FLAG_DEBUGGABLE;
		startSearch();

		Thread main = Thread.currentThread();
		// Calls the handler the main thread would use for an uncaught exception without actually
		// throwing, so the test keeps running.
		main.getUncaughtExceptionHandler().uncaughtException(main, new IllegalStateException("search broke"));
		// ShadowProcess records the kill instead of ending the JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// The crash screen is started from the application context, so it is read from the
		// application's shadow.
		Intent crash = shadowOf(app).getNextStartedActivity();
		assertEquals(CrashReportActivity.class.getName(), crash.getComponent().getClassName());

		CrashReportActivity report = Robolectric.buildActivity(CrashReportActivity.class, crash).setup().get();
		String shown = ((TextView) report.findViewById(R.id.stackTrace)).getText().toString();
		assertTrue(shown.startsWith("java.lang.IllegalStateException: search broke"));
		// The trace is this test's own call stack, so it names this test method.
		assertTrue(shown.contains("CrashReportTest.debuggableCrash"));

		report.findViewById(R.id.close).performClick();
		// Robolectric hands back the last started first: the chooser is on top of the main screen.
		Intent chooser = shadowOf(report).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(ProductShoppingActivity.class.getName(),
				shadowOf(report).getNextStartedActivity().getComponent().getClassName());
		// The chooser wraps the send intent, and the mail body is exactly the text that was shown.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(shown, mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(report.isFinishing());
	}

	@Test
	public void releaseInstallAttachesNothing() {
		startSearch();
		// Without the debug flag, nothing replaces the default handler.
		assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReportHandler);
	}
}
