/*
 * Converts a Rect to and from a comma-separated text of four integers, in the order left, top,
 * right and bottom, so that it fits in one text column and can be read back.
 */
package com.syteza.notes.data.source.db.converter;

import android.graphics.Rect;
import android.text.TextUtils;

import com.syteza.notes.utils.Logger;

public class MemoNoteTypeConverter {
    private static String SEPARATOR = ",";

    public static String rectToString(Rect rect) {
        // A null rect gives an empty string. Otherwise Rect(10, 20, 30, 40) becomes "10,20,30,40".
        StringBuffer sb = new StringBuffer();
        if (rect != null) {
            sb.append(rect.left)
                    .append(SEPARATOR)
                    .append(rect.top)
                    .append(SEPARATOR)
                    .append(rect.right)
                    .append(SEPARATOR)
                    .append(rect.bottom);
        }
        return sb.toString();
    }

    public static Rect stringToRect(String rectStr) {
        // Null or empty text, a count of parts other than four, or any part that is not an integer
        // all give an empty Rect (all zeros), never null. A parse failure is also logged.
        if (!TextUtils.isEmpty(rectStr)) {
            String[] rect = rectStr.split(SEPARATOR);
            if (rect.length == 4) {
                try {
                    return new Rect(Integer.parseInt(rect[0]), Integer.parseInt(rect[1]), Integer.parseInt(rect[2]), Integer.parseInt(rect[3]));
                } catch (Exception e) {
                    Logger.e("stringToRect has an error!!! " + e);
                }
            }
        }
        return new Rect();
    }
}
