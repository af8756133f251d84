package com.valvario;

import android.net.Uri;

/**
 * Kinds of links.
 */
public class UrlUtil {
    /** A map link: a geo: URI, or a web link to a map site (host map.*, maps.* or *.map.*). */
    public static boolean isMapUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if ("geo".equalsIgnoreCase(uri.getScheme())) {
            return true;
        }
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        return host.startsWith("map.") || host.startsWith("maps.") || host.contains(".map.");
    }
}
