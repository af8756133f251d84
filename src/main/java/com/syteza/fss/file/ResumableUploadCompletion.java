/*
 * Completes an OSS resumable upload the same way as the plain upload path. The outcome goes to the
 * permission service as feedback under reqId first, and the feedback callback then informs the
 * caller and drops taskId. Failures carry the OSS message, with the service message preferred over
 * the client one when both exist. Success carries an ObjectMeta holding the ETag returned by the
 * upload.
 */
package com.syteza.fss.file;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.syteza.fss.api.IFssApi;
import com.syteza.fss.log.FssLogger;

class ResumableUploadCompletion implements OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> {
    final CloudManagerImpl manager;
    /**
     * Request id from the upload grant, sent back in each feedback call.
     */
    final String reqId;
    final String taskId;
    final IFssApi.ProgressCallback callback;
    final String objectKey;

    ResumableUploadCompletion(final CloudManagerImpl manager, final String reqId, final String taskId, final IFssApi.ProgressCallback callback, final String objectKey) {
        this.manager = manager;
        this.reqId = reqId;
        this.taskId = taskId;
        this.callback = callback;
        this.objectKey = objectKey;
    }

    /**
     * With neither exception present, errorMsg stays null and is still sent as an error feedback.
     */
    @Override
    public void onFailure(final ResumableUploadRequest resumableUploadRequest, final ClientException clientException, final ServiceException serviceException) {
        String errorMsg = null;
        if (clientException != null) {
            clientException.printStackTrace();
            errorMsg = clientException.getMessage();
            Log.e("Fss", "#########clientExcepion " + errorMsg);
        }
        if (serviceException != null) {
            Log.e("Fss", "ErrorCode " + serviceException.getErrorCode());
            Log.e("Fss", "RequestId " + serviceException.getRequestId());
            FssLogger.log("Fss", "HostId " + serviceException.getHostId());
            Log.e("Fss", "RawMessage " + serviceException.getRawMessage());
            errorMsg = serviceException.getMessage();
        }
        // The same errorMsg goes to the feedback callback, which reports it to the caller
        // regardless of the service's answer.
        FssPermission.getInstance(this.manager.context).feedback(this.reqId, "error", errorMsg, new ResumableUploadErrorFeedback(this, errorMsg));
    }

    @Override
    public void onSuccess(final ResumableUploadRequest resumableUploadRequest, final ResumableUploadResult resumableUploadResult) {
        Log.d("Fss", "ResumableUploadRequest UploadSuccess");
        Log.d("Fss", "ETag " + resumableUploadResult.getETag());
        Log.d("Fss", "RequestId " + resumableUploadResult.getRequestId());
        final ObjectMeta objectMeta = new ObjectMeta();
        // The result's ETag is the only metadata recorded for the caller.
        objectMeta.setETag(resumableUploadResult.getETag());
        FssPermission.getInstance(this.manager.context).feedback(this.reqId, "success", null, new ResumableUploadSuccessFeedback(this, objectMeta));
    }
}
