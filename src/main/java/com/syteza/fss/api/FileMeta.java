package com.syteza.fss.api;

/**
 * What the file store knows of a stored object; its md5 is the object's ETag in lower case.
 */
public class FileMeta {
    protected String eTag = "";

    public String getMd5() {
        return eTag == null ? "" : eTag.replace("\"", "").toLowerCase(java.util.Locale.ROOT);
    }
}
