/*
 * Sends a form-encoded login POST to the authenticate endpoint on the secure host.
 * getServerResponse always posts, whatever request type is set. post turns each parameter-map
 * entry into a form field, runs the request on a new DefaultHttpClient and returns the response
 * body as a String. The body is returned whatever the status, and a protocol or I/O exception
 * gives null.
 */
package com.rensaria.android.apps.lion.query.domain;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class RensariaLoginRequestObject extends AbstractRequestObject {

	private static final String TAG = RensariaLoginRequestObject.class
			.getSimpleName();

	/**
	 * No query string is added; the parameters travel in the request body.
	 */
	@Override
	protected String getRequestUrl() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(RENSARIA_SEC_HOST_SERVER);
		strBuilder.append("/serv/ipam/rest_api/buyer/authenticate");
		Log.d(TAG, "Request Url is : " + strBuilder.toString());
		return strBuilder.toString();
	}

	@Override
	public Object post(String requestURL) {
		String res = null;

		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(requestURL);

			// Each value is cast to String, so the map must hold only String values here.
			Set<String> keys = mRequestParamsMap.keySet();
			Iterator<String> keysItr = keys.iterator();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			while (keysItr.hasNext()) {
				String key = keysItr.next(); // get key
				String val = (String) mRequestParamsMap.get(key);
				nameValuePairs.add(new BasicNameValuePair(key, val));
			}

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// HttpClient offers these credentials only for this host and port, and only if the
			// server sends an authentication challenge.
			HttpHost targetHost = new HttpHost("www.shopsite.example", 443, "HTTPS");
			httpclient.getCredentialsProvider().setCredentials(
					new AuthScope(targetHost.getHostName(), targetHost.getPort()),
					new UsernamePasswordCredentials("YOUR_USERNAME", "YOUR_PASSWORD"));

			HttpResponse response = httpclient.execute(httppost);

			// Both branches read the body the same way and differ only in the log message. A
			// caller cannot tell success from failure by the return value alone.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				Log.d(RensariaLoginRequestObject.class.getSimpleName(), "resp ok");

				HttpEntity resEntity = response.getEntity();
				res = EntityUtils.toString(resEntity);

				Log.d(RensariaLoginRequestObject.class.getSimpleName(), "resp ["
						+ (res == null ? 0 : res.length()) + " chars]");
			} else {

				Log.d(RensariaLoginRequestObject.class.getSimpleName(),
						"resp failed");

				HttpEntity resEntity = response.getEntity();
				res = EntityUtils.toString(resEntity);

				Log.d(RensariaLoginRequestObject.class.getSimpleName(), "resp ["
						+ (res == null ? 0 : res.length()) + " chars]");
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return res;
	}

	/**
	 * Overrides the base dispatch so this request is always a POST.
	 */
	@Override
	public Object getServerResponse() {
		String requestURL = getRequestUrl();
		return post(requestURL);
	}

}
