package com.syteza.notes.main.widget.tuya;

/**
 * Drawing state shared by the editor's views.
 */
public class GraffitiHelper {
    /** True while the note is in pen (drawing) mode. */
    public static boolean PEN_MODE = false;
}
