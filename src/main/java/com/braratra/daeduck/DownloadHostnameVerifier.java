/*
 * Checks the host name of the update file's HTTPS connection by delegating to the default verifier
 * of HttpsURLConnection, so the usual certificate name matching applies.
 */
package com.braratra.daeduck;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class DownloadHostnameVerifier implements HostnameVerifier
{
    final TimerThread thread;

    DownloadHostnameVerifier(TimerThread thread)
    {
        this.thread = thread;
    }

    @Override
    public boolean verify(String s, SSLSession sslSession)
    {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
}
