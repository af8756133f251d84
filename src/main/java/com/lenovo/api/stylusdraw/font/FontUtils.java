/*
 * Builds a map of Typefaces from the asset folder fonts, keeping only .ttf and .otf files. A
 * listing error is logged and yields an empty map.
 */
package com.lenovo.api.stylusdraw.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The fonts under assets/fonts, by file name without extension.
 */
public class FontUtils {

    private static final String FONT_DIR = "fonts";

    public static Map<String, Typeface> loadFontsFromAssets(AssetManager assets) {
        Map<String, Typeface> typefaces = new HashMap<>();
        try {
            String[] names = assets.list(FONT_DIR);
            if (names != null) {
                for (String name : names) {
                    if (name.endsWith(".ttf") || name.endsWith(".otf")) {
                        // Both extensions are four characters, so Serif-Bold.ttf maps to
                        // Serif-Bold. The match is case-sensitive, and a name present as both .ttf
                        // and .otf keeps the one listed last.
                        typefaces.put(name.substring(0, name.length() - 4), Typeface.createFromAsset(assets, FONT_DIR + "/" + name));
                    }
                }
            }
        } catch (IOException e) {
            Log.e("FontUtils", "fonts not listed", e);
        }
        return typefaces;
    }
}
