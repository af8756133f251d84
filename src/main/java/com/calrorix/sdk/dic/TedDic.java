package com.calrorix.sdk.dic;

import android.content.Context;

import com.valvario.DataSource2;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A dictionary file of the SDK: one entry a line, key and value separated by a tab.
 */
public class TedDic extends DataSource2 {
    private final Map<String, String> entries = new HashMap<>();

    @Override
    public void init(Context context, String path) throws IOException {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int tab = line.indexOf('\t');
                if (tab > 0) {
                    entries.put(line.substring(0, tab), line.substring(tab + 1));
                }
            }
        }
        ready = true;
    }

    @Override
    public void release() throws IOException {
        entries.clear();
        ready = false;
    }

    @Override
    public String queryData(String key) throws IOException {
        return entries.get(key);
    }
}
