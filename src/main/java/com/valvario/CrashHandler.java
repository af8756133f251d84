/*
 * Uncaught-exception handler that logs the throwable, prints its stack trace, then hands it to
 * ErrorReporter for crash reporting.
 */
package com.valvario;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "vc";

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        AppLog.error(TAG, "uncaughtException: " + throwable);
        throwable.printStackTrace();
        ErrorReporter.reportError(throwable);
    }
}
