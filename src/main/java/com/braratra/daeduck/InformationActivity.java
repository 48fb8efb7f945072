/*
 * Builds a single TextView in code showing the app_name string and the installed package's version
 * name on a second line, and makes it the whole content view without inflating a layout.
 */
package com.braratra.daeduck;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.braratra.visica.VisicaLog;
import com.braratra.visica.daeduck.manager.R;

/**
 * Shows the app's name and version.
 */
public class InformationActivity extends Activity {
	
	private static final String TAG = InformationActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// app name
		String appName = getString(R.string.app_name);
		// version name
		String versionName = null;
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// When the package lookup fails, the error is logged and versionName stays null, so
			// the text shows "null" after the version label.
			VisicaLog.error(TAG, e.getMessage());
		}
		
		TextView infoText = new TextView(this);
		infoText.setText(appName + "\n버전 " + versionName);
		setContentView(infoText);
	}
}
