package com.valvario;

/**
 * Reports a thread's uncaught exception (ErrorReporter), with the log the running call kept,
 * which is then cleared.
 */
public class UncaughtExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final CrashCallback callback;

    public UncaughtExceptionReporter() {
        this(null);
    }

    public UncaughtExceptionReporter(CrashCallback callback) {
        this.callback = callback;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (callback != null) {
            ErrorReporter.reportError(new Exception(callback.getLog(), throwable));
            callback.clear();
        } else {
            ErrorReporter.reportError(throwable);
        }
    }
}
