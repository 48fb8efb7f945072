package com.braratra.daeduck;

import android.webkit.WebView;

// 액티비티와 웹뷰 참조를 보관합니다.
class ActivityWebViewHolder {
    /**
     * The two activity arguments are kept in separate fields and need not be the same object.
     */
    final MainActivity activity;

	private MainActivity hostActivity = null;  
	private WebView webView = null;

	/**
	 * 
	 * @param mainActivity
	 * @param hostActivity
	 * @param webView
	 */
	public ActivityWebViewHolder(MainActivity mainActivity, MainActivity hostActivity, WebView webView) {
		activity = mainActivity;

		this.hostActivity = hostActivity;
		this.webView = webView;
	}
}
