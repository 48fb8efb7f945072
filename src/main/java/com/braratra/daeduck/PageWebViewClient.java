/*
 * Decides for the main WebView which URLs stay in it and which go to other apps, and mirrors
 * loading in the main activity's toolbar. shouldOverrideUrlLoading stops loading when offline,
 * hands URLs that URLUtil rejects to other apps as intents, and turns Play Store detail pages into
 * market links. onPageStarted and onPageFinished swap the pause and refresh buttons, keep the
 * options item disabled while loading, and set back and next from the history. A
 * requestClearHistory call takes effect at the next finished page.
 */
package com.braratra.daeduck;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.braratra.prefs.NetworkUtil;
import com.braratra.prefs.SharedPreferenceUtil;
import com.braratra.visica.VisicaLog;

class PageWebViewClient extends WebViewClient
{
    final MainActivity activity;
    private Activity hostActivity = null;
    /**
     * Nanosecond stamps from System.nanoTime, used only to log how long a load took.
     */
    private long pageStartTime;
    private long pageFinishTime;
    /**
     * Set by requestClearHistory and consumed by the next onPageFinished, so history is cleared
     * only once the new page has loaded.
     */
    private boolean clearHistoryPending = false;

    public PageWebViewClient(MainActivity activity, Activity hostActivity)
    {
        this.activity = activity;
        this.hostActivity = hostActivity;
    }

    /**
     * Hands a link to another app. A link that no installed app handles is only logged, so the
     * screen stays up.
     */
    static void startOtherApp(Context context, Intent intent)
    {
        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            VisicaLog.errorWithException(MainActivity.TAG, e.getMessage(), e);
        }
    }

    public void requestClearHistory()
    {
        clearHistoryPending = true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
    {
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        boolean override = false;
        VisicaLog.debug(MainActivity.TAG, "shouldOverrideUrlLoading url:" + url);

        // Offline comes before every other rule: loading stops, the activity shows its network
        // dialog, and returning true keeps WebView from loading the URL.
        if(!NetworkUtil.isNetworkConnected(activity))
        {
            view.stopLoading();
            activity.showNetworkDialog(false);
            override = true;
        }
        else if (!URLUtil.isValidUrl(url))
        {
            // A URL that URLUtil does not accept, such as an app scheme, never loads in the
            // WebView; one containing "target=_blank" anywhere goes whole to ACTION_VIEW before
            // its scheme is looked at.
            if (url.indexOf("target=_blank") > -1)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startOtherApp(activity, intent);
                override = true;
            }
            else
            {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();

                // sms and mailto go out as ACTION_SENDTO with the Uri as data, unlike other schemes,
                // which use ACTION_VIEW.
                if("sms".equals(scheme) || "mailto".equals(scheme))
                {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(uri);
                    startOtherApp(view.getContext(), intent);
                    override = true;
                }
                else if(url.startsWith("kakaolink:"))
                {
                    // Sends the same intent as the default branch below, only started from the
                    // activity instead of the WebView's context.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startOtherApp(activity, intent);
                    override = true;
                }
                else
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startOtherApp(view.getContext(), intent);
                    override = true;
                }
            }
        }
        else
        {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String path = uri.getPath();
            if ("play.google.com".equals(host) && "/store/apps/details".equals(path))
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + uri.getQueryParameter("id")));
                startOtherApp(view.getContext(), intent);
                override = true;
            }
        }

        return override;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url)
    {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        // Stamped first so that the logged duration covers the whole load.
        pageStartTime = System.nanoTime();
        VisicaLog.debug(MainActivity.TAG, "onPageStarted, url:" + url);
        super.onPageStarted(view, url, favicon);
        // The options item may not exist yet, hence the null check; it stays disabled until
        // onPageFinished.
        if (activity.optionsMenuItem != null)
        {
            activity.optionsMenuItem.setEnabled(false);
        }

        activity.refreshButton.setVisibility(View.GONE);
        activity.pauseButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadResource(WebView view, String url)
    {
        // Only the resource URL decides the layer type. ".mp4", or a ".do" URL containing
        // "openSignPadPop", switches to hardware on KitKat and later. Any other ".do" URL drops
        // back to software if hardware was on, and all other resources leave the layer type as it
        // is.
        if(url != null && url.endsWith(".mp4"))
        {
            // MP4 동영상을 출력하기 위해서 HARDWARE ACCELERATED 설정으로 Layer Type 변경
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                activity.webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
            }
        }
        else if(url != null && url.contains(".do"))
        {
            if (url.contains("openSignPadPop"))
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    activity.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    VisicaLog.debug(MainActivity.TAG, "change layer type to HARDWARE");
                }
            }
            else
            {
                if(activity.webView.getLayerType() == View.LAYER_TYPE_HARDWARE)
                {
                    activity.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    VisicaLog.debug(MainActivity.TAG, "change layer type to SOFTWARE");
                }
            }
        }

        super.onLoadResource(view, url);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
    {
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        VisicaLog.debug(MainActivity.TAG, "onPageFinished, url:" + url + ", clearHistory:" + clearHistoryPending);

        // The flag is cleared before clearHistory so one request clears only once; clearing here,
        // after the new page is in history, leaves that page as the current entry.
        if(clearHistoryPending)
        {
            VisicaLog.debug(MainActivity.TAG, "clear History Now!!");
            clearHistoryPending = false;
            activity.webView.clearHistory();
        }

        super.onPageFinished(view, url);

        pageFinishTime = System.nanoTime();
        VisicaLog.debug(MainActivity.TAG, "page loading duration time(sec.0f) : " + ((pageFinishTime - pageStartTime) / 1000000000.0f) + " sec");
        if (activity.optionsMenuItem != null)
        {
            activity.optionsMenuItem.setEnabled(true);
        }

        // Runs after any clearing above, so the back and next buttons reflect the history as it
        // stands after clearing.
        if (activity.webView.canGoBack())
        {
            activity.backButton.setEnabled(true);
        }
        else
        {
            activity.backButton.setEnabled(false);
        }

        if (activity.webView.canGoForward())
        {
            activity.nextButton.setEnabled(true);
        }
        else
        {
            activity.nextButton.setEnabled(false);
        }

        activity.pauseButton.setVisibility(View.GONE);
        activity.refreshButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        VisicaLog.debug(MainActivity.TAG, "onReceivedError, errorCode:" + errorCode + ", description:" + description);
        // Every code takes the default branch: the error is only logged, with a toast showing code
        // and description added when the debug preference is on.
        switch (errorCode)
        {
            default:
                if (SharedPreferenceUtil.getInstance().isDebug())
                {
                    Toast.makeText(activity, "로딩에러:[" + errorCode + "]" + description, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
        VisicaLog.debug(MainActivity.TAG, "onReceivedError, request[" + request.getMethod() + "]:" + request.getUrl() + ", errorCode:" + error.getErrorCode() + ", description:" + error.getDescription());
        // Same handling as the older overload, with code and description read from the
        // WebResourceError.
        switch (error.getErrorCode())
        {
            default:
                if (SharedPreferenceUtil.getInstance().isDebug())
                {
                    Toast.makeText(activity, "로딩에러:[" + error.getErrorCode() + "]" + error.getDescription(), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        VisicaLog.debug(MainActivity.TAG, "onReceivedSslError, handler:" + handler + ", error:" + error);
        // Cancelling makes WebView refuse the page whenever its certificate fails, without asking
        // the user; the error is only logged.
        handler.cancel();
    }
}
