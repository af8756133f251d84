/*
 * Completes a plain OSS put-object upload by reporting the outcome to the permission service under
 * reqId before the caller hears anything. Failures send an "error" feedback carrying the OSS
 * message. Success sends a "success" feedback with an ObjectMeta holding the returned ETag. The
 * matching feedback callback then notifies the caller and removes taskId from the manager.
 */
package com.syteza.fss.file;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.syteza.fss.api.IFssApi;
import com.syteza.fss.log.FssLogger;

class PutObjectCompletion implements OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
    final CloudManagerImpl manager;
    /**
     * Request id from the permission service's upload grant; it is sent back with each feedback
     * call.
     */
    final String reqId;
    final String taskId;
    final IFssApi.ProgressCallback callback;
    final String objectKey;

    PutObjectCompletion(final CloudManagerImpl manager, final String reqId, final String taskId, final IFssApi.ProgressCallback callback, final String objectKey) {
        this.manager = manager;
        this.reqId = reqId;
        this.taskId = taskId;
        this.callback = callback;
        this.objectKey = objectKey;
    }

    @Override
    public void onFailure(final PutObjectRequest putObjectRequest, final ClientException clientException, final ServiceException serviceException) {
        String errorMsg = null;
        if (clientException != null) {
            clientException.printStackTrace();
            errorMsg = clientException.getMessage();
        }
        if (serviceException != null) {
            Log.e("Fss", "ErrorCode " + serviceException.getErrorCode());
            Log.e("Fss", "RequestId " + serviceException.getRequestId());
            FssLogger.log("Fss", "HostId " + serviceException.getHostId());
            Log.e("Fss", "RawMessage " + serviceException.getRawMessage());
            // When both exceptions are present the service message replaces the client one; with
            // neither, errorMsg stays null and is sent as is.
            errorMsg = serviceException.getMessage();
        }
        // errorMsg is also stored in the feedback callback, so the caller gets the OSS text
        // whatever the service replies.
        FssPermission.getInstance(this.manager.context).feedback(this.reqId, "error", errorMsg, new PutObjectErrorFeedback(this, errorMsg));
    }

    @Override
    public void onSuccess(final PutObjectRequest putObjectRequest, final PutObjectResult putObjectResult) {
        Log.d("Fss", "PutObject UploadSuccess");
        Log.d("Fss", "ETag " + putObjectResult.getETag());
        Log.d("Fss", "RequestId " + putObjectResult.getRequestId());
        final ObjectMeta objectMeta = new ObjectMeta();
        // Only the ETag is known at this point, and it is the one field set on the meta here.
        objectMeta.setETag(putObjectResult.getETag());
        FssPermission.getInstance(this.manager.context).feedback(this.reqId, "success", null, new PutObjectSuccessFeedback(this, objectMeta));
    }
}
