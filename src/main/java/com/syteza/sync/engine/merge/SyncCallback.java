/*
 * Result of the mapping merge; onFinished hands on the data version.
 */
package com.syteza.sync.engine.merge;

public interface SyncCallback {
    void onFinished(String dataVersion);

    void onError(int code, String msg);

    void onCancelled();
}
