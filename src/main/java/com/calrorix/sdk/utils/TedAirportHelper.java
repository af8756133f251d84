/*
 * Loads an airport-to-city table once from the newest airport.txt that NovoFileUtil opens, then
 * finds a known airport name contained in a piece of text. All callers share one instance. init
 * fills the map and getPlaneTicketInfoParseEntity only reads it, so lookups return null until init
 * has loaded at least one line.
 */
package com.calrorix.sdk.utils;

import android.content.Context;

import com.calrorix.android.contacts.common.util.NovoFileUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Knows which city an airport serves, from the airport.txt data file (airport name, a tab, city;
 * one a line).
 */
public class TedAirportHelper {
    /**
     * volatile, so the double-checked creation in getInstance cannot hand another thread a
     * half-built instance.
     */
    private static volatile TedAirportHelper instance;
    private final Map<String, String> cityByAirport = new HashMap<>();

    public static TedAirportHelper getInstance() {
        if (instance == null) {
            synchronized (TedAirportHelper.class) {
                if (instance == null) {
                    instance = new TedAirportHelper();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Context context) {
        // A non-empty map means an earlier call already loaded it. A file with no usable line
        // leaves the map empty, so the next call reads the file again.
        if (!cityByAirport.isEmpty()) {
            return;
        }
        InputStream in = NovoFileUtil.openLatestInputFile(context, "airport.txt");
        if (in == null) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A line "ABC<tab>Some City" maps ABC to Some City. Fields past the second are
                // ignored, lines without a tab are skipped, and an airport that appears twice
                // keeps its last city.
                String[] parts = line.split("\t");
                if (parts.length >= 2) {
                    cityByAirport.put(parts[0].trim(), parts[1].trim());
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The city of the airport named in the text, or null when no known airport is named.
     */
    public PlaneTicketInfoParseEntity getPlaneTicketInfoParseEntity(String text) {
        if (text == null) {
            return null;
        }
        // The loop walks a HashMap, so when the text names several airports, the one returned
        // follows the map's order, not the order they appear in the text.
        for (Map.Entry<String, String> entry : cityByAirport.entrySet()) {
            if (text.contains(entry.getKey())) {
                PlaneTicketInfoParseEntity entity = new PlaneTicketInfoParseEntity();
                entity.airport = entry.getKey();
                entity.city = entry.getValue();
                return entity;
            }
        }
        return null;
    }

    public static class PlaneTicketInfoParseEntity {
        public String airport;
        public String city;
    }
}
