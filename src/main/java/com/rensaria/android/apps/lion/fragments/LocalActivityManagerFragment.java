/*
 * Hosts embedded activities in a fragment through its own LocalActivityManager. It creates the
 * manager in onCreate, restoring the state saved by onSaveInstanceState, and then forwards resume,
 * pause, stop and destroy to it. Subclasses reach it through getLocalActivityManager once onCreate
 * has run.
 */
package com.rensaria.android.apps.lion.fragments;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment that hosts embedded activities (e.g. the activities of an Intent-based TabHost) through
 * its own LocalActivityManager, and passes its lifecycle on to them, as ActivityGroup does for an
 * activity.
 */
public class LocalActivityManagerFragment extends Fragment {

	private static final String KEY_STATE_BUNDLE = "localActivityManagerState";

	private LocalActivityManager mLocalActivityManager;

	protected LocalActivityManager getLocalActivityManager() {
		return mLocalActivityManager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the embedded activities' state from the bundle saved under KEY_STATE_BUNDLE;
		// there is none on a first start.
		Bundle state = (savedInstanceState != null) ? savedInstanceState.getBundle(KEY_STATE_BUNDLE) : null;
		// true selects single mode, in which only one embedded activity is resumed at a time. The
		// manager exists only from here on, so getLocalActivityManager returns null before
		// onCreate.
		mLocalActivityManager = new LocalActivityManager(getActivity(), true);
		mLocalActivityManager.dispatchCreate(state);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle(KEY_STATE_BUNDLE, mLocalActivityManager.saveInstanceState());
	}

	@Override
	public void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The host's finishing flag is passed on so the embedded activities pause and are
		// destroyed as finishing whenever the host is.
		mLocalActivityManager.dispatchPause(getActivity().isFinishing());
	}

	@Override
	public void onStop() {
		super.onStop();
		mLocalActivityManager.dispatchStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocalActivityManager.dispatchDestroy(getActivity().isFinishing());
	}
}
