/*
 * Button listener for the cancel choice of a JavaScript dialog: clicking it cancels the pending
 * JsResult, so a page's confirm() call returns false and its script goes on.
 */
package com.braratra.daeduck;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsCancelClickListener implements DialogInterface.OnClickListener
{
	/**
	 * JsResult
	 */
	private final JsResult jsResult;
	
	final PdfWebChromeClient chromeClient;
	
	/**
	 * Constructor 
	 * @param chromClient
	 * @param result
	 */
	JsCancelClickListener(PdfWebChromeClient chromClient, JsResult result)
	{
		chromeClient = chromClient;
		jsResult = result;
	}
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		jsResult.cancel();
	}
}
