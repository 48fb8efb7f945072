/*
 * When its dialog button is pressed, writes false for the given preference key and then makes the
 * matching checkbox on the settings screen show the stored value, so storage and screen agree.
 */
package com.braratra.daeduck;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

class ResetCheckBoxListener implements DialogInterface.OnClickListener
{
    final SettingsFragment fragment;

    private final SharedPreferences preferences;
    private final String key;

    ResetCheckBoxListener(SettingsFragment fragment, final SharedPreferences preferences, final String key)
    {
        this.fragment = fragment;
        this.preferences = preferences;
        this.key = key;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, false);
        // commit() finishes writing before it returns, so the getBoolean below already reads
        // false.
        editor.commit();

        Preference pref = fragment.findPreference(key);
        if(pref instanceof CheckBoxPreference)
        {
            CheckBoxPreference current = (CheckBoxPreference) pref;
            current.setChecked(preferences.getBoolean(key, false));
        }
    }
}
