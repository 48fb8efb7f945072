/*
 * Posts crash reports to the error-report URL held by SharedPreferenceUtil. Each report carries an
 * encrypted CRASH mode and always includes the stack trace, its hash and logcat.
 */
package com.braratra.report;

import android.content.Context;

import com.braratra.prefs.CryptoUtil;
import com.braratra.prefs.SharedPreferenceUtil;
import com.braratra.visica.VisicaLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.acra.collector.CrashReportData;

/**
 * Crash report
 */
public class CrashReportSender extends BaseReportSender {
	private static final String logTag = CrashReportSender.class.getSimpleName();
	
	@Override
	public String getReportUrl() {
		return SharedPreferenceUtil.getInstance().getErrorReportUrl();
	}
	@Override
	public void send(Context context, CrashReportData reportData) {
		super.send(context, reportData);
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		try {
			// If encrypting the mode fails, the report is still sent, just without MODE.
			list.add(new BasicNameValuePair("MODE", CryptoUtil.encrypt("CRASH")));
		} catch(Exception e) {
			VisicaLog.errorWithException(logTag, e.getMessage(), e);
		}
		//add device info
		addDeviceInfo(list, true);
		sendReport(list);
	}
}
