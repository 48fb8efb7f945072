package com.braratra.prefs;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Verifies host names with the platform default verifier.
 * 
 *
 */
class DownloadHostnameVerifier implements HostnameVerifier {
	
	/**
	 * Create an instance.
	 * 
	 */
	DownloadHostnameVerifier(final DownloadFileTask outer) {
		// The task argument is not stored.
		super();
	}

	@Override
	public boolean verify(String str, SSLSession session) {
		// Delegates to the platform default, so the result matches a connection with no custom
		// verifier.
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(str, session);
	}
}
