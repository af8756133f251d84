package com.calrorix.sdk.libdotting;

/**
 * A dot the host app reports (its action and label); it is uploaded as soon as it is saved.
 */
public class AppDotItem extends DotItem {
    public AppDotItem(String action, String label) {
        fields.put("app_action", action);
        fields.put("app_label", label);
        getEventTimeList().add(new EventTime(String.valueOf(System.currentTimeMillis()), 0));
    }
}
