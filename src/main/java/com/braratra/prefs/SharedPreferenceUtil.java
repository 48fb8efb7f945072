/*
 * Keeps the app's configuration in one process-wide instance over the default SharedPreferences,
 * where the values read here are stored as strings, booleans included. loadSettings copies each
 * stored key into a field. Most settings come as a base key plus a _CUSTOM key, and each getter
 * returns the custom value when it is non-null, else the base one. The URL getters join protocol,
 * ip and port into a base URL and append a page path, and setServer writes new custom values to
 * storage and to the fields. initInstance must run before getInstance, and loadSettings before the
 * getters, or they return only null and false defaults.
 */
package com.braratra.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.braratra.visica.VisicaLog;

/**
 * This class expects to set ALL of name among ORIGINAL and CUSTOM
 */
public class SharedPreferenceUtil {		
	
	/**
	 * Stays null until initInstance is called.
	 */
	private static SharedPreferenceUtil instance = null;
	
	SharedPreferences prefs = null;
	
	private boolean debugFlag = false;	
	/**
	 * null means no override. A non-null value is parsed with Boolean.valueOf, so anything other
	 * than "true" (in any letter case) reads as false.
	 */
	private String debugFlagCustom = null;	
	private boolean acraEnable = false;
	private String acraEnableCustom = null;			
	private boolean acraEnableUse = false;
	private String acraEnableUseCustom = null;
	private boolean acraFeedbackUse = false;
	private String acraFeedbackUseCustom = null;	
	private boolean settingsMenuUse = false;
	/**
	 * Unlike most settings, this has no custom counterpart.
	 */
	private String upgradeBaseUrl = null;	
	private String upgradeBaseFilename = null;	
	private String urlProtocol = null;
	private String urlProtocolCustom = null;	
	private String urlIp = null;
	private String urlIpCustom = null;	
	private String urlPort = null;
	private String urlPortCustom = null;	
	private String urlPageInit = null;
	private String urlPageInitCustom = null;	
	private String urlPageErrorReport = null;
	private String urlPageFeedback = null;
	
	private SharedPreferenceUtil(Context context) {
		// The default preferences file is also the one a PreferenceFragment edits, which is why
		// SettingsFragment sees the "acra.enable" key written here.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);				
	}	
	
	public static SharedPreferenceUtil initInstance(Context context) {
		// Only the first call's context is used; later calls return the existing instance and
		// ignore their argument.
		if(instance == null) {
			instance = new SharedPreferenceUtil(context);
		}
		
		return instance;
	}		
	
	public static SharedPreferenceUtil getInstance() {		
		// Returns null if initInstance has not run yet.
		return instance;
	}
	
	public void loadSettings() {
		// original settings
		this.debugFlag = this.getBoolean("HVMS_DEBUG", false);
		this.debugFlagCustom = this.getString("HVMS_DEBUG_CUSTOM", null);
		
		this.acraEnable = this.getBoolean("HVMS_ACRA_ENABLE", false);
		// Both acra fields must be read before saveAcraEnable, which copies their effective value
		// into the boolean "acra.enable" key that the settings checkbox uses.
		this.acraEnableCustom = this.getString("HVMS_ACRA_ENABLE_CUSTOM", null);
		// save 'acraEnable'
		saveAcraEnable();
		
		this.acraEnableUse = this.getBoolean("HVMS_ACRA_ENABLE_USE", false);
		this.acraEnableUseCustom = this.getString("HVMS_ACRA_ENABLE_USE_CUSTOM", null);
		this.acraFeedbackUse = this.getBoolean("HVMS_ACRA_FEEDBACK_USE", false);
		this.acraFeedbackUseCustom = this.getString("HVMS_ACRA_FEEDBACK_USE_CUSTOM", null);
		
		this.settingsMenuUse = this.getBoolean("HVMS_SETTING_MENU_USE", false);
		this.upgradeBaseUrl = this.getString("HVMS_UPGRADE_BASE_URL", null);
		this.upgradeBaseFilename = this.getString("HVMS_UPGRADE_BASE_FILENAME", null);		
		
		this.urlProtocol = this.getString("HVMS_URL_PROTOCOL", null);
		this.urlProtocolCustom = this.getString("HVMS_URL_PROTOCOL_CUSTOM", null);
		this.urlIp = this.getString("HVMS_URL_IP", null);
		this.urlIpCustom = this.getString("HVMS_URL_IP_CUSTOM", null);
		this.urlPort = this.getString("HVMS_URL_PORT", null);
		this.urlPortCustom = this.getString("HVMS_URL_PORT_CUSTOM", null);
		this.urlPageInit = this.getString("HVMS_URL_PAGE_INIT", null);
		this.urlPageInitCustom = this.getString("HVMS_URL_PAGE_INIT_CUSTOM", null);
		this.urlPageErrorReport = this.getString("HVMS_URL_PAGE_ERRORREPORT", null);
		this.urlPageFeedback = this.getString("HVMS_URL_PAGE_FEEDBACK", null);		
	}
	
	public void setString(String name, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(name, value);
		// commit writes synchronously before returning. A null value removes the key, as
		// SharedPreferences.Editor defines.
		editor.commit();		
	}	
	
	public String getString(String name, String defaultValue) {
		String value = defaultValue;

		try {
			// If the stored value is not a string, the exception is swallowed and defaultValue is
			// returned.
			value = prefs.getString(name, defaultValue);
		} catch (Exception e) {			
		}

		return value;
	}
	
	/**
	 * Integers are stored as strings, e.g. "8080" gives 8080. "abc" throws NumberFormatException,
	 * which is logged, and defaultValue is returned.
	 */
	public int getInt(String name, int defaultValue) {
		int rVal = defaultValue;
		String val = null;

		try {
			// NOTE: when 'saved value' is not exist,
			// returns defaulValue as null value,
			// so you need to check null
			val = prefs.getString(name, null);			
			if (val != null) {
				rVal = Integer.parseInt(val);
			}
		} catch (Exception e) {
			VisicaLog.errorWithException("SharedPreferenceUtil", e.getMessage(), e);
		}

		return rVal;
	}
	
	public boolean getBoolean(String name, boolean defaultValue) {
		boolean rVal = defaultValue;
		String val = null;

		try {
			// NOTE: when 'saved value' is not exist,
			// returns defaulValue as null value,
			// so you need to check null
			val = prefs.getString(name, null);
			if (val != null) {
				// Parsed with Boolean.valueOf: "true" or "TRUE" gives true, while "yes" gives
				// false rather than the default. Only a missing key or an exception keeps
				// defaultValue.
				rVal = Boolean.valueOf(val);
			}
		} catch (Exception e) {
			VisicaLog.errorWithException("SharedPreferenceUtil", e.getMessage(), e);
		}

		return rVal;
	}
	
	public void logSettings() {
		VisicaLog.debug("SharedPreferenceUtil", "debug:" + this.isDebug());
		VisicaLog.debug("SharedPreferenceUtil", "acra.enable:" + this.isAcraEnabled());
		VisicaLog.debug("SharedPreferenceUtil", "acra.feedback:" + this.isAcraFeedbackUse());
		VisicaLog.debug("SharedPreferenceUtil", "settings.menu use:" + this.isSettingsMenuUse());
		VisicaLog.debug("SharedPreferenceUtil", "upgrade check url:" + this.getUpgradeCheckUrl());
		// "ansem.apk" is only a sample filename used to show how the apk URL is built.
		VisicaLog.debug("SharedPreferenceUtil", "upgrade downlaod apk url for ansem.apk:" + this.getUpgradeApkUrl("ansem.apk"));
		VisicaLog.debug("SharedPreferenceUtil", "url.protocol:" + this.getProtocol());
		VisicaLog.debug("SharedPreferenceUtil", "url.ip:" + this.getIp());
		VisicaLog.debug("SharedPreferenceUtil", "url.port:" + this.getPort());
		VisicaLog.debug("SharedPreferenceUtil", "Full URL Page Init:" + this.getPageInitUrl());
		VisicaLog.debug("SharedPreferenceUtil", "Full URL Page ErrorReport:" + this.getErrorReportUrl());
		VisicaLog.debug("SharedPreferenceUtil", "Full URL Page Feedback:" + this.getFeedbackUrl());
	}
	
	/**
	 * build base url string
	 * @return
	 */
	private String buildBaseUrl() {
		// protocol://ip:port/
		String protocol = getProtocol();
		String ip = getIp();
		String port = getPort();
		
		String url = protocol + "://" + ip + ":" + port + "/";
		
		return url;
	}
	
	/**
	 * returns full Url for Page Init
	 * @return
	 */
	public String getPageInitUrl() {				
		String url = null;

		// base url
		url = buildBaseUrl();
		// page init url
		String pageInit = getPageInit();
		if (pageInit != null) {
			url += pageInit;
		}

		return url;
	}
	
	/**
	 * returns full Url for Page ErrorReport
	 * @return
	 */
	public String getErrorReportUrl() {						
		// page error report url
		String pageErrorReport = getErrorReportPage();
		// Same pattern as the start URL: the base URL plus the page, or just the base URL when no
		// page is set.
		if (pageErrorReport != null) {
			return (buildBaseUrl() + pageErrorReport);
		} else {
			return buildBaseUrl();
		}				
	}
	
	/**
	 * returns full Url for Page Feedback
	 * @return
	 */
	public String getFeedbackUrl() {						
		// page feedback url
		String pageFeedback = getFeedbackPage();
		if (pageFeedback != null) {
			return (buildBaseUrl() + pageFeedback);
		} else {
			return buildBaseUrl();
		}				
	}		
	
	public boolean isDebug() {
		boolean b = debugFlag;
		// The custom value, when present, replaces the base flag entirely.
		if (debugFlagCustom != null) {
			b = Boolean.valueOf(debugFlagCustom);
		}
		
		return b;
	}		
	
	public boolean isAcraEnabled() {
		boolean b = acraEnable;
		if (acraEnableCustom != null) {
			b = Boolean.valueOf(acraEnableCustom);
		}
		
		return b;
	}
	
	/**
	 * save 'acra.enable' value
	 */
	private void saveAcraEnable() {
		// Resolves the effective value the same way as isAcraEnabled. Unlike the keys read above,
		// this one is stored with putBoolean.
		boolean enabled = acraEnable;
		if (acraEnableCustom != null) {
			enabled = Boolean.valueOf(acraEnableCustom);
		}
		
		// save
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("acra.enable", enabled);
		editor.commit();	
	}
	
	public boolean isAcraEnableUse() {
		boolean b = acraEnableUse;
		if (acraEnableUseCustom != null) {
			b = Boolean.valueOf(acraEnableUseCustom);
		}
		
		return b;
	}
	
	public boolean isAcraFeedbackUse() {
		boolean b = acraFeedbackUse;
		if (acraFeedbackUseCustom != null) {
			b = Boolean.valueOf(acraFeedbackUseCustom);
		}
		
		return b;
	}		
	
	/**
	 * Each setter commits on its own, so this performs three separate writes, in the order
	 * protocol, port, ip.
	 */
	public void setServer(String protocol, String ip, String port) {		
		setProtocol(protocol);
		setPort(port);		
		setIp(ip);		
	}		
	
	public String getProtocol() {
		if(this.urlProtocolCustom != null) {
			return this.urlProtocolCustom;
		} else {
			return this.urlProtocol;
		}
	}
	
	/**
	 * Only the _CUSTOM key changes, so the base value is kept as the fallback. Passing null
	 * removes the stored custom key and clears the field, which makes getProtocol return the base
	 * value again.
	 */
	public void setProtocol(String protocol) {
		setString("HVMS_URL_PROTOCOL_CUSTOM", protocol);				
		this.urlProtocolCustom = protocol;
	}
	
	public String getIp() {
		if(this.urlIpCustom != null) {
			return this.urlIpCustom;
		} else {
			return this.urlIp;
		}
	}
	
	public void setIp(String ip) {
		setString("HVMS_URL_IP_CUSTOM", ip);				
		this.urlIpCustom = ip;		
	}
	
	public String getPort() {
		if(this.urlPortCustom != null) {
			return this.urlPortCustom;
		} else {
			return this.urlPort;
		}
	}
	
	public void setPort(String port) {
		setString("HVMS_URL_PORT_CUSTOM", port);				
		this.urlPortCustom = port;
	}
	
	/**
	 * returns init page url
	 * @return
	 */
	public String getPageInit() {
		if(this.urlPageInitCustom != null) {
			return this.urlPageInitCustom;
		} else {
			return this.urlPageInit;
		}
	}
	
	/**
	 * returns upgrade check-url
	 * @return
	 */
	public String getUpgradeCheckUrl() {	
		String url = null;		
		
		if (upgradeBaseUrl == null || upgradeBaseFilename == null) {
			return url;
		}
		
		// url
		url = upgradeBaseUrl;
		if (!upgradeBaseUrl.endsWith("/")) {
			url += "/";
		}
		// filename
		url += upgradeBaseFilename;
		
		return url;
	}
	
	/**
	 * returns upgrade apk-url
	 * @return
	 */
	public String getUpgradeApkUrl(String filename) {	
		String url = null;		
		
		// Only the base URL is required here, and the filename is appended as given.
		if (upgradeBaseUrl == null) {
			return url;
		}
		
		// url
		url = upgradeBaseUrl;
		if (!upgradeBaseUrl.endsWith("/")) {
			url += "/";
		}
		// filename
		url += filename;
		
		return url;
	}
	
	/**
	 * returns error report page url
	 * @return
	 */
	public String getErrorReportPage() {
		// Error report and feedback pages have no custom override.
		return this.urlPageErrorReport;
	}
	
	/**
	 * returns feedback page url
	 * @return
	 */
	public String getFeedbackPage() {
		return this.urlPageFeedback;
	}
	
	public boolean isSettingsMenuUse() {				
		// Returns the stored flag directly, since there is no custom override.
		return settingsMenuUse;
	}	
}
