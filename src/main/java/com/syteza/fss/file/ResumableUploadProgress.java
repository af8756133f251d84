package com.syteza.fss.file;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.syteza.fss.api.IFssApi;

/**
 * Forwards resumable-upload progress to the caller under the request's object key; n is bytes
 * uploaded so far and n2 the total.
 */
class ResumableUploadProgress implements OSSProgressCallback<ResumableUploadRequest> {
    final CloudManagerImpl manager;
    final IFssApi.ProgressCallback callback;

    ResumableUploadProgress(final CloudManagerImpl manager, final IFssApi.ProgressCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onProgress(final ResumableUploadRequest resumableUploadRequest, final long n, final long n2) {
        this.callback.onProgress(resumableUploadRequest.getObjectKey(), n, n2);
    }
}
