/*
 * Answers a JavaScript confirm dialog's OK button by confirming the held JsResult, which makes the
 * page's confirm() call return true.
 */
package com.braratra.daeduck;

import android.content.DialogInterface;
import android.webkit.JsResult;

class ConfirmOkListener implements DialogInterface.OnClickListener
{
    final PageChromeClient chromeClient;

    private final JsResult result;

    ConfirmOkListener(PageChromeClient chromeClient, final JsResult result)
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
