/*
 * Holds one message's key, text, sender and timestamp and, when called, hands them unchanged to
 * the engine's parseResult and returns the SmsEntity it builds; call simply delegates to parse.
 */
package com.valvario;

import com.calrorix.android.core.SmsParserEngine;
import com.calrorix.android.data.SmsEntity;

import java.util.concurrent.Callable;

public class ParseResultTask implements Callable<SmsEntity> {
    final SmsParserEngine engine;
    final long messageKey;
    final String messageText;
    final String threadSender;
    final long messageTimestamp;

    public ParseResultTask(SmsParserEngine loader, long messageKey, String text, String sender, long timestamp) {
        this.engine = loader;
        this.messageKey = messageKey;
        this.messageText = text;
        this.threadSender = sender;
        this.messageTimestamp = timestamp;
    }

    @Override
    public SmsEntity call() {
        return parse();
    }

    /**
     * Can be invoked directly on the current thread as well as through an executor.
     */
    public SmsEntity parse() {
        return engine.parseResult(messageKey, messageText, threadSender, messageTimestamp);
    }
}
