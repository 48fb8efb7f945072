/*
 * Closes the settings fragment's dialog when its button is pressed, leaving the preferences
 * unchanged.
 */
package com.braratra.daeduck;

import android.content.DialogInterface;

class SettingsDismissListener implements DialogInterface.OnClickListener
{
    final SettingsFragment fragment;

    SettingsDismissListener(SettingsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
