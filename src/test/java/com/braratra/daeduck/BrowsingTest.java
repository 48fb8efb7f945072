/*
 * Drives MainActivity, SplashActivity, ViewPDFActivity and NonLeakingWebView under Robolectric by
 * calling their WebView and chrome clients directly, since Robolectric's WebView loads nothing and
 * fires no page events. Each test gets a fresh MainActivity from start, whose splash launch is
 * drained so started() returns only what the test itself caused. Settings changed through setting
 * go into the shared SharedPreferenceUtil and outlive the test unless reset, which is why finally
 * blocks pass null back. The main looper is idled wherever the app posts work, such as dialog
 * callbacks and window messages.
 */
package com.braratra.daeduck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;

import com.braratra.prefs.SharedPreferenceUtil;
import com.braratra.visica.NonLeakingWebView;
import com.braratra.visica.daeduck.manager.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {
    /**
     * The exact toast text expected when no network type reports a connection.
     */
    private static final String NO_NETWORK = "네트워크에 접속할 수 없습니다.\n네트워크 연결상태를 확인해 주세요.";
    private MainActivity activity;
    private WebView webView;

    @Before
    public void start() {
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views and clients exist before each test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.webView;
        // Drains the splash intent MainActivity starts on creation, so started() sees only later
        // launches.
        shadowOf(activity).getNextStartedActivity(); // the splash screen
    }

    private static void idle() {
        // Runs every task already due on the main looper without advancing the fake clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void setting(String key, String value) {
        // The value is stored first and loadSettings then re-reads it, so the activity sees the
        // change on its next check.
        SharedPreferenceUtil.getInstance().setString(key, value);
        SharedPreferenceUtil.getInstance().loadSettings();
    }

    @Test
    public void splashFinishesAfterOneSecond() {
        // create alone is enough here: the splash screen's delay runs on the main looper, so 999
        // ms of fake time leaves it open and one more millisecond finishes it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void toolbarButtonsActOnTheWebViewAndFollowItsHistory() {
        String home = SharedPreferenceUtil.getInstance().getPageInitUrl();
        // Two history entries make canGoBack true and canGoForward false, which onPageFinished
        // copies into the back and next buttons.
        shadowOf(webView).pushEntryToHistory(home);
        shadowOf(webView).pushEntryToHistory("https://127.0.0.1:8443/list.do");
        // onPageStarted swaps refresh for pause while a page loads; onPageFinished swaps them
        // back.
        activity.webClient.onPageStarted(webView, "https://127.0.0.1:8443/list.do", null);
        assertEquals(View.GONE, activity.refreshButton.getVisibility());
        assertEquals(View.VISIBLE, activity.pauseButton.getVisibility());
        activity.webClient.onPageFinished(webView, "https://127.0.0.1:8443/list.do");
        assertEquals(View.VISIBLE, activity.refreshButton.getVisibility());
        assertEquals(View.GONE, activity.pauseButton.getVisibility());
        assertTrue(activity.backButton.isEnabled());
        assertFalse(activity.nextButton.isEnabled());

        // goBack moves the shadow history to the home entry, so the next onPageFinished disables
        // back and enables next.
        activity.backButton.performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        activity.webClient.onPageFinished(webView, home);
        assertFalse(activity.backButton.isEnabled());
        assertTrue(activity.nextButton.isEnabled());
        activity.nextButton.performClick();
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());
        activity.refreshButton.performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        activity.pauseButton.performClick();
        // Scrolling to y 500 first makes the top button's reset to 0 observable.
        webView.scrollTo(0, 500);
        activity.findViewById(R.id.btn_webtoolbar_top).performClick();
        assertEquals(0, webView.getScrollY());

        // Home loads the configured first URL, but history is cleared only when that page
        // finishes, so the click alone must leave it untouched.
        webView.loadUrl("https://127.0.0.1:8443/other.do");
        activity.findViewById(R.id.btn_webtoolbar_home).performClick();
        assertEquals(home, shadowOf(webView).getLastLoadedUrl());
        assertFalse(shadowOf(webView).wasClearHistoryCalled());
        activity.webClient.onPageFinished(webView, home);
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
    }

    @Test
    public void menusShowTheirItemsPerSettingsAndOpenTheScreens() {
        // The toolbar menu button shows a PopupMenu; getLatestPopupMenu returns that instance so
        // its items can be checked and clicked through its listener.
        activity.findViewById(R.id.btn_webtoolbar_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(R.id.action_feedback).isVisible());
        assertTrue(popup.getMenu().findItem(R.id.action_settings).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_info));
        assertEquals(InformationActivity.class.getName(), started().getComponent().getClassName());
        // The options menu must reach the same settings screen as the popup.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());

        // With the feedback and settings-menu flags off, both items must be hidden in the popup
        // while info stays visible.
        setting("HVMS_ACRA_FEEDBACK_USE_CUSTOM", "false");
        setting("HVMS_SETTING_MENU_USE", "false");
        try {
            activity.findViewById(R.id.btn_webtoolbar_menu).performClick();
            Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
            assertFalse(menu.findItem(R.id.action_feedback).isVisible());
            assertFalse(menu.findItem(R.id.action_settings).isVisible());
            assertTrue(menu.findItem(R.id.action_info).isVisible());
            // Running onPrepareOptionsMenu on the popup's menu must keep the same two items hidden
            // under the same flags.
            activity.onPrepareOptionsMenu(menu);
            assertFalse(menu.findItem(R.id.action_feedback).isVisible());
            assertFalse(menu.findItem(R.id.action_settings).isVisible());
        } finally {
            setting("HVMS_ACRA_FEEDBACK_USE_CUSTOM", null);
        }
    }

    /** The link rules that the main and the PDF screen share. */
    private void checkLinks(Activity screen, WebView view, WebViewClient client) {
        // An ordinary page URL returns false so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://127.0.0.1:8443/next.do"));
        String[][] cases = {
                {"sms:0101234", Intent.ACTION_SENDTO, "sms:0101234"},
                {"mailto:a@b.c", Intent.ACTION_SENDTO, "mailto:a@b.c"},
                {"kakaolink://send?msg=1", Intent.ACTION_VIEW, "kakaolink://send?msg=1"},
                {"tel:0101234", Intent.ACTION_VIEW, "tel:0101234"},
                {"https://play.google.com/store/apps/details?id=com.x", Intent.ACTION_VIEW, "market://details?id=com.x"},
        };
        for (String[] link : cases) {
            assertTrue(link[0], client.shouldOverrideUrlLoading(view, link[0]));
            // Each case must start one activity, read off in order.
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals(link[0], link[1], intent.getAction());
            assertEquals(link[0], Uri.parse(link[2]), intent.getData());
        }
        // a link that no installed app handles stays out of the WebView and does not crash the screen
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, "hvms-nothing:open"));
        // Clearing the info for mobile, Wi-Fi and WiMAX leaves no connection to find, so even a
        // normal page URL is kept from the WebView, nothing is started and the offline toast
        // appears.
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIMAX}) {
            shadowOf(connectivity).setNetworkInfo(type, null);
        }
        assertTrue(client.shouldOverrideUrlLoading(view, "https://127.0.0.1:8443/next.do"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainScreenLinksGoToOtherAppsOrStayWhenOffline() {
        assertTrue(activity.webClient.shouldOverrideUrlLoading(webView, "intent://scan#Intent;target=_blank;end"));
        assertEquals(Uri.parse("intent://scan#Intent;target=_blank;end"), started().getData());
        checkLinks(activity, webView, activity.webClient);
    }

    /** JS alert and confirm dialogs: OK confirms the page's result, Cancel cancels it. */
    private static void checkJsDialogs(android.webkit.WebChromeClient chrome, WebView view) {
        List<Boolean> confirmed = new ArrayList<>();
        // The three results share one list; the alert and the OK confirm each add true through
        // their callbacks, so exactly two entries are expected.
        JsResult alert = new JsResult(result -> confirmed.add(result.getResult()));
        JsResult okConfirm = new JsResult(result -> confirmed.add(result.getResult()));
        JsResult cancelConfirm = new JsResult(result -> confirmed.add(result.getResult()));
        // A true return means the app shows its own dialog and settles the result itself.
        assertTrue(chrome.onJsAlert(view, "u", "saved", alert));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(chrome.onJsConfirm(view, "u", "delete?", okConfirm));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        chrome.onJsConfirm(view, "u", "delete?", cancelConfirm);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets any callbacks posted by the button clicks run before the list is checked.
        idle();
        assertEquals(List.of(true, true), confirmed);
        assertFalse(shadowOf(okConfirm).wasCancelled());
        assertTrue(shadowOf(cancelConfirm).wasCancelled()); // Robolectric records cancel() instead of running it
    }

    @Test
    public void pageEventsDriveProgressDialogsQuotasViewsErrorsAndLayers() {
        PageChromeClient chrome = activity.chromeClient;
        // Progress below 100 shows the bar at that value; 100 hides it.
        chrome.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(40, activity.progressBar.getProgress());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        checkJsDialogs(chrome, webView);

        List<Long> quotas = new ArrayList<>();
        // Each callback must ask for double the current quota: a database quota of 5 gives 10 and
        // an app cache quota of 8 gives 16, regardless of the estimated size 6 or required storage
        // 9.
        chrome.onExceededDatabaseQuota("u", "db", 5, 6, 100, quotas::add);
        chrome.onReachedMaxAppCacheSize(9, 8, quotas::add);
        assertEquals(List.of(10L, 16L), quotas);

        View video = new View(activity);
        List<Boolean> hidden = new ArrayList<>();
        // A custom view, such as full-screen video, is attached to the window's decor view; hiding
        // it detaches the view and calls the callback once.
        chrome.onShowCustomView(video, () -> hidden.add(true));
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(List.of(true), hidden);

        // With debug off a load error shows no toast; with HVMS_DEBUG_CUSTOM true the toast
        // carries the error code in brackets followed by the description.
        activity.webClient.onReceivedError(webView, -2, "host lookup", "u");
        assertNull(ShadowToast.getTextOfLatestToast());
        setting("HVMS_DEBUG_CUSTOM", "true");
        try {
            activity.webClient.onReceivedError(webView, -2, "host lookup", "u");
            assertEquals("로딩에러:[-2]host lookup", ShadowToast.getTextOfLatestToast());
        } finally {
            setting("HVMS_DEBUG_CUSTOM", null);
        }

        List<Boolean> cancelled = new ArrayList<>();
        // The handler records cancel; the client must cancel the load, and a null SslError must
        // not stop it from doing so.
        activity.webClient.onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled.add(true);
            }
        }, null);
        assertEquals(List.of(true), cancelled);

        // The layer type follows the last resource URL: an .mp4 or the sign-pad popup page
        // switches to hardware, any other resource back to software.
        activity.webClient.onLoadResource(webView, "https://127.0.0.1:8443/movie.mp4");
        assertEquals(View.LAYER_TYPE_HARDWARE, webView.getLayerType());
        activity.webClient.onLoadResource(webView, "https://127.0.0.1:8443/list.do");
        assertEquals(View.LAYER_TYPE_SOFTWARE, webView.getLayerType());
        activity.webClient.onLoadResource(webView, "https://127.0.0.1:8443/openSignPadPop.do");
        assertEquals(View.LAYER_TYPE_HARDWARE, webView.getLayerType());
    }

    @Test
    public void fileChooserHandsTheChosenUriOrNullBackToThePage() {
        List<Uri> chosen = new ArrayList<>();
        Uri picture = Uri.parse("content://media/1");
        activity.chromeClient.openFileChooser(chosen::add);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        assertEquals("image/*", ((Intent) request.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // A cancelled pick must still call the callback, with null, so the list holds both results
        // in order.
        activity.chromeClient.openFileChooser(chosen::add, "image/*", "camera");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(java.util.Arrays.asList(picture, null), chosen);
    }

    /** Asks the client for a popup window and returns the WebView it hands back, or null. */
    private static WebView popup(android.webkit.WebChromeClient chrome, WebView view, String link) {
        // The hit-test extra holds the link the popup would open, which the client reads to decide
        // where it goes.
        WebView.HitTestResult hit = new WebView.HitTestResult();
        hit.setExtra(link);
        shadowOf(view).setHitTestResult(hit);
        List<WebView> windows = new ArrayList<>();
        // The client answers by setting a WebView on the transport and sending the message; the
        // handler gets it on the main looper, so idle() must run before windows is read.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                windows.add(((WebView.WebViewTransport) message.obj).getWebView());
            }
        };
        Message message = handler.obtainMessage(0, view.new WebViewTransport());
        chrome.onCreateWindow(view, false, true, message);
        idle();
        // An empty list means no window was handed back, as for a PDF link sent to another screen.
        return windows.isEmpty() ? null : windows.get(0);
    }

    @Test
    public void popupsOpenPdfsInThePdfScreenAndOthersInAChildWebView() {
        assertNull(popup(activity.chromeClient, webView, "https://127.0.0.1:8443/guide.pdf"));
        Intent pdf = started();
        assertEquals(ViewPDFActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("https://docs.google.com/viewer?embedded=true&url=https%3A%2F%2F127.0.0.1%3A8443%2Fguide.pdf", pdf.getStringExtra("URL"));

        // Any other link gets a child WebView added under the main WebView; onCloseWindow removes
        // it from its parent.
        WebView child = popup(activity.chromeClient, webView, "https://127.0.0.1:8443/popup.do");
        assertSame(webView, child.getParent());
        activity.chromeClient.onCloseWindow(child);
        assertNull(child.getParent());
    }

    /** Keeps what the app sets for WebView debugging, which Robolectric's WebView drops. */
    @Implements(WebView.class)
    public static class DebuggingWebView extends ShadowWebView {
        /**
         * Null until the app calls the setter, so the assertion can tell false from never set.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebuggingWebView.class)
    public void pdfScreenLoadsItsUrlAndHandlesLinksDialogsAndPopups() {
        // The URL is passed unencoded here, and the screen must load it exactly as given.
        String url = "https://docs.google.com/viewer?embedded=true&url=https://127.0.0.1:8443/guide.pdf";
        ViewPDFActivity pdf = Robolectric.buildActivity(ViewPDFActivity.class,
                new Intent(activity, ViewPDFActivity.class).putExtra("URL", url)).setup().get();
        assertEquals(url, shadowOf(pdf.webView).getLastLoadedUrl());
        assertEquals(false, DebuggingWebView.debugging); // debug is off in config.properties
        pdf.chromeClient.onProgressChanged(pdf.webView, 30);
        assertEquals(View.VISIBLE, pdf.progressBar.getVisibility());

        checkJsDialogs(pdf.chromeClient, pdf.webView);

        WebView child = popup(pdf.chromeClient, pdf.webView, "https://127.0.0.1:8443/popup.do");
        // Inside the PDF screen's popup a page link is sent out as an intent, returning true and
        // starting an activity with the URL as data.
        assertTrue(shadowOf(child).getWebViewClient().shouldOverrideUrlLoading(child, "https://127.0.0.1:8443/x.do"));
        assertEquals(Uri.parse("https://127.0.0.1:8443/x.do"), shadowOf(pdf).getNextStartedActivity().getData());
        pdf.chromeClient.onCloseWindow(child);
        assertNull(child.getParent());

        checkLinks(pdf, pdf.webView, pdf.webViewClient);
    }

    @Test
    public void backGoesBackInHistoryElseTwoPressesCloseTheApp() {
        // With no history the first back press only shows the toast and the second finishes the
        // activity; no looper time passes between them.
        assertFalse(webView.canGoBack());
        activity.onBackPressed();
        assertEquals("뒤로 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        shadowOf(webView).pushEntryToHistory("https://127.0.0.1:8443/main.do");
        shadowOf(webView).pushEntryToHistory("https://127.0.0.1:8443/next.do");
        // With history, the back key is consumed and turned into goBack instead of closing the
        // screen.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void nonLeakingWebViewSendsEveryLinkOut() {
        // Built with a null AttributeSet, NonLeakingWebView installs its own client, which sends
        // even an https page link to an ACTION_VIEW intent.
        NonLeakingWebView view = new NonLeakingWebView(activity, null);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://127.0.0.1:8443/a.do"));
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://127.0.0.1:8443/a.do"), intent.getData());
    }
}
