/*
 * parse reads the four named arrays into lists, and toJson writes them back. A missing array reads
 * as an empty list and a null list writes as an empty array, so a parsed-then-written record
 * always carries all four keys.
 */
package com.valvario;

import android.content.Context;
import android.text.TextUtils;

import com.calrorix.android.common.update.model.UpdateFileItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The update service's files by what is done with them, as JSON (the response's content, the
 * records in files/u1): "download" and "auto" files are fetched once per MD5, "update" files on each
 * answer, "remove" files are deleted.
 */
public class UpdateFileGroups {
    /**
     * The getters return these lists themselves, so a caller that changes a returned list changes
     * this object.
     */
    private List<UpdateFileItem> downloadItems;
    private List<UpdateFileItem> autoItems;
    private List<UpdateFileItem> updateItems;
    private List<UpdateFileItem> removeItems;

    /** Null for empty or malformed JSON. */
    public static UpdateFileGroups parse(Context context, String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            UpdateFileGroups groups = new UpdateFileGroups();
            // optJSONArray gives null for a missing key or a non-array value, and list() turns
            // that into an empty list.
            groups.downloadItems = list(object.optJSONArray("download"));
            groups.autoItems = list(object.optJSONArray("auto"));
            groups.updateItems = list(object.optJSONArray("update"));
            groups.removeItems = list(object.optJSONArray("remove"));
            return groups;
        } catch (JSONException e) {
            // One bad element fails the whole parse, which is logged and gives null rather than a
            // partial result.
            UpdateLog.logErrorWithThrowable("UpdateFileGroups", "bad update json", e);
            return null;
        }
    }

    private static List<UpdateFileItem> list(JSONArray array) throws JSONException {
        List<UpdateFileItem> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // getJSONObject throws JSONException when an element is not an object.
            items.add(UpdateFileItem.fromJson(array.getJSONObject(i)));
        }
        return items;
    }

    public String toJson() {
        try {
            return new JSONObject().put("download", array(downloadItems)).put("auto", array(autoItems))
                    .put("update", array(updateItems)).put("remove", array(removeItems)).toString();
        } catch (JSONException e) {
            // Null on failure, so callers writing a record must handle a null string.
            return null;
        }
    }

    private static JSONArray array(List<UpdateFileItem> items) {
        JSONArray array = new JSONArray();
        if (items != null) {
            for (UpdateFileItem item : items) array.put(item.toJson());
        }
        return array;
    }

    public List<UpdateFileItem> getDownloadItems() {
        return downloadItems;
    }

    /**
     * Setters accept null, which toJson writes as an empty array; parse itself never leaves a
     * group null.
     */
    public void setDownloadItems(List<UpdateFileItem> downloadItems) {
        this.downloadItems = downloadItems;
    }

    public List<UpdateFileItem> getAutoItems() {
        return autoItems;
    }

    public void setAutoItems(List<UpdateFileItem> autoItems) {
        this.autoItems = autoItems;
    }

    public List<UpdateFileItem> getUpdateItems() {
        return updateItems;
    }

    public void setUpdateItems(List<UpdateFileItem> updateItems) {
        this.updateItems = updateItems;
    }

    public List<UpdateFileItem> getRemoveItems() {
        return removeItems;
    }

    public void setRemoveItems(List<UpdateFileItem> removeItems) {
        this.removeItems = removeItems;
    }
}
