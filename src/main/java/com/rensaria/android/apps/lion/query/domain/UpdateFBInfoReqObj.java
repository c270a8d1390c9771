/*
 * Links a Facebook profile to a buyer account on the shop server in up to three HTTP calls driven
 * by getServerResponse. A GET looks the buyer up by email; when that does not return 200, a form
 * POST creates the buyer; then a form PUT sends the profile fields to the buyer's Facebook profile
 * path. mCurrentState selects which path getRequestUrl builds and must be set before each call to
 * it. mBuyerId carries the id parsed from a 200 GET or 201 POST body into the PUT path. Results
 * are HTTP status codes as strings, with "100" standing for failure.
 */
package com.rensaria.android.apps.lion.query.domain;

import android.app.Activity;

import com.rensaria.android.R;
import com.rensaria.android.apps.lion.cache.UserPreferences;
import com.rensaria.android.apps.lion.query.TokenGenerator;
import com.rensaria.android.apps.lion.util.Utils;

import java.io.IOException;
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
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateFBInfoReqObj extends AbstractRequestObject {

    private static final String SEC_RENSARIA_HOST = "https://www.shop.example/serv/ipam";

    private static final String CHECK_EXISTING_BUYER_WITH_FB_EMAIL = "/rest_api/buyer/";

    private static final String ADD_BUYER_WITH_EMAIL = "/rest_api/buyer/";

    private static final String UPDATE_FB_INFO = "/rest_api/buyer/BUYER_ID/profile/facebook";

    /**
     * These three states also serve as the method selector passed to post, where 2 means POST and
     * 3 means PUT.
     */
    private static final int STATE_CHECK_BUYER_WITH_FB_EMAIL = 1;
    private static final int STATE_ADD_BUYER_ON_RENSARIA = 2;
    private static final int STATE_UPDATE_BUYER_ON_RENSARIA = 3;

    private int mCurrentState = STATE_CHECK_BUYER_WITH_FB_EMAIL;

    /**
     * Starts empty, which getRequestUrl treats as no buyer, so the update step returns "100" until
     * parseBuyerInfo stores an id.
     */
    private String mBuyerId = "";

    @Override
    protected String getRequestUrl() {
        String requestUrl = null;

        StringBuffer requestPath = new StringBuffer();
        requestPath.append(SEC_RENSARIA_HOST);

        // Each state appends its own path. For the lookup, the email from mRequestParamsMap is
        // appended directly after the buyer path, and a missing email makes the method return
        // null.
        if (mCurrentState == STATE_CHECK_BUYER_WITH_FB_EMAIL) {
            requestPath.append(CHECK_EXISTING_BUYER_WITH_FB_EMAIL);

            // Get user email
            String userEmail = (String) mRequestParamsMap.get("email");
            if (userEmail == null) {
                return requestUrl;
            }
            requestPath.append(userEmail);
        } else if (mCurrentState == STATE_ADD_BUYER_ON_RENSARIA) {
            requestPath.append(ADD_BUYER_WITH_EMAIL);
        } else if (mCurrentState == STATE_UPDATE_BUYER_ON_RENSARIA) {
            if (mBuyerId == null || mBuyerId.length() <= 0) {
                return requestUrl;
            }
            // A buyer id of 42 turns the path into /rest_api/buyer/42/profile/facebook; an empty
            // or null id has already returned null above.
            String updateUrl = UPDATE_FB_INFO.replace("BUYER_ID", mBuyerId);
            requestPath.append(updateUrl);
        }
        try {
            // Add token to requestPath
            String token = TokenGenerator.generateToken();
            // The token is added with "?" or "&" depending on whether the path already has a
            // query. If generating it throws, the URL is returned without a token.
            if (requestPath.indexOf("?") == -1) {
                requestPath.append("?token=" + token);
            } else {
                requestPath.append("&token=" + token);
            }
        } catch (Exception e) {
            // do nothing
        }
        requestUrl = requestPath.toString();
        return requestUrl;
    }

    private String addBuyer() {
        HashMap<String, String> requestParams = new HashMap<String, String>();

        // The state must change before getRequestUrl so that it builds the creation path rather
        // than the lookup path.
        mCurrentState = STATE_ADD_BUYER_ON_RENSARIA;

        String requestUrl = getRequestUrl();

        // Request expects a bunch of parameters
        requestParams.put("email", (String) mRequestParamsMap.get("email"));

        requestParams.put("send_verification_email", "false");

        String responseCode = (String) post(requestUrl, requestParams,
                STATE_ADD_BUYER_ON_RENSARIA);
        // A null result, a 409 conflict and a generic failure are all reported as "100". Other
        // codes such as "201" or "404" pass through unchanged, and only "201" lets
        // getServerResponse go on to the update.
        if (responseCode == null
                || responseCode.equalsIgnoreCase("409")
                || responseCode.equalsIgnoreCase("100")) {
            responseCode = "100";
        }

        return responseCode;
    }

    @Override
    public Object getServerResponse() {
        // Check for buyer with fb email here...

        mCurrentState = STATE_CHECK_BUYER_WITH_FB_EMAIL;

        // Built right after resetting to the lookup state, so a reused object starts from the
        // first step whatever state a previous run left.
        String requestUrl = getRequestUrl();
        String responseCode = "";

        if (requestUrl != null) {
            // If getRespCode == 200, buyer exists, so update buyer info with FB
            // Otherwise add buyer and then update buyer info with FB
            String getRespCode = (String) get(requestUrl);
            // get never returns null, since a missing response maps to "100", so this comparison
            // cannot throw. A 200 has already stored the buyer id through parseBuyerInfo.
            if (getRespCode.equalsIgnoreCase("200")) {
                responseCode = updateFacebookInfoOnRensaria();
            } else {
                // Add Buyer here...
                String addRespCode = addBuyer();
                if (addRespCode.equals("201")) {
                    responseCode = updateFacebookInfoOnRensaria();
                } else {
                    responseCode = "100";
                }
            }
        } else {
            // A null URL here means no email was supplied.
            responseCode = "100";
        }

        return responseCode;
    }

    public String updateFacebookInfoOnRensaria() {
        String id = (String) mRequestParamsMap.get("id");
        String firstName = (String) mRequestParamsMap.get("first_name");
        String lastName = (String) mRequestParamsMap.get("last_name");
        String currentLocation = (String) mRequestParamsMap.get("location");
        String userName = (String) mRequestParamsMap.get("username");
        String avatarUrl = "http://graph.facebook.com/" + userName + "/picture";
        String gender = (String) mRequestParamsMap.get("gender");
        String birthdate = (String) mRequestParamsMap.get("birthday");

        // Request expects a bunch of parameters
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("facebook_id", id);
        requestParams.put("first_name", firstName);
        requestParams.put("last_name", lastName);
        requestParams.put("avatar", avatarUrl);
        // Gender must be present, since toUpperCase on a null gender throws NullPointerException,
        // which this method does not catch.
        requestParams.put("gender", gender.toUpperCase());
        requestParams.put("location", currentLocation);
        requestParams.put("birth_date", birthdate);

        // Set after the parameters are gathered and before getRequestUrl, so the URL carries the
        // buyer id from the earlier lookup or creation.
        mCurrentState = STATE_UPDATE_BUYER_ON_RENSARIA;

        // build the request..
        String requestUrl = getRequestUrl();
        if (requestUrl == null) {
            // return error code 100 as failure !!!
            return "100";
        }
        // Get the response back from the server
        String responseCode = (String) post(requestUrl, requestParams,
                STATE_UPDATE_BUYER_ON_RENSARIA);

        // This is whatever post returns for the PUT, which can be null when the request fails
        // before a status is recorded.
        return responseCode;
    }

    /**
     * Used to Generate POST, PUT request from client & sends it to server.
     */
    public Object post(String requestUrl, HashMap<String, String> requestParams, int requestMethod) {
        String strRespCode = null;
        try {
            // Instantiate a DefaultHttpClient instance.
            DefaultHttpClient httpclient = new DefaultHttpClient();

            // Build request path
            HttpEntityEnclosingRequestBase request = null;
            // Add post type to the request
            if (requestMethod == STATE_ADD_BUYER_ON_RENSARIA) {
                // The requestMethod value is one of the state constants: creation uses POST,
                // update uses PUT, and any other value falls back to POST.
                request = new HttpPost(requestUrl);
            } else if (requestMethod == STATE_UPDATE_BUYER_ON_RENSARIA) {
                request = new HttpPut(requestUrl);
            } else {
                request = new HttpPost(requestUrl);
            }
            Set<String> keys = null;
            Iterator<String> keysItr = null;
            List<NameValuePair> nameValuePairs = null;
            //Add request parameters to the post entity
            keys = requestParams.keySet();
            keysItr = keys.iterator();
            nameValuePairs = new ArrayList<NameValuePair>();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                String val = requestParams.get(key);
                nameValuePairs.add(new BasicNameValuePair(key, val));
            }
            // Every entry of requestParams becomes a URL-encoded form field in the request body,
            // in the map's iteration order.
            request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            String hostName = "www.shop.example";
            int port = 443;
            String protocol = "HTTPS";
            HttpHost host = new HttpHost(hostName, port, protocol);
            // The api account is a setting of the app, read through the caller's activity.
            Activity context = (Activity) mRequestParamsMap.get("context");
            String userName = context.getString(R.string.api_user_name);
            String password = context.getString(R.string.api_password);
            AuthScope authscope = new AuthScope(host.getHostName(), host.getPort());
            httpclient.getCredentialsProvider().setCredentials(authscope,
                    new UsernamePasswordCredentials(userName, password));
            // Generate the request and get the response from HttpServer
            HttpResponse resp = httpclient.execute(request);
            // Parse the response code to check
            if (resp == null) {
                return "100";
            } else if (resp.getStatusLine().getStatusCode() == 201) {
                strRespCode = "201";

                // A 201 body carries the new buyer's JSON, from which parseBuyerInfo stores the id
                // used by the update step.
                String buyerInfo = Utils.convertStreamToString(resp.getEntity().getContent());
                parseBuyerInfo(buyerInfo);

            } else if (resp.getStatusLine().getStatusCode() == 404 || resp.getStatusLine().getStatusCode() == 409) {
                strRespCode = Integer.toString(resp.getStatusLine().getStatusCode());
            } else if (resp.getStatusLine().getStatusCode() == 200) {
                strRespCode = "200";
                return strRespCode;
            } else {
                return "100";
            }
        } catch (Exception e) {
            // Any exception returns the code recorded so far: null before a status was read, or
            // "201" if reading the created buyer's body failed.
            return strRespCode;
        }

        return strRespCode;

    }

    /**
     * Used to Generate GET request from client & sends it to server.
     */
    @Override
    public Object get(String requestUrl) {
        // Instantiate a DefaultHttpClient instance.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // Generate the GET request
        HttpGet httpGet = new HttpGet(requestUrl);
        HttpResponse resp = null;
        try {
            // The lookup GET carries no credentials. A protocol or I/O failure is only printed and
            // leaves resp null, which maps to "100".
            resp = httpClient.execute(httpGet);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Error Code 200 indicates the request succeeded normally. 404 -
        // requested resource could not be found
        String strRespCode = null;
        if (resp == null) {
            strRespCode = "100";
        } else if (resp.getStatusLine().getStatusCode() == 200) {
            strRespCode = "200";
            // get buyer info & store it
            try {
                // On 200 the body is parsed for the buyer id; a failure while reading it still
                // returns "200" and leaves mBuyerId as it was.
                String buyerInfo = Utils.convertStreamToString(resp.getEntity().getContent());
                parseBuyerInfo(buyerInfo);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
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

    private void parseBuyerInfo(final String buyerJson) {
        if (buyerJson != null) {
            try {
                JSONObject object = new JSONObject(buyerJson);
                // optString gives "" when the key is absent, which makes the update URL null and
                // the update return "100". The id is also saved through UserPreferences using the
                // Activity stored under "context".
                mBuyerId = object.optString("buyerId");

                Activity context = (Activity) mRequestParamsMap.get("context");
                UserPreferences.saveBuyerId(context, mBuyerId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
