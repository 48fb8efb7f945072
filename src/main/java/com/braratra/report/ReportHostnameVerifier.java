package com.braratra.report;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Verifies host names with the platform default verifier.
 * 
 *
 */
class ReportHostnameVerifier implements HostnameVerifier {
	
	/**
	 * Create an instance.
	 * 
	 * @param outer
	 *            instance of the outer class
	 */
	ReportHostnameVerifier(final BaseReportSender outer) {
		// The outer argument is not kept.
		super();
	}

	@Override
	public boolean verify(String str, SSLSession session) {
		// Delegates to the platform default, so the outcome matches an unconfigured connection.
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(str, session);
	}
}
