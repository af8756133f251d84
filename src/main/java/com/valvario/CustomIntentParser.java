/*
 * Turns a JSON config into a table of URI templates keyed by an int type, then builds an Intent
 * for a type by filling its template from the extras of a source Intent. Templates starting with
 * intent are parsed as intent URIs after placeholder substitution; any other template becomes a
 * VIEW intent started in a new task. Both paths can append query parameters through a #params#
 * suffix handled by buildUri.
 */
package com.valvario;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomIntentParser {
    private final static String placeholderRegex = StringCodec.decodeString("");
    private final static Pattern placeholderPattern = Pattern.compile(placeholderRegex);
    private boolean enabled = false;
    private SparseArray<String> customIntents = new SparseArray();

    /**
     * Expects an object with an optional customIntent array of type and uri entries; a later
     * duplicate type overwrites an earlier one. A JSON error disables the parser, so
     * getCustomIntent then returns null even for entries read before the error.
     */
    public CustomIntentParser(String json) {
        enabled = true;
        try {
            JSONObject config = new JSONObject(json);
            if (config.has("customIntent")) {
                JSONArray jsonCusInputs = config.getJSONArray("customIntent");
                if (jsonCusInputs != null && jsonCusInputs.length() > 0) {
                    for (int i = 0; i < jsonCusInputs.length(); i++) {
                        JSONObject item = jsonCusInputs.getJSONObject(i);
                        customIntents.put(item.getInt("type"), item.getString("uri"));
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("CustomIntentHelper", "Parse config file error!");
            enabled = false;
        }
    }

    /**
     * Returns null when the parser is disabled, when no template is stored for type, or when
     * building the intent throws.
     */
    public Intent getCustomIntent(int type, Intent srcIntent) {
        if (!isEnabled()) {
            return null;
        }
        Bundle params = null;
        if (srcIntent != null)
            params = srcIntent.getExtras();

        Intent defaultIntent = null;
        String uri=customIntents.get(type);
        if(!TextUtils.isEmpty(uri)){
            try {
                if (uri.startsWith("intent")) {
                    // The matcher scans the original template while uri collects the replacements.
                    // Group 4 minus its first two characters names the extra; a found value
                    // replaces the group 3 text, and a missing one removes the whole group 1 text.
                    // String.replace changes every copy of that text, not only this match.
                    Matcher m = placeholderPattern.matcher(uri);
                    while (m.find()) {
                        String key = m.group(4);
                        Object value = null;
                        if (params != null) {
                            value = params.get(key.substring(2));
                        }
                        if (value != null) {
                            uri = uri.replace(m.group(3), Uri.encode(value.toString()));
                        } else {
                            uri = uri.replace(m.group(1), Uri.encode(""));
                        }

                    }
                    defaultIntent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
                    String scheme = defaultIntent.getScheme();
                    if (scheme != null && scheme.startsWith("http")) {
                        defaultIntent.setData(buildUri(defaultIntent.getDataString(), params));
                    }
                } else {
                    defaultIntent = new Intent(Intent.ACTION_VIEW, buildUri(uri, params));
                    defaultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            } catch (Exception e) {
                Log.i("CustomIntentParser", "GET CUSTOM INTENT ERROR!");
            }
        }
        return defaultIntent;

    }

    /**
     * Splits at the last #params#, which is eight characters long. Each &-separated name=extraKey
     * pair after it adds name as a query parameter with that extra's value; pairs with no name or
     * no matching extra are dropped. Example: base#params#q=uid with extra uid=42 yields
     * base?q=42.
     */
    private Uri buildUri(String uri, Bundle values) {
        int index = uri.lastIndexOf("#params#");
        if (index == -1) {
            return Uri.parse(uri);
        } else {
            Uri.Builder builder = Uri.parse(uri.substring(0, index)).buildUpon();
            uri = uri.substring(index + 8);
            String[] tmps;
            if (!TextUtils.isEmpty(uri) && (tmps = uri.split("&")) != null && tmps.length > 0) {
                for (String tmp : tmps) {
                    String key = null;
                    Object value = null;
                    if (tmp != null) {
                        int i = tmp.indexOf("=");
                        if (i > 0 && values != null) {
                            key = tmp.substring(0, i);
                            value = values.get(tmp.substring(i + 1));
                        }
                    }

                    if (value != null) {
                        builder.appendQueryParameter(key, value.toString());
                    }
                }
            }

            return builder.build();
        }
    }
    boolean isEnabled(){
        return enabled;
    }
}
