/*
 * Main-thread handler that turns a new-version message into an update prompt. For message code 1,
 * it reuses or builds the activity's version dialog, points its confirm button at a
 * DownloadConfirmListener for the given file, and shows it; other codes are only logged.
 */
package com.braratra.daeduck;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import com.braratra.visica.VisicaLog;

class MainHandler extends Handler {
	final MainActivity activity;
	
	MainHandler(MainActivity mainActivity)
	{
		super();
		
		activity = mainActivity;
	}
	
	/* (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
    	VisicaLog.debug(MainActivity.TAG, "handleMessage, msg.what:" + msg.what);
    	switch(msg.what){
    	case 1: 
    		if ( msg.obj != null ) {
    			// msg.obj must be an ArrayList holding the version first and the file name second;
    			// a shorter list throws IndexOutOfBoundsException.
    			ArrayList<String> arrayList = (ArrayList<String>)msg.obj;
    			
        		String version = arrayList.get(0);
        		String fileName = arrayList.get(1);

        		// The dialog is built once and kept on the activity, so later messages only
        		// replace its button and text.
        		if ( activity.versionDialog == null ) {
        			activity.versionDialog = new AlertDialog.Builder(activity)
        				.setTitle("버전안내")
        				.setIcon(android.R.drawable.ic_dialog_info)
        				.create();
        		}
        		activity.versionDialog.setButton(AlertDialog.BUTTON_POSITIVE, "확인", new DownloadConfirmListener(this, fileName));
        		activity.versionDialog.setCancelable(false);
        		activity.versionDialog.setMessage("새로운 버전 " + version + " 이 있습니다.\n확인버튼을 선택하시면 다운로드 및 업데이트를 진행합니다.");
        		activity.versionDialog.show();
        	}
    		break;
    	}
	}
}
