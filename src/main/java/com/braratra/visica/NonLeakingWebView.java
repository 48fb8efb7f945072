/*
 * WebView that routes every link to an external app through ExternalLinkWebViewClient and, once
 * destroyed, clears a platform static field found by reflection. The field is looked up once when
 * the class loads; on platforms without it the field stays null and destroy only runs the base
 * method.
 */
package com.braratra.visica;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.lang.reflect.Field;

/**
 * WebView that clears the static {@code BrowserFrame.sConfigCallback} field in {@link #destroy()}
 * so that it no longer holds a reference after destruction.
 */
public class NonLeakingWebView extends WebView {
    private static Field configCallbackField;
    static {
        try {
            Class<?> browserFrameClass = Class.forName("android.webkit.BrowserFrame");
            configCallbackField = browserFrameClass.getDeclaredField("sConfigCallback");
            configCallbackField.setAccessible(true);
        } catch (Exception e) {
            // ignored, field not available on this platform
        }
    }

    public NonLeakingWebView(Context context, AttributeSet attrs) {
        // The view is built on the application context, but the same context is cast to Activity
        // for the client, so inflation must pass an Activity or this throws ClassCastException.
        super(context.getApplicationContext(), attrs);
        ExternalLinkWebViewClient webViewClient = new ExternalLinkWebViewClient((Activity)context);
        setWebViewClient(webViewClient);
    }

    @SuppressWarnings("unused")
    public NonLeakingWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context.getApplicationContext(), attrs, defStyle);
        ExternalLinkWebViewClient webViewClient = new ExternalLinkWebViewClient((Activity)context);
        setWebViewClient(webViewClient);
    }

    @Override
    public void destroy() {
        super.destroy();
        try {
            // The static field is cleared only after the base destroy; a reflection failure here
            // is rethrown unchecked rather than ignored.
            if (configCallbackField != null) configCallbackField.set(null, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
