/*
 * Sends feedback through FeedbackHelper to a local TedServer and checks the answer text passed to
 * the callback when feedback is accepted, rejected, or cannot reach the server.
 */
package com.calrorix.android.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.calrorix.server.TedServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FeedbackHelperTest {

    private static String send(FeedbackHelper helper, JSONObject feedback) throws Exception {
        BlockingQueue<String> answer = new ArrayBlockingQueue<>(1);
        // The capacity-one queue hands over the answer from whichever thread calls back; poll
        // returns null after 20 seconds, failing the assertion rather than hanging.
        helper.feedback(feedback, answer::offer);
        return answer.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void feedbackReachesTheServiceAndItsAnswerIsTold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take any free port, and the config written next points the
        // feedback url at it before the helper is built.
        TedServer server = new TedServer(0);
        Files.write(new File(app.getFilesDir(), "ted_config.ini").toPath(),
                ("[feedback]\nurl=" + server.url("/feedback") + "\n").getBytes(StandardCharsets.UTF_8));
        FeedbackHelper helper = new FeedbackHelper(app);
        try {
            assertEquals("0", send(helper, new JSONObject().put("number", "95555").put("content", "不是银行")));
            assertEquals("不是银行", server.getFeedbacks().get(0).getString("content"));
            assertEquals("1 no content", send(helper, new JSONObject().put("number", "95555")));
        } finally {
            server.stop();
        }
        assertEquals("链接失败", send(helper, new JSONObject().put("content", "x")));
        // Only the first feedback was stored: the one without content was rejected, and the last
        // never reached the stopped server.
        assertEquals(1, server.getFeedbacks().size());
    }
}
