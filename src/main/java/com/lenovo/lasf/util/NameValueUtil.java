package com.lenovo.lasf.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form parameters in the order they are put; toString gives them URL-encoded as
 * "name=value&name=value". Putting a name again replaces its value.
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
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
                if (e.getValue() != null) {
                    sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
