/*
 * Sends every URL a WebView tries to load to an ACTION_VIEW intent instead of loading it in place,
 * holding the activity weakly so the client does not keep it alive.
 */
package com.braratra.visica;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

public class ExternalLinkWebViewClient extends WebViewClient {
    protected WeakReference<Activity> activityRef;

    public ExternalLinkWebViewClient(Activity activity) {
        activityRef= new WeakReference<Activity>(activity);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        try {
            Activity activity= activityRef.get();
            if (activity != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            }
        } catch (RuntimeException re) {
            // ignored
        }
        // True is returned even when the activity is gone or startActivity throws, so the WebView
        // never loads the URL itself.
        return true;
    }
}
