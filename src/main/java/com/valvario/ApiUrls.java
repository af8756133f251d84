/*
 * Builds a fixed table of service endpoint URLs once, when the class is first loaded, and hands
 * them out through a lazily created singleton. The static initializer picks a channel code from
 * DataBus.CID and joins the base URL, that code, a hyphen and each endpoint name. Every getter
 * only looks its own name up in the shared synchronized map.
 */
package com.valvario;

import com.calrorix.android.contacts.common.DataBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ApiUrls {
    private static volatile ApiUrls instance;
    private static String baseUrl = "https://j.service.example/";
    public static String channelCode;
    private static String[] endpointNames = {"train", "hotel", "movie", "flight", "jccslygl", "jsjfw", "dc"};
    private static Map<String, String> endpoints = Collections.synchronizedMap(new HashMap());

    /**
     * Double-checked locking on the volatile field creates a single instance. It holds no state of
     * its own, so every getter reads the same static map.
     */
    public static ApiUrls getInstance() {
        if (instance == null) {
            synchronized (ApiUrls.class) {
                if (instance == null) {
                    instance = new ApiUrls();
                }
            }
        }
        return instance;
    }

    public String getTrainUrl() {
        return endpoints.get("train");
    }

    public String getHotelUrl() {
        return endpoints.get("hotel");
    }

    public String getMovieUrl() {
        return endpoints.get("movie");
    }

    public String getFlightUrl() {
        return endpoints.get("flight");
    }

    public String getJccslyglUrl() {
        return endpoints.get("jccslygl");
    }

    public String getJsjfwUrl() {
        return endpoints.get("jsjfw");
    }

    public String getDcUrl() {
        return endpoints.get("dc");
    }

    static {
        endpoints.clear();
        switch (DataBus.CID) {
            case 20100100:
                channelCode = "Z6";
                break;
            case 20200100:
                channelCode = "O6";
                break;
            case 20300100:
                channelCode = "L6";
                break;
            case 20400100:
                channelCode = "m6";
                break;
            case 20500100:
                channelCode = "J6";
                break;
            default:
                channelCode = "T6";
                break;
        }
        // With a CID matching no case, channelCode is "T6" and "train" maps to baseUrl +
        // "T6-train"; each name in endpointNames gets exactly one entry.
        for (int i = 0; i < endpointNames.length; i++) {
            String url = baseUrl + channelCode + "-" + endpointNames[i];
            endpoints.put(endpointNames[i], url);
        }
    }
}
