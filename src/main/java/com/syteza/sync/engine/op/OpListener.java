/*
 * Outcome of one op; SyncEngine moves on only after onSuccess.
 */
package com.syteza.sync.engine.op;

public interface OpListener {
    void onSuccess();

    void onError(int code, String msg);
}
