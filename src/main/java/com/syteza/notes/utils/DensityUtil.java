/*
 * Converts between pixels and dp using the display density from the context's resources. Adding
 * 0.5 before the int cast rounds a non-negative result to the nearest whole number.
 */
package com.syteza.notes.utils;

import android.content.Context;

public class DensityUtil {

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = getScreenDendity(context);
        // Example: density 2.0 and 25px gives 12.5 + 0.5 = 13.0, so 13dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = getScreenDendity(context);
        // Example: density 3.0 and 4.5dp gives 13.5 + 0.5 = 14.0, so 14px.
        return (int) (dipValue * scale + 0.5f);
    }

    public static float getScreenDendity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
