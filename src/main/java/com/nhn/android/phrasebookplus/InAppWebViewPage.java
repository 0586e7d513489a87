/*
 * Builds a WebView in code, fills the layout's web_holder with it and loads the URL given in the
 * launching intent's Global.INTENT_URL extra. The WebChromeClient copies each page title into the
 * header, and the back, forward and end keys go through onClick. The WebView lives from onCreate
 * until onDestroy, which releases it.
 */
package com.nhn.android.phrasebookplus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.nhn.android.Global;
import com.nhn.util.NationalFlag;

/**
 * In-app browser for the URL in the extra "url_address", with back, forward and close keys.
 */
public class InAppWebViewPage extends Activity implements View.OnClickListener
{
	private WebView webView;
	private TextView webview_title;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		webview_title = (TextView) findViewById(R.id.webview_title);
		webview_title.setTypeface(NationalFlag.getFontBold(this));
		findViewById(R.id.webview_backkey).setOnClickListener(this);
		findViewById(R.id.webview_forwordkey).setOnClickListener(this);
		findViewById(R.id.webview_endkey).setOnClickListener(this);

		// Created here rather than taken from the layout, and onDestroy is the one place that
		// releases it.
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// links open in this page, not in another browser
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Called each time a loaded page reports its title, so the header follows links
				// and back or forward steps.
				webview_title.setText(title);
			}
		});
		((ViewGroup) findViewById(R.id.web_holder)).addView(webView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

		webView.loadUrl(getIntent().getStringExtra(Global.INTENT_URL));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.webview_backkey:
			// When there is no history in that direction the key does nothing.
			if (webView.canGoBack())
				webView.goBack();
			break;
		case R.id.webview_forwordkey:
			if (webView.canGoForward())
				webView.goForward();
			break;
		case R.id.webview_endkey:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy()
	{
		// Releases the WebView built in onCreate before the superclass tears the activity down.
		webView.destroy();
		super.onDestroy();
	}
}
