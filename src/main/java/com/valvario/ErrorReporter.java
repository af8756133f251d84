/*
 * Forwards throwables and plain messages to the CrashReporter singleton.
 */
package com.valvario;

public class ErrorReporter {
    public static void reportError(Throwable throwable) {
        CrashReporter.getInstance().report(throwable);
    }

    public static void reportMessage(String msg) {
        CrashReporter.getInstance().report(msg);
    }
}
