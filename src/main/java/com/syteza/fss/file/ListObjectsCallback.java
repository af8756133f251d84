/*
 * Parses the permission service's answer to a list request into FileMeta objects for the caller's
 * list callback. Status 0 yields one ObjectMeta per entry, built from that entry's userMeta,
 * passed on with the pageNo and pageSize read from the answer. Other statuses and parse failures
 * become onError with code -1 and a null key.
 */
package com.syteza.fss.file;

import android.util.Log;

import com.syteza.fss.api.FileMeta;
import com.syteza.fss.api.IFssApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ListObjectsCallback implements FssPermission.FssPermissionCallback {
    final CloudManagerImpl manager;
    final IFssApi.ListFilesCallback callback;

    ListObjectsCallback(final CloudManagerImpl manager, final IFssApi.ListFilesCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onError(final int code, final String msg) {
        Log.d("Fss", "listObjects onError " + msg);
        this.callback.onError(null, code, msg);
    }

    @Override
    public void onResult(final JSONObject jsonObject, final FileMeta fileMeta) {
        Log.d("Fss", "listObjects onResult ");
        try {
            if (this.callback != null) {
                if (jsonObject.getInt("status") == 0) {
                    final ArrayList<FileMeta> list = new ArrayList<FileMeta>();
                    final JSONObject data = jsonObject.getJSONObject("data");
                    final int pageNo = data.getInt("pageNo");
                    final int pageSize = data.getInt("pageSize");
                    // A null or absent list still calls onFileListGot, with an empty list, so the
                    // caller sees an empty page rather than an error.
                    if (!data.isNull("list")) {
                        // The list is fetched with getString and parsed again, which works whether
                        // the service sends a JSON array or a string holding one.
                        final JSONArray jsonArray = new JSONArray(data.getString("list"));
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            list.add(new ObjectMeta(jsonArray.getJSONObject(i).getJSONObject("userMeta")));
                        }
                    }
                    this.callback.onFileListGot(list, pageNo, pageSize);
                } else {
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
