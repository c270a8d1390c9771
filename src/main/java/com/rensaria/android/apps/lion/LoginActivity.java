/*
 * Shows a login screen and a sign-up screen inside one ViewFlipper and runs three asynchronous
 * flows: user name and password login, Facebook login, and account registration. Each flow checks
 * its input, shows a processing overlay and dims its buttons, then passes a parameter map to
 * RensariaQueryManager, which reports back through the listener callbacks this class implements. A
 * successful flow sets RESULT_OK and finishes, and the close icon sets RESULT_CANCELED. Facebook
 * login takes two steps: the app connector authenticates, then the Facebook profile is posted to
 * the server before the logged-in state is saved. Both screens are inflated once and swapped in
 * and out, so typed text survives a flip.
 */
package com.rensaria.android.apps.lion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.rensaria.android.R;
import com.rensaria.android.apps.lion.cache.UserPreferences;
import com.rensaria.android.apps.lion.query.ILoginQueryInterface;
import com.rensaria.android.apps.lion.query.IRegistrationQueryInterface;
import com.rensaria.android.apps.lion.query.IUpdateFbInfo;
import com.rensaria.android.apps.lion.query.RensariaQueryManager;
import com.rensaria.android.apps.lion.query.TokenGenerator;
import com.rensaria.android.login.utils.SessionEvents;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parent activity holding a ViewFlipper with two views (login screen, SignUp screen). Two private variables
 * maintain the instances of these views; one at a time is put in the ViewFlipper and, based on user action, we flip to the other view.
 */
public class LoginActivity extends Activity  implements View.OnClickListener,IUpdateFbInfo,ILoginQueryInterface,IRegistrationQueryInterface
{
	/**
	 * Login screen, inflated once; login and Facebook callbacks read its overlay and fields
	 * through this reference.
	 */
	private View mLoginView;
	/**
	 * Sign-up screen, inflated once in onCreate but attached to the flipper only when the signup
	 * button is tapped.
	 */
	private View mSignUpView;
	private ViewFlipper mViewFlipper;
	/**
	 * Set true when a login or registration request starts and cleared by the matching
	 * remove...BusyInterface call.
	 */
	private boolean mIsBusy = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_flipper);
		
		mViewFlipper = (ViewFlipper) findViewById(R.id.login_flipper);
		mLoginView = getLayoutInflater().inflate(R.layout.login_activity_view, null);
		// Both screens use the id close_activity, so one onClick case closes the activity from
		// either screen.
		View closeIcon = mLoginView.findViewById(R.id.close_activity);
		closeIcon.setOnClickListener(this);
		
		View loginButton = mLoginView.findViewById(R.id.loginbttn);
		loginButton.setOnClickListener(this);
		
		View fbLogin = mLoginView.findViewById(R.id.fb_login);
		fbLogin.setOnClickListener(this);
		
		View signUp = mLoginView.findViewById(R.id.signup);
		signUp.setOnClickListener(this);
		
		// Removing all children before addView leaves the flipper with exactly one child, so
		// showNext keeps that child displayed; each flip is done this way.
		mViewFlipper.removeAllViews();
        mViewFlipper.addView(mLoginView);
        mViewFlipper.showNext();
		
		mSignUpView = getLayoutInflater().inflate(R.layout.account_creation_dialog, null);
		View cancel = mSignUpView.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		
		View closeBttn = mSignUpView.findViewById(R.id.close_activity);
		closeBttn.setOnClickListener(this);
		
		View register = mSignUpView.findViewById(R.id.register);
		register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		// Ids are matched across both screens, so a case handles its button on whichever screen is
		// attached.
		switch (v.getId()) 
		{
		case R.id.loginbttn:
			doRensariaLogin(v);			
			break;
		case R.id.fb_login:
			doFbLogin();
			break;
		case R.id.signup:
			//flip to the sign up view
			mViewFlipper.removeAllViews();
	        mViewFlipper.addView(mSignUpView);
	        mViewFlipper.showNext();
			break;
		case R.id.close_activity:
			//close view
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.register:
			//create New Account
			doRegistration();
			break;
		case R.id.cancel:
			// Returns to the login view; the sign-up fields keep their text because the same view
			// object is reused.
			mViewFlipper.removeAllViews();
	        mViewFlipper.addView(mLoginView);
	        mViewFlipper.showNext();
			break;
		default:
			break;
		}		
	}
	

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the app connector, so the authorization that doFbLogin starts
        // with login(true) can complete here.
        ProductShoppingActivity.getAppConnector().authorizeFacebookCallback(requestCode, resultCode, data);
    }
	
	private void doRegistration()
	{
		if(mSignUpView != null)
		{
			EditText userEmail = (EditText)mSignUpView.findViewById(R.id.signup_email);
			EditText userName  = (EditText)mSignUpView.findViewById(R.id.signup_username);
			EditText password  = (EditText)mSignUpView.findViewById(R.id.signup_passwd);
			EditText confirmPassword  = (EditText)mSignUpView.findViewById(R.id.signup_confirmpasswd);
			ToggleButton toggle = (ToggleButton)mSignUpView.findViewById(R.id.toggleButton1);
			boolean emailOptIn = toggle.isChecked();
			
			String passwordStr = password.getText().toString();
			String confirmPasswdStr = confirmPassword.getText().toString();
			
			if(userEmail.getText().toString().length() > 0)
			{
				if(userName.getText().toString().length() > 0)
				{
					if(passwordStr.length() > 0)
					{
						if(passwordStr.equals(confirmPasswdStr))
						{
							// Hidden again by onRegistrationQueryComplete or
							// onRegistrationQueryError.
							mSignUpView.findViewById(R.id.signup_processing_layout).setVisibility(View.VISIBLE);
							HashMap<String,Object> reqParams = new HashMap<String,Object>();
							reqParams.put("userEmail", userEmail.getText().toString());
							reqParams.put("userName", userName.getText().toString());
							reqParams.put("password", password.getText().toString());
							reqParams.put("emailOptIn", emailOptIn);
							// The activity goes into the map under "context" in addition to being
							// passed as both listener arguments.
							reqParams.put("context", this);
							setSignUpBusyInterface();
							RensariaQueryManager.getInstance().doRensariaRegistration(this, this, reqParams);
						}
						else
						{
							Toast.makeText(this, getResources().getString(R.string.error_password_not_matching), Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, "Password can't be empty", Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, "User name can't be empty", Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, "Email can't be empty", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private void doFbLogin() 
	{
		
		SessionEvents.AuthListener flistener = new SessionEvents.AuthListener() 
		{

			@Override
			public void onAuthSucceed() 
			{
				Log.d("FaceBook-MyProfile", "Login success");
				try 
				{
					// On Facebook success there is no JSON to parse; passing true makes the next
					// step post the Facebook profile to the server.
					parseLoginSuccessResponse(null, true);
				} 
				catch (JSONException e) 
				{
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.error_server_error), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onAuthFail(String error) 
			{
				Log.d("FaceBook-MyProfile", "Login failed");
				Toast.makeText(LoginActivity.this, "Unable to Login with facebook, Please try again later", Toast.LENGTH_LONG).show();
			}
		};
		SessionEvents.clearAllListener();
		SessionEvents.addAuthListener(flistener);
		
		// The connector gets this activity before login starts; onActivityResult later feeds the
		// authorization result back to it.
		ProductShoppingActivity.getAppConnector().setActivity(this);
        ProductShoppingActivity.getAppConnector().login(true); 
	}
	
	private void doRensariaLogin(View v) 
	{
		// Hides the soft keyboard using the tapped button's window token before validating.
		hideKeypad(v);
		EditText userName = (EditText) mLoginView.findViewById(R.id.username);
		EditText password = (EditText) mLoginView.findViewById(R.id.password);
		
		// Input of spaces alone is rejected; the password is sent as typed, as sign-up keeps it.
		String uName = userName.getText().toString().trim();
		String passwd = password.getText().toString();
		if (uName != null && uName.length() > 0) 
		{
			// A password made only of spaces is rejected, but a password with outer spaces is sent
			// unchanged; for example "  " fails while " pw " is sent as " pw ".
			if (passwd != null && passwd.trim().length() > 0) 
			{
				// Activity-level findViewById finds this overlay because the login view is the
				// attached child whenever its login button can be tapped.
				findViewById(R.id.processing_layout).setVisibility(View.VISIBLE);
                try 
                {
                	HashMap<String, Object> reqParams = new HashMap<String, Object>();
					reqParams.put("username", uName);
			    	reqParams.put("password", passwd);
			    	reqParams.put("verification_required", "false");
			    	// Each login request gets a fresh token from TokenGenerator.
			    	reqParams.put("token", TokenGenerator.generateToken());
			        setLoginBusyInterface(mLoginView);
			        RensariaQueryManager.getInstance().doRensariaLogin(this, this, reqParams);
				} 
                catch (Exception ex) 
                {
						ex.printStackTrace();
				}
			} 
			else 
			{
				Toast.makeText(this, getResources().getString(R.string.error_valid_password), Toast.LENGTH_LONG).show();
			}
		} 
		else 
		{
			Toast.makeText(this, getResources().getString(R.string.error_valid_user_name), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * mutate() gives each drawable its own state, so setting alpha to 128 of 255 (about half
	 * opacity) does not change other views that share the same drawable resource.
	 */
	private void setLoginBusyInterface(View parentView)
    {
    	mIsBusy = true;
    	final Button bttn = (Button) parentView.findViewById(R.id.loginbttn);
        final ImageView fbLogin = (ImageView) parentView.findViewById(R.id.fb_login);
        final Button signUpBttn = (Button) parentView.findViewById(R.id.signup);
    	bttn.getBackground().mutate().setAlpha(128);
    	fbLogin.getDrawable().mutate().setAlpha(128);
    	signUpBttn.getBackground().mutate().setAlpha(128);
    }
    
    /**
     * Undoes the dimming by installing fresh drawables from resources instead of resetting alpha.
     * parentView must contain loginbttn, fb_login and signup.
     */
    private void removeLoginBusyInterface(View parentView)
    {
    	mIsBusy = false;
    	View bttn = parentView.findViewById(R.id.loginbttn);
    	bttn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
        ImageView fbLogin = (ImageView) parentView.findViewById(R.id.fb_login);
        fbLogin.setImageDrawable(getResources().getDrawable(R.drawable.login));
        View signUpBttn = parentView.findViewById(R.id.signup);
        signUpBttn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
    }
    
    private void hideKeypad(View v) 
	{
		InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null) 
		{
			// Flag 0 requests no special hiding behaviour.
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}@Override
    public void onLoginQueryBegin() 
    {

    }

    /**
     * The response string is compared case-insensitively with two error codes, and anything else
     * is parsed as JSON. For example, "invalid_password" matches the second branch, shows its
     * toast and clears both fields.
     */
    @Override
    public void onLoginQueryComplete(Object loginResponse) {
        removeLoginBusyInterface(mLoginView);
        mLoginView.findViewById(R.id.processing_layout).setVisibility(View.GONE);
        String resp = (String) loginResponse;
        if (resp.equalsIgnoreCase("INVALID_ACCOUNT")) {
            Toast.makeText(this, getResources().getString(R.string.error_invalid_username), Toast.LENGTH_LONG).show();
            resetMyProfileTextView();
        } else if (resp.equalsIgnoreCase("INVALID_PASSWORD")) {
            Toast.makeText(this, getResources().getString(R.string.error_invalid_password), Toast.LENGTH_LONG).show();
            resetMyProfileTextView();
        } else {
            try {
				parseLoginSuccessResponse(resp, false);
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed JSON is reported as a server error and the typed credentials are
				// cleared.
				Toast.makeText(this, getResources().getString(R.string.error_server_error), Toast.LENGTH_LONG).show();
				resetMyProfileTextView();
			}
        }
    }

    @Override
    public void onLoginQueryError() 
    {
    	// Unlike the complete callback, the fields are left as typed so the user can retry.
    	removeLoginBusyInterface(mLoginView);
    	Log.d("LoginActivity", "Login query error");
        mLoginView.findViewById(R.id.processing_layout).setVisibility(View.GONE);
        Toast.makeText(this, getResources().getString(R.string.error_login_error), Toast.LENGTH_LONG).show();
    }
    
    /**
     * For a Facebook login, sends the Facebook user info to the server; otherwise saves the logged-in
     * state and buyer id from the JSON response and closes the activity.
     */
    private void parseLoginSuccessResponse(String jsonResp, boolean isFbResp) throws JSONException 
    {
       if(isFbResp)
       {
            // Each key and value of the Facebook info Bundle is copied into the request map, then
            // the activity is added under "context".
            Bundle faceBookInfo = ProductShoppingActivity.getAppConnector().getRensaria().getFaceBookUserInfo();          
            HashMap<String, Object> reqMap = new HashMap<String, Object>();
            Set<String> set = faceBookInfo.keySet();
            Iterator<String> itr = set.iterator();
            while(itr.hasNext())
            {
                String key = itr.next();
                reqMap.put(key, faceBookInfo.get(key));
            }
            reqMap.put("context", this);
            // Hidden again by OnUpdateFbInfoQueryComplete or OnUpdateFbInfoQueryError.
            mLoginView.findViewById(R.id.processing_layout).setVisibility(View.VISIBLE);
            RensariaQueryManager.getInstance().updateFacebookInfo(this, this, reqMap);

       }
       else
       {
    	   
    		// Throws JSONException on malformed text, which onLoginQueryComplete catches.
    		// optString returns an empty string for a missing key, so a response without "email"
    		// saves "".
    		JSONObject jsonObj = new JSONObject(jsonResp);
    		if (jsonObj != null) 
    		{
    			String email = jsonObj.optString("email");
    			UserPreferences.saveUserLoggedInState(this, true,email);
    			String buyerId = jsonObj.optString("buyerId");
    			UserPreferences.saveBuyerId(this, buyerId);
    			setResult(RESULT_OK);
    			finish();
    		}
       }
       
    }
    
    /**
     * Uses activity-level lookup, which finds the login fields while the login view is the
     * attached child.
     */
    private void resetMyProfileTextView() 
    {
    	((EditText)findViewById(R.id.username)).setText("");
    	((EditText)findViewById(R.id.password)).setText("");
    } 

	@Override
	public void OnUpdateFbInfoQueryBegin() 
	{
		
	}
	@Override
	public void OnUpdateFbInfoQueryComplete(Object result) 
	{
		findViewById(R.id.processing_layout).setVisibility(View.GONE);
        // The result "100" counts as failure: the logged-in state is cleared and the connector
        // logs out. Any other string counts as success.
        if(((String)result).equalsIgnoreCase("100"))
        {
        	Toast.makeText(LoginActivity.this, "Unable to Login with facebook, Please try again later", Toast.LENGTH_LONG).show();
        	UserPreferences.saveUserLoggedInState(this, false,null);
    	   ProductShoppingActivity.getAppConnector().logout();
           
        }
        else
        {
        	Bundle faceBookInfo = ProductShoppingActivity.getAppConnector().getRensaria().getFaceBookUserInfo();
			// Bundle.getString returns null for a missing key, so the saved user name falls back
			// to the Facebook email.
			String userName = faceBookInfo.getString("username");
			 if(userName == null)
				userName = faceBookInfo.getString("email");
        	UserPreferences.saveUserLoggedInState(this, true, userName);
        	
    		setResult(RESULT_OK);
			finish();
        } 
	}
	
	@Override
	public void OnUpdateFbInfoQueryError() 
	{
		// The saved login state is left unchanged on error.
		mLoginView.findViewById(R.id.processing_layout).setVisibility(View.GONE);
		Toast.makeText(LoginActivity.this, "Unable to Login with facebook, Please try again later", Toast.LENGTH_LONG).show();
	}

	/**
	 * Same mutate-then-alpha dimming as the login screen; invalidate asks the sign-up view to
	 * redraw.
	 */
	private void setSignUpBusyInterface()
    {
    	mIsBusy = true;
    	Button regButton = (Button) mSignUpView.findViewById(R.id.register);
    	regButton.getBackground().mutate().setAlpha(128);
    	Button cancelButton = (Button) mSignUpView.findViewById(R.id.cancel);
    	cancelButton.getBackground().mutate().setAlpha(128);
    	mSignUpView.invalidate();
    }
    
    /**
     * Installs fresh background drawables, which drops the half alpha set by
     * setSignUpBusyInterface.
     */
    private void removeSignUpBusyInterface()
    {
    	mIsBusy = false;
    	Button regButton = (Button) mSignUpView.findViewById(R.id.register);
    	regButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
    	Button cancelButton = (Button) mSignUpView.findViewById(R.id.cancel);
    	cancelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
    	mSignUpView.invalidate();
    }

	@Override
	public void onRegistrationQueryBegin() 
	{
		
	}

	@Override
	public void onRegistrationQueryComplete(Object registrationResponse) 
	{
		removeSignUpBusyInterface();
        String respnse = (String) registrationResponse;
        mSignUpView.findViewById(R.id.signup_processing_layout).setVisibility(View.GONE);
        // Only the text "Account Created", in any letter case, closes the activity. Any other
        // response is shown verbatim in a toast and the form stays open.
        if(respnse.equalsIgnoreCase("Account Created"))
        {
        	setResult(RESULT_OK);
			finish();
        }

        else
        {
        	Toast.makeText(this,(String) registrationResponse, Toast.LENGTH_LONG).show();
        }

	}

	@Override
	public void onRegistrationQueryError() 
	{
		// The busy state and overlay are cleared first, so the form can be submitted again.
		removeSignUpBusyInterface();
    	mSignUpView.findViewById(R.id.signup_processing_layout).setVisibility(View.GONE);
    	Toast.makeText(this, getResources().getString(R.string.error_signup_fatal_error), Toast.LENGTH_LONG).show();
	}
}
