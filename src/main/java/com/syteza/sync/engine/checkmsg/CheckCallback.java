/*
 * Result of the session check: onChecked with session data, onError or onCancelled.
 */
package com.syteza.sync.engine.checkmsg;

public interface CheckCallback {
    void onChecked(String sessionId, String realm, String fssId);

    void onError(int code, String msg);

    void onCancelled();
}
