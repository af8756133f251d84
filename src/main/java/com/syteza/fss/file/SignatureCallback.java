package com.syteza.fss.file;

import android.util.Log;

import com.syteza.fss.api.FileMeta;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the signature on the manager, where the waiting signContent call picks it up. Errors,
 * non-zero statuses and unreadable answers mark the signing as failed instead.
 */
class SignatureCallback implements FssPermission.FssPermissionCallback {
    final ServerSignerCredentialProvider parent;

    SignatureCallback(final ServerSignerCredentialProvider parent) {
        this.parent = parent;
    }

    @Override
    public void onError(final int code, final String msg) {
        Log.d("Fss", "applySignContent permission error " + msg);
        this.parent.failed = true;
    }

    @Override
    public void onResult(final JSONObject jsonObject, final FileMeta fileMeta) {
        Log.d("Fss", "applySignContent permission onResult ");
        try {
            if (jsonObject.getInt("status") == 0) {
                this.parent.manager.signature = jsonObject.getJSONObject("data").getString("signature");
            } else {
                this.parent.failed = true;
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            this.parent.failed = true;
        }
    }
}
