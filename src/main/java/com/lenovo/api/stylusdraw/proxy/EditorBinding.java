/*
 * Creates a renderer at the display's x and y density, with the editor view as its render target,
 * and builds an editor on it. It then applies the style sheet from raw/theme and attaches the
 * editor to the view.
 */
package com.lenovo.api.stylusdraw.proxy;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lenovo.api.stylusdraw.R;
import com.lenovo.api.stylusdraw.view.EditorView;
import com.evtatec.iink.Editor;
import com.evtatec.iink.Engine;
import com.evtatec.iink.Renderer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Opens an engine editor on an editor view: the view is the renderer's target at the screen's
 * density, and the editor takes the style sheet in raw/theme.
 */
public class EditorBinding {

    private final Engine engine;

    public EditorBinding(Engine engine) {
        this.engine = engine;
    }

    public Editor openEditor(EditorView editorView) {
        Resources resources = editorView.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Renderer renderer = engine.createRenderer(metrics.xdpi, metrics.ydpi, editorView);
        Editor editor = engine.createEditor(renderer);
        try (InputStream in = resources.openRawResource(R.raw.theme)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, so the loop copies 4096-byte chunks until
            // then, and the whole sheet is decoded as UTF-8 at once.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            editor.setTheme(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A read failure leaves the editor without this style sheet, but it is still attached
            // to the view and returned.
            Log.e("EditorBinding", "theme not read", e);
        }
        editorView.setEditor(editor);
        return editor;
    }
}
