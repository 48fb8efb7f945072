/*
 * Shows the preference screen from pref_settings and fills read-only summaries with the app name,
 * version name, version code and the current start URL. onAttach collects the name and version
 * details, and the framework calls it before onCreate and onResume, so they are ready when
 * onResume fills the summaries. The fragment listens for preference changes only between onResume
 * and onPause. When the "acra.enable" checkbox is switched on, it asks for confirmation. When the
 * acra-enable-use flag is off, the whole "pref_cat_key_acra" category is removed at creation.
 */
package com.braratra.daeduck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import com.braratra.prefs.SharedPreferenceUtil;
import com.braratra.visica.VisicaLog;
import com.braratra.visica.daeduck.manager.R;

public class SettingsFragment extends PreferenceFragment implements
SharedPreferences.OnSharedPreferenceChangeListener {
	
	private static final String TAG = SettingsFragment.class.getSimpleName();	
	
	String appName;
	String versionName;
	int versionCode;	
	
	Activity activity;		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.pref_settings);							
		
		// check 'acra.enable.use'
		if (!SharedPreferenceUtil.getInstance().isAcraEnableUse()) {
			// remove 'acra.enable'
			removeCategoryPreference("pref_cat_key_acra", null);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so onSharedPreferenceChanged can build its confirmation dialog on this activity.
		this.activity = activity;
		
		// app name
		appName = activity.getString(R.string.app_name);					
		// version name
		PackageInfo pinfo = null;
		try {
			// Flags 0 asks for the basic package info only, which is enough for versionName and
			// versionCode.
			pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			VisicaLog.error(TAG, e.getMessage());
		}
		versionName = pinfo.versionName;
		// version code
		versionCode = pinfo.versionCode;
	}
		
	@Override
	public void onResume() {
		// Summaries are refreshed on every resume, so a start URL changed elsewhere is shown when
		// the screen returns.
		super.onResume();
		// initialize fields summary
		updateAllSummaries();		  
		// set listener
		getPreferenceScreen().getSharedPreferences().
		registerOnSharedPreferenceChangeListener(this);
	}	 
	
	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here pairs with the registration in onResume, so changes made while paused
		// do not reach this fragment.
		getPreferenceScreen().getSharedPreferences().
		unregisterOnSharedPreferenceChangeListener(this);
	}
	
	//-----------------------------------------------------------------------------
	// private method
	//-----------------------------------------------------------------------------
	private void updateAllSummaries() {
		// Walks only two levels: top-level items and the direct children of top-level groups. A
		// group nested inside a category is passed to updateSummary as one item, and its children
		// are not visited.
		VisicaLog.debug(TAG, "initSummary");
		// Current hierarchy screen
		for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
			// Current element
			Preference preference = getPreferenceScreen().getPreference(i);
			
			if (preference instanceof PreferenceGroup) {
				// which is under category
				PreferenceGroup category = (PreferenceGroup) preference;
				for (int j = 0; j < category.getPreferenceCount(); j++) {
					Preference singlePref = category.getPreference(j);
					// init summary
					updateSummary(singlePref);					
				}				
			} else {
				// init summary
				updateSummary(preference);
			}
		}
	}
	
	private void updateSummary(Preference preference) {
		// Keys not matched below keep their existing summary. A null key matches nothing, because
		// each test calls equals on the literal.
		String key = preference.getKey();
		VisicaLog.debug(TAG, "updatePreference, key: " + key);
		
		if("pref_key_appname".equals(key)) {       	
        	preference.setSummary(appName);
    	} else if("pref_key_appversion".equals(key)) {        	
    		preference.setSummary(versionName);
        } else if ("pref_key_appcode".equals(key)) {        	
        	// The int is turned into text by concatenation, e.g. versionCode 12 becomes the
        	// summary "12".
        	preference.setSummary("" + versionCode);    		    		    		
    	} else if ("pref_key_url".equals(key)) {
    		// static "url"		
    		   		
	        preference.setSummary(SharedPreferenceUtil.getInstance().getPageInitUrl());        	
    	}
	}
	
	//-----------------------------------------------------------------------------
	// override implementation of listeners
	//-----------------------------------------------------------------------------
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
		
		VisicaLog.debug(TAG, "key:" + key);
		
		if ("acra.enable".equals(key)) {			
			// A missing key reads as false.
			boolean b = sharedPref.getBoolean(key, false);
			VisicaLog.debug(TAG, "changed value:" + b);
			
			// Only switching the setting on asks for confirmation; switching it off is applied
			// without a dialog.
			if (b) {
				// 활성화하는 경우만 처리
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("에러보내기");
				builder.setMessage("에러 발생시 자동으로 관리시스템으로 에러 관련 정보가 전달됩니다. 활성화 하시겠습니까?");
				builder.setIcon(android.R.drawable.ic_dialog_info);			
				// call back
				builder.setPositiveButton(android.R.string.ok, new SettingsDismissListener(this));
				// OK closes the dialog through SettingsDismissListener. Cancel hands the
				// preferences and this key to ResetCheckBoxListener.
				builder.setNegativeButton(android.R.string.cancel, new ResetCheckBoxListener(this, sharedPref, key));			
				
				builder.setCancelable(true);
				builder.show();
			}
		} else {
			// do nothing
		}
	}
	
	//-----------------------------------------------------------------------------
	// utility method
	//-----------------------------------------------------------------------------
	public void removeCategoryPreference(String categoryKey, String removeItemKey) {
		// The category key must name a PreferenceCategory on this screen. With a null
		// removeItemKey the whole category is removed from the screen; otherwise only that item is
		// removed from within the category.
		PreferenceCategory category  = (PreferenceCategory) findPreference(categoryKey);
		if(removeItemKey != null){
			Preference removePreference = findPreference(removeItemKey);
			category.removePreference(removePreference);
		} else {
			getPreferenceScreen().removePreference(category);
		}
	}
}
