/*
 * Dialog button handler that posts message 1, so the capture screen clears its result and restarts
 * preview and decoding.
 */
package com.lenovo.lsf.account.qrcode.ui;

import android.content.DialogInterface;

/** "Scan again" on the not-a-sign-in-code dialog. */
class ScanRetryListener implements DialogInterface.OnClickListener {
    final CaptureActivity activity;

    ScanRetryListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.scanHandler.sendEmptyMessage(1);
    }
}
