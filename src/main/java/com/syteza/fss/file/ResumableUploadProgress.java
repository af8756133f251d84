package com.syteza.fss.file;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.syteza.fss.api.IFssApi;

/**
 * Forwards resumable-upload progress to the caller under the request's object key; currentSize is
 * bytes uploaded so far and totalSize the total.
 */
class ResumableUploadProgress implements OSSProgressCallback<ResumableUploadRequest> {
    final CloudManagerImpl manager;
    final IFssApi.ProgressCallback callback;

    ResumableUploadProgress(final CloudManagerImpl manager, final IFssApi.ProgressCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onProgress(final ResumableUploadRequest resumableUploadRequest, final long currentSize, final long totalSize) {
        this.callback.onProgress(resumableUploadRequest.getObjectKey(), currentSize, totalSize);
    }
}
