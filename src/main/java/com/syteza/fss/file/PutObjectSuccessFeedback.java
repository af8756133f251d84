/*
 * Ends a successful put-object upload once the permission service replies to the success feedback.
 * A normal reply hands the caller the ObjectMeta holding the ETag. An error reply still reports
 * onSuccess but with null meta, since the object is already stored by then. Either way the task is
 * removed after the caller is notified.
 */
package com.syteza.fss.file;

import android.util.Log;

import com.syteza.fss.api.FileMeta;

import org.json.JSONObject;

class PutObjectSuccessFeedback implements FssPermission.FssPermissionCallback {
    final PutObjectCompletion parent;
    final ObjectMeta meta;

    PutObjectSuccessFeedback(final PutObjectCompletion parent, final ObjectMeta meta) {
        this.parent = parent;
        this.meta = meta;
    }

    @Override
    public void onError(final int code, final String msg) {
        Log.d("Fss", this.parent.taskId + " upload feedback onError " + msg);
        if (this.parent.callback != null && this.parent.manager.isTaskActive(this.parent.taskId)) {
            this.parent.callback.onSuccess(this.parent.objectKey, null);
        }
        this.parent.manager.removeTask(this.parent.taskId);
    }

    @Override
    public void onResult(final JSONObject jsonObject, final FileMeta fileMeta) {
        Log.d("Fss", this.parent.taskId + " upload feedback onResult ");
        if (this.parent.callback != null && this.parent.manager.isTaskActive(this.parent.taskId)) {
            this.parent.callback.onSuccess(this.parent.objectKey, this.meta);
        }
        this.parent.manager.removeTask(this.parent.taskId);
    }
}
