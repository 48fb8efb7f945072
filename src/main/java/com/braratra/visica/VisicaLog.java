package com.braratra.visica;

import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Log wrapper adding the "visica:" tag prefix, and in debuggable builds the calling method and
 * line.
 */
public class VisicaLog {

    /**
     * Read once at class load; MainApplication must already be created or this throws.
     */
    private static boolean debuggable = (0 != (MainApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)); // class init

    public static int debug(String tag, String msg) {
        return debuggable ? Log.d("visica:" + tag, callerLocation() + msg) : Log.d("visica:" + tag, msg);
    }

    public static int error(String tag, String msg) {
        return debuggable ? Log.e("visica:" + tag, callerLocation() + msg) : Log.e("visica:" + tag, msg);
    }

    public static int errorWithException(String tag, String msg, Throwable throwable) {
        return debuggable ? Log.e("visica:" + tag, callerLocation() + msg, throwable) : Log.e("visica:" + tag, msg, throwable);
    }

    private static String callerLocation() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // On Android, index 4 skips VMStack.getThreadStackTrace, Thread.getStackTrace, callerLocation
        // and the VisicaLog method to reach the caller; any other depth names the wrong method.
        StackTraceElement ste = stackTrace[4];
        return "[" + ste.getMethodName()  + ":" + ste.getLineNumber() + "] :";
    }
}
