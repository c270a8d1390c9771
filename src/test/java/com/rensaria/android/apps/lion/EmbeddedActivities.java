/*
 * Supplies Robolectric shadows that let the app's tab screens run with real child activities. The
 * empty RealTabHost and RealTabSpec shadows let the framework code run unchanged. LocalActivities
 * builds each tab's activity through an ActivityController and keeps it, so a TabHost that returns
 * to a tab gets the same window back.
 */
package com.rensaria.android.apps.lion;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of activities embedded in a TabHost, for the tests. Robolectric's own TabHost
 * shadows only record the tabs, and it cannot launch an activity through ActivityThread; with
 * these shadows the framework's TabHost runs and asks the LocalActivityManager for the tab's
 * activity, which is built, created and resumed with an ActivityController.
 */
public class EmbeddedActivities {

	/** The framework's own TabHost. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/** The framework's own TabSpec, which the TabHost asks for its indicator and content. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Starts each id's activity once and hands back its window, as the framework does. */
	@Implements(LocalActivityManager.class)
	public static class LocalActivities {
		/**
		 * Keyed by tab id. A controller is kept so that every later start for that id returns the
		 * same activity and window, even when the intent differs.
		 */
		private final Map<String, ActivityController<? extends Activity>> mStarted = new HashMap<String, ActivityController<? extends Activity>>();

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> started = mStarted.get(id);
			if (started == null) {
				// The component must name an Activity class on the test classpath, or asSubclass
				// throws ClassCastException.
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				// Brings the activity up to resumed, as a shown tab's activity would be; nothing
				// here ever pauses or destroys it.
				started = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
				mStarted.put(id, started);
			}
			return started.get().getWindow();
		}
	}
}
