/*
 * Checks under Robolectric that the application class is MainApplication, and that setting up
 * MainActivity starts SplashActivity, loads the configured home URL, and leaves universal access
 * from file URLs turned off in its WebView.
 */
package com.braratra.daeduck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.braratra.visica.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsSplashAndLoadsHomeUrlFromConfig() {
        assertEquals(MainApplication.class, RuntimeEnvironment.getApplication().getClass());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Robolectric records started activities instead of launching them; the first recorded one
        // must be the splash screen.
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("https://127.0.0.1:8443/main.do", shadowOf(activity.webView).getLastLoadedUrl());
        assertFalse(activity.webView.getSettings().getAllowUniversalAccessFromFileURLs());
    }
}
