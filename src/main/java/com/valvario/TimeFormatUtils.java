/*
 * Formats epoch milliseconds with a SimpleDateFormat pattern, using the default locale and time
 * zone.
 */
package com.valvario;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatUtils {
    public static String formatTime(Long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
