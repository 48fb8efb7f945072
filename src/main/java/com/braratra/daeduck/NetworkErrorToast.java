/*
 * Runnable that shows a short no-network toast on the main activity; as a Runnable it can be
 * passed to runOnUiThread or a handler.
 */
package com.braratra.daeduck;

import android.widget.Toast;

class NetworkErrorToast implements Runnable
{
	final MainActivity activity;
	
	/**
	 * Constructor 
	 * @param mainActivity
	 */
	NetworkErrorToast(MainActivity mainActivity)
	{
		activity = mainActivity;
	}
    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
	public void run() {
        Toast.makeText(activity, "네트워크에 접속할 수 없습니다.\n네트워크 연결상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
    }
}
