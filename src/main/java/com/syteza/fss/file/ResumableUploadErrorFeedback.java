/*
 * Ends a failed resumable upload once the permission service has answered the error feedback. The
 * reply itself is only logged. Whether it arrives as a result or an error, an active task with a
 * callback receives onError with code -1 and the saved OSS message, which can be null. The task is
 * then removed from the manager.
 */
package com.syteza.fss.file;

import android.util.Log;

import com.syteza.fss.api.FileMeta;

import org.json.JSONObject;

class ResumableUploadErrorFeedback implements FssPermission.FssPermissionCallback {
    final ResumableUploadCompletion parent;
    final String errorMsg;

    ResumableUploadErrorFeedback(final ResumableUploadCompletion parent, final String errorMsg) {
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
