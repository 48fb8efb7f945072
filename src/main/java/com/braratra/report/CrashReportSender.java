package com.braratra.report;

import android.content.Context;

import com.braratra.prefs.CryptoUtil;
import com.braratra.visica.VisicaLog;

import java.util.ArrayList;
import java.util.List;

import org.a.a.j.m;
import org.acra.b.d;

/**
 * Crash report
 */
public class CrashReportSender extends BaseReportSender {
	private static final String logTag = CrashReportSender.class.getSimpleName();
	
	@Override
	public String getReportUrl() {
		return super.getReportUrl();
	}
	@Override
	public void a(Context context, d reportData) {
		super.a(context, reportData);
		List<m> list = new ArrayList<m>();
		try {
			list.add(new m("MODE", CryptoUtil.encrypt("CRASH")));
		} catch(Exception e) {
			VisicaLog.errorWithException(logTag, e.getMessage(), e);
		}
		//add device info
		addDeviceInfo(list, true);
		sendReport(list);
	}
}
