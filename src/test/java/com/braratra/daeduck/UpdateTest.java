/*
 * Tests the app's upgrade check against a local TestServer. Before each test the server holds a
 * fake APK and the upgrade base URL preference points at it. Each test then serves its own
 * three-line version.txt, drives MainActivity, TimerThread or DownloadFileTask, and checks the
 * version dialog, the started intents or the toasts that follow.
 */
package com.braratra.daeduck;

import static com.braratra.TestServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.braratra.TestServer;
import com.braratra.prefs.DownloadFileTask;
import com.braratra.prefs.SharedPreferenceUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The bytes only need to be compared after download, so any content will do; the app never
     * installs it here.
     */
    private static final byte[] APK = "not really an apk".getBytes(StandardCharsets.UTF_8);
    private TestServer server;

    @Before
    public void serveUpgrades() throws Exception {
        server = TestServer.http();
        server.files.put("/upgrade/app.apk", APK);
        SharedPreferenceUtil prefs = SharedPreferenceUtil.getInstance();
        // The port is only known once the server has started, so the base URL is rebuilt for every
        // test.
        prefs.setString("HVMS_UPGRADE_BASE_URL", "http://127.0.0.1:" + server.port() + "/upgrade");
        prefs.loadSettings();
    }

    @After
    public void stopServer() {
        server.close();
    }

    private void serveVersion(String versionFile) {
        server.files.put("/upgrade/version.txt", versionFile.getBytes(StandardCharsets.UTF_8));
    }

    /** The message of the dialog that one version check leads to, or null when it shows none. */
    private CharSequence checkVersion(String versionFile) {
        serveVersion(versionFile);
        // Only create() is run, so the activity's own check on resume does not also run; that
        // leaves TimerThread as the only source of a dialog.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        // run() is called directly rather than start(), so the whole check happens on the test
        // thread before the main looper is idled to carry out what it posted there.
        new TimerThread(activity, SharedPreferenceUtil.getInstance().getUpgradeCheckUrl()).run();
        shadowOf(Looper.getMainLooper()).idle();
        // A null versionDialog means the check decided not to offer an update.
        return activity.versionDialog == null ? null : shadowOf(activity.versionDialog).getMessage();
    }

    @Test
    public void resumingWithANewerVersionOnTheServerShowsTheNewVersionDialog() throws Exception {
        serveVersion("2\n2.0.1\napp.apk\n");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog comes from a background check after setup, so the test waits for the field
        // instead of reading it at once.
        AlertDialog dialog = await(() -> activity.versionDialog);
        assertEquals(true, dialog.isShowing());
        assertEquals(true, shadowOf(dialog).getMessage().toString().startsWith("새로운 버전 2.0.1 이 있습니다."));
    }

    @Test
    public void versionCheckWantsAHigherCodeOrAnotherNameAndTheApk() throws Exception {
        assertEquals(true, checkVersion("1\n1.0.1\napp.apk\n").toString().contains("1.0.1"));
        // Each of these cases expects no dialog: the same code and name, a lower code, an APK the
        // server does not hold, no APK line, and a code line with a trailing space, which is not
        // trimmed.
        assertNull(checkVersion("1\n1.0\napp.apk\n"));
        assertNull(checkVersion("0\n0.9\napp.apk\n"));
        assertNull(checkVersion("2\n2.0\nmissing.apk\n"));
        assertNull(checkVersion("2\n2.0\n"));
        assertNull(checkVersion("2 \n2.0\napp.apk\n"));
    }

    @Test
    public void okDownloadsTheApkAndAsksToInstallIt() throws Exception {
        serveVersion("2\n2.0\napp.apk\n");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Started activities are taken from a queue in order, so the splash intent is removed
        // first and the next one taken is the install request.
        shadowOf(activity).getNextStartedActivity(); // the splash screen
        await(() -> activity.versionDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent install = await(shadowOf(activity)::getNextStartedActivity);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Reading the file at the intent's path proves it points at the bytes just downloaded, not
        // at some other file.
        assertArrayEquals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void downloadToastsAMissingFileAndANetworkError() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        new DownloadFileTask(activity).execute(SharedPreferenceUtil.getInstance().getUpgradeApkUrl("missing.apk"));
        assertEquals("[버전안내] 업데이트 화일이 존재하지 않습니다.", await(ShadowToast::getTextOfLatestToast));

        // With the server closed, the second download fails to connect instead of getting a 404,
        // which gives the network error toast rather than the missing-file one.
        server.close();
        // Without the reset, the wait could return the earlier missing-file toast at once.
        ShadowToast.reset();
        new DownloadFileTask(activity).execute(SharedPreferenceUtil.getInstance().getUpgradeApkUrl("app.apk"));
        assertEquals(true, await(ShadowToast::getTextOfLatestToast).startsWith("[버전안내] 네트워크 오류로"));
    }
}
