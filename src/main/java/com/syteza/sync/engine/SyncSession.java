/*
 * Holds the state of one sync: app and device ids from init, the account from sync start, the
 * session from the check, and the merged mapping list with lookup maps by luid and by guid. Every
 * method synchronizes on the single instance, so engine threads see consistent values. setDataList
 * replaces the list and rebuilds both maps.
 */
package com.syteza.sync.engine;

import com.syteza.sync.engine.merge.MappingData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The state of the running sync: who syncs (user, token, the session the server gave, the file
 * store's realm and id) and the merged mapping list the op list is built from.
 */
public class SyncSession {
    private static final SyncSession instance = new SyncSession();

    private String userId = "";
    private String token = "";
    private String type = "";
    private String sessionId = "";
    private String realm = "";
    private String fssId = "";
    private String appId = "";
    private String deviceId = "";

    private ArrayList<MappingData> dataList = new ArrayList<>();
    private final HashMap<String, MappingData> byLuid = new HashMap<>();
    private final HashMap<String, MappingData> byGuid = new HashMap<>();

    public static SyncSession getInstance() {
        return instance;
    }

    public synchronized void setAccount(String userId, String token, String type) {
        // A null becomes "", so these getters never return null; setSession stores its values as
        // given.
        this.userId = userId == null ? "" : userId;
        this.token = token == null ? "" : token;
        this.type = type == null ? "" : type;
    }

    public synchronized void setApp(String appId, String deviceId) {
        this.appId = appId == null ? "" : appId;
        this.deviceId = deviceId == null ? "" : deviceId;
    }

    public synchronized void setSession(String sessionId, String realm, String fssId) {
        this.sessionId = sessionId;
        this.realm = realm;
        this.fssId = fssId;
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized String getToken() {
        return token;
    }

    public synchronized String getType() {
        return type;
    }

    public synchronized String getSessionId() {
        return sessionId;
    }

    public synchronized String getRealm() {
        return realm;
    }

    public synchronized String getFssId() {
        return fssId;
    }

    public synchronized String getAppId() {
        return appId;
    }

    public synchronized String getDeviceId() {
        return deviceId;
    }

    public synchronized void setDataList(ArrayList<MappingData> list) {
        // The caller's list is kept, not copied; later changes to it show in the maps only after
        // another refreshMappings.
        dataList = list;
        refreshMappings();
    }

    public synchronized int getDataCount() {
        return dataList.size();
    }

    public synchronized ArrayList<MappingData> getDataPage(int offset, int count) {
        ArrayList<MappingData> page = new ArrayList<>();
        // Stops at the list's end; for example, with 5 items, getDataPage(3, 4) returns items 3
        // and 4, and an offset of 5 or more returns an empty list.
        for (int i = offset; i < dataList.size() && i < offset + count; i++) {
            page.add(dataList.get(i));
        }
        return page;
    }

    public synchronized int getMappingCount() {
        return getDataCount();
    }

    public synchronized ArrayList<MappingData> getMappings(int offset, int count) {
        return getDataPage(offset, count);
    }

    /** Indexes the merged list by luid and by guid, per resource type. */
    public synchronized void refreshMappings() {
        // Both maps are cleared first, so rows dropped from the list cannot still be found.
        byLuid.clear();
        byGuid.clear();
        for (MappingData md : dataList) {
            // The key is resType joined with the luid; a later row with the same key replaces the
            // earlier one.
            byLuid.put(md.resType + md.luid, md);
            // Rows with an empty guid can be found only by luid.
            if (!md.guid.isEmpty()) {
                byGuid.put(md.resType + md.guid, md);
            }
        }
    }

    public synchronized MappingData getMappingByLuid(String luid, boolean isFile) {
        // Files map to the prefix 0 and notes to 1; file luid "7" is looked up as "07", so it
        // matches only rows whose resType prints as 0.
        return byLuid.get((isFile ? 0 : 1) + luid);
    }

    public synchronized MappingData getMappingByGuid(String guid, boolean isFile) {
        return byGuid.get((isFile ? 0 : 1) + guid);
    }
}
