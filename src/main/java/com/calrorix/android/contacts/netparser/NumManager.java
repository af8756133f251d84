package com.calrorix.android.contacts.netparser;

import android.content.Context;

import com.calrorix.android.contacts.common.ComManager;
import com.calrorix.android.contacts.common.util.NovoFileUtil;
import com.calrorix.android.contacts.common.config.AppConfig;
import com.calrorix.android.contacts.netparser.model.NumItem;
import com.calrorix.android.contacts.netparser.model.YellowPageData;
import com.calrorix.sdk.safety.SafeExecutor;
import com.valvario.CancellableTask;
import com.valvario.IniReader;
import com.valvario.NetRequest;
import com.valvario.NumDicManager;

import com.valvario.NumMarkerEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.valvario.UssdConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The number lookup's manager: its settings (config.ini) and the USSD rules (ussd.cfg), read
 * again when an update brings new copies; numbers are looked up in the number dictionaries
 * (NumDicManager, an entry's value is the item's JSON) and at the lookup service, whose address is
 * the "url" of the [number] section of ted_config.ini.
 */
public class NumManager {
    /** Numbers asked of the lookup service in one call. */
    public static final int BATCH = 20;
    private static volatile NumManager instance;
    private volatile IniReader config = new IniReader();

    private NumManager() {
        reloadConfig();
    }

    public static NumManager getInstnace() {
        if (instance == null) {
            synchronized (NumManager.class) {
                if (instance == null) {
                    instance = new NumManager();
                }
            }
        }
        return instance;
    }

    private static Context context() {
        return ComManager.appContext;
    }

    public void reloadConfig() {
        IniReader reader = new IniReader();
        InputStream in = context() == null ? null : NovoFileUtil.openLatestInputFile(context(), "config.ini");
        if (in != null) {
            try {
                reader.load(in);
            } catch (Exception ignored) {
            } finally {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        config = reader;
    }

    public String getConfig(String section, String key) {
        return config.getSectionProperty(section, key);
    }

    public boolean reloadUssdConfig() {
        return UssdConfig.INSTANCE.loadUssdConfig(context());
    }

    /** The dictionaries' item for the number, null when none holds it. */
    public NumItem getNumItemFromDb(String number, int dataType) {
        String value = NumDicManager.queryNum(number);
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return NumItem.fromJson(new JSONObject(value));
        } catch (JSONException e) {
            return null;
        }
    }

    public NumItem getNumItem(String number, int dataType) {
        return getNumItemFromDb(number, dataType);
    }

    /** Asks the lookup service; the task is told its answer. */
    public void getNumFromNetwork(NumItem item, double lng, double lat, CancellableTask task, YellowPageData data) {
        JSONObject body = data.toJson();
        try {
            body.put("lng", lng);
            body.put("lat", lat);
        } catch (JSONException ignored) {
        }
        NetRequest.post(new AppConfig(context()).get("number", "url"), body, task);
    }

    /** Asks the lookup service for the item with the clicked SMS menu's answer. */
    public void getSmsMenuFromNetwork(NumItem item, double lng, double lat, CancellableTask task, YellowPageData data) {
        getNumFromNetwork(item, lng, lat, task, data);
    }

    /**
     * The dictionaries' items for the numbers (formatted as given), each with its number; a number
     * they lack gets an item with no name, to be asked online.
     */
    public List<NumItem> getNumItemsFromDb(List<YellowPageData> data, List<String> numbers, ArrayList<NumMarkerEntry> cancelList) {
        List<NumItem> items = new ArrayList<>();
        for (int i = 0; i < numbers.size(); i++) {
            NumItem item = getNumItemFromDb(numbers.get(i), 0);
            if (item == null) {
                item = NumItem.fromJson(new JSONObject(Collections.singletonMap("online", true)));
            }
            item.setNumber(data.get(i).toJson().optString("number"));
            items.add(item);
        }
        return items;
    }

    /** Asks the lookup service for the numbers, BATCH at a time; the task is told each answer later. */
    public void getNumItemsFromNetwork(List<YellowPageData> data, float lng, float lat, CancellableTask task, ArrayList<NumMarkerEntry> cancelList) {
        String url = new AppConfig(context()).get("number", "batch_url");
        for (int start = 0; start < data.size(); start += BATCH) {
            JSONArray requests = new JSONArray();
            for (YellowPageData d : data.subList(start, Math.min(data.size(), start + BATCH))) {
                requests.put(d.toJson());
            }
            JSONObject body = new JSONObject();
            try {
                body.put("requests", requests).put("lng", lng).put("lat", lat);
            } catch (JSONException ignored) {
            }
            new SafeExecutor("yellow_page").asyncExecute(() -> NetRequest.postList(url, body, task));
        }
    }
}
