/*
 * Checks the host name of the version file's HTTPS connection by delegating to the default
 * verifier of HttpsURLConnection, so the usual certificate name matching applies.
 */
package com.braratra.daeduck;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class VersionCheckHostnameVerifier implements HostnameVerifier
{
    final TimerThread thread;

    VersionCheckHostnameVerifier(TimerThread thread)
    {
        this.thread = thread;
    }

    @Override
    public boolean verify(String s, SSLSession sslSession)
    {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
}
