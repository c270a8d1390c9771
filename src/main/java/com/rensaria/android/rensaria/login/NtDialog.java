/*
 * A dialog that hosts a WebView, loads a login or signup URL, and decides the outcome by
 * intercepting each navigation. onCreate builds the spinner, the title bar and the WebView.
 * NtWebViewClient then routes every URL. Redirect URLs are parsed into a Bundle and go to the
 * listener's onComplete or to an error alert. The cancel URL calls onCancel. Registration-error
 * URLs reload the form with flags, and other URLs open outside the dialog. The spinner is shown
 * when a page starts and hidden when it finishes, and ShowAlertDialog uses the shared alertDialog
 * field so it never stacks a second alert.
 */
package com.rensaria.android.rensaria.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensaria.android.R;

/**
 * Dialog that handles login/registration process thru the Rensaria and general
 * errors.
 */
public class NtDialog extends Dialog {

    /**
     * Keys looked up in the Bundle parsed from a redirect URL's query string.
     */
    final String ERROR_TYPE = "error_type"; // 'error', that should be processed
	final String ACCESS_DENIED = "access_denied"; // 'error', that should be processed
	final String ACCESS_TOKEN = "access_token";
	final String EMAIL_VALUE = "email_value";
	final String USERNAME_VALUE = "username_value";
	/**
	 * Marker substring: a URL containing it goes to the registration-error branch, and it is also
	 * the key of the error code in the parsed values.
	 */
	static final String REGISTRATION_ERROR = "registr_error";
	
    /**
     * The last alert built by ShowAlertDialog, kept so that a new alert is created only when this
     * one is not showing.
     */
    private Dialog alertDialog;
	private String mUrl;
    private Rensaria.DialogListener mListener;
    private ProgressDialog mSpinner;
    private TextView mTitle;
    private WebView mWebView;    
    private android.view.View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			dismiss();
		}
	};
	
    private Context mContext;
        
    static final float[] DIMENSIONS_LANDSCAPE = {460, 260};
    static final float[] DIMENSIONS_PORTRAIT = {280, 420};
    static final FrameLayout.LayoutParams FILL = 
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
                                     ViewGroup.LayoutParams.FILL_PARENT);
    static final String FB_ICON = "icon.png";
    static final String DISPLAY_STRING = "error";
    static final int MARGIN = 4;
    static final int PADDING = 2;
    static final int HEADER_BCKGND_COLOR = 0xff8a989e;
    
    public NtDialog(Context context, String url, Rensaria.DialogListener listener) {
        super(context);                
        mContext = context;
        mUrl = url;
        mListener = listener;
    }
    
    
    public Context getDialogContext() {
		return mContext;
	}


	public String getUrl() {
		return mUrl;
	}


	public Rensaria.DialogListener getDialogListener() {
		return mListener;
	}


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        // mSpinner must exist before setUpWebView starts loading, because onPageStarted calls
        // mSpinner.show().
        mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("Loading...");
        // requestWindowFeature has to precede setContentView, or Android rejects the feature
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.rensaria_dialog);
        setUpTitle();
        setUpWebView();
        // mCloseButton is only assigned inside setUpTitle, so this line must come after that call.
        mCloseButton.setOnClickListener(onClickListener);
    }
       
    private ImageButton mCloseButton;
    private void setUpTitle() {
        mTitle = (TextView) findViewById(R.id.dialog_title);
        mTitle.setBackgroundColor(HEADER_BCKGND_COLOR);
        mCloseButton = (ImageButton)findViewById(R.id.close_button);
    }
    
    private void setUpWebView() {
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setWebViewClient(new NtWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.loadUrl(mUrl);
    }
    
    private class NtWebViewClient extends WebViewClient {
    	
        /**
         * Every certificate error cancels the load instead of proceeding to the page.
         */
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        /**
         * Returns true when the dialog handled the navigation itself (reload, dismiss or external
         * activity), so the WebView skips url. It returns false only in the DISPLAY_STRING branch,
         * letting the WebView load the page.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean baseDialog = false;
            
            // Registration-error redirects are excluded here so they reach the REGISTRATION_ERROR
            // branch, even though they also start with REDIRECT_URI.
            if (url.startsWith(Rensaria.REDIRECT_URI) && (!url.contains(REGISTRATION_ERROR))) { // The url does not contain the registration errors
                Bundle values = Util.parseUrl(url);
                
                // The plain "error" key wins, and ERROR_TYPE is read only when it is absent.
                String error = values.getString("error");
                if (error == null) {
                    error = values.getString(ERROR_TYPE);
                }
                
                String strTemp = values.getString(ACCESS_TOKEN);
				// The token is patched before anyone sees it: spaces become '+' and "==" is
				// appended, so "ab cd" becomes "ab+cd==".
				if (strTemp != null) {
					strTemp += "==";
					strTemp = strTemp.replace(' ', '+');
					values.putString(ACCESS_TOKEN, strTemp);
				}
				
                // With no error the listener receives the patched values, including the rewritten
                // token.
                if (error == null) {  
                    mListener.onComplete(values);
                    dismiss();

                } else {
                	
					// User selected "Deny" access upon the login
					if (error.equals(ACCESS_DENIED)) {
						String okMessage = mContext.getString(R.string.login_dialog_rensaria_failure_title);
						String errorMessage = mContext.getString(R.string.login_dialog_rensaria_failure_message);

						ShowAlertDialog(okMessage, errorMessage);
					}
					// TODO: Redirected with unexpected URL 
					else if (error.equals("*")) { 
						String errorTitle = mContext.getString(R.string.login_dialog_rensaria_error_title);
						String errorMessage = mContext.getString(R.string.login_dialog_rensaria_error_message);
						
						ShowAlertDialog(errorTitle, errorMessage);
					}
                }

				// Runs after success and after any error, including codes matched by neither
				// branch above, which show no alert but still return the user to the base page.
				mWebView.loadUrl(mUrl);// Reset opened page to the base			
                baseDialog = true;// Indicate that base dialog is reloaded
                
            } else if (url.startsWith(Rensaria.CANCEL_URI)) {
                mListener.onCancel();
                dismiss();
                baseDialog = true;
                
            } else if (url.contains(REGISTRATION_ERROR)) {
                Bundle values = Util.parseUrl(url);
                
                String email_value = values.getString(EMAIL_VALUE);
                String username_value = values.getString(USERNAME_VALUE);                
                String registr_error = values.getString(REGISTRATION_ERROR);
                
                // newUrl defaults to the plain form for rg_du and rg_al. Only rg_ch appends the
                // earlier input and the invalid-field flags.
                String newUrl = mUrl;
                String okMessage = mContext.getString(R.string.signup_dialog_rensaria_title);
            	String errorMessage = null;
            	
            	if (registr_error.contains("rg_ch")) {
            		Bundle parameters = new Bundle();
            		if (email_value != null) {
            			parameters.putString(EMAIL_VALUE, email_value);
            		}
            		if (username_value != null) {
            			parameters.putString(USERNAME_VALUE, username_value);
            		}
            		if (registr_error.contains("email"))
            			parameters.putString("email_invalid", "1");
            		if (registr_error.contains("username"))
            			parameters.putString("username_invalid", "1");
            		if (registr_error.contains("password"))
            			parameters.putString("password_invalid", "1");
            		
            		// For example, registr_error "rg_ch_email_password" adds email_invalid=1 and
            		// password_invalid=1 but not username_invalid, along with any email or
            		// username value that was present.
            		newUrl = mUrl + "&" + Util.encodeUrl(parameters);
					errorMessage = mContext.getString(R.string.signup_dialog_rensaria_message_invalid_inputs);
            	}
            	else if (registr_error.contains("rg_du")) {
					errorMessage = mContext.getString(R.string.signup_dialog_rensaria_message_username_exists);
            	}
            	else if (registr_error.contains("rg_al")) {
					errorMessage = mContext.getString(R.string.signup_dialog_rensaria_message_email_registered);
            	} 
				
				// If no known code matched, errorMessage is still null and no alert appears, but
				// the form is reloaded anyway.
				ShowAlertDialog(okMessage, errorMessage);
				mWebView.loadUrl(newUrl);
                baseDialog = true;
                
            } else if (url.contains(DISPLAY_STRING)) {
                // baseDialog stays false, so the WebView still loads this URL after the listener
                // is notified.
                mListener.onRensariaError(new RensariaError(""));
                
            } else {
                // Any other URL is handed to whatever activity handles ACTION_VIEW for it, and the
                // WebView does not navigate.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                baseDialog = true;
            }
            
           return baseDialog;	
        }

        @Override
        public void onReceivedError(
                WebView view, 
                int errorCode, 
                String description, 
                String failingUrl) {
                // Any load failure ends the dialog after the listener gets the description, error
                // code and failing URL.
                super.onReceivedError(view, errorCode, description, failingUrl);
                mListener.onError(
                        new DialogError(description, errorCode, failingUrl));
                dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
       
			super.onPageStarted(view, url, favicon);
            mSpinner.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The header keeps its previous text when the loaded page has a null or empty title.
            String title = mWebView.getTitle();
            if (title != null && title.length() > 0) {
                mTitle.setText(title);
            }
            mSpinner.dismiss();           
        }

    }

    /**
     * Shows a one-button alert only when both texts are non-null and no earlier alert is still
     * showing. The spinner is hidden first so it does not sit over the alert.
     */
    private void ShowAlertDialog(String okMessage, String errorMessage) 
    {
    	if (okMessage != null && errorMessage != null) {
    		if ((alertDialog == null) ||  (alertDialog != null && !alertDialog.isShowing()))
        	{
        		try {
        			if (mSpinner.isShowing()) {
        				mSpinner.hide();
        			}
        			alertDialog = new AlertDialog.Builder(mContext)
        					.setTitle(okMessage)
        					.setMessage(errorMessage)
        					.setPositiveButton(android.R.string.ok, null)
        					.create();
        			alertDialog.show();
        		} catch (WindowManager.BadTokenException e) {          		
        		}
        	}
    	}
    }
    
}
