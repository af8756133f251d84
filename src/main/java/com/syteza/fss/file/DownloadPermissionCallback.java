/*
 * Handles the permission service's answer to a download request. On status 0 it builds an OSS
 * client from the returned data and has the manager start downloading bucketName/objectKey into
 * dirPath. It then stores the resulting async task on the CloudTask, so the task can be tracked by
 * its id. Any other status, a missing field or an error from the permission request is reported to
 * the progress callback under the caller's file key.
 */
package com.syteza.fss.file;

import android.util.Log;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.syteza.fss.api.FileMeta;
import com.syteza.fss.api.IFssApi;

import org.json.JSONException;
import org.json.JSONObject;

class DownloadPermissionCallback implements FssPermission.FssPermissionCallback {
    final CloudManagerImpl manager;
    final String dirPath;
    final IFssApi.ProgressCallback callback;
    final CloudTask task;
    final String fileKey;

    DownloadPermissionCallback(final CloudManagerImpl manager, final String dirPath, final IFssApi.ProgressCallback callback, final CloudTask task, final String fileKey) {
        this.manager = manager;
        this.dirPath = dirPath;
        this.callback = callback;
        this.task = task;
        this.fileKey = fileKey;
    }

    @Override
    public void onError(final int code, final String msg) {
        Log.d("Fss", "downloadFile permission onError " + msg);
        this.callback.onError(this.fileKey, code, msg);
    }

    @Override
    public void onResult(final JSONObject jsonObject, final FileMeta fileMeta) {
        Log.d("Fss", "downloadFile permission onResult ");
        try {
            if (jsonObject.getInt("status") == 0) {
                final JSONObject data = jsonObject.getJSONObject("data");
                // createOssClient reads from the same data object, and a JSONException here or in
                // the three getString calls stops the flow before any download starts.
                final OSSClient client = CloudManagerImpl.createOssClient(this.manager, data);
                final String reqId = data.getString("reqId");
                final String bucketName = data.getString("bucketName");
                final String objectKey = data.getString("objectKey");
                final OSSAsyncTask asyncTask = this.manager.downloadFile(client, this.dirPath, this.callback, this.task.getTaskId(), reqId, bucketName, objectKey);
                this.task.setAsyncTask(asyncTask);
            } else {
                // optString returns an empty string instead of throwing when msg is absent, so
                // this path never falls into the catch.
                this.callback.onError(this.fileKey, -1, jsonObject.optString("msg"));
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            this.callback.onError(this.fileKey, -1, ex.getMessage());
        }
    }
}
