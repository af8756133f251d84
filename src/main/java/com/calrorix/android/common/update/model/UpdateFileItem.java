package com.calrorix.android.common.update.model;

import com.valvario.ExpChecker;
import com.valvario.UpdateRecord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A data file of the update service: its name, where it is saved (relative to the files folder
 * unless absolute), its MD5 and download URL, and its rules: localExp must hold for the file to be
 * taken at all, the delay record's exp for it to be taken now (else it waits in delayed.json).
 */
public class UpdateFileItem {
    private String fileName;
    private String path;
    private String md5 = "";
    private String url;
    private boolean auto;
    private String localExp;
    private UpdateRecord exp;

    public UpdateFileItem(String fileName, String path) {
        this.fileName = fileName;
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAuto() {
        return auto;
    }

    public String getLocalExp() {
        return localExp;
    }

    public UpdateRecord getExp() {
        return exp;
    }

    public boolean isLocalExpValid() {
        return ExpChecker.isExpEnabled(localExp);
    }

    public static UpdateFileItem fromJson(JSONObject json) {
        UpdateFileItem item = new UpdateFileItem(json.optString("name", null), json.optString("path", null));
        item.md5 = json.optString("md5", "");
        item.url = json.optString("url", null);
        item.auto = json.optBoolean("auto");
        item.localExp = json.optString("localExp", null);
        JSONObject exp = json.optJSONObject("exp");
        item.exp = exp == null ? null : UpdateRecord.fromJson(exp);
        return item;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", fileName).put("path", path).put("md5", md5).put("url", url)
                    .put("auto", auto).put("localExp", localExp).put("exp", exp == null ? null : exp.toJson());
        } catch (JSONException e) {
            // only non-finite numbers fail, and there are none
        }
        return json;
    }
}
