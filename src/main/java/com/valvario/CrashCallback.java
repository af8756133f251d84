package com.valvario;

/**
 * What a crash report carries from the call that was running: its log text, cleared afterwards.
 */
public interface CrashCallback {
    String getLog();

    void clear();
}
