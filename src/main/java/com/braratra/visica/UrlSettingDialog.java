/*
 * Preference that opens a dialog for editing the server protocol, host and port. onBindDialogView
 * fills the fields from SharedPreferenceUtil, then showDialog swaps the positive button's listener
 * for UrlSettingClickListener so bad input keeps the dialog open. onDialogClosed refreshes the
 * summary with the resulting page URL. The preference stores nothing itself; saving goes through
 * SharedPreferenceUtil.setServer.
 */
package com.braratra.visica;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.braratra.prefs.SharedPreferenceUtil;
import com.braratra.visica.daeduck.manager.R;

import java.util.regex.Pattern;

public class UrlSettingDialog extends DialogPreference {
    static final String TAG = UrlSettingDialog.class.getSimpleName();

    private static final Pattern HOST_PATTERN = Pattern.compile("^((25[0-5]|2[0-4][0-9]|[0-1][0-9]{2}|[1-9][0-9]|[0-9])\\.){0,3}((25[0-5]|2[0-4][0-9]|[0-1][0-9]{2}|[1-9][0-9]|[0-9])){0,1}$");
    private static final Pattern PORT_PATTERN = Pattern.compile("(6553[0-5]|655[0-2]\\d|65[0-4]\\d{2}|6[0-4]\\d{3}|[1-5]\\d{4}|[1-9]\\d{0,3})");

    /**
     * Package-private so UrlSettingClickListener can read them; they are null until
     * onBindDialogView runs.
     */
    EditText hostEdit;
    EditText portEdit;
    Spinner protocolSpinner;

    ArrayAdapter protocolAdapter;

    public UrlSettingDialog(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Not persisted, because the values live in SharedPreferenceUtil rather than under this
        // preference's key.
        setPersistent(false);
        setDialogLayoutResource(R.layout.layout_settings_url);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        builder.setTitle("접속정보 설정");

    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);

        // The buttons exist only once the dialog is shown, so the listener is set after
        // super.showDialog.
        AlertDialog alertDialog = (AlertDialog)getDialog();
        Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setOnClickListener(new UrlSettingClickListener(this));
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        hostEdit = (EditText)view.findViewById(R.id.edt_host);
        portEdit = (EditText)view.findViewById(R.id.edt_port);
        protocolSpinner = (Spinner)view.findViewById(R.id.spin_protocol);

        protocolAdapter = ArrayAdapter.createFromResource(getContext(), R.array.url_protocol_arrays, android.R.layout.simple_spinner_item);
        protocolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        protocolSpinner.setAdapter(protocolAdapter);

        int position = protocolAdapter.getPosition(SharedPreferenceUtil.getInstance().getProtocol());
        // getPosition returns -1 when the stored protocol is not in the array, in which case the
        // spinner keeps its default selection.
        if (position >= 0) {
            protocolSpinner.setSelection(position);
        }

        hostEdit.setText(SharedPreferenceUtil.getInstance().getIp());
        portEdit.setText(String.valueOf(SharedPreferenceUtil.getInstance().getPort()));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        VisicaLog.debug(TAG, "onDismiss");
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        VisicaLog.debug(TAG, "onDialogClosed, positiveResult:" + positiveResult);
        // Runs on both positive and negative close, so the summary always reflects the stored URL.
        setSummary(SharedPreferenceUtil.getInstance().getPageInitUrl());
    }
}
