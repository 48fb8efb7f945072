/*
 * Handles the confirm button of the new-version dialog: it looks up the upgrade download URL for
 * the given file name in shared preferences and, when one is found, starts a DownloadFileTask on
 * the main activity's context.
 */
package com.braratra.daeduck;

import android.content.DialogInterface;

import com.braratra.prefs.DownloadFileTask;
import com.braratra.prefs.SharedPreferenceUtil;
import com.braratra.visica.VisicaLog;

class DownloadConfirmListener implements DialogInterface.OnClickListener
{
	final MainHandler handler;
	
	private final String	fileName;
	
	DownloadConfirmListener(MainHandler mainHandler, String fileName)
	{
		handler = mainHandler;
		this.fileName = fileName;
	}
	
	/**
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 버전 다운
		String visicaAgentDownloadUrl = SharedPreferenceUtil.getInstance().getUpgradeApkUrl(fileName);
		
		VisicaLog.debug(MainActivity.TAG, "visica agent download url:" + visicaAgentDownloadUrl);
		// A null URL means no upgrade location is stored, so the click only closes the dialog.
		if ( visicaAgentDownloadUrl != null ) {
			DownloadFileTask task = new DownloadFileTask(handler.activity.selfRef.get());
			task.execute(new String[] { visicaAgentDownloadUrl, "1", "1" });
		}
	}
}
