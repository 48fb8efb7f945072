/*
 * Web view download listener that reacts to a download request only by writing its URL, user
 * agent, content disposition, MIME type and length to the debug log; no file is fetched and no
 * other app is started.
 */
package com.braratra.daeduck;

import android.webkit.DownloadListener;

import com.braratra.visica.VisicaLog;

class DownloadStartListener implements DownloadListener
{
	final MainActivity activity;
	
	/**
	 * Constructor
	 * @param mainActivity
	 */
	DownloadStartListener(MainActivity mainActivity)
	{
		activity = mainActivity;
	}
	
	/* (non-Javadoc)
	 * @see android.webkit.DownloadListener#onDownloadStart(java.lang.String, java.lang.String, java.lang.String, java.lang.String, long)
	 */
	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,  String mimetype, long contentLength) {
		VisicaLog.debug(MainActivity.TAG, 
				"onDownloadStart, url:" + url + 
				", userAgent:" + userAgent + 
				", contentDisposition:" + contentDisposition +
				", mimetype:" + mimetype +
				", contentLength:" + contentLength);
	}
}
