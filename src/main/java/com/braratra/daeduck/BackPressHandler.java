/*
 * Turns the back key into a two-press exit: the first press shows a short toast, and a second
 * press within two seconds clears the web view's cache, without its disk files, and finishes the
 * activity.
 */
package com.braratra.daeduck;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.Toast;

public class BackPressHandler {
	private Activity activity;
	private Toast toast;
	private WebView webView;
	
	private long lastBackPressTime = 0;

	public BackPressHandler(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	public void onBackPressed() {
		// Presses more than 2000 ms apart start a new window; for example, presses at t and t+1500
		// ms exit, but presses at t and t+2500 ms only show the toast again.
		if (System.currentTimeMillis() > lastBackPressTime + 2000) {
			lastBackPressTime = System.currentTimeMillis();
			showExitToast();
		} else if(System.currentTimeMillis() <= lastBackPressTime + 2000) {
			webView.clearCache(false);
			activity.finish();
		    toast.cancel();
		}
	}

	private void showExitToast() {
		toast = Toast.makeText(activity, "뒤로 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
		toast.show();
	}
}
