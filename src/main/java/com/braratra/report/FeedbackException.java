/*
 * Carries user feedback into ACRA. Constructing it stores the suggestion, the include flag and the
 * encoded string as custom data for the next report.
 */
package com.braratra.report;

import org.acra.ACRA;

public class FeedbackException extends Exception {
	private static final String logTag = FeedbackException.class.getSimpleName();
	
	public FeedbackException(String suggestion, boolean includeScreenAndLog, String encodeToBase64) {
		ACRA.getErrorReporter().putCustomData("SUGGESTION", suggestion);
		ACRA.getErrorReporter().putCustomData("INCLUDESCREENANDLOG", String.valueOf(includeScreenAndLog));
		ACRA.getErrorReporter().putCustomData("ENCODETOBASE64", encodeToBase64);
	}
}
