/*
 * Wraps one bubble lookup as a Callable: call delegates to parseBubbles, which hands the stored
 * engine, message content and sender to SmsParserEngine.getBaseBubbles and returns its list
 * unchanged.
 */
package com.valvario;

import com.calrorix.android.core.SmsParserEngine;
import com.calrorix.android.data.BubbleEntity;

import java.util.List;
import java.util.concurrent.Callable;

public class BubbleListTask implements Callable<List<BubbleEntity>> {
    final SmsParserEngine engine;
    final String content;
    final String sender;

    public BubbleListTask(SmsParserEngine loader, String content, String sender) {
        this.engine = loader;
        this.content = content;
        this.sender = sender;
    }

    @Override
    public List<BubbleEntity> call() {
        return parseBubbles();
    }

    public List<BubbleEntity> parseBubbles() {
        return SmsParserEngine.getBaseBubbles(engine, content, sender);
    }
}
