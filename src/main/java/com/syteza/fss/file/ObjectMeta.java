package com.syteza.fss.file;

import com.syteza.fss.api.FileMeta;

import org.json.JSONObject;

public class ObjectMeta extends FileMeta {

    public ObjectMeta() {
    }

    /** from the user meta the permission server keeps for an object */
    public ObjectMeta(JSONObject userMeta) {
        eTag = userMeta.optString("etag");
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }
}
