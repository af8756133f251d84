package com.lenovo.lsf.account.qrcode.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.LenovoIDApi;

import q1.ResourceHelper;

/**
 * Tells the account service the signed-in user scanned the web page's code, then asks the user to
 * confirm (request 11); a code the service refuses is reported and the scan starts again.
 */
class QrLoginTask extends AsyncTask<Void, Void, Boolean> {
    final CaptureActivity activity;
    final String qrCode;
    final String rid;

    QrLoginTask(CaptureActivity activity, String qrCode, String rid) {
        this.activity = activity;
        this.qrCode = qrCode;
        this.rid = rid;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return LenovoIDApi.scanQrLogin(activity, qrCode, rid);
    }

    @Override
    protected void onPostExecute(Boolean accepted) {
        if (accepted) {
            Intent intent = new Intent(activity, WebLoginConfirmActivity.class);
            intent.putExtra("qrcode_value", qrCode);
            activity.startActivityForResult(intent, 11);
        } else {
            Toast.makeText(activity, ResourceHelper.getResourceId(activity, "string", "qr_scanner_hint_4"),
                    Toast.LENGTH_SHORT).show();
            activity.scanHandler.sendEmptyMessage(1);
        }
    }
}
