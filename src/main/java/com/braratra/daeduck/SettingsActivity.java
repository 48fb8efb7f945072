/*
 * Hosts a SettingsFragment by replacing the activity's root content container with it in one
 * fragment transaction.
 */
package com.braratra.daeduck;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the settings screen, SettingsFragment.
 */
public class SettingsActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment()).commit();
	}
}
