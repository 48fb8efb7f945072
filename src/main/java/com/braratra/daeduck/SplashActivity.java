/*
 * Shows a title-less splash layout and, one second later, sends empty message 0 to a SplashHandler
 * built with this activity.
 */
package com.braratra.daeduck;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.braratra.visica.daeduck.manager.R;

public class SplashActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// create activity
		setContentView(R.layout.splash);
		
		// begin one second of delay
		Handler splashHandler = new SplashHandler(this);
		splashHandler.sendEmptyMessageDelayed(0, 1000);		
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
	}	

}
