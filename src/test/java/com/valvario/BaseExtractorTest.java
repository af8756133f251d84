package com.valvario;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseExtractorTest {

    @Test
    public void keywordCheckRunsOnDenoisedMessageNotSender() {
        // Built as BankNoticeChannel.createParser builds it for a 交易提醒 group.
        RuleGroup group = new RuleGroup();
        group.setLabel("交易提醒");
        TransactionParser parser = new TransactionParser(group);

        // "交易失败" in the message body is a keyword hit, so the message text must be checked.
        assertSame(ResultCode.KEYWORD_LIMIT_FAILED,
                parser.parse("95588", "您尾号1234的卡交易失败,金额100.00元").getStatus());
        // The same phrase in the "回复.*$" noise tail is cut by denoise before the check.
        assertNotSame(ResultCode.KEYWORD_LIMIT_FAILED,
                parser.parse("95588", "您尾号1234的卡消费100.00元,回复交易失败可查询").getStatus());
    }
}
