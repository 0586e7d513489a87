/*
 * Recognizes login and logout URLs of the Naver ID host with regular expressions, and holds a
 * lazily created shared instance with a slot for a login filter.
 */
package com.nhn.android.phrasebookplus;

import android.webkit.WebView;

import java.util.regex.Pattern;

public class InAppWebViewUrlFilter {
	public static final String NAVER_LOGIN_URL_PATTERN = "https?://([^/]*\\.)?nid.naver.com/nidlogin.login(\\?.*)?";
	public static final String NAVER_LOGOUT_URL_PATTERN = "https?://([^/]*\\.)?nid.naver.com/nidlogin.logout(\\?.*)?";
	public static final int NAVERNOTICE_LOGIN_INTENT = 901;
	/**
	 * Pattern.matches requires the whole URL to match, so a query after "?" is accepted, but a
	 * fragment or extra path without "?" returns false.
	 */
	static public boolean isNaverLogin( String url ) {
		return Pattern.matches( NAVER_LOGIN_URL_PATTERN, url );
	}
	static public boolean isNaverLogout( String url ){
		return Pattern.matches( NAVER_LOGOUT_URL_PATTERN, url );
	}
	
	interface IUrlFilter {
		boolean onUrl( WebView webView, String url );
		void activityResult( int requestCode );
	}

	static InAppWebViewUrlFilter mInstance = null;
	IUrlFilter mLoginUrlFilter = null;

	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static InAppWebViewUrlFilter getInstance() {
		if( null == mInstance ) {
			mInstance = new InAppWebViewUrlFilter();
		}
		return mInstance;
	}

	public boolean processUrl( String url ) {
		if (mLoginUrlFilter != null) {
		}
		return false;
	}
	
	public void registerLoginFilter(IUrlFilter urlFilter) {
	}
	
	public void unregisterLoginFilter(IUrlFilter urlFilter) {
	}
}
