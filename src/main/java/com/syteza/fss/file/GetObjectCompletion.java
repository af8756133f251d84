/*
 * Completes an OSS get-object request by writing the object body to filePath and then reporting
 * the outcome to the permission service under reqId. There are four outcomes: service or client
 * failure, failure to open the file, failure while copying, and success. Each one sends a feedback
 * call whose callback decides what the caller sees once the service answers, and that callback
 * also removes the task. Progress is forwarded only while isTaskActive(taskId) holds, so a removed
 * task gets no further updates.
 */
package com.syteza.fss.file;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.syteza.fss.api.IFssApi;
import com.syteza.fss.log.FssLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class GetObjectCompletion implements OSSCompletedCallback<GetObjectRequest, GetObjectResult> {
    final CloudManagerImpl manager;
    /**
     * Local target path, opened with FileOutputStream, which replaces any existing content of that
     * file.
     */
    final String filePath;
    final String objectKey;
    final String reqId;
    final String taskId;
    final IFssApi.ProgressCallback callback;

    GetObjectCompletion(final CloudManagerImpl manager, final String filePath, final String objectKey, final String reqId, final String taskId, final IFssApi.ProgressCallback callback) {
        this.manager = manager;
        this.filePath = filePath;
        this.objectKey = objectKey;
        this.reqId = reqId;
        this.taskId = taskId;
        this.callback = callback;
    }

    /**
     * If both exceptions are present, the service message overrides the client message; with
     * neither, errorMsg stays null and is forwarded unchanged.
     */
    @Override
    public void onFailure(final GetObjectRequest getObjectRequest, final ClientException clientException, final ServiceException serviceException) {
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
            errorMsg = serviceException.getMessage();
        }
        // GetObjectErrorFeedback keeps errorMsg, so the caller sees the storage error text
        // whatever the service replies.
        FssPermission.getInstance(this.manager.context).feedback(this.reqId, "error", errorMsg, new GetObjectErrorFeedback(this, errorMsg));
    }

    @Override
    public void onSuccess(final GetObjectRequest getObjectRequest, final GetObjectResult getObjectResult) {
        // The ETag is taken before the body is read so that the success feedback can later hand it
        // to the caller.
        final String eTag = getObjectResult.getMetadata().getETag();
        final ObjectMeta objectMeta = new ObjectMeta();
        objectMeta.setETag(eTag);
        Log.e("Fss", "Download file etag " + getObjectResult.getMetadata().getETag());
        final InputStream objectContent = getObjectResult.getObjectContent();
        final FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(new File(this.filePath));
        }
        catch (FileNotFoundException ex) {
            Log.e("Fss", this.objectKey + " exception FileNotFoundException");
            ex.printStackTrace();
            // The response stream is closed here because this path returns before the try/finally
            // below that would otherwise close it.
            try {
                objectContent.close();
            }
            catch (IOException ex4) {
                ex4.printStackTrace();
            }
            FssPermission.getInstance(this.manager.context).feedback(this.reqId, "error", "file not found exception", new GetObjectFileErrorFeedback(this));
            return;
        }
        // Copies in 2048-byte chunks with written as the running byte count. A 5000-byte object
        // reports progress 2048, 4096 and 5000 against getContentLength.
        final byte[] array = new byte[2048];
        try {
            long written = 0L;
            try {
                while (true) {
                    final int read = objectContent.read(array);
                    if (read == -1) {
                        break;
                    }
                    fileOutputStream.write(array, 0, read);
                    written += read;
                    // The active check runs on every chunk, so removing the task mid-download
                    // silences progress but does not stop the copy.
                    if (this.callback != null && this.manager.isTaskActive(this.taskId)) {
                        this.callback.onProgress(this.objectKey, written, getObjectResult.getContentLength());
                    }
                }
                Log.d("Fss", "download success " + written + ", " + getObjectResult.getContentLength());
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
                Log.e("Fss", "Exception " + ex2.getMessage());
                // The finally block closes both streams after this feedback call, and the return
                // skips the success feedback below.
                FssPermission.getInstance(this.manager.context).feedback(this.reqId, "error", "download exception", new GetObjectCopyErrorFeedback(this));
                return;
            }
        }
        finally {
            try {
                objectContent.close();
                fileOutputStream.close();
            }
            catch (IOException ex3) {
                ex3.printStackTrace();
            }
        }
        Log.d("Fss", this.objectKey + " download onSuccess");
        // Success is reported only after the whole body is written and both streams are closed;
        // the ObjectMeta carries just the ETag.
        FssPermission.getInstance(this.manager.context).feedback(this.reqId, "success", null, new GetObjectSuccessFeedback(this, objectMeta));
    }
}
