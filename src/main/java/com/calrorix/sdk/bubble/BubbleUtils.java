package com.calrorix.sdk.bubble;

import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for the actions a bubble offers.
 */
public class BubbleUtils {
    /**
     * A street address: optional province, city and district, then a road, street or lane with
     * its number, and optionally the building, floor or room.
     */
    private static final Pattern ADDRESS = Pattern.compile(
            "(?:[\\u4e00-\\u9fa5]{2,8}?(?:省|自治区))?(?:[\\u4e00-\\u9fa5]{2,8}?市)?(?:[\\u4e00-\\u9fa5]{2,8}?(?:区|县))?"
                    + "[\\u4e00-\\u9fa5&&[^在到达于去往至的是点分时号日月年和与及或]]{1,8}(?:路|街|大道|道|巷|弄|胡同)[0-9一二三四五六七八九十]+号"
                    + "(?:[\\u4e00-\\u9fa5A-Za-z0-9\\-]{0,12}?(?:楼|层|室|座|栋|单元))?");

    /**
     * The calendar's event address, where a new event is inserted.
     */
    public static String getCalenderEventUrl() {
        return CalendarContract.Events.CONTENT_URI.toString();
    }

    /**
     * The addresses written in a message, in order.
     */
    public static List<String> getAddressFromSmsBodyRegex(String body) {
        List<String> addresses = new ArrayList<>();
        if (body == null) {
            return addresses;
        }
        Matcher matcher = ADDRESS.matcher(body);
        while (matcher.find()) {
            addresses.add(matcher.group());
        }
        return addresses;
    }
}
