package com.lenovo.api.stylusdraw;

import com.evtatec.iink.Editor;

/**
 * Loads the images an editor's content refers to, for the canvases that draw it.
 */
public class ImageLoader {

    private final Editor editor;

    public ImageLoader(Editor editor) {
        this.editor = editor;
    }
}
