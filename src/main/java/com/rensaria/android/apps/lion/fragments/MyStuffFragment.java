/*
 * Drives a "my stuff" screen in which a wheel picks one of four panels (location, profile, rating,
 * privacy) and shows it in a view flipper. Each panel view is inflated once, cached in a field,
 * and re-attached to the flipper when chosen. The location panel sends zip codes and Location
 * fixes to the map activity's static handler. The profile panel runs the account login,
 * registration and fb login through RensariaQueryManager, whose callbacks to this class clear the
 * busy state and rebuild the profile panel. That rebuild shows the login form or the logged-in
 * view, according to the stored user.
 */
package com.rensaria.android.apps.lion.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.rensaria.android.R;
import com.rensaria.android.apps.lion.RensariaMapActivity;
import com.rensaria.android.apps.lion.ProductShoppingActivity;
import com.rensaria.android.apps.lion.ProductWebViewActivity;
import com.rensaria.android.apps.lion.cache.UserPreferences;
import com.rensaria.android.apps.lion.query.ILoginQueryInterface;
import com.rensaria.android.apps.lion.query.IRegistrationQueryInterface;
import com.rensaria.android.apps.lion.query.IUpdateFbInfo;
import com.rensaria.android.apps.lion.query.RensariaQueryManager;
import com.rensaria.android.apps.lion.query.TokenGenerator;
import com.rensaria.android.apps.lion.query.domain.WheelObj;
import com.rensaria.android.apps.lion.util.LocationFixManager;
import com.rensaria.android.apps.lion.widgets.OnWheelChangedListener;
import com.rensaria.android.apps.lion.widgets.WheelView;
import com.rensaria.android.apps.lion.widgets.adapters.ArrayWheelAdapter;
import com.rensaria.android.login.utils.LocationNotifier;
import com.rensaria.android.login.utils.SessionEvents;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the wheel's change listener, the click listener for most panel buttons, the location
 * callback and the receiver of all three query callback interfaces, so replies reach this instance
 * directly.
 */
public class MyStuffFragment extends LocalActivityManagerFragment  implements OnWheelChangedListener, OnClickListener, LocationNotifier, ILoginQueryInterface, IRegistrationQueryInterface, IUpdateFbInfo{

	/**
	 * The switch has only a default branch, so every message posted here is dropped.
	 */
	public static  final Handler handler= new  Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch( msg.arg1 )
			{
				default:
					break;
			}
		}
	};
	private WheelView mWheelView;
	private View mMyStuffView;//Main view
	/**
	 * Wheel index read by buildSelectedView; 0 to 3 map to the four panels, and other values show
	 * nothing.
	 */
	private int mSelectedWheelOption;
	private ViewFlipper mViewFlipper;
	private View mProfileView;
	private View mSignUpView;
	private View mPrivacySettingsView;
	private View mLocationView;
	private View mOpenButton;
	private TabHost mTabHost;
	private ProductShoppingActivity mActivity;
	private View mRatingView;
	private View mLoggedInView;

	/**
	 * Set to the latest instance in onCreateView and used as the logout button's click listener.
	 */
	private static MyStuffFragment self;
	/**
	 * True from the start of a login or registration request until its callback runs; onClick
	 * ignores clicks while it is set.
	 */
	private boolean mIsBusy = false;

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		// The cast fails unless the host is a ProductShoppingActivity; later code uses its window,
		// its inflater and its top-level views.
		mActivity = (ProductShoppingActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The fragment manager adds the returned layout to the container itself.
		mMyStuffView = inflater.inflate(R.layout.mystuff, container, false);
		// Shares this fragment's manager through a static on the host activity.
		ProductShoppingActivity.fgMgr =  getFragmentManager();
		self = this;
		// The detector and the touch listener must both exist before a panel attaches
		// gestureListener, so they are created here, before any panel is built.
		gestureDetector = new GestureDetector(new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		return mMyStuffView;
	}

	public void toggleMode(int mode) {
		if(mMyStuffView!=null) {
			// mode 4 shows the "my stuff" screen
			if(mode == 4){

				mMyStuffView.setVisibility(View.VISIBLE);
				// Each time the screen is shown the selected panel is rebuilt, so stored login or
				// zip changes made elsewhere appear.
				buildDefaultView();
			}
			else {
				mMyStuffView.setVisibility(View.GONE);
			}
		}
	}



	@Override
	public void onResume()
	{
		super.onResume();
	}

	private void buildDefaultView() 
	{
		mWheelView = (WheelView) mMyStuffView.findViewById(R.id.my_stuff_tumbler);
		// The adapter doubles as a built-once flag: without the check, every toggleMode(4) would
		// add another change listener and reset the selection to index 0.
		if(mWheelView.getViewAdapter()==null){
			mWheelView.addChangingListener(this);
			Vector<WheelObj> array = new Vector<WheelObj>();
			WheelObj wObj = new WheelObj();
			wObj.setName("My Location");
			array.add(wObj);
			wObj = new WheelObj();
			wObj.setName("My Profile");
			array.add(wObj);
			wObj = new WheelObj();
			wObj.setName("Rate this App!");
			array.add(wObj);
			wObj = new WheelObj();
			wObj.setName("Privacy & Terms");
			array.add(wObj);
			// The order of items fixes the wheel indices used by buildSelectedView: adding here
			// means adding a matching case there.
			ArrayWheelAdapter<Object> wheelAdapter = new ArrayWheelAdapter<Object>(mActivity, array.toArray(),R.layout.wheel_view_txt_item,R.id.wheel_text_view);
			mWheelView.setViewAdapter(wheelAdapter);
			mSelectedWheelOption = 0;
			// The flipper is looked up only on first build; this relies on mMyStuffView staying
			// the same view for the fragment's life.
			mViewFlipper = (ViewFlipper) mMyStuffView.findViewById(R.id.my_stuff_flipper);
		}

		buildSelectedView();


	}
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) 
	{
		Log.d(getClass().getSimpleName(),"OnWheelChanged old ["+oldValue+"] new ["+newValue+"]");
		mSelectedWheelOption = newValue;
		buildSelectedView();

	}
	private void buildSelectedView() 
	{
		// Hides the activity's progress indicator, which the GPS request may have left showing,
		// before switching panels.
		View view = mActivity.findViewById(R.id.pb);
		view.setVisibility(View.GONE);
		// The open button is looked up and wired only once; it is then hidden for every panel
		// except the profile one.
		if(mOpenButton == null)	{

			mOpenButton = mMyStuffView.findViewById(R.id.open);
			mOpenButton.setOnClickListener(this);

		}
		mOpenButton.setVisibility(View.GONE);
		switch(mSelectedWheelOption) 
		{

		case 0://My Location
		{
			FlurryAgent.onEvent("mp_my_location");
			buildMyLocationView();
			break;
		}
		case 1://My Profile
		{
			FlurryAgent.onEvent("mp_my_profile");
			mOpenButton.setVisibility(View.VISIBLE);
			buildMyProfileView();

			// Choosing the profile collapses the upper part of the activity: the search bar,
			// gallery and separator are hidden and the top/bottom weights go from 0.5/0.5 to
			// 0.15/0.85 to make room for the form.
			View searchBar = mActivity.findViewById(R.id.top_search_bar);
			View rumbler = mActivity.findViewById(R.id.galleryLayout);
			View hzSep = mActivity.findViewById(R.id.horizontal_sep1);

			searchBar.setVisibility(View.GONE);
			rumbler.setVisibility(View.GONE);
			hzSep.setVisibility(View.GONE);
			getTopContainerParams().weight = 0.15f;
			getBottomContainerParams().weight = 0.85f;
			// The wheel is locked on item 1 while collapsed, so it can't move to another panel
			// until the open button or a fling changes the layout.
			mWheelView.setEnabled(false);
			mWheelView.setCurrentItem(1,true);
			break;
		}
		case 2://Rate This app
		{
			FlurryAgent.onEvent("mp_rate_this_app");
			buildRateThisAppView();
			break;
		}
		case 3://Privacy and Policies 
		{
			FlurryAgent.onEvent("mp_privacy_settings");
			buildPrivacySettingsView();
			break;
		}	
		default:
		{
			break;
		}	
		}

	}

	/**
	 * Returns the live LayoutParams of the top container, so setting weight on the result changes
	 * that container directly.
	 */
	private LayoutParams getTopContainerParams() {
		LinearLayout topContainer = (LinearLayout) mMyStuffView.findViewById(R.id.rel_layout);
		return (LayoutParams)topContainer.getLayoutParams();
	}
	private LayoutParams getBottomContainerParams() {
		LinearLayout bottomContainer = (LinearLayout) mMyStuffView.findViewById(R.id.bottomLayout);
		return (LayoutParams)bottomContainer.getLayoutParams();
	}

	private void buildMyLocationView() 
	{	
		if(mLocationView == null) 
		{
			// Inflated with no parent so the flipper can own it; the tab host, map tab and button
			// listeners are set up only on this first inflate.
			mLocationView  = mActivity.getLayoutInflater().inflate(R.layout.location_view, null);
			if(mTabHost == null) {
				mTabHost =(TabHost) mLocationView.findViewById(android.R.id.tabhost);
				// setup with the local activity manager is required before adding a tab whose
				// content is an Intent.
				mTabHost.setup(getLocalActivityManager());
				TabHost.TabSpec tab = mTabHost.newTabSpec("map").setIndicator("map").setContent(new Intent(mActivity, RensariaMapActivity.class));
				mTabHost.addTab(tab);
				mTabHost.setCurrentTab(0);
			}
			Button gpsBttn = (Button)mLocationView.findViewById(R.id.GPS);
			gpsBttn.setOnClickListener(this);
			Button updateBtn = (Button)mLocationView.findViewById(R.id.update);
			updateBtn.setOnClickListener(this);
		}
		TextView tv = (TextView)mLocationView.findViewById(R.id.zipcode);
		String zipcode = UserPreferences.getZipcode(mActivity);
		// A stored zip is shown and sent at once with arg1 1, so the map centres on it each time
		// the panel opens; with no stored zip the map is not told anything.
		if(zipcode!=null&&zipcode.length()>0) 
		{
			tv.setText(zipcode);
			Message msg= Message.obtain();
			msg.arg1 = 1;
			msg.obj = zipcode ;
			RensariaMapActivity.handler.sendMessage(msg);
		}
		// With exactly one child, showNext wraps around to that child, so this remove/add/show
		// sequence always displays the new panel.
		mViewFlipper.removeAllViews();
		mViewFlipper.addView(mLocationView);
		mViewFlipper.showNext();

	}
	private void buildMyProfileView() 
	{
		// An empty stored user name selects the login form; any other value selects the logged-in
		// view showing that name.
		String loggedInUser = UserPreferences.getLoggedInUser(mActivity);
		mViewFlipper.removeAllViews();
		if(loggedInUser.length() == 0){

			if(mProfileView == null) 
			{
				mProfileView  = mActivity.getLayoutInflater().inflate(R.layout.my_stuff_login_view, null);
				View bttn = mProfileView.findViewById(R.id.loginbttn);
				// Backgrounds are set here, and set again in removeLoginBusyInterface, because
				// setLoginBusyInterface dims the mutated drawables in place.
				bttn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
				bttn.setOnClickListener(this);

				ImageView fbLogin = (ImageView)mProfileView.findViewById(R.id.fb_login);
				fbLogin.setImageDrawable(getResources().getDrawable(R.drawable.login));	
				fbLogin.setOnClickListener(this);

				View signUpBttn = mProfileView.findViewById(R.id.signup);
				signUpBttn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
				signUpBttn.setOnClickListener(this);
				View closeBttn = mProfileView.findViewById(R.id.close_activity);
				closeBttn.setVisibility(View.GONE);
				View scrollView = mProfileView.findViewById(R.id.scroll_view);
				// Taps on the scroll area reach onClick, which has no case for them, so they only
				// trigger its busy check.
				scrollView.setOnClickListener(this);
				mProfileView.setOnTouchListener(gestureListener);
				EditText password = (EditText)mProfileView.findViewById(R.id.password);
				password.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						InputMethodManager inputManager=(InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
						// Toggles the soft keyboard on any editor action from the password field;
						// returning false lets the field's default action still run.
						inputManager.toggleSoftInput(0, 0);
						return false;
					}
				});
			}
			mViewFlipper.addView(mProfileView);
		}
		else 
		{
			if(mLoggedInView==null) {
				mLoggedInView  = mActivity.getLayoutInflater().inflate(R.layout.login_confirmed, null);
				View bttn = mLoggedInView.findViewById(R.id.logout_bttn);
				bttn.setOnClickListener(self);
			}
			TextView tv = (TextView)mLoggedInView.findViewById(R.id.logged_in_user);
			tv.setText(loggedInUser);
			mViewFlipper.addView(mLoggedInView);


		}
		mViewFlipper.showNext();
	}
	private void buildRateThisAppView() {
		if(mRatingView == null) 
		{
			mRatingView = mActivity.getLayoutInflater().inflate(R.layout.ratethisapp, null);
			View rateThisApp = mRatingView.findViewById(R.id.rate_this_app_btn);
			rateThisApp.setOnClickListener(this);
		}
		mViewFlipper.removeAllViews();
		mViewFlipper.addView(mRatingView);
		mViewFlipper.showNext();
	}
	private void buildPrivacySettingsView() {
		if(mPrivacySettingsView == null) 
		{
			mPrivacySettingsView = mActivity.getLayoutInflater().inflate(R.layout.privacy_settings, null);
		}

		// The two link buttons get new listeners each time the panel is built; each opens the
		// in-app web view with a fixed page address.
		Button privacyButton = (Button)mPrivacySettingsView.findViewById(R.id.privacy_policy_btn);
		Button termsOfUseButton = (Button)mPrivacySettingsView.findViewById(R.id.terms_of_use_btn);
		privacyButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mActivity,ProductWebViewActivity.class);
				i.putExtra("URL", "http://m.shopping.example/serv/m/buyer/mobile/iphone/about/help/prPrivacyPolicy.jsp?showBackLink=false");
				startActivity(i);
			}
		});
		termsOfUseButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mActivity,ProductWebViewActivity.class);
				i.putExtra("URL", "http://m.shopping.example/serv/m/buyer/mobile/iphone/about/serviceAgreement.jsp?showBackLink=false");
				startActivity(i);
			}
		});
		mViewFlipper.removeAllViews();
		mViewFlipper.addView(mPrivacySettingsView);
		mViewFlipper.showNext();	
	}

	@Override
	public void onClick(View v) {
		// Clicks are dropped while a request is marked busy or the processing overlay is up. The
		// overlay alone marks the fb info update, which does not set mIsBusy.
		if(mProfileView!=null) {
			View processingLay = mProfileView.findViewById(R.id.processing_layout);
			if(processingLay.getVisibility()==View.VISIBLE || mIsBusy) {

				return;
			}
		}
		switch(v.getId()) {
		case R.id.update : 
		{
			FlurryAgent.onEvent("mp_update_zip");
			hideKeypad(v);	
			v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.click_anim));
			EditText zipCode = (EditText)mLocationView.findViewById(R.id.zipcode);
			String text = zipCode.getText().toString().trim();
			// The zip must be exactly five characters after trimming: " 12345 " is sent to the map
			// with arg1 1, while "1234" or an empty field shows the invalid-zip toast.
			if(!TextUtils.isEmpty(text) && text.length()==5) 
			{

				Message msg= Message.obtain();
				msg.arg1 = 1;
				msg.obj = text;
				RensariaMapActivity.handler.sendMessage(msg);

			} else {
				Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_zipcode_invalied), Toast.LENGTH_LONG).show();
			}
			break;
		}
		case R.id.GPS :
		{
			FlurryAgent.onEvent("mp_use_gps");
			hideKeypad(v);
			v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.click_anim));
			// With a cached fix the zip field and map update at once with arg1 2; with none a
			// fresh fix is requested, the progress indicator is shown, and locationChanged
			// finishes the work later.
			Location bestLastKnowLocation = LocationFixManager.getInstance().getBestLastKnownLocation(v.getContext());
			if(bestLastKnowLocation==null) 
			{
				LocationFixManager.getInstance().requestLocation(v.getContext(), MyStuffFragment.this);
				View view = mActivity.findViewById(R.id.pb);
				view.setVisibility(View.VISIBLE);
			}
			else 
			{

				Message msg= Message.obtain();
				msg.arg1 = 2;
				msg.obj = bestLastKnowLocation;
				EditText zipCode = (EditText)mLocationView.findViewById(R.id.zipcode);
				zipCode.setText(LocationFixManager.getInstance().getZipcodeFromLocation(bestLastKnowLocation));
				RensariaMapActivity.handler.sendMessage(msg);

			}
			break;
		}
		case R.id.loginbttn: //Login with rensaria
		{
			FlurryAgent.onEvent("login_with_rensaria");
			hideKeypad(v);
			// Reads the fields from the flipper's current child, which is the login form only
			// while that panel is shown.
			View profileView = mViewFlipper.getCurrentView();
			EditText userName = (EditText) profileView.findViewById(R.id.username);
			EditText password = (EditText)profileView.findViewById(R.id.password);
			String uName = userName.getText().toString().trim();
			String passwd = password.getText().toString();
			// Whitespace-only input counts as empty; the password is sent as typed, as sign-up
			// keeps it. The username is checked before the password.
			if(uName!=null&&uName.length()>0) 
			{
				if(passwd!=null&&passwd.trim().length()>0) 
				{
					// Showing the overlay before the request blocks further clicks until
					// onLoginQueryComplete or onLoginQueryError hides it.
					View view = mProfileView.findViewById(R.id.processing_layout);
					view.setVisibility(View.VISIBLE);
					doRensariaLogin(uName,passwd);
				} else 
				{
					Toast.makeText(profileView.getContext(), mActivity.getResources().getString(R.string.error_valid_password), Toast.LENGTH_LONG).show();
				}

			}
			else 
			{
				Toast.makeText(profileView.getContext(),mActivity.getResources().getString(R.string.error_valid_user_name), Toast.LENGTH_LONG).show();
			}

			break;
		}
		case R.id.fb_login:
		{
			FlurryAgent.onEvent("login_with_fb");
			// On success this listener starts the fb info update through
			// parseLoginSuccessResponse; failure only shows a toast.
			SessionEvents.AuthListener flistener = new SessionEvents.AuthListener() 
			{
				public void onAuthSucceed() 
				{
					Log.d("FaceBook-MyProfile", "Login success");
					try 
					{
						parseLoginSuccessResponse(null, true);
					} catch (JSONException e) 
					{
						Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_server_error), Toast.LENGTH_LONG).show();
					}
				}

				public void onAuthFail(String error) 
				{
					Log.d("FaceBook-MyProfile", "Login failed");
					Toast.makeText(mActivity, "Unable to Login with facebook, Please try again later", Toast.LENGTH_LONG).show();
				}
			};

			// Clearing existing listeners first keeps one login from firing listeners left by an
			// earlier attempt.
			SessionEvents.clearAllListener();
			SessionEvents.addAuthListener(flistener);
			ProductShoppingActivity.getAppConnector().setActivity(mActivity);
			ProductShoppingActivity.getAppConnector().login(true);
			break;
		}
		case R.id.signup:
		{
			// The sign-up form replaces the login form in the flipper; its cancel and register
			// buttons come back to this method.
			mViewFlipper.removeAllViews();
			FlurryAgent.onEvent("login_signup_clicked");
			if(mSignUpView == null) 
			{
				mSignUpView = mActivity.getLayoutInflater().inflate(R.layout.account_creation, null);
			}
			// Listeners are reattached on every show; setting the same listener again just
			// replaces it.
			mSignUpView.findViewById(R.id.cancel).setOnClickListener(this);
			mSignUpView.findViewById(R.id.register).setOnClickListener(this);
			mSignUpView.setOnTouchListener(gestureListener);
			
			View closeBttn = mSignUpView.findViewById(R.id.close_activity);
			closeBttn.setVisibility(View.GONE);
			
			mViewFlipper.addView(mSignUpView);
			mViewFlipper.showNext();
			break;
		}
		case R.id.logout_bttn: 
			// The stored state is cleared and the session closed before the rebuild, so
			// buildMyProfileView reads the cleared user and shows the login form.
			UserPreferences.saveUserLoggedInState(mActivity, false, null);
			ProductShoppingActivity.getAppConnector().logout();
			resetMyProfileTextView();
			buildMyProfileView();
			break;
		case R.id.open: 
		{
			// Undoes the collapse made for the profile panel: top items visible again, weights
			// back to 0.5/0.5, wheel unlocked.
			v.setVisibility(View.GONE);
			View searchBar = mActivity.findViewById(R.id.top_search_bar);
			View rumbler = mActivity.findViewById(R.id.galleryLayout);
			View hzSep = mActivity.findViewById(R.id.horizontal_sep1);
			searchBar.setVisibility(View.VISIBLE);
			rumbler.setVisibility(View.VISIBLE);
			hzSep.setVisibility(View.VISIBLE);
			getBottomContainerParams().weight = .5f;
			getTopContainerParams().weight = .5f;
			mWheelView.setEnabled(true);
			mWheelView.setCurrentItem(1, true);
			// Redraws the wheel after it is re-enabled and moved back to item 1.
			mWheelView.invalidate();
			break;
		}
		case R.id.register: 
		{
			FlurryAgent.onEvent("register_user");
			doRegistration();
			break;
		}
		case R.id.cancel :
		{
			FlurryAgent.onEvent("register_cancel");
			buildMyProfileView();
			break;
		}
		case R.id.rate_this_app_btn:
		{
			// The store address is the string resource followed by this app's package name.
			Uri marketUri = Uri.parse(mActivity.getResources().getString(R.string.market_details_uri)+mActivity.getPackageName());
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW).setData(marketUri));
            break;
		}
		default:
			break;
		}
	}
	private void doRegistration() 
	{
		if(mSignUpView!=null) {
			EditText userEmail = (EditText)mSignUpView.findViewById(R.id.signup_email);
			EditText userName = (EditText)mSignUpView.findViewById(R.id.signup_username);
			EditText password = (EditText)mSignUpView.findViewById(R.id.signup_passwd);
			EditText confirmPassword = (EditText)mSignUpView.findViewById(R.id.signup_confirmpasswd);
			ToggleButton toggle = (ToggleButton)mSignUpView.findViewById(R.id.toggleButton1);
			boolean emailOptIn = toggle.isChecked();
			String passwordStr = password.getText().toString();
			String confirmPasswdStr = confirmPassword.getText().toString();
			// Checks run in order and only the first failure is reported. Email and user name are
			// not trimmed, so a single space passes, and the passwords must match exactly.
			if(userEmail.getText().toString().length()<=0) 
			{
				Toast.makeText(mActivity, "Email can't be empty", Toast.LENGTH_LONG).show();
			} 
			else if(userName.getText().toString().length()<=0) 
			{
				Toast.makeText(mActivity, "User name can't be empty", Toast.LENGTH_LONG).show();
			}
			else if(passwordStr.length()<=0) 
			{
				Toast.makeText(mActivity, "Password can't be empty", Toast.LENGTH_LONG).show();
			}
			else if(!passwordStr.equals(confirmPasswdStr)) 
			{
				Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_password_not_matching), Toast.LENGTH_LONG).show();
			}
			else 
			{
				// The overlay and busy state are set before the request so the form ignores clicks
				// until a registration callback clears them.
				mSignUpView.findViewById(R.id.signup_processing_layout).setVisibility(View.VISIBLE);
				HashMap<String,Object> reqParams = new HashMap<String, Object>();
				reqParams.put("userEmail",userEmail.getText().toString());
				reqParams.put("userName",userName.getText().toString());
				reqParams.put("password",password.getText().toString());
				// The opt-in is stored as a Boolean object, while the text fields go in as Strings
				// and the activity goes in under "context".
				reqParams.put("emailOptIn",(emailOptIn));
				reqParams.put("context",mActivity);
				setSignUpBusyInterface();
				RensariaQueryManager.getInstance().doRensariaRegistration(mActivity, this, reqParams);
			}
		}

	}

	private void hideKeypad(View v) 
	{
		InputMethodManager inputManager=(InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		// If no input method service is returned there is nothing to hide.
		if(inputManager!=null) {
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	private GestureDetector gestureDetector;
	private OnTouchListener gestureListener;

	/**
	 * A fling on the login or sign-up form collapses the top area again when the open button is
	 * hidden, matching the layout set for the profile panel.
	 */
	class MyGestureDetector extends SimpleOnGestureListener
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	            float velocityY) {
			if (mOpenButton!=null && mOpenButton.getVisibility()== View.GONE)
			{
				mOpenButton.setVisibility(View.VISIBLE);
				View searchBar = mActivity.findViewById(R.id.top_search_bar);
				View rumbler = mActivity.findViewById(R.id.galleryLayout);
				View hzSep = mActivity.findViewById(R.id.horizontal_sep1);

				searchBar.setVisibility(View.GONE);
				rumbler.setVisibility(View.GONE);
				hzSep.setVisibility(View.GONE);
				getBottomContainerParams().weight = 0.85f;
				getTopContainerParams().weight = 0.15f;
				mWheelView.setEnabled(false);
				mWheelView.setCurrentItem(1,true);
			}
	        // Returning false leaves the fling unconsumed.
	        return false;
	    }

	}
	/**
	 * Completes a GPS request from onClick: hides the progress indicator, fills the zip field from
	 * the fix and sends the fix to the map with arg1 2.
	 */
	public void locationChanged(Location loc) 
	{
		// Only the progress-indicator change is posted to the UI thread; the remaining steps run
		// on the calling thread.
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				View view = mActivity.findViewById(R.id.pb);
				view.setVisibility(View.GONE);
			}
		});
		Log.e(MyStuffFragment.class.getSimpleName(), "Lastlocation found ["+loc.toString()+"]");
		Message msg= Message.obtain();
		msg.arg1 = 2;
		msg.obj = loc;
		EditText zipCode = (EditText)mLocationView.findViewById(R.id.zipcode);
		zipCode.setText(LocationFixManager.getInstance().getZipcodeFromLocation(loc));
		RensariaMapActivity.handler.sendMessage(msg);

	}
	private void doRensariaLogin(String userName, String password) 
	{
		try {
			HashMap<String, Object> reqParams = new HashMap<String, Object>();
			reqParams.put("username", userName);
			reqParams.put("password",password);
			reqParams.put("verification_required", "false");
			// Each login gets a new token from TokenGenerator.
			reqParams.put("token", TokenGenerator.generateToken());
			setLoginBusyInterface();
			RensariaQueryManager.getInstance().doRensariaLogin(mActivity, this, reqParams);

		} catch (Exception ex) 
		{	
			ex.printStackTrace();
			onLoginQueryError();
		}
	}
	@Override
	public void onLoginQueryBegin() 
	{
		Log.d(MyStuffFragment.class.getSimpleName(), "Login query begin");
	}
	/**
	 * Every reply first clears the busy state and hides the overlay. Two case-insensitive error
	 * codes show a toast and blank the fields; any other string is parsed as JSON.
	 */
	@Override
	public void onLoginQueryComplete(Object loginResponse) 
	{
		removeLoginBusyInterface();
		Log.d(MyStuffFragment.class.getSimpleName(), "Login query complete with resp ["+loginResponse+"]");
		mProfileView.findViewById(R.id.processing_layout).setVisibility(View.GONE);
		// The reply must be a String; the cast throws for any other type.
		String resp = (String)loginResponse;
		if(resp.equalsIgnoreCase("INVALID_ACCOUNT")) 
		{
			Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_invalid_username), Toast.LENGTH_LONG).show();
			resetMyProfileTextView();
		}
		else if(resp.equalsIgnoreCase("INVALID_PASSWORD")) 
		{
			Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_invalid_password), Toast.LENGTH_LONG).show();
			resetMyProfileTextView();
		}
		else 
		{
			try {
				parseLoginSuccessResponse(resp, false);
			} catch (JSONException e) 
			{
				e.printStackTrace();
				Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_server_error), Toast.LENGTH_LONG).show();
				resetMyProfileTextView();
			}
		}
	}
	@Override
	public void onLoginQueryError() 
	{
		removeLoginBusyInterface();
		Log.d(MyStuffFragment.class.getSimpleName(), "Login query error");
		mProfileView.findViewById(R.id.processing_layout).setVisibility(View.GONE);
		Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_login_error), Toast.LENGTH_LONG).show();
	}
	/**
	 * With isFbResp the JSON argument is ignored and the fb profile is sent to the server, with
	 * the result handled in OnUpdateFbInfoQueryComplete; otherwise the login JSON is stored and
	 * the profile panel is rebuilt.
	 */
	private void parseLoginSuccessResponse(String jsonResp,boolean isFbResp) throws JSONException 
	{
		if(isFbResp) 
		{
			Bundle faceBookInfo = ProductShoppingActivity.getAppConnector().getRensaria().getFaceBookUserInfo();
			HashMap<String, Object> reqMap = new HashMap<String, Object>();
			Set<String> set = faceBookInfo.keySet();
			Iterator<String> itr = set.iterator();
			// Copies every key of the fb user bundle into the request map unchanged, then adds the
			// activity under "context".
			while(itr.hasNext()) 
			{
				String key = itr.next();
				reqMap.put(key, faceBookInfo.get(key));
			}
			reqMap.put("context", mActivity);
			// The overlay blocks clicks during the update, since this path does not set mIsBusy.
			mProfileView.findViewById(R.id.processing_layout).setVisibility(View.VISIBLE);
			RensariaQueryManager.getInstance().updateFacebookInfo(mActivity, this, reqMap);
			return;
		}
		else 
		{
			JSONObject jsonObj = new JSONObject(jsonResp);
			if(jsonObj!=null) 
			{
				// optString gives an empty string for a missing key, so a reply without "email"
				// stores a logged-in state with an empty name, and buildMyProfileView then shows
				// the login form.
				String email = jsonObj.optString("email");
				UserPreferences.saveUserLoggedInState(mActivity, true, email);
				String buyerId = jsonObj.optString("buyerId");
				UserPreferences.saveBuyerId(mActivity, buyerId);
			}
			// The rebuild is posted to the UI thread so the flipper is changed there whichever
			// thread delivers the reply.
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					buildMyProfileView();
				}
			});
		}
	}
	/**
	 * Clears the login fields after a failed login or logout; does nothing before the login form
	 * is first built.
	 */
	private void resetMyProfileTextView() {
		if(mProfileView!=null) 
		{
			(((EditText)mProfileView.findViewById(R.id.username)))
			.setText("");
			(((EditText)mProfileView.findViewById(R.id.password)))
			.setText("");
		}
	}
	
	private void animateView(final View view,final int y) 
	{
			view.scrollTo(0, y);
			view.invalidate();
	}
	@Override
	public void onRegistrationQueryBegin() {

	}
	
	@Override
	public void onRegistrationQueryComplete(Object registrationResponse) 
	{
		removeSignUpBusyInterface();
		String respnse = (String)registrationResponse;
		mSignUpView.findViewById(R.id.signup_processing_layout).setVisibility(View.GONE);
		if(respnse.equalsIgnoreCase("Account Created")) {
			// On success the flipper returns to the profile panel; the login state is not saved
			// here, so the login form is shown.
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					buildMyProfileView();	
				}
			});
		}
		else {
			Toast.makeText(mActivity, (String)registrationResponse, Toast.LENGTH_LONG).show();
		}
		

	}

	@Override
	public void onRegistrationQueryError() 
	{
		removeSignUpBusyInterface();
		mSignUpView.findViewById(R.id.signup_processing_layout).setVisibility(View.GONE);
		Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_signup_fatal_error), Toast.LENGTH_LONG).show();
	}
	private void setSignUpBusyInterface() {
		mIsBusy = true;
		Button regButton = (Button)mSignUpView.findViewById(R.id.register);
		// mutate gives the button its own copy of the drawable, so the half alpha (128 of 255)
		// does not dim other views that share that resource.
		regButton.getBackground().mutate().setAlpha(128);
		Button cancelButton = (Button)mSignUpView.findViewById(R.id.cancel);
		cancelButton.getBackground().mutate().setAlpha(128);
		mSignUpView.invalidate();
	}


	private void removeSignUpBusyInterface() {
		mIsBusy = false;
		Button regButton = (Button)mSignUpView.findViewById(R.id.register);
		// Fresh drawables replace the dimmed copies, restoring full opacity.
		regButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));

		Button cancelButton = (Button)mSignUpView.findViewById(R.id.cancel);
		cancelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
		mSignUpView.invalidate();
	}
	private void setLoginBusyInterface() {
		mIsBusy = true;
		Button bttn = (Button)mProfileView.findViewById(R.id.loginbttn);
		ImageView fbLogin = (ImageView)mProfileView.findViewById(R.id.fb_login);
		Button signUpBttn = (Button)mProfileView.findViewById(R.id.signup);
		bttn.getBackground().mutate().setAlpha(128);

		// The fb image is dimmed through its image drawable, not its background, and
		// removeLoginBusyInterface restores it by setting a new image.
		fbLogin.getDrawable().mutate().setAlpha(128);	
		signUpBttn.getBackground().mutate().setAlpha(128);
		mProfileView.invalidate();

	}


	private void removeLoginBusyInterface() {
		mIsBusy = false;
		View bttn = mProfileView.findViewById(R.id.loginbttn);
		bttn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));

		ImageView fbLogin = (ImageView)mProfileView.findViewById(R.id.fb_login);
		fbLogin.setImageDrawable(getResources().getDrawable(R.drawable.login));	

		View signUpBttn = mProfileView.findViewById(R.id.signup);
		signUpBttn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
		mProfileView.invalidate();
	}


	@Override
	public void OnUpdateFbInfoQueryBegin() {
		//No Implementation
	}


	@Override
	public void OnUpdateFbInfoQueryComplete(Object result) {
		mProfileView.findViewById(R.id.processing_layout).setVisibility(View.GONE);
		if (((String)result).equalsIgnoreCase("100"))
		{
			Toast.makeText(mActivity, "Unable to Login with facebook, Please try again later", Toast.LENGTH_LONG).show();
			UserPreferences.saveUserLoggedInState(mActivity, false, null);
			ProductShoppingActivity.getAppConnector().logout();
		}
		else
		{
			Bundle faceBookInfo = ProductShoppingActivity.getAppConnector().getRensaria().getFaceBookUserInfo();
			String userName = faceBookInfo.getString("username");
			if (userName == null)
				userName = faceBookInfo.getString("email");
			UserPreferences.saveUserLoggedInState(mActivity, true,userName);
		}

		// Both branches rebuild the profile panel so it shows either the login form or the new
		// logged-in name.
		mActivity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				buildMyProfileView();
			}
		});

	}


	@Override
	public void OnUpdateFbInfoQueryError() 
	{
		// Only the overlay is cleared; the stored login state and the session are left as they
		// were.
		mProfileView.findViewById(R.id.processing_layout).setVisibility(View.GONE);
		Toast.makeText(mActivity, "Unable to Login with facebook, Please try again later", Toast.LENGTH_LONG).show();
	}
}
