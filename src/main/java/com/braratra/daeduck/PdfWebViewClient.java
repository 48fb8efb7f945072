/*
 * Web view client for the PDF viewer activity that decides which navigations leave the web view,
 * times page loads and refuses pages with SSL errors. shouldOverrideUrlLoading first checks
 * connectivity, then hands non-web schemes and Play Store app pages to outside apps through
 * PageWebViewClient.startOtherApp, letting other valid URLs load in place. onPageStarted and
 * onPageFinished share the load timestamps to log each page's load time. Load errors are logged,
 * and shown as toasts only in debug mode.
 */
package com.braratra.daeduck;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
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

class PdfWebViewClient extends WebViewClient
{
	final ViewPDFActivity activity;

	/**
	 * Nanosecond values from System.nanoTime; only their difference has meaning, which
	 * onPageFinished logs in seconds.
	 */
	private long loadStartTime, loadEndTime;
	
	private Activity hostActivity = null;
	/**
	 * When true, the next onPageFinished clears the web view's back history and resets the flag,
	 * so the clear happens once.
	 */
	private boolean clearHistoryPending = false;
	
	public PdfWebViewClient(ViewPDFActivity activity, Activity hostActivity) 
	{
		super();
		
		this.activity = activity;
		this.hostActivity = hostActivity;
	}
	
	/*
	(non-Javadoc)
	* @see android.webkit.WebViewClient#shouldInterceptRequest(android.webkit.WebView, android.webkit.WebResourceRequest)
	*/
	@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Every request is passed to the default, so the web view fetches resources itself.
        return super.shouldInterceptRequest(view, request);
    }	

	/*
	 * (non-Javadoc)
	 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
	 */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
    	// Returning false lets the web view load the URL itself; true means this method has dealt
    	// with it.
    	boolean handled = false;

    	VisicaLog.debug(ViewPDFActivity.TAG, "shouldOverrideUrlLoading url:" + url);

    	boolean networkConnected = NetworkUtil.isNetworkConnected(activity);
		// Offline, the load is stopped and the toast form of the network error is shown; returning
		// true keeps the web view from trying the URL.
		if ( !networkConnected ) {
			VisicaLog.debug(ViewPDFActivity.TAG, "networkConnected is false, stopLoading");
			// stop loading
            view.stopLoading();
        	handled = true;
    		activity.showNetworkError(false);
    	} else {
            // URLUtil.isValidUrl accepts web-type schemes such as http, https, file and content,
            // so anything else, for example mailto: or intent:, goes to another app.
            if ( !URLUtil.isValidUrl(url) ){
            	Uri uri = Uri.parse(url);

            	String scheme = uri.getScheme();
            	// sms and mailto use ACTION_SENDTO, so a messaging or mail app opens a new message
            	// to the address in the URI.
            	if ( ("sms".equals(scheme)) || ("mailto".equals(scheme)) ) {
                 	Intent intent = new Intent(Intent.ACTION_SENDTO);
                 	intent.setData(uri);
                 	PageWebViewClient.startOtherApp(view.getContext(), intent);
                 	handled = true;
            	} else if( url.startsWith("kakaolink:")){
            		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            		PageWebViewClient.startOtherApp(activity, intent);
            		handled = true;
            	} else {
                 	// Any other scheme goes to whichever app handles ACTION_VIEW for it; handled
                 	// is true whatever startOtherApp does with it.
                 	Intent intent = new Intent(Intent.ACTION_VIEW);
                 	intent.setData(uri);
                 	PageWebViewClient.startOtherApp(view.getContext(), intent);
                 	handled = true;
            	}
            } else {
            	Uri uri = Uri.parse(url);
            	
            	if( "play.google.com".equals(uri.getHost()) && "/store/apps/details".equals(uri.getPath()) ){
            		Intent intent = new Intent(Intent.ACTION_VIEW);
            		intent.setData(Uri.parse("market://details?id=" + uri.getQueryParameter("id")));
            		PageWebViewClient.startOtherApp(view.getContext(), intent);
                 	handled = true;
            	} 
            }
    	}

		return handled;
    }
    
	/**
	 * 리소스 로딩을 시작할 때 호출됩니다.
	 */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

	/**
	 * 페이지 로딩을 시작할 때 호출됩니다.
	 */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Start of the duration logged in onPageFinished; each new page start, redirects included,
        // resets it.
        loadStartTime = System.nanoTime();
        VisicaLog.debug(ViewPDFActivity.TAG, "onPageStarted, url:" + url);
        
        super.onPageStarted(view, url, favicon);
    }

	/**
	 * 각 리소스 로딩이 완료될때 호출합니다.
	 */
    @Override
    public void onLoadResource(WebView view, String url) {
    	super.onLoadResource(view, url);
    }
    
	/**
	 * 웹 히스토리에 변화가 발생할때 호출합니다.
	 */
    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
    }
    
	/**
	 * 페이지 로딩을 완료한 후 호출합니다.
	 */
    @Override
    public void onPageFinished(WebView view, String url)
    {
        VisicaLog.debug(ViewPDFActivity.TAG, "onPageFinished, url:" + url + ", clearHistory:" + clearHistoryPending);
        if ( clearHistoryPending )
        {
            VisicaLog.debug(ViewPDFActivity.TAG, "clear History Now!!");
           clearHistoryPending = false;
           // Clearing after the page has finished keeps the current page as the only history
           // entry, so the back key cannot return to earlier pages.
           activity.webView.clearHistory();
        }

    	super.onPageFinished(view, url);

        loadEndTime = System.nanoTime();
        // For example, a start of 1,000,000,000 ns and an end of 3,500,000,000 ns log 2.5 sec.
        VisicaLog.debug(ViewPDFActivity.TAG, "page loading duration time(sec.0f) : " + ((loadEndTime - loadStartTime) / 1000000000.0f) + " sec");
    }

    
    /**
     * HTTP 에러가 발생할때 호출됩니다.
     *
     * @param view
     * @param errorCode
     * @param description
     * @param failingUrl
     */
    @SuppressWarnings("deprecation")
	@Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        VisicaLog.debug(ViewPDFActivity.TAG, "onReceivedError, errorCode:" + errorCode + ", description:" + description);
        // The switch has only a default branch, so every error code is treated alike.
        switch (errorCode) {
        default:
            // Error toasts appear only in debug mode; otherwise the error is just logged.
            if ( SharedPreferenceUtil.getInstance().isDebug() ) {
                Toast.makeText(activity, "로딩에러:[" + errorCode + "]"+ description, Toast.LENGTH_SHORT).show();
            }
        	break;
        }
    }
    
    /**
     * This request-based overload is the one newer web views call, and it also fires for failed
     * subresources such as images, not only the main page.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
        VisicaLog.debug(ViewPDFActivity.TAG, "onReceivedError, request[" + request.getMethod() + "]:" + 
        		request.getUrl() + ", errorCode:" + error.getErrorCode() + ", description:" + error.getDescription());
        switch (error.getErrorCode()) {
        default:
            if ( SharedPreferenceUtil.getInstance().isDebug() ) {
                Toast.makeText(activity, "로딩에러:[" + error.getErrorCode()+ "]"+ error.getDescription(), Toast.LENGTH_SHORT).show();
            }
        	break;
        }
    }
    
    /**
     * SSL 에러가 발생하면 로딩을 중단합니다.
     *
     * @param view
     * @param handler
     * @param error
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        VisicaLog.debug(ViewPDFActivity.TAG, "onReceivedSslError, handler:" + handler + ", error:" + error);
        // Cancelling makes the web view refuse the page with the bad certificate instead of
        // loading it.
        handler.cancel();
    }
}
