/*
 * Sends crash reports for exceptions through a lazily created singleton. Every report overload
 * wraps its input in an Exception and asks ExceptionThrottle whether to send it. If so, it starts
 * a thread running CrashUploadTask, which calls back into buildReportJson for the body and posts
 * it to the static errorTag address. errorTag is set in the constructor, from the app config or a
 * built-in fallback.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.contacts.common.ComManager;
import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.contacts.common.config.AppConfig;
import com.calrorix.android.contacts.common.util.AppUtil;
import com.calrorix.android.contacts.common.util.SharedPrefUtil;
import com.calrorix.android.contacts.common.util.SysInfoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Crash reporter: collects device and app info and sends a crash report.
 */
public class CrashReporter {
    public static final String TAG = "tx";
    // Upload address for crash reports, read from the "error" config entry.
    static String errorTag;

    /**
     * Fallback upload address, used when appContext is null or the config yields an empty value.
     */
    private static final String defaultErrorTag = Base64StringDecoder.decodeString("");

    /**
     * Runs only on the first getInstance call; if appContext is still null then, the config is not
     * read again and the fallback stays.
     */
    private CrashReporter() {
        if (ComManager.appContext != null)
            errorTag = new AppConfig(ComManager.appContext).get("error", "error");
        if (TextUtils.isEmpty(errorTag))
            errorTag = defaultErrorTag;
    }

    private static CrashReporter instance;

    public static synchronized CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }

        return instance;
    }


    /**
     * The wrapper has no cause, so the report built from it carries the message but no crash log.
     */
    public void report(String message) {
        report(new Exception(message));
    }

    /**
     * The wrapper's message is throwable.toString(), so it passes the throttle's empty-message
     * check, and the original throwable supplies the crash log.
     */
    public void report(Throwable throwable) {
        report(new Exception(throwable));
    }

    public void report(Exception exception) {
        // Empty messages, a message equal to the last reported one, reports past the window limit,
        // a null appContext and disallowed network access all return here without sending.
        if (!ExceptionThrottle.INSTANCE.shouldReport(exception.getMessage())) {
            return;
        }
        // upload on a separate thread
        try {
            new Thread(new CrashUploadTask(this, exception)).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    String buildReportJson(Exception exception) {
        CrashInfo crashInfo = CrashInfo.current();
        crashInfo.setProcessId(android.os.Process.myPid() + "");
        crashInfo.setCrashReason(exception.getMessage());
        crashInfo.setImei(DataBus.DID);
        crashInfo.setTimestamp(DeviceProfile.fetchSdkVersion());
        try {
            // Only the cause's stack trace is logged, not the wrapper's; with no cause the log is
            // null.
            crashInfo.setCrashLog(stackTraceToString(exception.getCause()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (ComManager.appContext != null) {
            if (TextUtils.isEmpty(crashInfo.getImei())) {
                crashInfo.setImei(SysInfoUtil.getIMEI(ComManager.appContext));
            }
            crashInfo.setProcessName(AppUtil.getCurProcessName(ComManager.appContext));
            crashInfo.setStartTime(SharedPrefUtil.getInstance(ComManager.appContext).getAppStartTime());
        }
        return crashInfo.toJson().toString();
    }

    private String stackTraceToString(Throwable throwable) throws IOException {
        if (throwable == null) {
            return null;
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            PrintStream p = new PrintStream(b);
            throwable.printStackTrace(p);
        } finally {
            b.close();
        }
        return b.toString();
    }

}
