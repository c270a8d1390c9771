/*
 * Base for the app's HTTP request objects. Subclasses supply the URL through getRequestUrl,
 * callers fill mRequestParamsMap and pick a request type, and getServerResponse sends the request
 * through get or post. Subclasses may read, or remove, map entries while building the URL. Because
 * the URL is built only when getServerResponse runs, parameters and type must be set before that
 * call.
 */
package com.rensaria.android.apps.lion.query.domain;

import android.util.Log;

import com.rensaria.android.apps.lion.query.QueryUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractRequestObject {
	public static final int HTTP_GET = 1;
	public static final int HTTP_POST = 2;
	public static final int HTTP_PUT = 3;

	public static final String TAG = AbstractRequestObject.class
			.getSimpleName();

	protected static final String RENSARIA_TEST_SERVER_1 = "http://m.shopsiteqa.example";
	protected static final String RENSARIA_TEST_SERVER_2 = "http://apps.shopsiteqa.example";

	protected static final String RENSARIA_STREAM_SERVER = "http://next.shopsite.example";
	protected static final String RENSARIA_STREAM_TEST_SERVER = "http://vlm1.pv.sv.shopsite.example";

	/**
	 * Unlike the other hosts this is not final, so subclasses that read it in getRequestUrl get
	 * whatever value it holds at call time.
	 */
	protected static String RENSARIA_HOST_SERVER = "http://www.shopsite.example";

	protected static final String RENSARIA_SEC_HOST_SERVER = "https://www.shopsite.example";

	/**
	 * Defaults to GET; getServerResponse sends every other value, PUT included, to post.
	 */
	private int mRequestType = AbstractRequestObject.HTTP_GET;
	protected String mRequestToken;

	protected abstract String getRequestUrl();

	/**
	 * Values are typed Object so subclasses can keep non-String entries such as a Context, but
	 * getRequestParamsUriString casts each value to String.
	 */
	protected Map<String, Object> mRequestParamsMap = new HashMap<String, Object>();

	public void setRequestType(int reqType) {
		mRequestType = reqType;
	}

	public int getRequestType() {
		return mRequestType;
	}

	public Object post(String url) {
		return null;
	};

	/**
	 * Failures from connect propagate as IOException. If reading the body throws, the error stream
	 * is logged and null is returned.
	 */
	public Object get(String url) throws IOException {
		Object response = null;
		Log.d(TAG, "Server request Url is " + url);
		HttpURLConnection conn = QueryUtil.getHttpConnectionObject(url);
		conn.connect();
		try {
			response = QueryUtil.read(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "Error stream......"
					+ QueryUtil.read(conn.getErrorStream()));
		}
		return response;
	}

	public Object getServerResponse() throws MalformedURLException, IOException {
		String requestURL = getRequestUrl();
		Object response;
		if (mRequestType == AbstractRequestObject.HTTP_GET) {
			response = get(requestURL);
		} else {
			response = post(requestURL);
		}
		return response;
	}

	public void setRequestToken(String token) {
		mRequestToken = token;
	}

	public String getRequestToken() {
		return mRequestToken;
	}

	public void addRequestParam(String fieldName, String fieldValue) {
		mRequestParamsMap.put(fieldName, fieldValue);
	}

	public void addAllRequestParams(Map<String, Object> params) {
		mRequestParamsMap.putAll(params);
	}

	public void removeRequestParam(String fieldName) {
		if (mRequestParamsMap.containsKey(fieldName))
			mRequestParamsMap.remove(fieldName);
	}

	public void removeRequestParams(List<String> fieldNameList) {
		if (fieldNameList == null || fieldNameList.size() <= 0)
			return;
		for (String field : fieldNameList) {
			if (mRequestParamsMap.containsKey(field))
				mRequestParamsMap.remove(field);
		}
	}

	/**
	 * An empty map gives "". Otherwise entries follow HashMap iteration order, which is not fixed.
	 * Only values are URL-encoded and keys are appended as they are. A null value becomes empty,
	 * so {q:"red shoes"} gives "?q=red+shoes".
	 */
	public String getRequestParamsUriString() {
		Set<String> keySet = mRequestParamsMap.keySet();
		StringBuilder sb = new StringBuilder();
		boolean isFirstParam = true;
		for (String key : keySet) {
			if (isFirstParam) {
				sb.append("?");
				isFirstParam = false;
			} else {
				sb.append("&");
			}
			sb.append(key);
			sb.append("=");
			String value = (String) mRequestParamsMap.get(key);
			if (value == null)
				value = "";
			sb.append(URLEncoder.encode(value));
		}
		return sb.toString();
	}
}
