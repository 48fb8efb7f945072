/*
 * Opens SettingsActivity under Robolectric and checks its SettingsFragment: the app name, version,
 * version code and server URL summaries, the ACRA category that a setting can remove, the
 * confirmation when crash reports are turned on, and the server dialog's input checks. After a
 * valid address is saved, a new MainActivity's home button must load it, showing the change
 * reaches the app through SharedPreferenceUtil. InformationActivity's text is checked here too.
 * Changed settings are set back to null and reloaded in finally so other tests keep the defaults.
 */
package com.braratra.daeduck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.braratra.prefs.SharedPreferenceUtil;
import com.braratra.visica.UrlSettingDialog;
import com.braratra.visica.daeduck.manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SettingsFragment settingsScreen() {
        // The fragment is found by android.R.id.content, the container SettingsActivity replaces;
        // setup has already let the commit run.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void setting(String key, String value) {
        // Writes the raw value, then reloads so screens built afterwards read it.
        SharedPreferenceUtil.getInstance().setString(key, value);
        SharedPreferenceUtil.getInstance().loadSettings();
    }

    @Test
    public void settingsShowTheAppAndServerAndHideAcraUnlessAllowed() {
        SettingsFragment screen = settingsScreen();
        assertEquals("HVMS", screen.findPreference("pref_key_appname").getSummary());
        assertEquals("1.0", screen.findPreference("pref_key_appversion").getSummary());
        assertEquals("1", screen.findPreference("pref_key_appcode").getSummary());
        assertEquals("https://127.0.0.1:8443/main.do", screen.findPreference("pref_key_url").getSummary());
        assertNotNull(screen.findPreference("pref_cat_key_acra"));

        // A new screen is built after the change so the setting is read during its creation.
        setting("HVMS_ACRA_ENABLE_USE_CUSTOM", "false");
        try {
            assertNull(settingsScreen().findPreference("pref_cat_key_acra"));
        } finally {
            setting("HVMS_ACRA_ENABLE_USE_CUSTOM", null);
        }
    }

    @Test
    public void turningCrashReportsOnAsksAndCancelTurnsThemOffAgain() {
        SettingsFragment screen = settingsScreen();
        CheckBoxPreference box = (CheckBoxPreference) screen.findPreference("acra.enable");
        // Unchecking must not ask anything; idling first lets any posted dialog appear before
        // asserting there is none.
        box.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Checking the box shows a confirmation dialog right away.
        box.setChecked(true);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("에러보내기", shadowOf(ask).getTitle());
        // Cancel must undo the check both on the box and in its stored preference; the default
        // true in getBoolean makes the assertion fail if nothing was written.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(box.isChecked());
        assertFalse(box.getSharedPreferences().getBoolean("acra.enable", true));

        // OK keeps the box checked and stores true, again with a default that fails if nothing was
        // stored.
        box.setChecked(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(box.isChecked());
        assertTrue(box.getSharedPreferences().getBoolean("acra.enable", false));
    }

    @Test
    public void serverDialogChecksItsInputThenSavesAndHomeLoadsTheNewAddress() {
        SettingsFragment screen = settingsScreen();
        UrlSettingDialog server = (UrlSettingDialog) screen.findPreference("pref_key_url");
        // Clicking the preference within its screen opens the server dialog, which getDialog then
        // returns.
        server.performClick(screen.getPreferenceScreen());
        AlertDialog dialog = (AlertDialog) server.getDialog();
        Spinner protocol = dialog.findViewById(R.id.spin_protocol);
        EditText host = dialog.findViewById(R.id.edt_host);
        EditText port = dialog.findViewById(R.id.edt_port);
        // The dialog starts from the stored protocol, host and port.
        assertEquals("https", protocol.getSelectedItem());
        assertEquals("127.0.0.1", host.getText().toString());
        assertEquals("8443", port.getText().toString());

        String[][] refused = {
                {"", "8443", "호스트 정보를 입력해주세요."},
                {"0.0.0.0", "8443", "호스트 정보를 바르게 입력해주세요."},
                {"127.0.0.1", "", "포트 정보를 입력해주세요."},
                {"127.0.0.1", "0", "포트번호 0 일 수 없습니다. 바르게 입력해주세요."},
                {"127.0.0.1", "65536", "포트번호는 65536 이상 일 수 없습니다. 바르게 입력해주세요."},
        };
        for (String[] input : refused) {
            host.setText(input[0]);
            port.setText(input[1]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The error appears as its own alert, the newest dialog, while the server dialog must
            // stay open.
            assertEquals(input[2], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            assertTrue(dialog.isShowing());
        }

        try {
            protocol.setSelection(0);
            port.setText("9443");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertEquals("http://127.0.0.1:9443/main.do", SharedPreferenceUtil.getInstance().getPageInitUrl());
            assertEquals("http://127.0.0.1:9443/main.do", server.getSummary());

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.btn_webtoolbar_home).performClick();
            assertEquals("http://127.0.0.1:9443/main.do", shadowOf(main.webView).getLastLoadedUrl());
        } finally {
            // Null server fields and a reload return to the default address for other tests.
            SharedPreferenceUtil.getInstance().setServer(null, null, null);
            SharedPreferenceUtil.getInstance().loadSettings();
        }
    }

    @Test
    public void informationShowsTheAppNameAndVersion() {
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class).setup().get();
        // InformationActivity sets a bare TextView as its content, so it is the first child of the
        // content frame.
        TextView text = (TextView) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(text.getText().toString().startsWith("HVMS"));
        // Only the name prefix and the version text are checked, not the label between them.
        assertTrue(text.getText().toString().contains("1.0"));
    }
}
