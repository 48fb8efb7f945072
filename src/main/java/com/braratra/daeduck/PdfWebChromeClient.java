/*
 * Drives the PDF viewer activity's web UI from WebView callbacks. It mirrors load progress onto
 * the activity's progress bar and turns JavaScript alert and confirm calls into non-cancelable
 * native dialogs. It also raises storage quotas on demand, overlays full-screen custom views on
 * the window's decor view, and hosts popup windows as child WebViews that hand links to
 * ExternalLinkWebViewClient. Every callback shares the activity reference, which must already have
 * its progressBar and webView set. Show and hide share two fields, so a hide only acts after a
 * matching show.
 */
package com.braratra.daeduck;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.braratra.visica.ExternalLinkWebViewClient;
import com.braratra.visica.VisicaLog;

class PdfWebChromeClient extends WebChromeClient {

    /**
     * Set together with mCustomView by attachCustomView and cleared together in onHideCustomView;
     * both are null whenever no custom view is shown.
     */
    CustomViewCallback customViewCallback = null;
    View mCustomView = null;
    final ViewPDFActivity activity;

    PdfWebChromeClient(ViewPDFActivity activity) {
        this.activity = activity;
    }

    @Override public void onProgressChanged(WebView view, int newProgress) {
        VisicaLog.debug(ViewPDFActivity.TAG, "onProgressChanged, newProgress:" + newProgress);


        // Values below 100 show the bar and exactly 100 hides it; for example 40 shows it filled
        // to 40, while a value above 100 leaves visibility as it was.
        if (newProgress < 100) {
            activity.progressBar.setVisibility(View.VISIBLE);
        } else if (newProgress ==100){
            activity.progressBar.setVisibility(View.GONE);
        }

        activity.progressBar.setProgress(newProgress);
    }


    @Override public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        VisicaLog.debug(ViewPDFActivity.TAG, "onJsAlert url:" + url + ", message:" + message);

        new AlertDialog.Builder(activity)
                .setTitle("알림")
                .setMessage(message)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setPositiveButton(android.R.string.ok, new JsAlertClickListener(this, result))
                .setCancelable(false)
                .create()
                .show();
        // Returning true tells WebView the client shows the dialog itself; the dialog cannot be
        // dismissed by back or an outside touch, so the OK button's listener is what receives the
        // JsResult.
        return true;
    }

    @Override public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // Unlike onJsAlert, this dialog is built on the WebView's own context rather than the
        // activity.
        Context context = view.getContext();

        new AlertDialog.Builder(context)
                .setTitle("확인")
                .setMessage(message)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setPositiveButton(android.R.string.ok, new JsConfirmClickListener(this, result))
                .setNegativeButton(android.R.string.cancel, new JsCancelClickListener(this, result))
                .setCancelable(false)
                .create()
                .show();
        return true;
    }

    /**
     * Each time the quota is exceeded the quota is doubled, so repeated requests grow it as 5, 10,
     * 20 and so on; a new database starts at its estimated size. The base methods would answer
     * first with the old quota, so they are not called.
     */
    @Override public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // For example a quota of 1000 with an estimated size of 3000 grants 3000, while a quota of
        // 4000 grants 8000.
        quotaUpdater.updateQuota(Math.max(quota * 2, estimatedDatabaseSize));
    }

    @Override public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        // requiredStorage is not consulted; a quota of 8 MB becomes 16 MB whatever the request.
        quotaUpdater.updateQuota(quota * 2);
    }

    void attachCustomView(View view, CustomViewCallback callback) {
        customViewCallback = callback;
        // The decor view is cast to FrameLayout so the custom view is stacked over the whole
        // window content, above the WebView.
        FrameLayout vg = (FrameLayout) activity.getWindow().getDecorView();
        vg.addView(view);
        mCustomView = view;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        super.onShowCustomView(view, requestedOrientation, callback);
        VisicaLog.debug(ViewPDFActivity.TAG, "onShowCustomView, requestedOrientation:" + requestedOrientation);
        attachCustomView(view, callback);
    }

    @Override public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        VisicaLog.debug(ViewPDFActivity.TAG, "onShowCustomView");
        attachCustomView(view, callback);
    }

    @Override public void onHideCustomView() {
        super.onHideCustomView();
        // The null check makes a hide without a prior show, or a second hide, do nothing; the
        // callback is told before both fields are cleared.
        if (mCustomView != null) {
            FrameLayout vg = (FrameLayout) activity.getWindow().getDecorView();
            vg.removeView(mCustomView);
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
            mCustomView = null;
        }
    }

    @Override public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        super.onConsoleMessage(message, lineNumber, sourceID);
    }

    @Override public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true reports every console message as handled, so WebView does not log it
        // itself.
        return true;
    }

    @Override public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
    }

    @Override public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The popup becomes a child of the requesting WebView; the transport hands it back to
        // WebView, which loads the new window into it once the message is sent.
        WebView newWebView = new WebView(activity);
        view.addView(newWebView);
        ((WebView.WebViewTransport)resultMsg.obj).setWebView(newWebView);
        resultMsg.sendToTarget();

        // The client is set after sendToTarget, so the popup's first navigation may run before
        // ExternalLinkWebViewClient is attached.
        newWebView.setWebViewClient(new ExternalLinkWebViewClient(activity));
        return true;
    }

    @Override public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        // The closed popup is detached from the activity's main WebView.
        activity.webView.removeView(window);
    }

}
