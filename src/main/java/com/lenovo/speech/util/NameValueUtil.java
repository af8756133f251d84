package com.lenovo.speech.util;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order put; toString gives them as a JSON object (the param-data part).
 */
public class NameValueUtil {
    private final Map<String, String> map = new LinkedHashMap<>();

    public void put(String name, String value) {
        map.put(name, value);
    }

    @Override
    public String toString() {
        return new JSONObject(map).toString();
    }
}
