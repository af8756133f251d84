package com.syteza.sync.api;

/**
 * A note as the app hands it to the sync engine: its local id, its text and its last change.
 */
public class TextNode {
    public String luid = "";
    public String text = "";
    public long updateTime = 0L;
}
