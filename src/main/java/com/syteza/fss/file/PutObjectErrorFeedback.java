/*
 * Ends a failed put-object upload after the permission service has answered its error feedback.
 * Both kinds of answer lead to the same outcome. An active task with a callback gets onError with
 * code -1 and the OSS error text, which may be null. The task is then removed, so isTaskActive is
 * false for it afterwards.
 */
package com.syteza.fss.file;

import android.util.Log;

import com.syteza.fss.api.FileMeta;

import org.json.JSONObject;

class PutObjectErrorFeedback implements FssPermission.FssPermissionCallback {
    final PutObjectCompletion parent;
    final String errorMsg;

    PutObjectErrorFeedback(final PutObjectCompletion parent, final String errorMsg) {
        this.parent = parent;
        this.errorMsg = errorMsg;
    }

    @Override
    public void onError(final int code, final String msg) {
        Log.d("Fss", this.parent.taskId + " upload feedback onError " + msg);
        if (this.parent.callback != null && this.parent.manager.isTaskActive(this.parent.taskId)) {
            this.parent.callback.onError(this.parent.objectKey, -1, this.errorMsg);
        }
        this.parent.manager.removeTask(this.parent.taskId);
    }

    @Override
    public void onResult(final JSONObject jsonObject, final FileMeta fileMeta) {
        Log.d("Fss", this.parent.taskId + " upload feedback onResult ");
        if (this.parent.callback != null && this.parent.manager.isTaskActive(this.parent.taskId)) {
            this.parent.callback.onError(this.parent.objectKey, -1, this.errorMsg);
        }
        this.parent.manager.removeTask(this.parent.taskId);
    }
}
