/*
 * Serves key-value settings from a properties file on external storage and reloads it at most once
 * every 30 seconds. getProperty runs the reload check and then reads the shared Properties, so
 * when the file is missing every value is cleared and callers get their default. The file is
 * looked for in .lasf_lite first, and .lasf is used only when that directory does not exist.
 */
package com.lenovo.speech.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Properties;

public class Settings {
    public final static String SETTING_DIR_IN_SD = ".lasf_lite";
    public final static String SETTING_DIR_IN_SD_2 = ".lasf";
    public final static String SETTING_NAME = "settings.config";
    private static Properties properties = new Properties();

    public static String getProperty(String key, String defaultValue) {
        reloadSettings();
        return properties.getProperty(key, defaultValue);
    }

    public static long lastLoadTime = 0l;
    private static synchronized void reloadSettings() {
        long now = System.currentTimeMillis();

        // While lastLoadTime is 0 the first call always loads; after that, a call made 10 seconds
        // after the last load returns at once with the current values.
        if (now - lastLoadTime < 30000l) {
            return;
        }

        File config = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                SETTING_DIR_IN_SD);
        // The fallback depends on whether the directory exists, so an empty .lasf_lite directory
        // hides a settings file in .lasf.
        if(!config.exists()) {
            config = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                    SETTING_DIR_IN_SD_2);
        }
        config = new File(config, SETTING_NAME);
        if(!config.exists()) {
            properties.clear();
        } else {
            InputStream inSettings = null;
            try {
                inSettings = new FileInputStream(config);
                // load adds entries on top of the existing ones without clearing them, so a key
                // deleted from the file keeps its old value until the file itself disappears.
                properties.load(inSettings);
            } catch(Exception ex) {
                // 输出到同名文件.txt
                File warning = new File(config.getParentFile(), "warning-" + config.getName() + ".txt");
                if (!warning.exists() || warning.canWrite()) {
                    FileWriter writer = null;
                    try {
                        writer = new FileWriter(warning, false);
                        writer.write("读取配置文件出错\r\n\r\n==========\r\n");
                        ex.printStackTrace(new PrintWriter(writer, true));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } finally {
                if(inSettings != null)
                    try {
                        inSettings.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }

        // The timestamp is set even after a failed load, so the next attempt waits another 30
        // seconds.
        lastLoadTime = System.currentTimeMillis();
    }

}
