/*
 * Exercises crash reports and user feedback end to end: each test starts an HTTPS TestServer,
 * trusts every certificate through TlsUtil, points the app's server settings at it, and reads what
 * ACRA posts from server.forms. Field values arrive encrypted, so expected values are built with
 * CryptoUtil.encrypt and compared as ciphertext, which needs encryption to give the same output
 * for the same input. Feedback goes to /feedback.do and crashes to /errorReport.do, both posted
 * from ACRA's worker threads, so the tests wait with TestServer.await instead of reading once.
 */
package com.braratra.daeduck;

import static com.braratra.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.braratra.TestServer;
import com.braratra.prefs.CryptoUtil;
import com.braratra.prefs.SharedPreferenceUtil;
import com.braratra.prefs.TlsUtil;
import com.braratra.visica.daeduck.manager.R;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends
public class ReportTest {
    private TestServer server;

    @Before
    public void pointAtServer() throws Exception {
        // The server is started before setServer because its port is known only once it is bound.
        server = TestServer.https();
        TlsUtil.trustAllCertificates();
        SharedPreferenceUtil.getInstance().setServer("https", "127.0.0.1", server.port());
    }

    @After
    public void stopServer() {
        // Each test gets its own server and keystore; the next @Before points the settings at the
        // new port.
        server.close();
    }

    private static String enc(String value) throws Exception {
        return CryptoUtil.encrypt(value);
    }

    private Map<String, String> sendFeedback(boolean includeScreenAndLog) throws Exception {
        // 320 by 400 gives the WebView a non-zero size so a screenshot can be drawn.
        return sendFeedback(includeScreenAndLog, 320, 400);
    }

    private Map<String, String> sendFeedback(boolean includeScreenAndLog, int width, int height) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric's WebView measures 0x0; a device lays it out at its parent's size.
        activity.webView.setRight(width);
        activity.webView.setBottom(height);
        activity.findViewById(R.id.btn_webtoolbar_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Feedback is chosen through the toolbar popup's listener, as a tap on the item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_feedback));
        // The feedback dialog may not exist right after the click, so the wait accepts only a
        // dialog holding the suggestion field and skips any other alert.
        AlertDialog dialog = await(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != null && latest.findViewById(R.id.edittxt_suggestion) != null ? latest : null;
        });
        ((EditText) dialog.findViewById(R.id.edittxt_suggestion)).setText("more buttons = better");
        ((CheckBox) dialog.findViewById(R.id.chk_includescreenandlog)).setChecked(includeScreenAndLog);
        // OK hands the report to ACRA, which posts from another thread; poll returns null until
        // the form arrives, so await retries it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return await(server.forms::poll);
    }

    @Test
    public void feedbackWithScreenAndLogPostsThemToTheFeedbackPage() throws Exception {
        Map<String, String> form = sendFeedback(true);
        // The empty key holds the request path TestServer recorded.
        assertEquals("/feedback.do", form.get(""));
        assertEquals(enc("FEEDBACK"), form.get("MODE"));
        assertEquals(enc("more buttons = better"), form.get("SUGGESTION"));
        // The screenshot travels as base64 text; more than 100 characters shows an actual image
        // was encoded.
        assertTrue(form.get("ENCODETOBASE64").length() > 100);
        assertTrue(form.containsKey("STACK_TRACE"));
        assertEquals(enc(RuntimeEnvironment.getApplication().getPackageName()), form.get("PACKAGE_NAME"));
    }

    @Test
    public void feedbackWithoutScreenAndLogLeavesThemOutThenCrashesGoToTheErrorPage() throws Exception {
        Map<String, String> form = sendFeedback(false);
        assertEquals(enc("more buttons = better"), form.get("SUGGESTION"));
        assertFalse(form.containsKey("ENCODETOBASE64"));
        assertFalse(form.containsKey("STACK_TRACE"));
        // the sender is swapped back once ACRA's worker thread has posted the feedback
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getClass().getName().equals("org.acra.SendWorker")));

        // A crash after feedback must post with MODE CRASH, showing the error-report sender is
        // back in place.
        ACRA.getErrorReporter().handleException(new IllegalStateException("after feedback"));
        assertEquals(enc("CRASH"), await(server.forms::poll).get("MODE"));
    }

    @Test
    public void feedbackStillGoesOutWhenTheScreenCannotBeCaptured() throws Exception {
        // A 0 by 0 WebView cannot be drawn, yet the form still goes out, with the screenshot field
        // holding the encrypted empty string.
        Map<String, String> form = sendFeedback(true, 0, 0);
        assertEquals(enc("more buttons = better"), form.get("SUGGESTION"));
        assertEquals(enc(""), form.get("ENCODETOBASE64"));
    }

    @Test
    public void crashPostsItsFieldsToTheErrorPageAndShowsTheToast() throws Exception {
        // handleException reports without throwing on the test thread; the post comes from ACRA's
        // worker.
        ACRA.getErrorReporter().handleException(new IllegalStateException("crash"));
        Map<String, String> form = await(server.forms::poll);
        assertEquals("/errorReport.do", form.get(""));
        assertEquals(enc("CRASH"), form.get("MODE"));
        assertTrue(form.get("STACK_TRACE").length() > 100);
        // The version name comes from the test build's package info.
        assertEquals(enc("1.0"), form.get("APP_VERSION_NAME"));
        // The toast comes after sending starts, so it is awaited as well.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.crash_toast_text),
                await(ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void nothingIsSentWhenAcraIsOff() throws Exception {
        SharedPreferenceUtil prefs = SharedPreferenceUtil.getInstance();
        prefs.setString("HVMS_ACRA_ENABLE_CUSTOM", "false");
        prefs.loadSettings();
        try {
            ACRA.getErrorReporter().handleException(new IllegalStateException("crash"));
            // The 4 second poll waits in real time without idling the looper; null means no form
            // arrived.
            assertNull(server.forms.poll(4, TimeUnit.SECONDS));
        } finally {
            // Null and a reload restore the default so later tests send again.
            prefs.setString("HVMS_ACRA_ENABLE_CUSTOM", null);
            prefs.loadSettings();
        }
    }
}
