/*
 * Gathers ACRA report fields and device details into a list of encrypted name-value pairs and
 * posts them as a URL-encoded form over HTTPS. send only records the context and report data.
 * Subclasses call it first, then build the list with addDeviceInfo and deliver it with sendReport,
 * which posts to the URL from getReportUrl. Encryption and network failures are logged and
 * swallowed, so a report can go out with fields missing or not at all.
 */
package com.braratra.report;

import android.content.Context;
import android.os.Build;

import com.braratra.prefs.CryptoUtil;
import com.braratra.prefs.DateUtil;
import com.braratra.prefs.DeviceUtil;

import com.braratra.visica.VisicaLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;

public class BaseReportSender implements ReportSender {
	private static final String logTag = BaseReportSender.class.getSimpleName();
	// report data
	CrashReportData reportData;
	// context
	private Context context;
	
	@Override
	public void send(Context context, CrashReportData reportData) {
		this.context = context;
		// addDeviceInfo later reads these fields, so a subclass must call this before it builds
		// its list.
		this.reportData = reportData;
	}

	public void addField(List<BasicNameValuePair> list, CrashReportData reportData, ReportField reportField, boolean condition, boolean encode) {
		String val = reportData.get(reportField);
		VisicaLog.debug(logTag, reportField.toString()+":"+val);
		// check condition
		if(!condition) {
			VisicaLog.debug(logTag, reportField.toString()+" is not include, return");
			return;
		}
		if(encode) {
			// If encryption throws, the field is left out of the post rather than sent as plain
			// text.
			try {
				String encodedVal = CryptoUtil.encrypt(val);
				list.add(new BasicNameValuePair(reportField.toString(), encodedVal));
				VisicaLog.debug(logTag, reportField.toString()+"(encoded):"+encodedVal);
			} catch(Exception e) {
				VisicaLog.errorWithException(logTag, e.getMessage(), e);
			}
		} else {
			list.add(new BasicNameValuePair(reportField.toString(), val));
		}
	}
	
	void addDeviceInfo(List<BasicNameValuePair> list, boolean includeStackTrace) {
		// add prefix information
		try {
			// DATE, PHONE_NUMBER and SDK_INT share one try block. If one of them fails to encrypt,
			// the ones after it are skipped, but the ACRA fields below are still added.
			String dat = DateUtil.getCurrentDate();
			VisicaLog.debug(logTag, "DATE:"+dat);
			String encodedDat = CryptoUtil.encrypt(dat);
			VisicaLog.debug(logTag, "DATE(encoded):"+encodedDat);
			list.add(new BasicNameValuePair("DATE", encodedDat));

			String pn = DeviceUtil.getPhoneNumber(context);
			VisicaLog.debug(logTag, "PHONE_NUMBER:"+pn);
			String encodedPn = CryptoUtil.encrypt(pn);
			VisicaLog.debug(logTag, "PHONE_NUMBER(encoded):"+encodedPn);
			list.add(new BasicNameValuePair("PHONE_NUMBER", encodedPn));

			int sdkInt = Build.VERSION.SDK_INT;
			VisicaLog.debug(logTag, "SDK_INT:"+sdkInt);
			String encodedSdkInt = CryptoUtil.encrypt(String.valueOf(sdkInt));
			VisicaLog.debug(logTag, "SDK_INT(encoded):"+encodedSdkInt);
			list.add(new BasicNameValuePair("SDK_INT", encodedSdkInt));
		} catch(Exception e) {
			VisicaLog.errorWithException(logTag, e.getMessage(), e);
		}
		// add field
		addField(list, reportData, ReportField.REPORT_ID, true, true);
		addField(list, reportData, ReportField.INSTALLATION_ID, true, true);
		addField(list, reportData, ReportField.DEVICE_ID, true, true);
		addField(list, reportData, ReportField.ANDROID_VERSION, true, true);
		addField(list, reportData, ReportField.PHONE_MODEL, true, true);
		addField(list, reportData, ReportField.BRAND, true, true);
		addField(list, reportData, ReportField.PACKAGE_NAME, true, true);
		addField(list, reportData, ReportField.APP_VERSION_CODE, true, true);
		addField(list, reportData, ReportField.APP_VERSION_NAME, true, true);
		addField(list, reportData, ReportField.USER_APP_START_DATE, true, true);
		addField(list, reportData, ReportField.USER_CRASH_DATE, true, true);
		// The false condition keeps USER_IP out of every post, though its value is still logged.
		addField(list, reportData, ReportField.USER_IP, false, true);
		// Stack trace, its hash and logcat go only into reports that ask for them, and
		// CrashReportSender always does.
		if(includeStackTrace) {
			addField(list, reportData, ReportField.STACK_TRACE, true, true);
			addField(list, reportData, ReportField.STACK_TRACE_HASH, true, true);
			addField(list, reportData, ReportField.LOGCAT, true, true);
		}
	}

	/**
	 * Returns ACRA report url. To be overridden in case of more complex URL
	 * logic.
	 * 
	 * @return Url to be used to send report.
	 */
	public String getReportUrl() {
		return "http://...";
	}
	
	/**
	 * HttpPost the report.
	 * 
	 * @param list list
	 */
	void sendReport(List<BasicNameValuePair> list) {
		try {
			String urlSt = getReportUrl();
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list);	
			
			// The cast succeeds only for an https URL. Any other scheme throws here and ends in
			// the catch below, so nothing is posted.
			HttpsURLConnection connection = (HttpsURLConnection)new URL(urlSt).openConnection();
			connection.setHostnameVerifier(new ReportHostnameVerifier(this));
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			OutputStream os = connection.getOutputStream();
			// Writes the pairs as percent-encoded name=value items joined by ampersands, forming
			// the POST body.
			entity.writeTo(os);
			os.flush();
			// getResponseCode sends the request and waits for the status. An error status makes
			// getInputStream throw, and the catch logs it.
			int responseCode = connection.getResponseCode();
			BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String output = "";
			String line = null;
			while(true){
				line = br.readLine();
				if(line == null) {
					break;
				}
				output += line;
			}
			os.close();
			br.close();
			connection.disconnect();
			VisicaLog.debug(logTag, "responseCode:"+responseCode);
			VisicaLog.debug(logTag, "response:"+output);
		} catch (Exception e) {
			VisicaLog.errorWithException(logTag, "error", e);
		}
	}
}
