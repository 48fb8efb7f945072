/*
 * Answers a JavaScript alert when its dialog's OK button is pressed, by confirming the held
 * JsResult so the page's alert() call returns.
 */
package com.braratra.daeduck;

import android.content.DialogInterface;
import android.webkit.JsResult;

class AlertOkListener implements DialogInterface.OnClickListener
{
    final PageChromeClient chromeClient;

    private final JsResult result;

    AlertOkListener(PageChromeClient chromeClient, final JsResult result)
    {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        result.confirm();
    }
}
