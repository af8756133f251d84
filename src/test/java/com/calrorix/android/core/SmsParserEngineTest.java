/*
 * Runs SmsParserEngine synchronously over sample messages and checks the bubbles, cards and titles
 * it yields. The cases are verification codes, service-number cards, reminders counted from the
 * message time, outbox parsing with only link rules, and air-travel parsing gated by a caller
 * whitelist read from sms_config.cfg.
 */
package com.calrorix.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.SmsEntity;
import com.calrorix.android.data.bubbleAction.DateReminderAction;
import com.calrorix.android.smscard.CardBase;
import com.calrorix.android.smsconfig.SmsConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SmsParserEngineTest {
    private SmsParserEngine engine;

    @Before
    public void setUp() {
        engine = SmsParserEngine.getInstance(RuntimeEnvironment.getApplication());
        // Rules are loaded synchronously before every test, so parseMessage can be called right
        // away.
        engine.initSync();
    }

    private static Map<Integer, String> byAction(SmsEntity entity) {
        Map<Integer, String> map = new HashMap<>();
        for (BubbleEntity bubble : entity.getAllEntities()) {
            // Only each bubble's first action counts, and a later bubble with the same code
            // overwrites an earlier one.
            map.put(bubble.getActions().get(0).action, bubble.getMatchedWords());
        }
        return map;
    }

    @Test
    public void verificationCodeGivesBubbleAndCopyCodeCard() {
        String sms = "【某银行】您的验证码是483920，5分钟内有效。";
        SmsEntity entity = engine.parseMessage(1L, sms, "10690000", System.currentTimeMillis());
        // Code 16 is the verification-code bubble; the card is of type 0EFF76FF and holds the code
        // under the subtitle key 验证码 (verification code).
        assertEquals("483920", byAction(entity).get(16));
        CardBase card = entity.getCardBase();
        assertEquals("0EFF76FF", card.getFormattedType());
        assertEquals("483920", card.getSubTitle().get("验证码"));
        assertEquals("验证消息", entity.getTitle());
        // English texts work too, whether the code is quoted or follows "OTP is"; text with no
        // code gives null.
        assertEquals("558812", engine.parseVerification("Your OTP is 558812. Do not share it.", "1").getMatchedWords());
        assertEquals("773311", engine.parseVerification("Your code for Acme login: '773311'", "1").getMatchedWords());
        assertNull(engine.parseVerification("no code here", "1"));
    }

    @Test
    public void serviceSenderWithCountryCodeKeepsItsCard() {
        String sms = "【某银行】您的验证码是483920，5分钟内有效。";
        // The same text keeps its card from the service number written with the +86 prefix, but
        // gets none from a +86 mobile number.
        assertEquals("0EFF76FF", engine.parseMessage(6L, sms, "+8610690000", 0L).getCardBase().getFormattedType());
        assertNull(engine.parseMessage(7L, sms, "+8613812345678", 0L).getCardBase());
    }

    @Test
    public void reminderCountsFromMessageDateAndFindsAddressAndNumber() {
        Calendar sent = Calendar.getInstance();
        sent.set(2023, Calendar.JULY, 14, 9, 0, 0);
        SmsEntity entity = engine.parseMessage(2L, "明天下午3点在人民路88号开会，电话021-55556666", "10690000",
                sent.getTimeInMillis());
        Map<Integer, String> bubbles = byAction(entity);
        // Sent on 14 July at 9:00, "tomorrow 3 p.m." resolves to 15 July at 15:00, counting from
        // the message time rather than the clock.
        assertEquals("明天下午3点", bubbles.get(21));
        // Code 10 is the address, and the phone keeps its area code and hyphen.
        assertEquals("人民路88号", bubbles.get(10));
        assertEquals("021-55556666", bubbles.get(22));
        for (BubbleEntity bubble : entity.getAllEntities()) {
            if (bubble.getActions().get(0) instanceof DateReminderAction) {
                Calendar at = Calendar.getInstance();
                at.setTimeInMillis(((DateReminderAction) bubble.getActions().get(0)).startTime);
                assertEquals(15, at.get(Calendar.DAY_OF_MONTH));
                assertEquals(15, at.get(Calendar.HOUR_OF_DAY));
            }
        }
        assertNull(entity.getCardBase());
    }

    @Test
    public void aDateWithATimeIsOneReminder() {
        SmsEntity entity = engine.parseMessage(5L, "3月8日10:32开会，12月25日晚上8点聚餐", "10690000", 0L);
        StringBuilder found = new StringBuilder();
        for (BubbleEntity bubble : entity.getAllEntities()) {
            if (bubble.getActions().get(0) instanceof DateReminderAction) {
                found.append(bubble.getMatchedWords()).append(new SimpleDateFormat(" MM-dd HH:mm;")
                        .format(((DateReminderAction) bubble.getActions().get(0)).startTime));
            }
        }
        // Each date joins the time that follows it into one bubble: 3月8日10:32 gives 03-08 10:32
        // and 12月25日晚上8点 (8 in the evening) gives 20:00, listed in text order.
        assertEquals("3月8日10:32 03-08 10:32;12月25日晚上8点 12-25 20:00;", found.toString());
    }

    @Test
    public void relativeMonthsInDecemberStepIntoNextYearOnce() {
        Calendar sent = Calendar.getInstance();
        sent.set(2023, Calendar.DECEMBER, 20, 9, 0, 0);
        SmsEntity entity = engine.parseMessage(6L, "下个月或下下个月再来", "10690000", sent.getTimeInMillis());
        StringBuilder found = new StringBuilder();
        for (BubbleEntity bubble : entity.getAllEntities()) {
            if (bubble.getActions().get(0) instanceof DateReminderAction) {
                found.append(bubble.getMatchedWords()).append(new SimpleDateFormat(" yyyy-MM-dd;")
                        .format(((DateReminderAction) bubble.getActions().get(0)).startTime));
            }
        }
        // From 20 December 2023, "next month" and "the month after next" land on 1 January and 1
        // February 2024: the year steps once, not twice.
        assertEquals("下个月 2024-01-01;下下个月 2024-02-01;", found.toString());
    }

    @Test
    public void outboxUsesOnlyLinkRules() {
        SmsEntity entity = engine.parseOutboxMsgWithBaseRule(3L, "明天见，地址 www.example.cn 电话13812345678", "10086", 0L);
        Map<Integer, String> bubbles = byAction(entity);
        // Exactly the link and the phone: the outbox rules find no date in "see you tomorrow".
        assertEquals(2, entity.getAllEntities().size());
        assertEquals("www.example.cn", bubbles.get(3));
        assertEquals("13812345678", bubbles.get(22));
        assertNotNull(entity.getBody());
    }

    @Test
    public void airTravelParsingOnlyForWhitelistedCallers() throws Exception {
        String sms = "航班提醒：电话13812345678";
        // Before the config is written, no caller is allowed, not even one listed later.
        assertNull(engine.parseMessageWithTimeOutAirTravel("com.trip", 0L, 0L, null, 4L, sms, "106", 0L, 5000));
        File cfg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sms_config.cfg");
        // Enables the whitelist and lists callers separated by semicolons; SmsConfig.init rereads
        // the file.
        Files.write(cfg.toPath(), "air_travel_whitelist_enabled=true\nair_travel_whitelist=com.trip;com.air\n"
                .getBytes(StandardCharsets.UTF_8));
        SmsConfig.getInstance().init(RuntimeEnvironment.getApplication());
        assertNull(engine.parseMessageWithTimeOutAirTravel("com.other", 0L, 0L, null, 4L, sms, "106", 0L, 5000));
        SmsEntity entity = engine.parseMessageWithTimeOutAirTravel("com.air", 0L, 0L, null, 4L, sms, "106", 0L, 5000);
        assertEquals("13812345678", byAction(entity).get(22));
    }
}
