package com.lenovo.lasf.util;

import com.lenovo.lasf.http.LasfHttpClient;
import com.lenovo.lasf.http.LasfHttpClientImpl;

/**
 * Gives the framework's shared parts: the HTTP client, and whether the current session
 * recognises continuously.
 */
public class LasfFactory {

    private static LasfHttpClient sHttpClient;

    private static boolean sContinuousRecognition;

    public static synchronized LasfHttpClient getLasfHttpClient() {
        if (sHttpClient == null) {
            sHttpClient = new LasfHttpClientImpl();
        }
        return sHttpClient;
    }

    public static void setContinuousRecognition(boolean continuous) {
        sContinuousRecognition = continuous;
    }
}
