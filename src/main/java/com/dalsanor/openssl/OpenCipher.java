/*
 * Loads the native-cipher library when the class loads and hands out one lazily created instance
 * whose genSign is native.
 */
package com.dalsanor.openssl;

public class OpenCipher {
    private static OpenCipher instance;

    public native String genSign();

    static {
        System.loadLibrary("native-cipher");
    }

    public static OpenCipher getInstance() {
        if (instance == null) {
            instance = new OpenCipher();
        }
        return instance;
    }
}
