package com.braratra.prefs;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.braratra.visica.VisicaLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Load config.properties
 */
public class AssetsPropertiesLoader {
	// app preference related setting
	private Context context;
	private Resources resources;
	private String propertiesName = "config";
	// props
	private Properties properties = new Properties();
	// util
	SharedPreferenceUtil prefs = null;
	
	public AssetsPropertiesLoader(Context context) {
		this.context = context;
		this.prefs = SharedPreferenceUtil.initInstance(context);
		resources = context.getResources();
		loadProperties(resources);

		initPreferences();
	}

	/**
	 * initialize the app preferences basic setting.
	 */
	private void initPreferences() {
		// load settings
		prefs.loadSettings();
	}
	
	/**
	 * load properties, filename:config
	 * 
	 * @param resources
	 *            the main entry point for accessing an application's resources
	 */
	private void loadProperties(Resources resources) {
		try(InputStream in = resources.getAssets()
					.open(propertiesName + ".properties")){
			properties.load(in);
			applyVersionDefaults();
		}catch(IOException e){
			VisicaLog.errorWithException("AssetsProperties", e.getMessage(), e);
		}
	}
	
	/**
	 * when version changes, set as default, do not edit it if not necessary
	 */
	protected void applyVersionDefaults() {
	    int verCode = prefs.getInt("VersionCode", 0);
	    if (DeviceUtil.getVersionCode(context) > verCode) {
	    	updatePreference("hvms.debug", "HVMS_DEBUG", true);
			updatePreference("hvms.acra.enable", "HVMS_ACRA_ENABLE", true);
			updatePreference("hvms.acra.enable.use", "HVMS_ACRA_ENABLE_USE", true);
			updatePreference("hvms.acra.feedback.use", "HVMS_ACRA_FEEDBACK_USE", true);
			updatePreference("hvms.setting_menu.use", "HVMS_SETTING_MENU_USE", true);
			updatePreference("hvms.upgrade.base.url", "HVMS_UPGRADE_BASE_URL", true);
			updatePreference("hvms.upgrade.base.filename", "HVMS_UPGRADE_BASE_FILENAME", true);
			updatePreference("hvms.url.protocol", "HVMS_URL_PROTOCOL", true);
			updatePreference("hvms.url.ip", "HVMS_URL_IP", true);
			updatePreference("hvms.url.port", "HVMS_URL_PORT", true);
			updatePreference("hvms.url.page.init", "HVMS_URL_PAGE_INIT", true);
			updatePreference("hvms.url.page.errorreport", "HVMS_URL_PAGE_ERRORREPORT", true);
			updatePreference("hvms.url.page.feedback", "HVMS_URL_PAGE_FEEDBACK", true);
	    }
	}
	
	/**
	 * Update shared preference with properties
	 */
	private void updatePreference(String propertyKey, String sharedKey, boolean replace) {
		VisicaLog.debug("AssetsProperties", "updateSharedPreference, propertyKey:"+propertyKey+", " +
				"sharedKey:"+sharedKey+", replace:"+replace);
		String propertyValue = (String) properties.get(propertyKey);
		String sharedValue = prefs.getString(sharedKey, "");
		VisicaLog.debug("AssetsProperties", "propertyValue:"+propertyValue+", sharedValue:"+sharedValue);

		if(TextUtils.isEmpty(sharedValue)) {
			prefs.setString(sharedKey, propertyValue);
			VisicaLog.debug("AssetsProperties", 
					"[empty] sharedPre updated, sharedKey:"+sharedKey+", sharedValue:"+
							prefs.getString(sharedKey, ""));
		} else if(replace) {
			prefs.setString(sharedKey, propertyValue);
			VisicaLog.debug("AssetsProperties", 
					"[replace] sharedPre updated, sharedKey:"+sharedKey+", " +
							"sharedValue:"+prefs.getString(sharedKey, ""));
		}
	}
}
