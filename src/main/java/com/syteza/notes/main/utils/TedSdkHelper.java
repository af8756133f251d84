package com.syteza.notes.main.utils;

import android.content.Context;

import com.calrorix.android.core.SmsParserEngine;
import com.calrorix.sdk.TedSdk;

/**
 * Starts the text recognition SDK with the app. The notes use only its parser (the links found in
 * a note), so none of the optional engines (yellow pages, location, spam, customer intents) is
 * started; the parser loads its rules in the background.
 */
public class TedSdkHelper {
    public static void initTedSdk(Context context) {
        TedSdk.initialize(context, 0);
        SmsParserEngine.getInstance(context).initialise(context, null);
    }
}
