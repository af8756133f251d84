/*
 * Runs a failing task through SafeExecutor and checks, against a local TedServer, that one crash
 * report arrives. The report must carry the exception's class and message as crashReason and a log
 * that mentions the message. Reporting the same exception again straight away must send nothing
 * more.
 */
package com.valvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calrorix.android.contacts.common.ComManager;
import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.sdk.safety.SafeExecutor;
import com.calrorix.server.TedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    @Test
    public void aFailedTaskIsReportedOnceInTheThrottleWindow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TedServer server = new TedServer(0);
        // The config file in the app's files folder points the error section at the local server's
        // report URL. It is written before ComManager.init.
        Files.write(new File(app.getFilesDir(), "ted_config.ini").toPath(),
                ("[error]\nerror=" + server.url("/crash/report") + "\n").getBytes(StandardCharsets.UTF_8));
        ComManager.init(app);
        // This is a static flag, so it is reset in finally and does not carry over to the other
        // tests in this process.
        DataBus.sIsAllowAccessNet = true;
        try {
            new SafeExecutor("task").asyncExecute(() -> {
                throw new IllegalStateException("broken rule file");
            });
            assertTrue(server.awaitCrashes(1, 10000));
            assertEquals("java.lang.IllegalStateException: broken rule file",
                    server.getCrashes().get(0).getString("crashReason"));
            assertTrue(server.getCrashes().get(0).getString("crashLog").contains("broken rule file"));
            // the same exception again within the window is not sent
            ErrorReporter.reportError(new IllegalStateException("broken rule file"));
            // Waits one second for a second report and expects none to arrive.
            assertFalse(server.awaitCrashes(2, 1000));
        } finally {
            DataBus.sIsAllowAccessNet = false;
            server.stop();
        }
    }
}
