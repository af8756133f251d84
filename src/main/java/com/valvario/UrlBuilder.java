package com.valvario;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A link whose query parameters can be read and set; build() gives it back with its parameters
 * in their order, URL-encoded.
 */
public class UrlBuilder {
    private final String base;
    private final String fragment;
    private final Map<String, String> params = new LinkedHashMap<>();

    public UrlBuilder(String url) {
        // The fragment is cut first, so a '?' inside it is not taken as the query.
        int hash = url.indexOf('#');
        fragment = hash < 0 ? null : url.substring(hash + 1);
        String rest = hash < 0 ? url : url.substring(0, hash);
        int q = rest.indexOf('?');
        base = q < 0 ? rest : rest.substring(0, q);
        if (q >= 0) {
            for (String pair : rest.substring(q + 1).split("&")) {
                // Empty pieces, as in "a=1&&b=2" or a trailing '&', are skipped.
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                // A repeated name keeps its first position in the map but takes the later value.
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed percent escape throws IllegalArgumentException, and the raw text is then
            // kept as it is.
            return s;
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public boolean hasParam(String name) {
        return params.containsKey(name);
    }

    /** The parameter is there with a value. */
    public boolean hasValidParam(String name) {
        String v = params.get(name);
        return v != null && !v.trim().isEmpty();
    }

    public UrlBuilder setParam(String name, String value) {
        params.put(name, value == null ? "" : value);
        return this;
    }

    public String build() {
        StringBuilder sb = new StringBuilder(base);
        char sep = '?';
        for (Map.Entry<String, String> e : params.entrySet()) {
            // URLEncoder writes a space as '+', and an empty value is still written as "name=".
            sb.append(sep).append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            sep = '&';
        }
        // The fragment is appended as it was stored, without encoding.
        if (fragment != null) sb.append('#').append(fragment);
        return sb.toString();
    }
}
