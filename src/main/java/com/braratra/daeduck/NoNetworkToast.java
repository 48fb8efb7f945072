/*
 * Shows a short, fixed toast about the network connection on the PDF viewer activity each time it
 * is run.
 */
package com.braratra.daeduck;

import android.widget.Toast;

class NoNetworkToast implements Runnable
{
    final ViewPDFActivity activity;

    NoNetworkToast(ViewPDFActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        Toast.makeText(activity, "네트워크에 접속할 수 없습니다.\n네트워크 연결상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
    }
}
