/*
 * Checks SmsEntityLoader's asynchronous parsing of free note text. loadSmsEntity returns null at
 * once and later hands the parsed SmsEntity to the callback. The bubbles of show type 2 must cover
 * dates, phone numbers, links, mail addresses and road addresses at their exact offsets.
 */
package com.calrorix.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.SmsEntity;
import com.calrorix.android.data.bubbleAction.ActionBase;
import com.calrorix.android.data.bubbleAction.DateReminderAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SmsEntityLoaderTest {

    /** As LinkManager.analyze and spanText use it: one-action bubbles of show type 2. */
    @Test
    public void noteTextGivesDatePhoneUrlAndMailLinks() throws Exception {
        String text = "2023年7月14日开会，电话13812345678，资料见https://example.com/a 或发邮件到bob@example.org";
        AtomicReference<SmsEntity> loaded = new AtomicReference<>();
        // The latch lets the test wait up to 30 seconds for the callback that delivers the result.
        CountDownLatch latch = new CountDownLatch(1);
        SmsEntity now = SmsEntityLoader.getInstance(RuntimeEnvironment.getApplication()).loadSmsEntity(7L, text, "",
                System.currentTimeMillis(), (id, entity) -> {
                    loaded.set(entity);
                    latch.countDown();
                });
        assertNull(now);
        assertTrue(latch.await(30, TimeUnit.SECONDS));

        Map<Integer, BubbleEntity> byAction = new HashMap<>();
        for (BubbleEntity bubble : loaded.get().getAllEntities(2)) {
            assertEquals(1, bubble.getActions().size());
            ActionBase action = bubble.getActions().get(0);
            // Keyed by action code, so the asserts below need one bubble per code; a second bubble
            // with the same code would replace the first.
            byAction.put(action.action, bubble);
            // The stored index must point at the matched words in the original text, so cutting
            // the text at index gives back exactly those words.
            assertEquals(bubble.getMatchedWords(), text.substring(bubble.getIndex(),
                    bubble.getIndex() + bubble.getMatchedWords().length()));
        }
        // Action codes as these asserts fix them: 21 date, 22 phone, 3 link, 9 mail.
        assertEquals("2023年7月14日", byAction.get(21).getMatchedWords());
        assertEquals("13812345678", byAction.get(22).getMatchedWords());
        assertEquals("https://example.com/a", byAction.get(3).getMatchedWords());
        assertEquals("bob@example.org", byAction.get(9).getMatchedWords());

        Calendar day = Calendar.getInstance();
        // The date bubble's reminder must start on 14 July 2023 in the local calendar.
        day.setTimeInMillis(((DateReminderAction) byAction.get(21).getActions().get(0)).startTime);
        assertEquals(2023, day.get(Calendar.YEAR));
        assertEquals(Calendar.JULY, day.get(Calendar.MONTH));
        assertEquals(14, day.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void anAddressAfterAVerbStartsAtTheRoad() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<SmsEntity> loaded = new AtomicReference<>();
        SmsEntityLoader.getInstance(RuntimeEnvironment.getApplication()).loadSmsEntity(8L, "已到达人民路88号", "",
                System.currentTimeMillis(), (id, entity) -> {
                    loaded.set(entity);
                    latch.countDown();
                });
        assertTrue(latch.await(30, TimeUnit.SECONDS));
        // For "has arrived at Renmin Road 88", the first bubble starts at the road name and leaves
        // out the verb before it.
        assertEquals("人民路88号", loaded.get().getAllEntities(2).get(0).getMatchedWords());
    }
}
