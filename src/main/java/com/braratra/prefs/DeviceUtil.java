/*
 * Reads the device's line-one phone number and the app's own version code from Android system
 * services.
 */
package com.braratra.prefs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.braratra.visica.VisicaLog;

/**
 * Device utils
 * 
 */
public class DeviceUtil {
	/**
	 * Get phone number
	 * 
	 * @param context
	 *            the Android {@link Context}
	 */
	public static String getPhoneNumber(Context context) {
		// Stays empty when the context is null, the number is empty or the lookup throws, so
		// callers get a string instead of an exception.
		String phoneNumber = "";
		if(context != null){
			try{
				TelephonyManager manager = (TelephonyManager) 
						context.getSystemService(Context.TELEPHONY_SERVICE);
				if(!TextUtils.isEmpty(manager.getLine1Number())) {
					phoneNumber = manager.getLine1Number();
				}
			}catch(Exception e){
				VisicaLog.errorWithException("DeviceUtil", e.getMessage(), e);
			}
		} else {
			VisicaLog.debug("DeviceUtil", "[GetPhoneNumber] context is null");
		}
		return phoneNumber;
	}
	
	/**
     *  get app version code
     * @param context context
     * @return versionCode
     */
    public static int getVersionCode(Context context) {
    	PackageInfo packageInfo = null;
    	try {
			// Flag 0 requests no optional package details, and only versionCode is read.
			// AssetsPropertiesLoader compares it with the stored VersionCode preference.
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			VisicaLog.error("DeviceUtil", e.getMessage());
		}
        return packageInfo.versionCode;
    }
}
