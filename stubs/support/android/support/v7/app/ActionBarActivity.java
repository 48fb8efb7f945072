/*
 * Stand-in for the old Android support library's ActionBarActivity, which no registry here serves.
 * It is a plain Activity; the platform's own action bar takes the support library's place.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * Lacks the support library's getSupportActionBar.
 */
public class ActionBarActivity extends Activity {
}
