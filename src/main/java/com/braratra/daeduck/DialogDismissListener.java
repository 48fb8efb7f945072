/*
 * Dialog button listener that dismisses the dialog on any button click, ignoring which button it
 * was.
 */
package com.braratra.daeduck;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	DialogDismissListener(MainActivity mainActivity)
	{
		activity = mainActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
