/*
 * Replaces the default handler for every thread. A crash on any thread then logs its trace and
 * hands it to the report screen before the process ends.
 */
package com.rensaria.android.apps.lion.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rensaria.android.apps.lion.CrashReportActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default uncaught exception handler for debug builds: opens CrashReportActivity with the stack
 * trace of the crash, then ends the process as Android would.
 */
public class CrashReportHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = CrashReportHandler.class.getSimpleName();

	/**
	 * This is the application context, which outlives any single screen and is kept for the life
	 * of the process.
	 */
	private final Context mContext;

	/**
	 * Installs the handler for all threads. Later calls from other screens are ignored, so the
	 * application context of the first one is kept.
	 */
	public static void attach(Activity activity) {
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReportHandler)) {
			// Any handler installed earlier is replaced, not chained, so it is not called on a
			// crash.
			Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(activity.getApplicationContext()));
		}
	}

	private CrashReportHandler(Context context) {
		mContext = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		Log.e(TAG, "uncaught exception in thread [" + thread.getName() + "]", ex);

		Intent intent = new Intent(mContext, CrashReportActivity.class);
		intent.putExtra(CrashReportActivity.EXTRA_STACKTRACE, trace.toString());
		// Needed because mContext is not an Activity, and starting an activity from another kind
		// of context needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);

		// Ending our own pid is how Android ends a crashed app; the report screen then starts in a
		// new process.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
