package com.calrorix.android.contacts.netparser.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the yellow pages know of a number: its item id, name and category, whether the online
 * service should be asked again (online), its SMS menus, and when it was fetched. The number
 * dictionaries and the lookup service both give it as JSON:
 * {"itemId":1,"name":"...","category":"...","online":false,"menus":[{"keyword":"...",
 * "keywords":["..."],"description":"..."}]}.
 */
public class NumItem {
    /** An item older than this is fetched again. */
    public static final long STALE_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private String number;
    private long itemId = -1;
    private String name;
    private String category;
    private boolean online;
    private long fetchTime = System.currentTimeMillis();
    private final List<Menu> menus = new ArrayList<>();

    /** Where a user's mark on a number starts or ends in a text. */
    public static class MarkerData {
    }

    /** An SMS menu: shown for messages holding its keyword (or all its keywords). */
    public static class Menu {
        private String keyword;
        private List<String> keywords;
        private String description;

        public String getKeyword() {
            return keyword;
        }

        public List<String> getKeywords() {
            return keywords;
        }

        public String getDescription() {
            return description;
        }
    }

    public static NumItem fromJson(JSONObject json) {
        NumItem item = new NumItem();
        item.number = json.optString("number", null);
        item.itemId = json.optLong("itemId", -1);
        item.name = json.optString("name", null);
        item.category = json.optString("category", null);
        item.online = json.optBoolean("online");
        item.fetchTime = json.optLong("fetchTime", item.fetchTime);
        JSONArray menus = json.optJSONArray("menus");
        for (int i = 0; menus != null && i < menus.length(); i++) {
            JSONObject m = menus.optJSONObject(i);
            Menu menu = new Menu();
            menu.keyword = m.optString("keyword", null);
            menu.description = m.optString("description", null);
            JSONArray keys = m.optJSONArray("keywords");
            if (keys != null) {
                menu.keywords = new ArrayList<>();
                for (int k = 0; k < keys.length(); k++) menu.keywords.add(keys.optString(k));
            }
            item.menus.add(menu);
        }
        return item;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public List<Menu> getMenus() {
        return menus;
    }

    public boolean isValid() {
        return name != null && !name.isEmpty();
    }

    public boolean isStale() {
        return System.currentTimeMillis() - fetchTime > STALE_MILLIS;
    }

    public boolean needsOnlineCheck() {
        return online;
    }
}
