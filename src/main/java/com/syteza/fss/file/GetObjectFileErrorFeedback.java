/*
 * Ends a download whose local target file could not be opened. After the permission service
 * answers the feedback, successfully or not, an active task's callback gets onError with code -1
 * and "file not found exception". The task is removed afterwards, so isTaskActive is false for it
 * from then on.
 */
package com.syteza.fss.file;

import android.util.Log;

import com.syteza.fss.api.FileMeta;

import org.json.JSONObject;

class GetObjectFileErrorFeedback implements FssPermission.FssPermissionCallback {
    final GetObjectCompletion parent;

    GetObjectFileErrorFeedback(final GetObjectCompletion parent) {
        this.parent = parent;
    }

    @Override
    public void onError(final int code, final String msg) {
        Log.d("Fss", this.parent.taskId + " download feedback onError " + msg);
        if (this.parent.callback != null && this.parent.manager.isTaskActive(this.parent.taskId)) {
            this.parent.callback.onError(this.parent.objectKey, -1, "file not found exception");
        }
        this.parent.manager.removeTask(this.parent.taskId);
    }

    @Override
    public void onResult(final JSONObject jsonObject, final FileMeta fileMeta) {
        Log.d("Fss", this.parent.taskId + " download feedback onResult ");
        if (this.parent.callback != null && this.parent.manager.isTaskActive(this.parent.taskId)) {
            this.parent.callback.onError(this.parent.objectKey, -1, "file not found exception");
        }
        this.parent.manager.removeTask(this.parent.taskId);
    }
}
