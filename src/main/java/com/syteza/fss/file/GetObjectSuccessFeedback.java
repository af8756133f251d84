/*
 * Reports a finished download once the permission service has answered the success feedback. A
 * result passes the ETag-only ObjectMeta to onSuccess. An error from the service still reports
 * onSuccess, but with null meta, since the file has already been written by then. In both cases
 * the task is removed after the caller is told.
 */
package com.syteza.fss.file;

import android.util.Log;

import com.syteza.fss.api.FileMeta;

import org.json.JSONObject;

class GetObjectSuccessFeedback implements FssPermission.FssPermissionCallback {
    final GetObjectCompletion parent;
    final ObjectMeta meta;

    GetObjectSuccessFeedback(final GetObjectCompletion parent, final ObjectMeta meta) {
        this.parent = parent;
        this.meta = meta;
    }

    @Override
    public void onError(final int code, final String msg) {
        Log.d("Fss", this.parent.taskId + " download feedback onError " + msg);
        if (this.parent.callback != null && this.parent.manager.isTaskActive(this.parent.taskId)) {
            this.parent.callback.onSuccess(this.parent.objectKey, null);
        }
        this.parent.manager.removeTask(this.parent.taskId);
    }

    @Override
    public void onResult(final JSONObject jsonObject, final FileMeta fileMeta) {
        Log.d("Fss", this.parent.taskId + " download feedback onResult ");
        if (this.parent.callback != null && this.parent.manager.isTaskActive(this.parent.taskId)) {
            this.parent.callback.onSuccess(this.parent.objectKey, this.meta);
        }
        this.parent.manager.removeTask(this.parent.taskId);
    }
}
