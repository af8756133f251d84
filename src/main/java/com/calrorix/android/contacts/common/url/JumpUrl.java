package com.calrorix.android.contacts.common.url;

import android.content.Context;

import com.calrorix.android.contacts.common.ComManager;

/**
 * The jump links of the SDK (JumpUrlUtils); they work in the SDK's application context.
 */
public class JumpUrl {
    private static final JumpUrl INSTANCE = new JumpUrl();

    public static JumpUrl getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return ComManager.appContext;
    }
}
