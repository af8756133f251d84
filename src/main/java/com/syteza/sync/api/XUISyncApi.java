/*
 * Lazily created singleton that forwards each call to SyncEngine or SyncLogger. init must come
 * first, because the engine refuses to sync while it has no context.
 */
package com.syteza.sync.api;

import android.content.Context;

import com.syteza.sync.engine.SyncEngine;
import com.syteza.sync.util.SyncLogger;

/**
 * Entry point of the sync SDK. The result of each sync arrives as the broadcast
 * com.lenovo.SYNC_SDK.action.SYNC_SDK_STATUS (extras sync_state, errcode).
 */
public class XUISyncApi {
    private static volatile XUISyncApi instance;

    private XUISyncApi() {
    }

    public static XUISyncApi getInstance() {
        // Double-checked locking: the volatile field lets threads that skip the lock see the fully
        // built instance.
        if (instance == null) {
            synchronized (XUISyncApi.class) {
                if (instance == null) {
                    instance = new XUISyncApi();
                }
            }
        }
        return instance;
    }

    public void init(Context context, String appId, IDataAccessProxy proxy, String deviceId) {
        SyncEngine.getInstance().init(context, appId, proxy, deviceId);
    }

    public void saveDebugLog(boolean save) {
        SyncLogger.setDebug(save);
    }

    public boolean sync(String userId, String token, String type) {
        // False when init has not run, a sync is running, or the user id or token is null or
        // empty; true means the start broadcast went out.
        return SyncEngine.getInstance().sync(userId, token, type);
    }

    public void cancelSync() {
        SyncEngine.getInstance().cancel();
    }

    public boolean isSync() {
        return SyncEngine.getInstance().isSync();
    }
}
