/*
 * Checks that the spam engine, set up from config files in the app's files directory, sends an
 * uncertain message to a local HTTP server and takes the server's category and reason. The scale
 * file's start 0.4 and end 0.6 put the score 0.5 inside the band and 0.2 and 0.95 outside it. The
 * server is stopped in the finally block before the last check, so that check runs with the
 * configured URL unreachable.
 */
package com.calrorix.sdk.spam;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.calrorix.android.contacts.block.DisposedResult;
import com.calrorix.sdk.TedSdk;
import com.calrorix.server.TedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SpamEngineTest {

    /**
     * Writes the text as UTF-8 into the app's files directory, where the SDK is pointed at its ini
     * and cfg files. An earlier file of the same name is overwritten.
     */
    private static void write(Application app, String name, String text) throws Exception {
        Files.write(new File(app.getFilesDir(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void uncertainMessagesAreAskedOfTheCloudCheckAndFallBackWhenItFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TedServer server = new TedServer(0);
        server.addSpamWord("低息贷款", "广告", "贷款");
        // The spam section's url is the server's cloud-check path, so every cloud request in this
        // test reaches the server built on the line above.
        write(app, "ted_config.ini", "[spam]\nurl=" + server.url("/spam/cloud-check") + "\n");
        write(app, "spam_upload_switch.cfg", "{\"query\":true}");
        write(app, "spam_scale.cfg", "{\"max\":1,\"start\":0.4,\"end\":0.6,\"query\":true}");
        // Initialised only after the three files exist, with just the spam-engine flag.
        TedSdk.initialize(app, TedSdk.INIT_SPAM_ENGINE);
        try {
            DisposedResult spam = SpamEngine.check("1069", "低息贷款，当天到账", 0.5);
            assertEquals(2, spam.getResultType());
            assertEquals("广告", spam.getSmsCat());
            // The reason joins the prefix cloud with the third value given to addSpamWord.
            assertEquals("cloud贷款", spam.getReason());
            assertEquals("cloudsafe", SpamEngine.check("1069", "明天上午开会", 0.5).getReason());
            // At 0.2, below the start of 0.4, the reason shows that the local model decided.
            assertEquals("local model", SpamEngine.check("1069", "明天上午开会", 0.2).getReason());
            assertEquals(1, SpamEngine.check("1069", "明天上午开会", 0.95).getResultType());
        } finally {
            server.stop();
        }
        // the cloud check is down: the local score decides
        assertEquals("cloudsafe after fail", SpamEngine.check("1069", "低息贷款", 0.5).getReason());
    }
}
