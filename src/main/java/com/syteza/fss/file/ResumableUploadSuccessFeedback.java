/*
 * Ends a successful resumable upload after the permission service replies to the success feedback.
 * A result gives the caller onSuccess with the ObjectMeta holding the ETag. An error reply also
 * gives onSuccess, with null meta, because the upload itself has already finished. The task is
 * removed in both cases, after the caller is notified.
 */
package com.syteza.fss.file;

import android.util.Log;

import com.syteza.fss.api.FileMeta;

import org.json.JSONObject;

class ResumableUploadSuccessFeedback implements FssPermission.FssPermissionCallback {
    final ResumableUploadCompletion parent;
    final ObjectMeta meta;

    ResumableUploadSuccessFeedback(final ResumableUploadCompletion parent, final ObjectMeta meta) {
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
