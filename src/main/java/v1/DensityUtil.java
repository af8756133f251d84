/*
 * Converts dip to pixels with rounding: 15 dip at density 1.5 is 22.5 and becomes 23.
 */
package v1;

import android.content.Context;

public class DensityUtil {
    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
