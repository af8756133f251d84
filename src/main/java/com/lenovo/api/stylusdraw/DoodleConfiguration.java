/*
 * Holds one shared ink-engine Configuration and a view width in static fields. initDoodleConfig
 * stores the configuration and writes the search path, temp folder, pressure factor, text
 * recognition, highlight, character export and log file settings. setLang and addConfiguration
 * then edit that same object, so they must run after initDoodleConfig or they dereference null.
 */
package com.lenovo.api.stylusdraw;

import android.util.Log;

import com.evtatec.iink.Configuration;

/**
 * doodle 默认配置
 */
public class DoodleConfiguration {

    /**
     * Stays 0 until setViewMaxWidth is called.
     */
    static private int viewMaxWidth;

    private static Configuration mConfiguration;

    public static void initDoodleConfig(Configuration configuration, String searchPath,
                                        String engineFolder, float realPressureFactor) {
        mConfiguration = configuration;

        mConfiguration.setStringArray("configuration-manager.search-path", new String[]{ searchPath });
        // folder in which the engine may create temporary files
        mConfiguration.setString("content-package.temp-folder", engineFolder);
        mConfiguration.setNumber("renderer.stroker.real-pressure-factor", realPressureFactor);

        // Enables text recognition
        mConfiguration.setBoolean("raw-content.recognition.text", true);

        // Disables text highlight
        mConfiguration.setBoolean("raw-content.highlight-text", false);

        // Text candidates
        mConfiguration.setBoolean("export.jiix.text.chars", true);

        mConfiguration.setString("debug.log-file", "/data/user/0/com.lenovo.doodle/cache/myLog.log");
    }

    public static void setLang(String lang) {
        mConfiguration.setString("lang", lang);
    }


    /**
     * Writes the same search-path key as initDoodleConfig, with the given array in place of the
     * single path.
     */
    public static void addConfiguration(String[] configurations){
        mConfiguration.setStringArray("configuration-manager.search-path", configurations);
    }

    static public int getViewMaxWidth() {
        return viewMaxWidth;
    }

    static public void setViewMaxWidth(int viewMaxWidth) {
        Log.d("DoodleConfiguration","MAX"+ viewMaxWidth);
        DoodleConfiguration.viewMaxWidth = viewMaxWidth;
    }

}
