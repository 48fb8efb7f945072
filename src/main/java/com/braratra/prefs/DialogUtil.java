package com.braratra.prefs;

import android.app.AlertDialog;
import android.content.Context;

import com.braratra.visica.VisicaLog;

/**
 * Dialog Utils
 *
 */
public class DialogUtil {
	/**
	 * Static, so only one dialog is tracked across the whole app. A new call dismisses the
	 * previous one if it is still showing.
	 */
	private static AlertDialog dialog = null;
	/**
	 * Show alert dialog
	 * @param context
	 *            the Android {@link Context}
	 * @param title dialog title
	 * @param message dialog message
	 */
	public static void showDialog(final Context context, String title, String message) {
		if(context != null){
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}

			// Not cancelable: Back and outside touches are ignored, so the button is the only way
			// to close it.
			dialog = new AlertDialog.Builder(context).setTitle(title)
                    .setMessage(message)
			        .setCancelable(false)
                    .setPositiveButton("확인", new DismissClickListener())
			        .create();
			dialog.show();
		}else{
			VisicaLog.debug("PopUtil", "[ShowDialog] context is null");
		}
	}
}
