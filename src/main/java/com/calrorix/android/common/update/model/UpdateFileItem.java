package com.calrorix.android.common.update.model;

/**
 * A data file the update service delivered: its name and where it was saved.
 */
public class UpdateFileItem {
    private String fileName;
    private String path;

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
}
