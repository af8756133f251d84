/*
 * Ends a download whose OSS request failed. Whichever way the permission service answers the error
 * feedback, the caller receives onError with code -1 and the text taken from the OSS exception,
 * which may be null. This happens only if the callback is set and the task is still active. The
 * task is removed in both branches, so it is not reported twice.
 */
package com.syteza.fss.file;

import android.util.Log;

import com.syteza.fss.api.FileMeta;

import org.json.JSONObject;

class GetObjectErrorFeedback implements FssPermission.FssPermissionCallback {
    final GetObjectCompletion parent;
    final String errorMsg;

    GetObjectErrorFeedback(final GetObjectCompletion parent, final String errorMsg) {
        this.parent = parent;
        this.errorMsg = errorMsg;
    }

    @Override
    public void onError(final int code, final String msg) {
        Log.d("Fss", this.parent.taskId + " download feedback onError " + msg);
        if (this.parent.callback != null && this.parent.manager.isTaskActive(this.parent.taskId)) {
            this.parent.callback.onError(this.parent.objectKey, -1, this.errorMsg);
        }
        this.parent.manager.removeTask(this.parent.taskId);
    }

    @Override
    public void onResult(final JSONObject jsonObject, final FileMeta fileMeta) {
        Log.d("Fss", this.parent.taskId + " download feedback onResult ");
        if (this.parent.callback != null && this.parent.manager.isTaskActive(this.parent.taskId)) {
            this.parent.callback.onError(this.parent.objectKey, -1, this.errorMsg);
        }
        this.parent.manager.removeTask(this.parent.taskId);
    }
}
