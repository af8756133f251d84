/*
 * Turns the permission service's answer to a delete request into the caller's delete callback.
 * Status 0 becomes onDeleted, and any other status becomes onError with code -1. An error from the
 * permission request is passed on with its own code, and every error reports a null file key.
 */
package com.syteza.fss.file;

import android.util.Log;

import com.syteza.fss.api.FileMeta;
import com.syteza.fss.api.IFssApi;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteObjectCallback implements FssPermission.FssPermissionCallback {
    final CloudManagerImpl manager;
    final IFssApi.DeleteFileCallback callback;

    DeleteObjectCallback(final CloudManagerImpl manager, final IFssApi.DeleteFileCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onError(final int code, final String msg) {
        Log.d("Fss", "deleteFile onError " + msg);
        this.callback.onError(null, code, msg);
    }

    @Override
    public void onResult(final JSONObject jsonObject, final FileMeta fileMeta) {
        Log.d("Fss", "deleteFile onResult ");
        try {
            if (jsonObject.getInt("status") == 0) {
                this.callback.onDeleted();
            }
            else {
                // getString throws if msg is absent, so that case lands in the catch below and
                // reports the exception text instead.
                this.callback.onError(null, -1, jsonObject.getString("msg"));
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            this.callback.onError(null, -1, ex.getMessage());
        }
    }
}
