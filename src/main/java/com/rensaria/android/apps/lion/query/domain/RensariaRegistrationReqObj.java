/*
 * Registers a user account on the shopping service by driving a fixed sequence of HTTP calls as a
 * small state machine held in mCurrentState. getServerResponse first runs GET checks for an
 * existing user name, an existing account for the email and an existing buyer for the email,
 * moving to the next state on each 404 or 409. It then reports a clash, adds an account to a buyer
 * that was found, or creates a buyer and then an account. get and post turn HTTP results into
 * status strings and, in some states, store buyer data that later URL building needs. Inputs come
 * from mRequestParamsMap under userName, userEmail, password, emailOptIn and context.
 */
package com.rensaria.android.apps.lion.query.domain;

import android.app.Activity;
import android.util.Log;

import com.rensaria.android.apps.lion.cache.UserPreferences;
import com.rensaria.android.apps.lion.query.TokenGenerator;
import com.rensaria.android.apps.lion.util.Utils;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RensariaRegistrationReqObj extends AbstractRequestObject {
	private static final String SEC_RENSARIA_HOST = "https://www.shopping-site.example/serv/ipam";
	private static final String CHECK_EXISTING_ACCNT_WITH_USER_NAME = "/rest_api/buyer/rensaria_username/";
	private static final String CHECK_EXISTING_ACCNT_WITH_EMAIL = "/rest_api/buyer/EMAIL_ADD/account/rensaria/";
	private static final String CHECK_EXISTING_BUYER_WITH_EMAIL = "/rest_api/buyer/";
	private static final String ADD_BUYER_WITH_EMAIL = "/rest_api/buyer/";
	private static final String ADD_RENSARIA_ACCOUNT = 
		"/rest_api/buyer/BUYER_ID/account/rensaria";
	private static final String EMAIL_OPT_IN =
		"/rest_api/buyer/BUYER_ID/campaign/1/opt_in";

	
	/**
	 * States are consecutive ints because getServerResponse moves forward by incrementing;
	 * reordering them changes which request runs next.
	 */
	private static final int STATE_EXISTING_ACCNT_WITH_USER_NAME = 1;
	private static final int STATE_EXISTING_ACCNT_WITH_EMAIL = 2;
	private static final int STATE_EXISTING_BUYER_WITH_EMAIL = 3;
	private static final int STATE_ADD_BUYER_WITH_EMAIL = 4;
	private static final int STATE_ADD_RENSARIA_ACCNT_USER_NAME_PSSWD = 5;
	private static final int STATE_POST_EMAIL_OPT_IN = 6;
	
	/**
	 * Nothing sets this back to 1, so a second getServerResponse call on the same instance resumes
	 * from where the first one stopped.
	 */
	private int mCurrentState = STATE_EXISTING_ACCNT_WITH_USER_NAME;
	
	/**
	 * Empty until a buyer JSON has been parsed; an empty id blocks account creation.
	 */
	private String mBuyerId = "";
	private String mUserEmail = "";
	
	private String mBuyerInfo = "";
	private String mBuyerAccountInfo = "";

	/**
	 * Builds the URL for one state from the secure host plus that state's path, filling in the
	 * URL-encoded user name or email, or the buyer id. For the add-account state it returns null
	 * when no buyer id is known, which addAccount reports as an email-format problem. An unmatched
	 * state gets only the host and the token.
	 */
	protected String getRequestUrl(int reqType) {
		StringBuilder builder = new StringBuilder();
		
		builder.append(SEC_RENSARIA_HOST);
		
		if (reqType == STATE_EXISTING_ACCNT_WITH_USER_NAME) {
			String userName = (String) mRequestParamsMap.get("userName");
			userName = URLEncoder.encode(userName);
			
			builder.append(CHECK_EXISTING_ACCNT_WITH_USER_NAME);
			builder.append(userName);
			
		} else if (reqType == STATE_EXISTING_ACCNT_WITH_EMAIL) {
			String email = (String) mRequestParamsMap.get("userEmail");
			email = URLEncoder.encode(email);

			String url = CHECK_EXISTING_ACCNT_WITH_EMAIL.replace("EMAIL_ADD", email);
			builder.append(url);
		} else if (reqType == STATE_EXISTING_BUYER_WITH_EMAIL) {
			String email = (String) mRequestParamsMap.get("userEmail");
			email = URLEncoder.encode(email);
			
			builder.append(CHECK_EXISTING_BUYER_WITH_EMAIL);
			builder.append(email);
		} else if (reqType == STATE_ADD_BUYER_WITH_EMAIL) {
			builder.append(ADD_BUYER_WITH_EMAIL);
		} else if (reqType == STATE_ADD_RENSARIA_ACCNT_USER_NAME_PSSWD) { 
			if (mBuyerId.length() <= 0) {
				return null;
			}
			
			String url = ADD_RENSARIA_ACCOUNT.replace("BUYER_ID", mBuyerId);
			builder.append(url);
		} else if (reqType == STATE_POST_EMAIL_OPT_IN) {
			String url = EMAIL_OPT_IN.replace("BUYER_ID", mBuyerId);
			builder.append(url);
		}
		
		// append the token
		try {
			// None of the paths carry a query, and encoding turns any '?' in names into %3F, so
			// this appends "?token=". If token generation throws, the URL goes out without a
			// token.
			String token = TokenGenerator.generateToken();
			if (builder.indexOf("?") == -1) {
				builder.append("?token=" + token);
			} else {
				builder.append("&token=" + token);
			}
		} catch (SignatureException e) {
			e.printStackTrace();
		}	
		
		Log.d(TAG, "Request Url is : " + builder.toString());
		
		return builder.toString();
	}
	/**
	 * Runs the GET checks in state order until one answers 200 (a match) or 100 (a failure), or
	 * until all three are done. Example: a user name answered with 404 moves on to the
	 * email-account check. If that also answers 404 and the buyer check answers 200, get has
	 * already parsed the buyer id, and addAccount attaches the new account to that buyer. A 404 or
	 * 409 from the last check leads to creating a buyer, then an account.
	 */
	@Override
	public Object getServerResponse() {
		
		String response;
		do {
			String url = getRequestUrl(mCurrentState);
			// get always returns a status string, so the comparisons below never see null.
			response = (String)get(url);
			if (response.equalsIgnoreCase("200") || response.equalsIgnoreCase("100")) {
				break;
			} else {
				mCurrentState++;
			}
		} while(mCurrentState <= STATE_EXISTING_BUYER_WITH_EMAIL);
		
		if (response.equalsIgnoreCase("200")) {
			switch (mCurrentState) {
			case STATE_EXISTING_ACCNT_WITH_USER_NAME:
				response = "User name already exist";
				break;
			case STATE_EXISTING_ACCNT_WITH_EMAIL:
				response = "The account with the email already exist.";
				break;
			case STATE_EXISTING_BUYER_WITH_EMAIL:
				response = addAccount();
				break;
			}
		} else if (response.equalsIgnoreCase("404") || 
				response.equalsIgnoreCase("409")) {
			mCurrentState = STATE_ADD_BUYER_WITH_EMAIL;
			
			// Runs two steps. State 4 creates the buyer and returns early when no buyer id came
			// back; state 5 adds the account using that id.
			do {
				if (mCurrentState == STATE_ADD_BUYER_WITH_EMAIL) {
					response = addBuyer();
					if (mBuyerId.length() <= 0) {
						return response;
					}
				} else if (mCurrentState == STATE_ADD_RENSARIA_ACCNT_USER_NAME_PSSWD) {
					response = addAccount();
				}
				mCurrentState++;
			} while (mCurrentState <= STATE_ADD_RENSARIA_ACCNT_USER_NAME_PSSWD);
		} else if (response.equalsIgnoreCase("100")) {
			response = "Unable to create account, try again later";
		}
		
		return response;
	}
	
	/**
	 * Posts an empty form to the opt-in URL for the current buyer id; the response is ignored.
	 */
	private void callEmailOptIn() {
		HashMap<String, String> params = new HashMap<String, String>();
		String url = getRequestUrl(STATE_POST_EMAIL_OPT_IN);
		post(url, params);
	}
	
	/**
	 * Posts the user name and password to the buyer's account URL. A 409 maps to a user-name
	 * format message, and a 100 or 404 to a retry message. Any other response counts as a created
	 * account: it optionally opts in to email, saves the logged-in state with the email from
	 * parseBuyerInfo, and returns "Account created".
	 */
	private String addAccount() {
		HashMap<String, String> params = new HashMap<String, String>();
		
		String url = getRequestUrl(STATE_ADD_RENSARIA_ACCNT_USER_NAME_PSSWD);
		String response = null;
		if (url != null) {
			params.put("username", (String)mRequestParamsMap.get("userName"));
			params.put("password", (String)mRequestParamsMap.get("password"));
			
			response = (String)post(url, params);
			if (response.equalsIgnoreCase("409")) {
				response = "Wrong username format. Member name must be 4 to 15 characters with no spaces.";
			} else if (response.equalsIgnoreCase("100") || response.equalsIgnoreCase("404")) {
				response = "Unable to create account, try again later";
			} else {
				
				// emailOptIn must be present as a Boolean, because unboxing a missing value
				// throws.
				boolean emailOptIn = (Boolean)mRequestParamsMap.get("emailOptIn");
				if (emailOptIn) {
					callEmailOptIn();
				}
				
				//save the logged in state
				Activity parent = (Activity)mRequestParamsMap.get("context");
				UserPreferences.saveUserLoggedInState(parent, true, mUserEmail);
				
				response = "Account created";
			}
		} else {
			response = "Something's wrong with the email format. Enter a valid email address.";
		}
		
		return response;
	}
	
	/**
	 * Creates a buyer for the email without sending a verification mail. Any response other than
	 * 409 or 100 is taken as buyer JSON, and parsing it sets mBuyerId and saves the id.
	 */
	private String addBuyer() {
		HashMap<String, String> params = new HashMap<String, String>();
		
		String url = getRequestUrl(STATE_ADD_BUYER_WITH_EMAIL);
		params.put("email", (String)mRequestParamsMap.get("userEmail"));
		params.put("send_verification_email", "false");
		
		String response = (String)post(url, params);
		
		if (response.equalsIgnoreCase("409")) {
			response = "Something's wrong with the email format. Enter a valid email address.";
		} else if (response.equalsIgnoreCase("100")) {
			response = "Unable to create account, try again later";
		} else {
			mBuyerInfo = response;
			mBuyerId = parseBuyerInfo(response);
		}
		
		return response;
	}
	
	/**
	 * Posts the params to the url. Returns the response body on 201,
	 * "404" or "409" for those status codes and "100" on any other failure.
	 */
	public Object post(String url, HashMap<String, String> requestParams) {
		String resp = null;
		try{

			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			Set<String> keys = requestParams.keySet();
			Iterator <String> keysItr = keys.iterator();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			// Each map entry becomes one form field. HashMap order is unspecified, so the field
			// order sent can vary.
			while (keysItr.hasNext()) {
				String key = keysItr.next();
				String val =  requestParams.get(key);
				nameValuePairs.add(new BasicNameValuePair(key, val));
			}
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			// The basic credentials apply only to this host and port, through the client's
			// credentials provider.
			HttpHost host = new HttpHost("www.shopping-site.example", 443, "HTTPS");
			httpclient.getCredentialsProvider().setCredentials(
					new AuthScope(host.getHostName(), host.getPort()),
					new UsernamePasswordCredentials("API_USERNAME_PLACEHOLDER", "API_PASSWORD_PLACEHOLDER"));

			HttpResponse response = httpclient.execute(httppost);
			
			if (response == null) {
				return "100";
			}

			if(response.getStatusLine().getStatusCode() == 201) {
				//201 means the resource was created
				resp = Utils.convertStreamToString(response.getEntity().getContent());
				if (mCurrentState == STATE_ADD_RENSARIA_ACCNT_USER_NAME_PSSWD) {
					mBuyerAccountInfo = resp;
				}
				return resp;
			} else if (!(response.getStatusLine().getStatusCode() == 404 ||
					response.getStatusLine().getStatusCode() == 409)){
				return "100";
			}
			
				resp = Integer.toString(response.getStatusLine().getStatusCode());
		     
			} catch (Exception e) {
				// a failed request counts as a server failure
				resp = "100";
			}
			
			return resp;
	}	
		
	/**
	 * Sends a GET request to the url.
	 * @return the response status code as a string, "100" on failure
	 */
	@Override
	public Object get(String url) {
			// Only in the buyer-with-email state does a 200 also read the body and parse the buyer
			// id and email that the later account step needs. A failure while reading the body
			// turns the result into "100".
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			HttpResponse resp = null;
			// Transport errors leave resp null, which maps to "100" below.
			try {
				resp = httpClient.execute(get);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			String strRespCode;
			
			if (resp == null) { 
				strRespCode = "100";
			} else if (resp.getStatusLine().getStatusCode() == 200) {
				strRespCode = "200";
				if (mCurrentState == STATE_EXISTING_BUYER_WITH_EMAIL) {
					try {
						mBuyerInfo = Utils.convertStreamToString(resp.getEntity().getContent());
						mBuyerId = parseBuyerInfo(mBuyerInfo);
					} catch (IllegalStateException e) {
						e.printStackTrace();
						strRespCode = "100";
					} catch (IOException e) {
						e.printStackTrace();
						strRespCode = "100";
					}
				}
			} else if (resp.getStatusLine().getStatusCode() == 404) {
				strRespCode = "404";
			} else if (resp.getStatusLine().getStatusCode() == 409) {
				strRespCode = "409";
			} else {
				strRespCode = "100";
			}
			
			return strRespCode;
	}
	/* 
	 * Not used here; urls are built by getRequestUrl(int).
	 */
	@Override
	protected String getRequestUrl() {
		return null;
	}
	/**
	 * Reads buyerId and email from the JSON; optString yields "" for missing keys, so a body
	 * without buyerId gives an empty id. The id is also saved through UserPreferences with the
	 * Activity stored under "context", and the email is kept for the logged-in state. Malformed
	 * JSON leaves the id empty.
	 */
	private String parseBuyerInfo(String buyerJson) {
		String buyerId = "";
		if (buyerJson == null) {
			return buyerId;
		}
		try  {
			 JSONObject jObj = new JSONObject(buyerJson);
             buyerId = jObj.optString("buyerId");
             
             Activity parent = (Activity)mRequestParamsMap.get("context");
             UserPreferences.saveBuyerId(parent, buyerId);
             mUserEmail = jObj.optString("email");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return buyerId;
	}
	
}
