/*
 * Shows the page whose address arrives in the intent's URL extra in a web view. onCreate
 * configures the web view with JavaScript, zoom, wide viewport, no HTTP cache, DOM storage and an
 * app cache under the app's data folder, attaches the PDF web view and chrome clients plus a
 * download listener, then loads the URL. onResume and onPause start and stop the web view's timers
 * in step through timersRunning, and the back key walks the web view's history before leaving the
 * activity. showNetworkError presents the offline message as either a dialog or a toast.
 */
package com.braratra.daeduck;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.braratra.prefs.SharedPreferenceUtil;
import com.braratra.visica.VisicaLog;
import com.braratra.visica.daeduck.manager.R;

public class ViewPDFActivity  extends Activity {
// Debugging
    static final String TAG = ViewPDFActivity.class.getSimpleName();

	WebView				webView;
	ProgressBar			progressBar;

	private String url = null;
	/**
	 * Starts false, so the first onResume starts the timers; afterwards resume and pause each act
	 * only when the state actually changes.
	 */
	boolean timersRunning = false;
	
	PdfWebChromeClient chromeClient;
	PdfWebViewClient webViewClient;
	
	@SuppressLint("SetJavaScriptEnabled") @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VisicaLog.debug(TAG, "onCreate()");

        setContentView(R.layout.activity_pdf);

       	webView = (WebView)findViewById(R.id.WebView2);

    	progressBar = (ProgressBar)findViewById(R.id.progress02);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
        	// Remote debugging of the page's contents follows the app's debug preference.
        	WebView.setWebContentsDebuggingEnabled(SharedPreferenceUtil.getInstance().isDebug());
        }
        
        //세팅 내용을 설정합니다.
        WebSettings mWebSetting = webView.getSettings();
        mWebSetting.setJavaScriptEnabled(true);

        // user agent 설정
        String userAgent = mWebSetting.getUserAgentString();
        VisicaLog.debug(TAG, "userAgent:" + userAgent);

        // The suffix is sent with every request, so pages can detect the app from the user agent.
        mWebSetting.setUserAgentString(userAgent+" APP_HVMS_Android");

        mWebSetting.setPluginState(WebSettings.PluginState.ON);
        mWebSetting.setBuiltInZoomControls(true);
        mWebSetting.setSupportZoom(true);
        mWebSetting.setUseWideViewPort(true);
        mWebSetting.setLoadWithOverviewMode(true);
        mWebSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSetting.setSupportMultipleWindows(true);
        mWebSetting.setBlockNetworkImage(false);
        mWebSetting.setLoadsImagesAutomatically(true);

        // LOAD_NO_CACHE makes every load go to the network instead of the HTTP cache.
        mWebSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	// Pages loaded from file URLs may not read other files or content from other origins.
        	mWebSetting.setAllowUniversalAccessFromFileURLs(false);
        	mWebSetting.setAllowFileAccessFromFileURLs(false);
        }

        mWebSetting.setDomStorageEnabled(true);
        mWebSetting.setDatabaseEnabled(true);
        mWebSetting.setDatabasePath("/data/data/" + getPackageName() + "/database");

        mWebSetting.setAppCacheEnabled(true);
        // 1024*1024*8 = 8,388,608 bytes, that is 8 MB of app cache.
        mWebSetting.setAppCacheMaxSize(1024*1024*8);
        mWebSetting.setAppCachePath("/data/data/" + getPackageName() + "/cache");

        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollbarOverlay(true);

        mWebSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	// KitKat and later draw the web view in a hardware layer; older versions use a
        	// software layer.
        	webView.setLayerType( View.LAYER_TYPE_HARDWARE, null );
        } else {
        	webView.setLayerType( View.LAYER_TYPE_SOFTWARE, null );
        }
        
        //Webview Client 연결합니다.
        webViewClient = new PdfWebViewClient(this, this);
        webView.setWebViewClient(webViewClient);
        
        chromeClient = new PdfWebChromeClient(this);
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(new PdfDownloadListener(this));
        
        // The page starts at 100 percent scale rather than a computed fit.
        webView.setInitialScale(100);

        // The address comes from the starting intent's URL extra; getStringExtra gives null when
        // that extra is absent.
        url = getIntent().getStringExtra("URL");
        VisicaLog.debug(TAG, "url:" + url);
        
        webView.loadUrl(url);
    }

	@Override
	protected void onResume()
	{
        super.onResume();
        VisicaLog.debug(TAG, "onResume(), timersRunning:" + timersRunning);

        if ( !timersRunning ) {
            webView.resumeTimers();

        	webView.onResume();
	        timersRunning = true;
        }
	}
	
	@Override
	protected void onPause()
	{
        super.onPause();
        VisicaLog.debug(TAG, "onPause(), timersRunning:" + timersRunning);

        if ( timersRunning ) {
            // pauseTimers pauses layout, parsing and JavaScript timers for every web view in the
            // process, not only this one, which is why it is paired with resumeTimers in onResume.
            webView.pauseTimers();

        	webView.onPause();
        	timersRunning = false;
        }
	}
	
    /**
     * 화면회전시에 처리하는 부분입니다.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
	/**
	 * 키버튼 누를때 처리입니다.
	 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        boolean result = false;

        // Back goes one page back in the web view while it has history; only at its first page
        // does the key reach the default handling, which normally leaves the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
        	webView.goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
	 * 네트워크 에러 메시지 대화상자를 표시한다. 
	 * @param useDialog
	 */
   final void showNetworkError(boolean useDialog)
   {
   		// True shows a cancelable alert with a close button; false posts a toast through
   		// runOnUiThread, the form PdfWebViewClient uses when a navigation is blocked offline.
   		if ( useDialog ) {
           	AlertDialog.Builder networkBuilder = new AlertDialog.Builder(this);
       		networkBuilder.setTitle("네트워크연결");
       		networkBuilder.setMessage("네트워크에 접속할 수 없습니다.\n네트워크 연결상태를 확인해 주세요.");
       		networkBuilder.setIcon(android.R.drawable.ic_dialog_alert);

       		networkBuilder.setNegativeButton("닫기", new PdfDismissListener(this));
       		networkBuilder.setCancelable(true);
       		networkBuilder.show();
   		} else {
       		runOnUiThread(new NoNetworkToast(this));
   		}
   }
}
