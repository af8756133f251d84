/*
 * Click handler that closes the capture screen it was built with, ending the scan.
 */
package com.lenovo.lsf.account.qrcode.ui;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final CaptureActivity activity;

    BackClickListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
