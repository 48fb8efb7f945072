/*
 * Stand-in for the Android device that hosts the app (none runs here). Under Robolectric it does
 * the host's part only: it creates the Application named in the manifest, starts the manifest's
 * launcher activity and the activities the app asks for, runs the main looper, and passes on the
 * taps named in -Dhvms.actions (ok: the dialog's OK button; feedback: menu, feedback, send;
 * crash: an error handed to ACRA). It prints what came up. stubs/start.sh runs it; it is not part
 * of the test run.
 */
package com.braratra.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Activity> activities = new ArrayList<>();
    private Dialog shownDialog;
    private String shownToast;
    private Activity screen;
    private boolean askedAnotherApp;

    @Test
    public void launch() throws Exception {
        System.out.println("[host] application: " + app.getClass().getName());
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        run(Duration.ofSeconds(8), () -> ShadowDialog.getLatestDialog() != null && onScreen() == activities.get(0));
        for (String action : System.getProperty("hvms.actions", "").split(",")) {
            if ("ok".equals(action) && ShadowDialog.getLatestDialog() instanceof AlertDialog) {
                System.out.println("[host] tap: OK");
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                run(Duration.ofSeconds(15), () -> ShadowToast.getLatestToast() != null || askedAnotherApp);
            } else if ("feedback".equals(action)) {
                System.out.println("[host] tap: menu, feedback");
                // Robolectric's WebView renders nothing and measures 0x0: the host gives it the size
                // its parent has, as a device's renderer would, so that the screen can be captured.
                WebView webView = find(onScreen().getWindow().getDecorView(), WebView.class);
                View parent = (View) webView.getParent();
                webView.setRight(parent.getWidth());
                webView.setBottom(parent.getHeight());
                onScreen().findViewById(id("btn_webtoolbar_menu")).performClick();
                PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id("action_feedback")));
                Dialog before = ShadowDialog.getLatestDialog();
                run(Duration.ofSeconds(10), () -> ShadowDialog.getLatestDialog() != before
                        && ShadowDialog.getLatestDialog().findViewById(id("edittxt_suggestion")) != null);
                AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
                ((EditText) feedback.findViewById(id("edittxt_suggestion"))).setText("feedback from the host");
                ((CheckBox) feedback.findViewById(id("chk_includescreenandlog"))).setChecked(true);
                System.out.println("[host] tap: send");
                feedback.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                run(Duration.ofSeconds(5), () -> false);
            } else if ("crash".equals(action)) {
                System.out.println("[host] error handed to ACRA");
                ACRA.getErrorReporter().handleException(new IllegalStateException("crash from the host"));
                run(Duration.ofSeconds(5), () -> false);
            }
        }
    }

    private void start(Intent intent) throws Exception {
        System.out.println("[host] start: " + intent.getComponent().getClassName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller.get());
    }

    private Activity onScreen() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** Runs the main looper until done or the time is up, starting and reporting what the app asks for. */
    private void run(Duration time, BooleanSupplier done) throws Exception {
        long end = System.nanoTime() + time.toNanos();
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    start(next);
                } else {
                    // Intents for other packages are only recorded and printed here, whereas a
                    // device would pass them to the app that handles them.
                    askedAnotherApp = true;
                    System.out.println("[host] the app asks another app for: " + next.getAction() + " " + next.getData() + " " + next.getType());
                }
            }
            if (onScreen() != screen && onScreen() != null) {
                screen = onScreen();
                System.out.println("[host] on screen: " + screen.getClass().getName());
                WebView webView = find(screen.getWindow().getDecorView(), WebView.class);
                if (webView != null) {
                    System.out.println("[host] WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
                }
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != shownDialog && dialog != null && dialog.isShowing()) {
                shownDialog = dialog;
                System.out.println("[host] dialog: " + shadowOf(dialog).getTitle() + " / "
                        + (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : "").toString().replace('\n', ' '));
            }
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(shownToast)) {
                shownToast = toast;
                System.out.println("[host] toast: " + toast);
            }
        } while (System.nanoTime() < end && !done.getAsBoolean());
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
