/*
 * Defines the data sync contract. It covers checking whether sync is active, starting automatic or
 * manual sync, initialising and cancelling sync, and reporting a result as a download count plus
 * error code. It also covers showing a storage-full dialog and handling a note modify-time error.
 */
package com.syteza.notes.sync.cloud;

import android.content.Context;

import com.syteza.notes.data.entity.Note;

public interface IDataSync {
    boolean isSync();

    /**
     * 自动同步 数据
     */
    void autoSync();

    /**
     * 同步 数据
     */
    void syncData();

    void init();

    void cancelSync(boolean disconnect);

    void onSyncResult(int totalDownLoad, int errorCode);

    /**
     * 显示服务器满了
     */
    void showServerFullDialog(Context context, boolean isNotesFull);

    /**
     * 笔记 更新时间 出错
     */
    void doNotesUpdateModifyTimeError(Note note);
}
