/*
 * Reports whether a mobile, Wi-Fi or WiMAX network is currently connected.
 */
package com.braratra.prefs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network utils
 * 
 */
public class NetworkUtil {
	/**
	 * Check network status
	 * 
	 * @param context
	 *            the Android {@link Context}
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// getNetworkInfo returns null for a network type the device lacks, so each result is
		// null-checked before isConnected is called.
		NetworkInfo mobile = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo wimax = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

		boolean wimaxConnected = false;
		if(wimax != null) {
			wimaxConnected = wimax.isConnected();
		}

		// One connected type is enough. If all three are absent or disconnected, the result is
		// false.
		return (mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected()) || wimaxConnected;
	}
}
