/*
 * Dialog button listener whose click simply dismisses the dialog, whichever button was pressed.
 */
package com.braratra.daeduck;

import android.content.DialogInterface;

class DialogCloseListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	DialogCloseListener(MainActivity mainActivity)
	{
		activity = mainActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
