/*
 * Validates the host and port typed into UrlSettingDialog when its positive button is pressed,
 * showing a notice dialog and keeping the URL dialog open at the first failed check. Valid input
 * is stored through SharedPreferenceUtil and the dialog is closed as a positive result.
 */
package com.braratra.visica;

import android.content.DialogInterface;
import android.view.View;

import com.braratra.prefs.DialogUtil;
import com.braratra.prefs.SharedPreferenceUtil;

class UrlSettingClickListener implements View.OnClickListener {
    final UrlSettingDialog dialog;

    UrlSettingClickListener(UrlSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        VisicaLog.debug(UrlSettingDialog.TAG, "positive button click");
        if (dialog.hostEdit.getText().toString().equals("")) {
            DialogUtil.showDialog(dialog.getContext(), "알림", "호스트 정보를 입력해주세요.");
        } else {
            try {
                if (dialog.hostEdit.getText().toString().equals("0.0.0.0")) {
                    DialogUtil.showDialog(dialog.getContext(), "알림", "호스트 정보를 바르게 입력해주세요.");
                    return;
                }
            } catch (NumberFormatException e) {
            }

            if (dialog.portEdit.getText().toString().equals("")) {
                DialogUtil.showDialog(dialog.getContext(), "알림", "포트 정보를 입력해주세요.");
            } else {
                // A port that is not a number makes parseInt throw, so both range checks are
                // skipped and the text is saved as typed; for example 70000 is rejected but a
                // non-numeric port is kept.
                try {
                    if (Integer.parseInt(dialog.portEdit.getText().toString()) == 0) {
                        DialogUtil.showDialog(dialog.getContext(), "알림", "포트번호 0 일 수 없습니다. 바르게 입력해주세요.");
                        return;
                    } else if (Integer.parseInt(dialog.portEdit.getText().toString()) >= 65536) {
                        DialogUtil.showDialog(dialog.getContext(), "알림", "포트번호는 65536 이상 일 수 없습니다. 바르게 입력해주세요.");
                        return;
                    }
                } catch (NumberFormatException e) {
                    // custom 이 들어왔을 경우
                }
                String protocol = (String) dialog.protocolSpinner.getSelectedItem();
                String host = dialog.hostEdit.getText().toString();
                String port = dialog.portEdit.getText().toString();
                VisicaLog.debug(UrlSettingDialog.TAG, "selected protocol:" + protocol + ", host:" +  host + ", port:" + port);
                SharedPreferenceUtil.getInstance().setServer(protocol, host, port);
                // This listener replaces the button's default handler, so the dialog does not
                // close on its own: onClick records the positive button so onDialogClosed receives
                // true, and dismiss then closes it.
                dialog.onClick(dialog.getDialog(), DialogInterface.BUTTON_POSITIVE);
                dialog.getDialog().dismiss();
            }
        }
    }
}
