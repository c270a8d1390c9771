/*
 * Shows one web page, given as the "URL" string extra, in a WebView with JavaScript enabled. A
 * WebViewClient shows the progress bar while each page loads, and the back, forward and refresh
 * buttons drive the WebView's history.
 */
package com.rensaria.android.apps.lion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensaria.android.R;

/**
 * Opens the "URL" extra (a seller's page, the privacy policy or the terms of use) in a WebView,
 * with back, forward and refresh buttons and a progress bar while a page loads.
 */
public class ProductWebViewActivity extends Activity implements View.OnClickListener {

	private WebView mWebView;
	private View mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.product_webview);

		mProgressBar = findViewById(R.id.webview_pb);
		mWebView = (WebView) findViewById(R.id.prod_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links followed on the page load inside this WebView; the two
		// callbacks show and hide the bar for every load.
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressBar.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.forward).setOnClickListener(this);
		findViewById(R.id.refresh).setOnClickListener(this);

		mWebView.loadUrl(getIntent().getStringExtra("URL"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Back walks the page history first and finishes the activity only when there is
			// nothing left to go back to.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.forward:
			// At the end of the history, forward does nothing.
			if (mWebView.canGoForward()) {
				mWebView.goForward();
			}
			break;
		case R.id.refresh:
			mWebView.reload();
			break;
		}
	}
}
