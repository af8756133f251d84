package com.valvario;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A word list of the parsers (names, stations, black and white lists, keyword indexes), read from
 * a plain text file: one word a line, optionally followed by a tab and its value. A missing file
 * gives an empty list.
 */
public class ResourceIndex {
    private final Map<String, String> entries = new LinkedHashMap<>();

    public ResourceIndex(String path) {
        if (path == null) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                int tab = line.indexOf('\t');
                if (tab < 0) {
                    entries.put(line, "");
                } else {
                    entries.put(line.substring(0, tab), line.substring(tab + 1));
                }
            }
        } catch (Exception ignored) {
        }
    }

    public boolean contains(String word) {
        return word != null && entries.containsKey(word);
    }

    public boolean lookup(String word) {
        return contains(word);
    }

    public String getText(String word) {
        return word == null ? null : entries.get(word);
    }

    /**
     * The values of the word, split at commas.
     */
    public List<String> getValues(String word) {
        List<String> values = new ArrayList<>();
        String value = getText(word);
        if (value != null && !value.isEmpty()) {
            for (String v : value.split(",")) {
                values.add(v);
            }
        }
        return values;
    }

    /**
     * The values of the words that start with the prefix.
     */
    public List<String> getValuesByKey(String prefix) {
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            if (prefix != null && entry.getKey().startsWith(prefix)) {
                values.addAll(getValues(entry.getKey()));
            }
        }
        return values;
    }

    /**
     * The values of the words found inside the query.
     */
    public List<String> getValuesAlt(String query) {
        List<String> values = new ArrayList<>();
        for (String word : search(query)) {
            values.addAll(getValues(word));
        }
        return values;
    }

    /**
     * The words that occur in the text.
     */
    public List<String> search(String text) {
        List<String> found = new ArrayList<>();
        if (text == null) {
            return found;
        }
        for (String word : entries.keySet()) {
            if (text.contains(word)) {
                found.add(word);
            }
        }
        return found;
    }

    /**
     * Reports each word matching the query (a trailing * matches any ending) with its value and
     * position, then completes.
     */
    public void setListener(String query, MatchListener listener) {
        boolean prefix = query.endsWith("*");
        String key = prefix ? query.substring(0, query.length() - 1) : query;
        int position = 0;
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            if (prefix ? entry.getKey().startsWith(key) : entry.getKey().equals(key)) {
                listener.onMatch(entry.getKey(), entry.getValue(), position);
            }
            position++;
        }
        listener.onComplete();
    }
}
