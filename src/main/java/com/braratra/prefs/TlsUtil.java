/*
 * Replaces the process-wide default socket factory for later HttpsURLConnection objects with one
 * from a TLS context built on TrustAllManager.
 */
package com.braratra.prefs;

import com.braratra.visica.VisicaLog;

import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Trust all certificates
 * 
 */
public class TlsUtil {
	/**
	 * Set TrustManager to HttpsUrlConnection
	 */
	public static void trustAllCertificates() {
		final TrustManager[] trustAllCerts = new TrustManager[] { new TrustAllManager()	};
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAllCerts, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch(Exception e) {
			// A failure is only logged, and the previous default factory stays in place.
			VisicaLog.errorWithException("HttpsUtil", e.getMessage(), e);
		}
	}
}
