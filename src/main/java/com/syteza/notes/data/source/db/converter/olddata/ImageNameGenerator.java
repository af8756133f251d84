/*
 * Builds time-based names for image files and folders. Each call adds a shared, growing
 * millisecond offset to the current time, so two calls in the same millisecond still produce
 * different times.
 */
package com.syteza.notes.data.source.db.converter.olddata;

import android.content.Context;

import com.syteza.notes.data.utils.DataUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageNameGenerator {

    /**
     * Shared by both methods and never reset. Each call raises it by one, so later names are
     * pushed one millisecond further ahead.
     */
    private static final AtomicInteger offset = new AtomicInteger();

    /**
     * Constructor
     */
    private ImageNameGenerator() {

    }

    public static String generate(Context context) {

        Date date = new Date(System.currentTimeMillis() + offset.getAndIncrement());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US);

        // The name joins the device string from DataUtil with the offset time, formatted down to
        // milliseconds.
        return "img_"
                + DataUtil.INSTANCE.getOaidString(context)
                + "_"
                + sdf.format(date)
                + ".jpg";
    }

    public static String generateFolder() {
        return "" + (System.currentTimeMillis() + offset.getAndIncrement());
    }
}
