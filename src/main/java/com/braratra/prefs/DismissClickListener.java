/*
 * Closes the dialog its button belongs to. DialogUtil attaches it to the positive button.
 */
package com.braratra.prefs;

import android.content.DialogInterface;

/**
 * Dismiss listener
 * 
 */
class DismissClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
