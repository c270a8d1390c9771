/*
 * Adds or expires a buyer's price alert or search alert on the secure host. getRequestUrl removes
 * the control entries ("context", "prodid", "radarid", "token", "type") from the parameter map and
 * keeps them in fields, so only the remaining entries become the form body that post sends.
 * getServerResponse must therefore build the URL before posting, and post depends on mReqType,
 * mContext and mProdId set by that step. The result is the body on 200, the status as text on 404
 * or 409, "100" for other statuses, and null if an exception occurs before the body is read.
 */
package com.rensaria.android.apps.lion.query.domain;

import android.content.Context;
import android.util.Log;

import com.rensaria.android.apps.lion.cache.UserPreferences;
import com.rensaria.android.apps.lion.util.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class RensariaRadarRequestObj extends AbstractRequestObject {

	private static final String SEC_RENSARIA_HOST = "https://www.shopsite.example/serv/ipam";
	private static final String ADD_TO_RADAR_URI = "/rest_api/buyer/BUYER_ID/price_alert/product/PROD_ID";
	private static final String REMOVE_PRICE_ALERT_URI = "/rest_api/buyer/BUYER_ID/price_alert/product/PROD_ID/expire";
	private static final String REMOVE_SEARCH_ALERT_URI = "/rest_api/buyer/BUYER_ID/search_alert/expire/RADAR_ID";

	private Context mContext = null;
	private String mProdId = null;
	private String mRadarId = null;
	public final static int REQ_TYPE_ADD = 1;
	public final static int REQ_TYPE_DEL = 2;
	private int mReqType;

	@Override
	protected String getRequestUrl() {
		// Entries are removed rather than read so they stay out of the form body. A second call
		// finds them gone, so this runs only once per request.
		mContext = (Context) mRequestParamsMap.remove("context");
		mProdId = (String) mRequestParamsMap.remove("prodid");
		// radarid is stored as an Integer. When present it selects the search-alert expiry URL
		// below, and 7 becomes "7".
		mRadarId = (Integer) mRequestParamsMap.get("radarid") == null ? null : ""
				+ (Integer) mRequestParamsMap.remove("radarid");
		String token = (String) mRequestParamsMap.remove("token");
		// type must be present as an Integer, because unboxing a missing value throws
		// NullPointerException.
		mReqType = (Integer) mRequestParamsMap.remove("type");
		String uriEndPoint = "";
		String buyerId = UserPreferences.getBuyerId(mContext);
		// Add uses the product URL. Delete uses the product expire URL, or the search-alert expire
		// URL when a radar id was given. Any other type leaves the endpoint empty, so only the
		// host base is requested.
		if (mReqType == REQ_TYPE_ADD) {
			uriEndPoint = ADD_TO_RADAR_URI.replace("BUYER_ID", buyerId);
			uriEndPoint = uriEndPoint.replace("PROD_ID", mProdId);
		} else if (mReqType == REQ_TYPE_DEL) {
			if (mRadarId == null) {
				uriEndPoint = REMOVE_PRICE_ALERT_URI.replace("BUYER_ID", buyerId);
				uriEndPoint = uriEndPoint.replace("PROD_ID", mProdId);
			} else {
				uriEndPoint = REMOVE_SEARCH_ALERT_URI.replace("BUYER_ID", buyerId);
				uriEndPoint = uriEndPoint.replace("RADAR_ID", mRadarId);
			}
		}
		StringBuffer url = new StringBuffer();
		url.append(SEC_RENSARIA_HOST);
		url.append(uriEndPoint);

		// None of the templates contains '?', so the token always opens the query string. A
		// missing token is appended as null.
		if (url.indexOf("?") == -1) {
			url.append("?token=" + token);
		} else {
			url.append("&token=" + token);
		}

		// the token is left out of the log
		Log.d("AddToRadarRequestObj", "URL [" + SEC_RENSARIA_HOST + uriEndPoint + "]");
		return url.toString();
	}

	@Override
	public Object getServerResponse() {
		String requestURL = getRequestUrl();

		return post(requestURL, mRequestParamsMap);
	}

	/**
	 * params is the map left after getRequestUrl removed the control entries. Each remaining value
	 * is cast to String and sent as a form field.
	 */
	public Object post(String requestURL, Map<String, Object> params) {

		String res = null;

		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpEntityEnclosingRequestBase httpRequest;

			// Every request type except POST, including the default GET, is sent as PUT.
			if (this.getRequestType() == AbstractRequestObject.HTTP_POST) {
				httpRequest = new HttpPost(requestURL);
			} else {
				httpRequest = new HttpPut(requestURL);
			}

			Set<String> keys = params.keySet();
			Iterator<String> keysItr = keys.iterator();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			while (keysItr.hasNext()) {
				String key = keysItr.next(); // get key
				String val = (String) params.get(key);
				nameValuePairs.add(new BasicNameValuePair(key, val));

				Log.d("AddToRadarRequestObj", "&" + key + "=" + val);
			}

			httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpHost targetHost = new HttpHost("www.shopsite.example", 443, "HTTPS");
			httpclient.getCredentialsProvider().setCredentials(
					new AuthScope(targetHost.getHostName(), targetHost.getPort()),
					new UsernamePasswordCredentials("YOUR_USERNAME", "YOUR_PASSWORD"));
			HttpResponse response = httpclient.execute(httpRequest);

			// A null response is mapped to the generic "100" code.
			if (response == null)
				return "100";

			// The body is read before the status check so that it can be returned on 200. For
			// other statuses it is replaced by a code.
			InputStream resStream = response.getEntity().getContent();
			res = Utils.convertStreamToString(resStream);

			// On 200 the body is returned, and an added mProdId is recorded for the buyer.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				if (mReqType == REQ_TYPE_ADD) {
					String buyerId = UserPreferences.getBuyerId(mContext);
					UserPreferences.saveRadarItemWithBuyerId(mContext, buyerId, mProdId);
				}
			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND
					|| response.getStatusLine().getStatusCode() == HttpStatus.SC_CONFLICT) {
				res = Integer.toString(response.getStatusLine().getStatusCode());
			} else {
				res = "100";
			}
		} catch (Exception e) {
		}
		return res;
	}

}
