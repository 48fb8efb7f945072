package com.braratra.daeduck;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.EditText;

import com.braratra.prefs.CryptoUtil;
import com.braratra.report.ReportHelper;
import com.braratra.visica.VisicaLog;

/**
 * Sends the feedback form when its submit button is clicked: it reads the typed suggestion and the
 * include-log check box, encodes the screenshot taken for the form, and passes all three to
 * ReportHelper's silent report.
 */
class FeedbackSubmitListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;
	
	private final EditText					suggestionText;
	private final CheckBox					includeLogBox;
	private final Bitmap					screenshot;
	
	FeedbackSubmitListener(MainActivity mainActivity, EditText suggestion, CheckBox includeLog, Bitmap screen)
	{
		activity = mainActivity;

		suggestionText = suggestion;
		includeLogBox = includeLog;
		screenshot = screen;
	}
	
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String suggestion = suggestionText.getEditableText().toString();
		// The check box value is passed on as it is; the screenshot is encoded whether or not the
		// box is checked.
		boolean includescreenandlog = includeLogBox.isChecked();

		VisicaLog.debug(MainActivity.TAG, "includescreenandlog:" + includescreenandlog + ", suggestion:" + suggestion);
		// Without a screenshot, an empty string is sent in place of the encoded image, not null.
		String imageEncoded = screenshot == null ? "" : CryptoUtil.encodeBitmap(screenshot);

		VisicaLog.debug(MainActivity.TAG, "imageEncoded:" + imageEncoded);
		
		ReportHelper.sendSilentReport(suggestion, includescreenandlog, imageEncoded);
	}
}
