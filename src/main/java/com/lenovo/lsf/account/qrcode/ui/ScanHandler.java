/*
 * Handler through which tasks and dialogs of the capture screen ask it to scan again (1) or close
 * (2).
 */
package com.lenovo.lsf.account.qrcode.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** 1: scan again; 2: close the scanner. */
class ScanHandler extends Handler {
    final CaptureActivity activity;

    ScanHandler(CaptureActivity activity) {
        // It is bound to the main looper, so messages sent from background tasks are handled on
        // the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            activity.clearResultBitmap();
            // The decode handler may be null, and then a retry only clears the old result bitmap.
            if (activity.captureHandler != null) {
                activity.captureHandler.restartPreviewAndDecode();
            }
        } else if (msg.what == 2) {
            activity.finish();
        }
    }
}
