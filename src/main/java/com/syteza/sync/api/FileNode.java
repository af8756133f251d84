package com.syteza.sync.api;

/**
 * A file of a note: its local id, its path and the luid of the note it belongs to.
 */
public class FileNode {
    public String luid = "";
    public String path = "";
    public String refid = "";
}
