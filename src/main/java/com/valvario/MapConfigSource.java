/*
 * Adapts a plain map to StringTransformer: transform looks the key up and returns null when it is
 * absent.
 */
package com.valvario;

import java.util.Map;

public class MapConfigSource extends StringTransformer {

    private Map<String, String> map;

    public MapConfigSource(Map<String, String> config) {
        map = config;
    }

    @Override
    public String transform(String key) {
        return map.get(key);
    }

}
