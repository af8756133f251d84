/*
 * Ends a download whose body copy failed, once the permission service has answered the error
 * feedback with either a result or an error. If the callback is set and the task is still active,
 * the caller gets onError with code -1 and the fixed text "download exception". The task is then
 * removed, and the service's own answer is only logged.
 */
package com.syteza.fss.file;

import android.util.Log;

import com.syteza.fss.api.FileMeta;

import org.json.JSONObject;

class GetObjectCopyErrorFeedback implements FssPermission.FssPermissionCallback {
    final GetObjectCompletion parent;

    GetObjectCopyErrorFeedback(final GetObjectCompletion parent) {
        this.parent = parent;
    }

    @Override
    public void onError(final int code, final String msg) {
        Log.d("Fss", this.parent.taskId + " download feedback onError " + msg);
        if (this.parent.callback != null && this.parent.manager.isTaskActive(this.parent.taskId)) {
            this.parent.callback.onError(this.parent.objectKey, -1, "download exception");
        }
        this.parent.manager.removeTask(this.parent.taskId);
    }

    @Override
    public void onResult(final JSONObject jsonObject, final FileMeta fileMeta) {
        Log.d("Fss", this.parent.taskId + " download feedback onResult ");
        if (this.parent.callback != null && this.parent.manager.isTaskActive(this.parent.taskId)) {
            this.parent.callback.onError(this.parent.objectKey, -1, "download exception");
        }
        this.parent.manager.removeTask(this.parent.taskId);
    }
}
