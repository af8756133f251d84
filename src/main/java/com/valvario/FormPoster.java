/*
 * Sends a map of parameters as a URL-encoded form POST and returns the reply body as text, with
 * both directions in the same charset. The map's entries are joined as key=value pairs with '&', a
 * 2xx status is checked before the body is read, and every failure ends in null rather than an
 * exception.
 */
package com.valvario;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts form parameters (in the given charset) and gives the reply's body; null when the post
 * fails or the reply is not 2xx.
 */
public class FormPoster {
    public static String post(String url, Map params, String charset) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            // Pairs follow the map's own iteration order; a null value is sent as an empty value,
            // so {a:"x y", b:null} in UTF-8 becomes "a=x+y&b=".
            for (Object key : params.keySet()) {
                Object value = params.get(key);
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(String.valueOf(key), charset)).append('=')
                        .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), charset));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(charset));
            }
            // A status outside 200–299 returns null before any body is read, so error pages never
            // reach the caller.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            }
            // The reply is decoded with the charset used for the request.
            return buf.toString(charset);
        } catch (Exception e) {
            // This also covers an unknown charset name, a bad URL and read timeouts.
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
