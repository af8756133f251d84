package com.calrorix.android.smscard;

import com.calrorix.android.contacts.common.ComManager;
import com.calrorix.android.contacts.common.util.NovoFileUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app that serves a message signature, from card_app_info.txt (signature, button text,
 * package name, app name; tab separated, one a line).
 */
public class CardBaseAppInfo {
    private static Map<String, List<String>> apps;

    /**
     * Button text, package name and app name of the signature's app, or null.
     */
    public static synchronized List<String> getAppInfo(String sign) {
        if (apps == null && ComManager.appContext != null) {
            apps = new HashMap<>();
            InputStream in = ComManager.appContext == null ? null
                    : NovoFileUtil.openLatestInputFile(ComManager.appContext, "card_app_info.txt");
            if (in != null) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        String[] parts = line.split("\t");
                        if (parts.length == 4) {
                            apps.put(parts[0], Arrays.asList(parts[1], parts[2], parts[3]));
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return sign == null || apps == null ? null : apps.get(sign);
    }
}
