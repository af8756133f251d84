package com.calrorix.sdk.spam;

import android.content.Context;

import com.calrorix.android.contacts.block.DisposeSpamEngine;
import com.calrorix.android.contacts.block.DisposedResult;
import com.valvario.SpamRuleManager;

/**
 * The spam engine: the spam rules the messages are checked against.
 */
public class SpamEngine {
    private static DisposeSpamEngine engine;

    public static void init(Context context) {
        SpamRuleManager.getInstance(context).init();
        engine = new DisposeSpamEngine(context);
    }

    /** The verdict on a message, given the local classifier's score for it. */
    public static DisposedResult check(String address, String body, double score) {
        return engine.check(address, body, score);
    }
}
