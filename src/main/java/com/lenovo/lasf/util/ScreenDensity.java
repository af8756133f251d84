/*
 * Converts between pixels and dp using the display's densityDpi. The value is read once from the
 * window manager on first use and cached in a static field for later calls.
 */
package com.lenovo.lasf.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenDensity {

	/**
	 * -1 means the density has not been read yet.
	 */
	private static int densityDpi = -1;

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static float px2dp(Context context, float pxValue) {
		initDensity(context);
		// 160 dpi is the 1:1 baseline, so 480 px at 320 dpi gives 240 dp.
		return (pxValue * 160) / densityDpi;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static float dp2px(Context context, float dpValue) {
		initDensity(context);
		// At 480 dpi, 10 dp gives 10 × 3 = 30 px.
		return dpValue * (densityDpi / 160f);
	}

	public static int getDensityDpi(Context context) {
		initDensity(context);
		return densityDpi;
	}

	private static void initDensity(Context context) {
		if (-1 == densityDpi) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			densityDpi = dm.densityDpi;
		}
	}
}
