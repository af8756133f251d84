package com.syteza.fss.file;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.syteza.fss.api.IFssApi;

/**
 * Forwards put-object progress to the caller under the request's object key; currentSize is bytes
 * sent so far and totalSize the total.
 */
class PutObjectProgress implements OSSProgressCallback<PutObjectRequest> {
    final CloudManagerImpl manager;
    final IFssApi.ProgressCallback callback;

    PutObjectProgress(final CloudManagerImpl manager, final IFssApi.ProgressCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onProgress(final PutObjectRequest putObjectRequest, final long currentSize, final long totalSize) {
        this.callback.onProgress(putObjectRequest.getObjectKey(), currentSize, totalSize);
    }
}
