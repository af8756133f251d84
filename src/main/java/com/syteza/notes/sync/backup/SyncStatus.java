/*
 * Enumerates three sync switch states, each pairing an integer code (0, 1 or -1) with a fixed
 * description string.
 */
package com.syteza.notes.sync.backup;

public enum SyncStatus {
    SYNC_SWITCH_OFF(0, "自动同步开关关闭"),
    SYNC_SWITCH_ON(1, "账号登录且自动同步开关打开"),
    SYNC_SWITCH_UNKNOWN(-1, "账号id未登录且开关状态未知");

    private int code;
    private String message;

    SyncStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
