/*
 * Hosts a single WebView with a toolbar of image buttons that drive it, and loads a start URL that
 * SharedPreferenceUtil builds from the stored protocol, ip, port and page path. onCreate first
 * starts the splash activity, then wires every toolbar button to onClick, configures the WebView,
 * attaches the helper clients, download listener and JavaScript bridge, and loads the start page.
 * onPause and onResume share the timersRunning flag, so WebView timers are paused or resumed once
 * per transition, and onResume also starts an upgrade-check TimerThread when none is held. The
 * options menu and the toolbar popup show or hide the feedback and settings items from the same
 * two preference flags. SharedPreferenceUtil must be initialised and loaded before onCreate runs,
 * because getInstance returns null until then.
 */
package com.braratra.daeduck;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import com.braratra.prefs.SharedPreferenceUtil;
import com.braratra.visica.VisicaLog;
import com.braratra.visica.daeduck.manager.R;

import java.lang.ref.WeakReference;

public class MainActivity extends ActionBarActivity implements View.OnClickListener {
	
	static final String TAG = MainActivity.class.getSimpleName();
	
	//----------------------------------------
	// View
	//----------------------------------------
	PageWebViewClient webClient;
	/**
	 * Kept as a field so onDestroy can call onHideCustomView on it before the WebView is torn
	 * down.
	 */
	PageChromeClient chromeClient;	
	WebView webView;
	ProgressBar progressBar;	
	ImageButton refreshButton;
	ImageButton nextButton;
	ImageButton backButton;	
	private ImageButton homeButton;
	ImageButton pauseButton;
	private ImageButton topButton;
	private ImageButton menuButton;			
	
	//----------------------------------------
	// Menu
	//----------------------------------------
	MenuItem optionsMenuItem;	
	
	//----------------------------------------
	// File
	//----------------------------------------
	ValueCallback fileUploadCallback;
		
	//----------------------------------------
	// Handler
	//----------------------------------------
	private BackPressHandler backHandler;	
	
	//----------------------------------------
	// WebView
	//----------------------------------------
	private final Handler handler = new Handler();
	/**
	 * This literal is replaced in onCreate by the URL built from preferences before anything is
	 * loaded.
	 */
	private String homeUrl = "http://www.naver.com/";
	/**
	 * Starts true because a new WebView runs its timers. onPause and onResume check and flip it,
	 * so pauseTimers and resumeTimers are not called twice in a row.
	 */
	boolean timersRunning = true;	
	
	//----------------------------------------
	// Activity Management
	//---------------------------------------- 
	final WeakReference<MainActivity> selfRef = new WeakReference<MainActivity>(this);
	
	//----------------------------------------
	// Dialog
	//---------------------------------------- 
	AlertDialog versionDialog = null;
	
	//----------------------------------------
	// Timer
	//---------------------------------------- 
	private TimerThread timerThread = null;
	
	// request code for the file chooser result
	final int fileChooserRequestCode = 1;
	
	Handler uiHandler = new MainHandler(this);
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    // Only the file chooser request is handled here. Any other request code falls through and
	    // is ignored.
	    if (requestCode == fileChooserRequestCode) {
	        // A result with no pending callback is dropped.
	        if(null == fileUploadCallback) return;
	        // A cancelled pick (resultCode not RESULT_OK) or a missing intent yields null. An OK
	        // result with an intent yields intent.getData().
	        Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
	        fileUploadCallback.onReceiveValue(result);
	        // The callback is cleared after delivery, so one callback never receives two values.
	        fileUploadCallback = null;
	    }
	}
	
	/**
	 * Allows the KitKat-only calls below to compile. Each of them is also guarded by an SDK_INT
	 * check at runtime.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// for splash screen
		Intent intent = new Intent(this, SplashActivity.class);
		// The splash activity is started before this layout is built, so it appears on top while
		// this activity sets up underneath.
		startActivity(intent);		
		
		// create activity
		setContentView(R.layout.activity_main);
		// init view
		progressBar = (ProgressBar)findViewById(R.id.progress01);
				
		// Must be looked up before BackPressHandler is created, because that handler is given this
		// WebView.
		webView = (WebView) findViewById(R.id.WebView1);
		
		// tool bar
		refreshButton = (ImageButton) findViewById(R.id.btn_webtoolbar_refresh);
		nextButton = (ImageButton) findViewById(R.id.btn_webtoolbar_next);
		backButton = (ImageButton) findViewById(R.id.btn_webtoolbar_back);
		homeButton = (ImageButton) findViewById(R.id.btn_webtoolbar_home);
		pauseButton = (ImageButton) findViewById(R.id.btn_webtoolbar_pause);
		topButton = (ImageButton) findViewById(R.id.btn_webtoolbar_top);
		menuButton = (ImageButton) findViewById(R.id.btn_webtoolbar_menu);
		// init handler
		backHandler = new BackPressHandler(this, webView);
		// set action
		refreshButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		topButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);		
		
		// remove scroll-bars from webView
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		
		// enable debugging when the debug setting is on
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote debugging of page contents follows the isDebug preference, and the setter
			// exists only from KitKat on.
			WebView.setWebContentsDebuggingEnabled(SharedPreferenceUtil.getInstance().isDebug());
		}
		
		// init view		
		WebSettings settings = webView.getSettings();
		
		// JavaScript must be on for the page to reach the HVMSAndroidApp bridge added below.
		settings.setJavaScriptEnabled(true);	
		
		// additional userAgentString
		String userAgent = settings.getUserAgentString();
		VisicaLog.debug(TAG, "userAgent:" + userAgent);		
		// Each request now carries the stock agent followed by a space and the fixed marker, e.g.
		// "<stock agent> APP_HVMS_Android".
		settings.setUserAgentString(userAgent + " " + "APP_HVMS_Android");				
		
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// With multiple windows supported, window-opening requests from page scripts go to the
		// chrome client's onCreateWindow instead of replacing the current page.
		settings.setSupportMultipleWindows(true);
		settings.setBlockNetworkImage(false);
		settings.setLoadsImagesAutomatically(true);
		// for Cache
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The setter exists only from Jelly Bean on, so older devices skip this call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
		// HTML5 - localstorage
	    settings.setDomStorageEnabled(true);
	    // for HTML5 - Web SQL Database
	    settings.setDatabaseEnabled(true);
	    // The path is built from the package name, e.g. package a.b gives
	    // "/data/data/a.b/database".
	    settings.setDatabasePath("/data/data/" + getPackageName() + "/database");
	    
	    // for HTML5 - Application Cache	   
		settings.setAppCacheEnabled(true);	
		// 8 * 1024 * 1024 = 8,388,608 bytes, i.e. 8 MiB for the HTML5 application cache.
		settings.setAppCacheMaxSize(8 * 1024 * 1024);
		settings.setAppCachePath("/data/data/" + getPackageName() + "/cache");
		
		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollbarOverlay(true);
		
		// Requests a higher render priority for this WebView.
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			VisicaLog.debug(TAG, "layerType:" + webView.getLayerType());
			// Both branches choose the software layer. The version check only adds a log line of
			// the previous layer type on KitKat and later.
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} else {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// The same activity is passed for both constructor arguments. The field is kept because
		// the home button asks this client to clear history.
		webClient = new PageWebViewClient(this, this);
		webView.setWebViewClient(webClient);
		
		chromeClient = new PageChromeClient(this);		
				
		webView.setWebChromeClient(chromeClient);		
		webView.setDownloadListener(new DownloadStartListener(this));		
		
		// Page JavaScript can reach this holder as the global object HVMSAndroidApp.
		webView.addJavascriptInterface(new ActivityWebViewHolder(this, this, this.webView),
				"HVMSAndroidApp");
		
		// Sets the initial zoom to 100 percent.
		webView.setInitialScale(100);
		// homeUrl is refreshed from preferences here and then loaded as the first page.
		homeUrl = SharedPreferenceUtil.getInstance().getPageInitUrl();
		webView.loadUrl(homeUrl);
	}
	
	@Override
	public void onClick(View v) {
		VisicaLog.debug(TAG, "onClick");
		
		switch (v.getId()) {
		// Home rebuilds the start URL from preferences instead of using homeUrl, so server values
		// changed since onCreate are picked up. The web client is then asked to clear history.
		case R.id.btn_webtoolbar_home: {																	
			// 홈으로 이동
			webView.loadUrl(SharedPreferenceUtil.getInstance().getPageInitUrl());
			webClient.requestClearHistory();			
			break;
		} 
		case R.id.btn_webtoolbar_back: {
			// goBack and goForward do nothing when there is no page in that direction.
			webView.goBack();
			break;
		}
		case R.id.btn_webtoolbar_next: {
			webView.goForward();
			break;
		}
		case R.id.btn_webtoolbar_refresh: {
			webView.reload();			
			break;
		}
		case R.id.btn_webtoolbar_pause: {
			webView.stopLoading();			
			break;
		}
		case R.id.btn_webtoolbar_top: {
			// Jumps straight to the top-left corner of the page.
			webView.scrollTo(0, 0);
			break;
		}
		case R.id.btn_webtoolbar_menu: {			
			// popup menu
			PopupMenu popup = new PopupMenu(this, menuButton);
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.main, popup.getMenu());
			
			Menu menu = popup.getMenu();
			// acra.feedback.use
			if (SharedPreferenceUtil.getInstance().isAcraFeedbackUse()) {
				menu.findItem(R.id.action_feedback).setVisible(true);
			} else {
				menu.findItem(R.id.action_feedback).setVisible(false);
			}
			// settings.menu.use
			if (SharedPreferenceUtil.getInstance().isSettingsMenuUse()) {
				menu.findItem(R.id.action_settings).setVisible(true);
			} else {
				menu.findItem(R.id.action_settings).setVisible(false);
			}
			
			// listener
			popup.setOnMenuItemClickListener(new MainMenuListener(this));
			
			popup.show();
			break;
		}
		}
	}
	
	@Override
	protected void onResume() {		
		super.onResume();		
				
		VisicaLog.debug(TAG, "onResume(), timersRunning:" + this.timersRunning);
		// The first onResume after onCreate sees true and skips this block. Only a resume after
		// onPause restarts the WebView.
		if (!this.timersRunning) {
			webView.resumeTimers();
			webView.onResume();
			this.timersRunning = true;
		}
		
		// onPause clears this field, so each resume after a pause creates and starts a new
		// TimerThread with the current upgrade check URL. That URL is null when the upgrade base
		// URL or filename is unset.
		if (this.timerThread == null) {
			// start timer thread for upgrade
			this.timerThread = new TimerThread(this, SharedPreferenceUtil.getInstance().getUpgradeCheckUrl());
			this.timerThread.start();			
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
				
		VisicaLog.debug(TAG, "onPause(), timersRunning:" + this.timersRunning);
		// Pauses the WebView's JavaScript timers and the view itself, then records that state for
		// onResume.
		if (this.timersRunning) {
			webView.pauseTimers();
			webView.onPause();
			this.timersRunning = false;
		}
		
		// Clearing the reference lets the next onResume create and start a fresh TimerThread.
		if (this.timerThread != null) {
			// drop reference to the upgrade timer thread
			this.timerThread = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * onStart, onStop and onConfigurationChanged only defer to the superclass.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {		
		super.onStop();		
	}
	
	@Override
	protected void onDestroy() {
		
		// Any custom view the chrome client is showing is hidden first, while the WebView still
		// exists.
		if(chromeClient != null) {
			chromeClient.onHideCustomView();
		}
		
		if (webView != null) {			
			// The WebView is detached from its parent before destroy. Destroying and nulling it
			// happen only while it still has a parent.
			if (webView.getParent() != null) {
				((ViewGroup) webView.getParent()).removeView(webView);				
				webView.destroy();			
				webView = null;
		    }			
		}		
		// super.onDestroy runs last, after the WebView cleanup.
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main, menu);
	    // Holds the first item of the inflated menu, so the item it refers to depends on the order
	    // in the menu resource.
	    this.optionsMenuItem = menu.getItem(0);
	    return true;
	}	
	
	/**
	 * Visibility is recomputed each time the menu is prepared, so changes to the two preference
	 * flags show up without rebuilding the menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// acra.feedback.use
		if (SharedPreferenceUtil.getInstance().isAcraFeedbackUse()) {
			menu.findItem(R.id.action_feedback).setVisible(true);
		} else {
			menu.findItem(R.id.action_feedback).setVisible(false);
		}
		// settings.menu.use
		if (SharedPreferenceUtil.getInstance().isSettingsMenuUse()) {
			menu.findItem(R.id.action_settings).setVisible(true);
		} else {
			menu.findItem(R.id.action_settings).setVisible(false);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		boolean result = false;
		
		// A back press with WebView history is consumed here as page navigation. Otherwise the
		// default handling runs, which routes back presses to onBackPressed and so to backHandler.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();			
			result = true;
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	@Override
	public void onBackPressed() {		
		// All remaining back presses are delegated to BackPressHandler, which was given this
		// activity and the WebView.
		backHandler.onBackPressed();
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();
		boolean result = false;
		
		switch (id) {
		// Settings opens SettingsActivity and reports the item as handled.
		case R.id.action_settings:
			Intent intent = new Intent(this, SettingsActivity.class);	   
			startActivity(intent);						
			result = true;
		    break;
		case R.id.action_feedback:
			// Feedback starts the screen-capture task without waiting for it, then still returns
			// the superclass result.
			new ScreenCaptureTask(this, this).execute();
			result = super.onOptionsItemSelected(menuItem);
			break;
		default:
			// Not one of ours. Perform default menu processing
			result = super.onOptionsItemSelected(menuItem);
			break;
		}
		
		return result;		
	}	
	
	//----------------------------------------
	// Dialog
	//----------------------------------------
	/**
	 * create a dialog to send feedback
	 * @param bitmap
	 * @return
	 */
	AlertDialog createFeedbackDialog(Bitmap bitmap) {
		// build alert dialog
		View dialogView = getLayoutInflater().inflate(R.layout.layout_feedback, null);
		// The dialog is returned unshown, so the caller decides when to show it. The same bitmap
		// is previewed in imageView and handed to the submit listener together with the text field
		// and the checkbox.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		
		// title		
		builder.setTitle("의견보내기");			
		// add a contents view
		builder.setView(dialogView);

		// suggestion input
		EditText suggestionText = (EditText)dialogView.findViewById(R.id.edittxt_suggestion);		
		CheckBox chkIncludeScreenAndLog = (CheckBox)dialogView.findViewById(R.id.chk_includescreenandlog);
		ImageView imageView = (ImageView)dialogView.findViewById(R.id.imageView1);
		imageView.setImageBitmap(bitmap);
		
		// submit button
		builder.setPositiveButton("보내기", new FeedbackSubmitListener(this, suggestionText, chkIncludeScreenAndLog, bitmap));
		// The negative button is handled by DialogDismissListener.
		builder.setNegativeButton("취소", new DialogDismissListener(this));
		
		AlertDialog dialog = builder.create();
		
		return dialog;
	}
	
	
	//----------------------------------------
	// network status dialog
	//----------------------------------------
	void showNetworkDialog(boolean isUIThread) {
		
		// The caller states whether it is on the UI thread. The dialog is built and shown only in
		// that case; otherwise a NetworkErrorToast is posted with runOnUiThread instead.
		if (isUIThread) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("네트워크연결");
			builder.setMessage("네트워크에 접속할 수 없습니다.\n네트워크 연결상태를 확인해 주세요.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setNegativeButton("닫기", new DialogCloseListener(this));		
			
			// Cancelable, so a back press or an outside tap can close the dialog without the close
			// button.
			builder.setCancelable(true);
			builder.show();
		} else {						
			runOnUiThread(new NetworkErrorToast(this));			
		}		
	}	
}
