/*
 * Connects the main WebView's browser events to the main activity. It drives the progress bar,
 * turns JavaScript alert and confirm calls into native dialogs, starts an image picker for file
 * inputs, raises storage quotas, lays full-screen views over the window and creates child windows.
 * A tapped link ending in ".pdf" opens ViewPDFActivity through the Google Docs viewer instead of a
 * new window. customView and customViewCallback are set together by showCustomView and cleared
 * together by onHideCustomView.
 */
package com.braratra.daeduck;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.braratra.visica.VisicaLog;

class PageChromeClient extends WebChromeClient
{
    final MainActivity activity;
    WebChromeClient.CustomViewCallback customViewCallback = null;
    View customView = null;

    PageChromeClient(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
        VisicaLog.debug(MainActivity.TAG, "onProgressChanged, newProgress:" + newProgress);
        // Below 100 shows the bar and exactly 100 hides it; every value still goes to setProgress,
        // e.g. 40 leaves the bar visible at 40.
        if (newProgress < 100)
        {
            activity.progressBar.setVisibility(View.VISIBLE);
        }
        else if (newProgress == 100)
        {
            activity.progressBar.setVisibility(View.GONE);
        }

        activity.progressBar.setProgress(newProgress);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
    {
        VisicaLog.debug(MainActivity.TAG, "onJsAlert url:" + url + ", message:" + message);

        // The dialog is not cancelable, so Back or an outside tap cannot close it and OK is the
        // only way out; returning true tells WebView the alert is handled here.
        new AlertDialog.Builder(activity)
                .setTitle("알림")
                .setMessage(message)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setPositiveButton(android.R.string.ok, new AlertOkListener(this, result)).setCancelable(false).create().show();

        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
    {
        // Uses the WebView's context; either button settles the same JsResult, and because the
        // dialog is not cancelable one of them must be pressed.
        new AlertDialog.Builder(view.getContext())
            .setTitle("확인")
            .setMessage(message)
            .setIconAttribute(android.R.attr.alertDialogIcon)
            .setPositiveButton(android.R.string.ok, new ConfirmOkListener(this, result))
            .setNegativeButton(android.R.string.cancel, new ConfirmCancelListener(this, result))
            .setCancelable(false).create().show();

        return true;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMessage)
    {
        // Every overload ends in the two-argument form with an empty accept type, which that form
        // ignores anyway.
        this.openFileChooser(uploadMessage, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType, String capture)
    {
        this.openFileChooser(uploadMessage, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType)
    {
        // Keeps the callback on the activity so the chosen file can be handed back when the
        // chooser returns; the picker is limited to openable images whatever type the page asked
        // for.
        activity.fileUploadCallback = uploadMessage;

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(i, "파일첨부"), activity.fileChooserRequestCode);
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater)
    {
        // Each overflow doubles the current limit, e.g. 5 MB becomes 10 MB, then 20 MB; a new
        // database starts at its estimated size. The base method would answer first with the old
        // quota, so it is not called.
        quotaUpdater.updateQuota(Math.max(quota * 2, estimatedDatabaseSize));
    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater)
    {
        // Doubles the app cache quota on each overflow, e.g. 8 MB becomes 16 MB, without looking
        // at requiredStorage.
        quotaUpdater.updateQuota(quota * 2);
    }

    void showCustomView(View view, CustomViewCallback callback)
    {
        customViewCallback = callback;
        // The decor view is cast to FrameLayout so the custom view can cover the whole window; the
        // callback is kept for onHideCustomView.
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        decor.addView(view);
        customView = view;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback)
    {
        super.onShowCustomView(view, requestedOrientation, callback);
        VisicaLog.debug(MainActivity.TAG, "onShowCustomView, requestedOrientation:" + requestedOrientation);
        this.showCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback)
    {
        super.onShowCustomView(view, callback);
        VisicaLog.debug(MainActivity.TAG, "onShowCustomView");
        this.showCustomView(view, callback);
    }

    @Override
    public void onHideCustomView()
    {
        super.onHideCustomView();
        // The null check makes a hide without a shown view do nothing; the callback is told before
        // both fields are cleared.
        if(this.customView != null)
        {
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            decor.removeView(this.customView);
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;
            this.customView = null;
        }
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID)
    {
        super.onConsoleMessage(message, lineNumber, sourceID);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage)
    {
        // Returning true marks every console message as handled, so WebView logs none itself.
        return true;
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon)
    {
        super.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title)
    {
        super.onReceivedTitle(view, title);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
    {
        // Stays true unless the link goes to the PDF viewer; then false tells WebView that no
        // window was made, and resultMsg is never sent.
        boolean createsWindow = true;

        WebView.HitTestResult result = view.getHitTestResult();
        String data = result.getExtra();
        if (data != null && data.endsWith(".pdf"))
        {
            Intent intent = new Intent(activity, ViewPDFActivity.class);
            // Uri.encode escapes the whole PDF URL so it stays one value of the viewer's url
            // parameter.
            intent.putExtra("URL", "https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(data));
            activity.startActivity(intent);
            createsWindow = false;
        }
        else
        {
            WebView newWebView = new WebView(activity);
            view.addView(newWebView);
            // The child WebView goes back through the transport in resultMsg; sending the message
            // lets WebView load the new window into it.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
        }

        return createsWindow;
    }

    @Override
    public void onCloseWindow(WebView window)
    {
        super.onCloseWindow(window);
        activity.webView.removeView(window);
    }
}
