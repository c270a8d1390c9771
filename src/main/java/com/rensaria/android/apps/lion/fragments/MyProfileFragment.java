/*
 * Shows an inflated layout inside the hosting ProductShoppingActivity; onAttach casts the activity
 * to that type, so any other host throws ClassCastException. Creating the view keeps the window's
 * screen on and publishes this fragment's FragmentManager in the activity's static fgMgr field,
 * and toggleMode then shows or hides the view.
 */
package com.rensaria.android.apps.lion.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.rensaria.android.R;
import com.rensaria.android.apps.lion.ProductShoppingActivity;

public class MyProfileFragment extends Fragment {

	private View mProfileView;
	private ProductShoppingActivity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (ProductShoppingActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The fragment manager adds the returned layout to the container itself.
		mProfileView = inflater.inflate(R.layout.login, container, false);
		ProductShoppingActivity.fgMgr = getFragmentManager();
		return mProfileView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstance) {
		super.onActivityCreated(savedInstance);
	}

	/**
	 * Only item 4 makes the view visible, and any other value hides it with GONE. Calls made
	 * before onCreateView do nothing because the view is still null.
	 */
	public void toggleMode(int item) {
		if (mProfileView != null) {
			if (item == 4) {
				mProfileView.setVisibility(View.VISIBLE);
			} else {
				mProfileView.setVisibility(View.GONE);
			}
		}
	}

}
