/*
 * Turns the permission service's metadata answer into a single ObjectMeta for the caller. Status 0
 * builds it from data.userMeta and reports onSuccess under the caller's file key. Any other
 * status, a missing field or an error from the permission request reports onError with a null key
 * rather than fileKey.
 */
package com.syteza.fss.file;

import android.util.Log;

import com.syteza.fss.api.FileMeta;
import com.syteza.fss.api.IFssApi;

import org.json.JSONException;
import org.json.JSONObject;

class ObjectMetaCallback implements FssPermission.FssPermissionCallback {
    final CloudManagerImpl manager;
    final IFssApi.ProgressCallback callback;
    final String fileKey;

    ObjectMetaCallback(final CloudManagerImpl manager, final IFssApi.ProgressCallback callback, final String fileKey) {
        this.manager = manager;
        this.callback = callback;
        this.fileKey = fileKey;
    }

    @Override
    public void onError(final int code, final String msg) {
        Log.d("Fss", "getMeta onError " + msg);
        this.callback.onError(null, code, msg);
    }

    @Override
    public void onResult(final JSONObject jsonObject, final FileMeta fileMeta) {
        Log.d("Fss", "getMeta onResult ");
        try {
            // A null callback skips all parsing, so the answer is dropped without any report.
            if (this.callback != null) {
                if (jsonObject.getInt("status") == 0) {
                    final ObjectMeta objectMeta = new ObjectMeta(jsonObject.getJSONObject("data").getJSONObject("userMeta"));
                    this.callback.onSuccess(this.fileKey, objectMeta);
                } else {
                    // msg is read with getString, so if it is missing the catch runs and the
                    // exception text is reported instead.
                    this.callback.onError(null, -1, jsonObject.getString("msg"));
                }
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            if (this.callback != null) {
                this.callback.onError(null, -1, ex.getMessage());
            }
        }
    }
}
