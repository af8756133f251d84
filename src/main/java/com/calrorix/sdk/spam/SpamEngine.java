package com.calrorix.sdk.spam;

import android.content.Context;

import com.valvario.SpamRuleManager;

/**
 * The spam engine: the spam rules the messages are checked against.
 */
public class SpamEngine {
    public static void init(Context context) {
        SpamRuleManager.getInstance(context).init();
    }
}
