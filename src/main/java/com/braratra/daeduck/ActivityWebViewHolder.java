package com.braratra.daeduck;

import android.webkit.WebView;

// 액티비티와 웹뷰 참조를 보관합니다.
class ActivityWebViewHolder {
    final MainActivity activity;

	private MainActivity hostActivity = null;  
	private WebView webView = null;

	/**
	 * 
	 * @param mainActivity
	 * @param ac
	 * @param mWebView
	 */
	public ActivityWebViewHolder(MainActivity mainActivity, MainActivity ac, WebView mWebView) {
		activity = mainActivity;

		hostActivity = ac;
		webView = mWebView;
	}
}
