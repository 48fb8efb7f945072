/*
 * Runs one update check on its own thread. It fetches a text file from the given URL and compares
 * the version it names with the installed package. When the server's version is newer, it sends a
 * HEAD request to check that the update file exists, and only then posts a message with what 1,
 * the version name and the file name to the main activity's uiHandler. HTTPS connections use the
 * platform trust store and host-name checks. URL, I/O and number-format failures are logged and
 * end the run without a message.
 */
package com.braratra.daeduck;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.text.TextUtils;

import com.braratra.prefs.SharedPreferenceUtil;
import com.braratra.visica.VisicaLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

class TimerThread extends Thread
{
    final MainActivity mainActivity;
    private boolean running = false;
    private String url = null;

    public TimerThread(MainActivity mainActivity, final String url)
    {
        super();
        this.mainActivity = mainActivity;
        this.url = url;
    }

    /**
     * Builds a TLS socket factory from the default TrustManagerFactory, initialised with a null
     * KeyStore, which selects the system's installed CA certificates. Security setup failures
     * surface as IOException, so the catch in run handles them.
     */
    private static SSLSocketFactory platformSocketFactory() throws IOException
    {
        try
        {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            return context.getSocketFactory();
        }
        catch (GeneralSecurityException e)
        {
            throw new IOException(e);
        }
    }

    @Override
    public void run()
    {
        // Reset after the catch blocks, so a check ending in MalformedURLException, IOException or
        // a version code that is not a number also clears it.
        this.running = true;
        try
        {
            URL url = new URL(this.url);
            if(this.url != null)
            {
                HttpURLConnection connHttp = null;
                // Only "http:" and "https:" URLs are fetched, matched case-sensitively; any other
                // scheme leaves connHttp null and the thread ends without a request.
                if(this.url.startsWith("http:"))
                {
                    VisicaLog.debug("HVMSVersionCheckThread", "http download, url:" + this.url);
                    connHttp = (HttpURLConnection) url.openConnection();
                }
                else if(this.url.startsWith("https:"))
                {
                    VisicaLog.debug("HVMSVersionCheckThread", "https download, url:" + this.url);
                    HttpsURLConnection connHttps = (HttpsURLConnection) url.openConnection();
                    connHttps.setSSLSocketFactory(platformSocketFactory());
                    connHttp = connHttps;
                    connHttps.setHostnameVerifier(new VersionCheckHostnameVerifier(this));
                }

                if(connHttp != null)
                {
                    // Waits at most 10 s to connect and 5 s between reads; a timeout throws an
                    // IOException that ends the check.
                    connHttp.setConnectTimeout(10000);
                    connHttp.setReadTimeout(5000);
                    connHttp.setRequestMethod("GET");
                    connHttp.setDoOutput(false);
                    connHttp.setUseCaches(false);
                    connHttp.connect();

                    if(connHttp.getResponseCode() == HttpURLConnection.HTTP_OK)
                    {
                        // The reply is read as three lines: version code, version name and update
                        // file name. A missing line reads as null and fails the emptiness check
                        // below, so no update is offered.
                        BufferedReader br = new BufferedReader(new InputStreamReader(connHttp.getInputStream()));
                        String versioncode = br.readLine();
                        String versionname = br.readLine();
                        String versionfilename = br.readLine();
                        br.close();
                        VisicaLog.debug("HVMSVersionCheckThread", "server data, versioncode:" + versioncode + ", versionname:" + versionname + ", versionfilename:" + versionfilename);
                        if(!TextUtils.isEmpty(versioncode) && !TextUtils.isEmpty(versionname) && !TextUtils.isEmpty(versionfilename))
                        {
                            // A code that is not a whole number throws NumberFormatException,
                            // which is caught at the end of run.
                            int serverVersionCode = Integer.parseInt(versioncode);
                            PackageInfo packageInfo = null;
                            try
                            {
                                packageInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
                            }
                            catch (PackageManager.NameNotFoundException e)
                            {
                                VisicaLog.error("HVMSVersionCheckThread", e.getMessage());
                            }

                            final String appVersionName = packageInfo.versionName;
                            final int appVersionCode = packageInfo.versionCode;
                            VisicaLog.debug("HVMSVersionCheckThread", "app data, appVersionName:" + appVersionName + ", appVersionCode:" + appVersionCode);
                            // An update is offered when the server code is positive and either
                            // higher than the installed code, or equal to it with a different
                            // version name. For example, server 12 against app 11 offers it;
                            // server 11 "1.1" against app 11 "1.0" offers it; server 11 "1.0"
                            // against app 11 "1.0" does not; 0 or a negative code never does.
                            if((serverVersionCode > 0 && serverVersionCode > appVersionCode) || (serverVersionCode > 0 && serverVersionCode == appVersionCode && !versionname.equals(appVersionName)))
                            {
                                // The shared preferences helper turns the file name into a
                                // download URL; a null result skips the existence check and the
                                // message.
                                String updateDownloadAPK = SharedPreferenceUtil.getInstance().getUpgradeApkUrl(versionfilename);
                                VisicaLog.debug("HVMSVersionCheckThread", "updateDownloadAPK:" + updateDownloadAPK);
                                if(updateDownloadAPK != null)
                                {
                                    URL urlAPK = new URL(updateDownloadAPK);
                                    HttpURLConnection connAPK = null;
                                    if(updateDownloadAPK.startsWith("http:"))
                                    {
                                        VisicaLog.debug("HVMSVersionCheckThread", "http download, url:" + updateDownloadAPK);
                                        connAPK = (HttpURLConnection) urlAPK.openConnection();
                                        // Redirects are not followed for plain HTTP, so a server
                                        // that redirects answers 3xx and counts as no file.
                                        connAPK.setInstanceFollowRedirects(false);
                                    }
                                    else if(updateDownloadAPK.startsWith("https:"))
                                    {
                                        VisicaLog.debug("HVMSVersionCheckThread", "https download, url:" + updateDownloadAPK);
                                        HttpsURLConnection connHttpsAPK = (HttpsURLConnection) urlAPK.openConnection();
                                        connHttpsAPK.setSSLSocketFactory(platformSocketFactory());
                                        connAPK = connHttpsAPK;
                                        connHttpsAPK.setHostnameVerifier(new DownloadHostnameVerifier(this));
                                    }

                                    // HEAD asks only for the status, so the file's existence is
                                    // checked without downloading it; the first getResponseCode
                                    // call opens the connection.
                                    connAPK.setRequestMethod("HEAD");
                                    VisicaLog.debug("HVMSVersionCheckThread", "response code:" + connAPK.getResponseCode());
                                    if(connAPK.getResponseCode() == HttpURLConnection.HTTP_OK)
                                    {
                                        VisicaLog.debug("HVMSVersionCheckThread", "update file exist!, " + updateDownloadAPK);
                                        VisicaLog.debug("HVMSVersionCheckThread", "app Download Dialog show...");

                                        ArrayList<String> data = new ArrayList<String>();
                                        data.add(versionname);
                                        data.add(versionfilename);

                                        // Posts to the main activity's uiHandler with what 1 and
                                        // the list [version name, file name] as obj; a change to
                                        // either here must match what that handler reads.
                                        Message message = Message.obtain();
                                        message.what = 1;
                                        message.obj = data;
                                        mainActivity.uiHandler.sendMessage(message);
                                    }
                                    else
                                    {
                                        VisicaLog.debug("HVMSVersionCheckThread", "update file not exist!, " + updateDownloadAPK);
                                    }
                                    connAPK.disconnect();
                                }
                            }
                        }
                    }
                    // Reached only when no exception occurred; it releases the version-file
                    // connection after the file check.
                    connHttp.disconnect();
                }
            }
        }
        catch (MalformedURLException e)
        {
            VisicaLog.errorWithException("HVMSVersionCheckThread", e.getMessage(), e);
        }
        catch (IOException | NumberFormatException e)
        {
            VisicaLog.errorWithException("HVMSVersionCheckThread", e.getMessage(), e);
        }

        this.running = false;
    }
}
