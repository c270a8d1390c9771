package com.rensaria.android.rensaria.login;

/**
 * A failure of the login dialog's web page: the WebView's error description and code, and the URL
 * that failed to load.
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	private final int mErrorCode;

	private final String mFailingUrl;

	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
		mErrorCode = errorCode;
		mFailingUrl = failingUrl;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getFailingUrl() {
		return mFailingUrl;
	}
}
