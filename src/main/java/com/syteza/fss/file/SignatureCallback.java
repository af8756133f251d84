package com.syteza.fss.file;

import android.util.Log;

import com.syteza.fss.api.FileMeta;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the signature on the manager, where the waiting signContent call picks it up. Errors and
 * non-zero statuses only log and store nothing.
 */
class SignatureCallback implements FssPermission.FssPermissionCallback {
    final ServerSignerCredentialProvider parent;

    SignatureCallback(final ServerSignerCredentialProvider parent) {
        this.parent = parent;
    }

    @Override
    public void onError(final int code, final String msg) {
        Log.d("Fss", "applySignContent permission error " + msg);
    }

    @Override
    public void onResult(final JSONObject jsonObject, final FileMeta fileMeta) {
        Log.d("Fss", "applySignContent permission onResult ");
        try {
            if (jsonObject.getInt("status") == 0) {
                this.parent.manager.signature = jsonObject.getJSONObject("data").getString("signature");
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
