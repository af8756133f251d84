package com.lenovo.lasf.util;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they are put; toString gives them as a JSON object. Putting a
 * name again replaces its value.
 */
public class NameValueUtil {

    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public void put(String name, String value) {
        values.put(name, value);
    }

    public Map<String, String> getNameValueMap() {
        return values;
    }

    @Override
    public String toString() {
        return new JSONObject(values).toString();
    }
}
