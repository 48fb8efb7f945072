/*
 * Initializes crash reporting, publishes the application as a static singleton, then loads asset
 * properties and logs the starting settings before finishing ACRA configuration.
 */
package com.braratra.visica;

import android.app.Application;

import com.braratra.prefs.AssetsPropertiesLoader;
import com.braratra.prefs.SharedPreferenceUtil;
import com.braratra.report.ReportHelper;
import com.braratra.visica.daeduck.manager.R;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

// indicates that the entire application is exception report target.
@ReportsCrashes(
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_toast_text,

        logcatArguments = { "-v",
                "time",
                "-d",
                "-t",
                "200"
        }
)
public class MainApplication  extends Application {
    private static MainApplication instance = null;


    @Override
    public void onCreate() {
        super.onCreate();
        // The following line triggers the initialization of ACRA
        ACRA.init(this);
        // VisicaLog's static initializer dereferences this instance, so it must be set before the
        // first VisicaLog call; getInstance returns null until then.
        instance = this;

        // Constructed only for its side effects; the loader object is discarded.
        new AssetsPropertiesLoader(getApplicationContext());
        SharedPreferenceUtil.getInstance().logSettings(); // log initial settings

        // ACRA
        ReportHelper.configureAcra();

    }
    public static MainApplication getInstance() {
        return instance;
    }
}
