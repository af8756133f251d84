/*
 * Creates threads that all carry the name given to the constructor, each with an
 * UncaughtExceptionReporter. The reporter is built with the current CrashCallback when one is set
 * and without one otherwise. Because newThread reads the handler field on each call, a setHandler
 * call affects only threads created afterwards.
 */
package com.valvario;

/**
 * Thread factory that names its threads and installs an uncaught-exception
 * handler, optionally with a crash callback.
 */
public class NamedThreadFactory extends CrashHandlingThreadFactory {
    private CrashCallback handler;
    private String threadName;

    public void setHandler(CrashCallback crashCallback) {
        this.handler = crashCallback;
    }

    public NamedThreadFactory(String threadName, CrashCallback crashCallback) {
        super(threadName);
        this.threadName = threadName;
        setHandler(crashCallback);
    }

    @Override
    public Thread newThread(Runnable runnable2) {
        Thread thread = new Thread(runnable2, this.threadName);
        if (this.handler != null) {
            thread.setUncaughtExceptionHandler(new UncaughtExceptionReporter(this.handler));
        } else {
            thread.setUncaughtExceptionHandler(new UncaughtExceptionReporter());
        }
        return thread;
    }
}
