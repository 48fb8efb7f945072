/*
 * Receives download requests from the PDF viewer's WebView and only logs the URL, user agent,
 * content details and length; this listener neither fetches nor saves a file.
 */
package com.braratra.daeduck;

import android.webkit.DownloadListener;

import com.braratra.visica.VisicaLog;

class PdfDownloadListener implements DownloadListener
{
    final ViewPDFActivity activity;

    PdfDownloadListener(ViewPDFActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
    {
        VisicaLog.debug(ViewPDFActivity.TAG, "onDownloadStart, url:" + url + ", userAgent:" + userAgent + ", contentDisposition:" + contentDisposition + ", mimetype:" + mimetype + ", contentLength:" + contentLength);
    }
}
