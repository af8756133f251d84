/*
 * Background task that sends the confirmation for the scanned code, using the activity's
 * qrCodeValue and the given rid.
 */
package com.lenovo.lsf.account.qrcode.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.LenovoIDApi;

/** Signs the web page in as the user, then closes with result 12. */
class ConfirmLoginTask extends AsyncTask<Void, Void, Boolean> {
    final WebLoginConfirmActivity activity;
    final String rid;

    ConfirmLoginTask(WebLoginConfirmActivity activity, String rid) {
        this.activity = activity;
        this.rid = rid;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return LenovoIDApi.confirmQrLogin(activity, activity.qrCodeValue, rid);
    }

    @Override
    protected void onPostExecute(Boolean done) {
        // Result 12 is set whichever value the confirm call returned, then the screen closes.
        activity.setResult(12);
        activity.finish();
    }
}
