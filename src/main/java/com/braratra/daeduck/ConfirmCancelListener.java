/*
 * Answers a JavaScript confirm dialog's Cancel button by cancelling the held JsResult, which makes
 * the page's confirm() call return false.
 */
package com.braratra.daeduck;

import android.content.DialogInterface;
import android.webkit.JsResult;

class ConfirmCancelListener implements DialogInterface.OnClickListener
{
    final PageChromeClient chromeClient;

    private final JsResult result;

    ConfirmCancelListener(PageChromeClient chromeClient, final JsResult result)
    {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        result.cancel();
    }
}
