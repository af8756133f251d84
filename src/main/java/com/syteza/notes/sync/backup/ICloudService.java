/*
 * Defines lifecycle and status calls for a cloud service: init, auto-sync check, sync status and
 * destroy.
 */
package com.syteza.notes.sync.backup;

import android.content.Context;

public interface ICloudService {

    void init(Context context);

    boolean isAutoSyncOn();

    int getSyncStatus(Context context);

    void destroy(Context context);
}
