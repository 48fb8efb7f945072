/*
 * Posts one user feedback report to the feedback URL, using the three custom-data values that
 * FeedbackException stored. It then makes CrashReportSender ACRA's only sender again, so later
 * crashes go to the crash URL.
 */
package com.braratra.report;

import android.content.Context;
import android.util.Log;

import com.braratra.prefs.CryptoUtil;
import com.braratra.prefs.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;

public class FeedbackReportSender extends BaseReportSender {
	private static final String logTag = FeedbackReportSender.class.getSimpleName();
	
	@Override
	public String getReportUrl() {
		return SharedPreferenceUtil.getInstance().getFeedbackUrl();
	}
	@Override
	public void send(Context context, CrashReportData reportData) {
		super.send(context, reportData);
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		//feedback specific
		String suggestion = "";
		String includeScreenAndLog = "";
		String encodeToBase64 = "";
		try {
			String customData = reportData.get(ReportField.CUSTOM_DATA);
			Log.d(logTag, "CUSTOM_DATA:"+customData);
			// Each custom-data line is split at its first equals sign and trimmed, so SUGGESTION =
			// a = b gives key SUGGESTION and value a = b. A null CUSTOM_DATA throws here and
			// leaves all three values empty.
			String[] arr = customData.split("\n");
			for(String s:arr) {
				 String[] info = s.split("=", 2);
				 if(info.length > 1) {
					 Log.d(logTag, info[0].trim()+":"+info[1]);
					 if("SUGGESTION".equals(info[0].trim())) {
						 suggestion = info[1].trim();
					 } else if("INCLUDESCREENANDLOG".equals(info[0].trim())) {
						 includeScreenAndLog = info[1].trim();
					 } else if("ENCODETOBASE64".equals(info[0].trim())) {
						 encodeToBase64 = info[1].trim();
					 }
				 } else {
				    	Log.w(logTag, "No valid split for: "+info);
				 }
			}
		} catch(Exception e) {
			Log.e(logTag, e.getMessage(), e);
		}
		
		boolean includeScreenAndLogBool = false;
		try {
			list.add(new BasicNameValuePair("MODE", CryptoUtil.encrypt("FEEDBACK")));
			
			list.add(new BasicNameValuePair("SUGGESTION", CryptoUtil.encrypt(suggestion)));
			
			//convert to boolean
			includeScreenAndLogBool = Boolean.valueOf(includeScreenAndLog);
			// Boolean.valueOf gives true only for the text true in any letter case, so an empty or
			// missing flag gives false. In that case the encoded string is not posted, and
			// addDeviceInfo leaves out the stack trace and logcat.
			if(includeScreenAndLogBool) {
				list.add(new BasicNameValuePair("ENCODETOBASE64", CryptoUtil.encrypt(encodeToBase64)));
			}
		} catch(Exception e) {
			Log.e(logTag, e.getMessage(), e);
		}
		// add device info, include screen and logcat
		addDeviceInfo(list, includeScreenAndLogBool);
		// send
		sendReport(list);
		// set default sender to crash
		ACRA.getErrorReporter().removeAllReportSenders();
		ACRA.getErrorReporter().setReportSender(new CrashReportSender());
	}
}
