/*
 * Handles the permission service's answer to an upload request. On status 0 it builds an OSS
 * client from the returned data and starts either a resumable or a plain upload of the file to the
 * granted bucket and object key. It then attaches the resulting async task to the CloudTask. Other
 * statuses end the request at once with onError or onSuccess, and errors from the permission
 * request or from parsing are reported under the caller's file key.
 */
package com.syteza.fss.file;

import android.util.Log;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.syteza.fss.api.FileMeta;
import com.syteza.fss.api.IFssApi;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class UploadPermissionCallback implements FssPermission.FssPermissionCallback {
    final CloudManagerImpl manager;
    final File file;
    final IFssApi.ProgressCallback callback;
    final CloudTask task;
    /**
     * Selects between the resumable and the plain upload path inside startUpload.
     */
    final boolean isResumable;
    final String fileKey;

    UploadPermissionCallback(final CloudManagerImpl manager, final File file, final IFssApi.ProgressCallback callback, final CloudTask task, final boolean isResumable, final String fileKey) {
        this.manager = manager;
        this.file = file;
        this.callback = callback;
        this.task = task;
        this.isResumable = isResumable;
        this.fileKey = fileKey;
    }

    @Override
    public void onError(final int code, final String msg) {
        Log.d("Fss", "uploadFile permission error " + msg);
        this.callback.onError(this.fileKey, code, msg);
    }

    @Override
    public void onResult(final JSONObject jsonObject, final FileMeta fileMeta) {
        Log.d("Fss", "uploadFile permission onResult ");
        try {
            final int status = jsonObject.getInt("status");
            if (status == 0) {
                final JSONObject data = jsonObject.getJSONObject("data");
                final OSSClient client = CloudManagerImpl.createOssClient(this.manager, data);
                final String reqId = data.getString("reqId");
                final String bucketName = data.getString("bucketName");
                final String objectKey = data.getString("objectKey");
                // The upload uses the object key chosen by the service; fileKey is used only in
                // error and early-success reports.
                final OSSAsyncTask asyncTask = CloudManagerImpl.startUpload(this.manager, client, this.file.getAbsolutePath(), this.callback, this.task.getTaskId(), reqId, bucketName, objectKey, this.isResumable);
                this.task.setAsyncTask(asyncTask);
            } else if (status != 20000 && status != 20003) {
                this.callback.onError(this.fileKey, -1, jsonObject.optString("msg"));
            } else {
                // statuses 20000 and 20003 are reported as success without uploading
                this.callback.onSuccess(this.fileKey, null);
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            this.callback.onError(this.fileKey, -1, ex.getMessage());
        }
    }
}
