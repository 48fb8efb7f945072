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

		NetworkInfo mobile = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo usb = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

		boolean usbConnected = false;
		if(usb != null) {
			usbConnected = usb.isConnected();
		}

		return (mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected()) || usbConnected;
	}
}
