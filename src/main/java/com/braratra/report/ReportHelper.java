package com.braratra.report;

import static org.acra.ReportField.*;

import org.acra.ACRA;
import org.acra.ReportField;

/**
 * ACRA configuration and feedback reporting.
 *
 */
public class ReportHelper  {
	private static final String logTag = ReportHelper.class.getSimpleName();

	/**
	 * Sets the report fields and the default crash report sender.
	 */
	public static void configureAcra(){
		// Every field addField reads, plus CUSTOM_DATA for feedback parsing, must be listed here.
		final ReportField[] fields = {REPORT_ID, INSTALLATION_ID, DEVICE_ID, ANDROID_VERSION, PHONE_MODEL, BRAND, 
				PACKAGE_NAME, APP_VERSION_CODE, APP_VERSION_NAME,  
				USER_APP_START_DATE, USER_CRASH_DATE, USER_IP, STACK_TRACE, STACK_TRACE_HASH, LOGCAT, CUSTOM_DATA};
		// set desired fields
		ACRA.getConfig().setCustomReportContent(fields);
		// set default report sender
		ACRA.getErrorReporter().setReportSender(new CrashReportSender());
	}
	
	/**
	 * Send silent feedback report
	 * @param suggestion suggestion
	 * @param includeScreenAndLog include screen and log
	 * @param encodeToBase64 encoded string
	 */
	public static void sendSilentReport(String suggestion, boolean includeScreenAndLog, String encodeToBase64) {
		// Set before the report so this one goes to the feedback sender, which switches back to
		// the crash sender when done.
		ACRA.getErrorReporter().setReportSender(new FeedbackReportSender());
		FeedbackException fe = new FeedbackException(suggestion, includeScreenAndLog, encodeToBase64);
		// Silent: ACRA reports without user prompts and the app keeps running.
		ACRA.getErrorReporter().handleSilentException(fe);
	}
}
