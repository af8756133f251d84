package com.syteza.fss.file;

import android.util.Log;

import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;

/**
 * Signs request content by asking the permission service for a signature under reqId rather than
 * signing locally.
 */
class ServerSignerCredentialProvider extends OSSCustomSignerCredentialProvider {
    final CloudManagerImpl manager;
    final String reqId;
    // one signing request at a time, since the signature is passed back through a shared field
    private static final Object SIGN_LOCK = new Object();
    // set by the permission callback when the service answers without a signature
    volatile boolean failed;

    ServerSignerCredentialProvider(final CloudManagerImpl manager, final String reqId) {
        this.manager = manager;
        this.reqId = reqId;
    }

    @Override
    public String signContent(final String content) {
      synchronized (SIGN_LOCK) {
        this.failed = false;
        FssPermission.getInstance(this.manager.context).applySignContent(this.reqId, content, new SignatureCallback(this));
        // wait until the permission callback has delivered the signature or a failure
        while (this.manager.signature == null && !this.failed) {
            try {
                Thread.sleep(500L);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (this.failed) {
            throw new IllegalStateException("no signature from the permission service");
        }
        final String signature = this.manager.signature;
        Log.d("Fss", "set signature to null");
        // Cleared after reading so the next signContent call waits for a new value instead of
        // returning this one.
        this.manager.signature = null;
        return signature;
      }
    }
}
