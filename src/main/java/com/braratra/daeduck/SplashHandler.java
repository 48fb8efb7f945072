/*
 * Finishes the splash activity on receiving any message, whatever its what code, so a single send
 * ends the splash screen.
 */
package com.braratra.daeduck;

import android.os.Handler;
import android.os.Message;

class SplashHandler extends Handler
{
    final SplashActivity activity;

    SplashHandler(SplashActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        this.activity.finish();
    }
}
