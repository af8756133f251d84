/*
 * Background task that sends the cancel for the scanned code, using the activity's qrCodeValue and
 * the given rid.
 */
package com.lenovo.lsf.account.qrcode.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.LenovoIDApi;

/** Turns the web page's sign-in down, then closes with result 13. */
class CancelLoginTask extends AsyncTask<Void, Void, Boolean> {
    final WebLoginConfirmActivity activity;
    final String rid;

    CancelLoginTask(WebLoginConfirmActivity activity, String rid) {
        this.activity = activity;
        this.rid = rid;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return LenovoIDApi.cancelQrLogin(activity, activity.qrCodeValue, rid);
    }

    @Override
    protected void onPostExecute(Boolean done) {
        // Result 13 is set whichever value the cancel call returned, then the screen closes.
        activity.setResult(13);
        activity.finish();
    }
}
