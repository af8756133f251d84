/*
 * Captures one message's key, text, sender and timestamp at construction and, when called, passes
 * them unchanged to the engine's parseResult, returning its SmsEntity; call and parseMessage do
 * the same work.
 */
package com.valvario;

import com.calrorix.android.core.SmsParserEngine;
import com.calrorix.android.data.SmsEntity;

import java.util.concurrent.Callable;

public class ParseMessageTask implements Callable<SmsEntity> {
    final SmsParserEngine engine;
    final long messageKey;
    final String messageText;
    final String threadSender;
    final long messageTimestamp;

    public ParseMessageTask(SmsParserEngine loader, long messageKey, String text, String sender, long timestamp) {
        this.engine = loader;
        this.messageKey = messageKey;
        this.messageText = text;
        this.threadSender = sender;
        this.messageTimestamp = timestamp;
    }

    @Override
    public SmsEntity call() {
        return parseMessage();
    }

    /**
     * Can also be called directly on the current thread instead of through an executor.
     */
    public SmsEntity parseMessage() {
        return engine.parseResult(messageKey, messageText, threadSender, messageTimestamp);
    }
}
