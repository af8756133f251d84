/*
 * Static helpers that read the default display's size, rotation and physical diagonal, plus
 * framework bar sizes, to choose tablet-style layouts and edge hit zones. Window size comes from
 * Display.getMetrics or the resources' DisplayMetrics, and full panel size comes from
 * Display.getRealMetrics. Several checks compare the first against half of the longest real side
 * to tell a full window from a split one. When no WindowManager or Display is found, the real-size
 * getters fall back to resource metrics, the boolean checks return true and getWindowMetrics
 * returns null.
 */
package com.syteza.notes.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.WindowManager;

public class ScreenUtils {
    /**
     * Navigation-bar interaction mode for which getNavigationBarHeight reserves no height.
     */
    private static final int NAV_STYLE_GESTURE = 2; // 手势导航模式
    /**
     * Diagonal in inches that isPad requires; isFloatPad uses the larger threshold below.
     */
    private static double minScreenInches = 7;
    private static double minFloatScreenInches = 10;

    /**
     * Size the app's resources are configured for, which can leave out system bars or be a
     * split-screen window; the getReal variants give the whole panel.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    /**
     * Full physical width from getRealMetrics, including areas under system decorations; without a
     * WindowManager or Display it falls back to getScreenWidth, so a number is still returned.
     */
    public static int getRealScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return getScreenWidth(context);
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            display.getRealMetrics(outMetrics);
        } else {
            return getScreenWidth(context);
        }
        return outMetrics.widthPixels;
    }

    /**
     * Height counterpart of getRealScreenWidth, with the same fallback to getScreenHeight.
     */
    public static int getRealScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return getScreenHeight(context);
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            display.getRealMetrics(outMetrics);
        } else {
            return getScreenHeight(context);
        }
        return outMetrics.heightPixels;
    }

    /**
     * 传入的值是否为缩小状态
     *
     * @param width
     * @return true: 缩小状态
     */
    public static boolean getScreenMin(Context context, float width) {
        // Reference width is the larger of the resource and real widths.
        float screenWidth = Math.max(getScreenWidth(context), getRealScreenWidth(context));
        if (width == screenWidth) {
            return true;
        }
        // Result is false only here; e.g. with 1080, a width of 400 gives 450 <= 540 and false,
        // while 600 gives 650 > 540 and true.
        if (width < screenWidth && !((width + 50) > (screenWidth / 2))) {
            return false;
        }
        return true;
    }

    /**
     * Maps a touch point to the nearest screen edge as a Gravity constant. Bands half the short
     * side deep run along each edge, and corner diagonals scaled by the aspect ratio split the
     * corner squares between neighbouring edges.
     */
    public static int getDirection(Context context, float x, float y) {
        float screenWidth = 0;
        float screenHeight = 0;
        // Uses window metrics, so in a split window the zones follow the window; without metrics
        // both sizes stay 0.
        DisplayMetrics displayMetrics = getWindowMetrics(context);
        if (null != displayMetrics) {
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }

        Logger.d(" screenWidth =====> " + screenWidth);
        Logger.d(" screenHeight =====> " + screenHeight);

        float screenMinValue = Math.min(screenWidth, screenHeight) / 2;
        // horizontalLine is where the diagonal from the top-left corner crosses row y, and
        // horizontalLineRight mirrors it from the right edge; e.g. 2000x1000 at y = 100 gives 200
        // and 1800.
        float horizontalLine = y * (screenWidth / screenHeight);
        float horizontalLineRight = screenWidth - horizontalLine;
        // Landscape tests top and bottom first, and anything left goes LEFT or RIGHT; e.g.
        // 2000x1000 and point (1000, 100): screenMinValue is 500, y < 500 and 500 < x < 1500, so
        // TOP.
        if (screenWidth > screenHeight) {
            if (y < screenMinValue) {
                if ((x > screenMinValue && x < (screenWidth - screenMinValue))
                        || (x > horizontalLine && x < horizontalLineRight)) {
                    return Gravity.TOP;
                }
            } else if (y > (screenHeight - screenMinValue)
                    && ((x > screenMinValue && x < (screenWidth - screenMinValue))
                    || (x < horizontalLine && x > horizontalLineRight))) {
                return Gravity.BOTTOM;
            }
            if (x < screenMinValue) {
                return Gravity.LEFT;
            }
            return Gravity.RIGHT;
        } else {
            if (x < screenMinValue) {
                if ((y < (screenHeight / 2) && x < horizontalLine)
                        || (y > (screenHeight / 2) && x < horizontalLineRight)
                        || (y > screenMinValue && y < (screenHeight - screenMinValue))) {
                    return Gravity.LEFT;
                }
            } else if (x > (screenWidth - screenMinValue)) {
                if ((y < (screenHeight / 2) && x > horizontalLineRight)
                        || (y > (screenHeight / 2) && x > horizontalLine)
                        || (y > screenMinValue && y < (screenHeight - screenMinValue))) {
                    return Gravity.RIGHT;
                }
            }
            if (y < (screenHeight / 2)) {
                return Gravity.TOP;
            }
            return Gravity.BOTTOM;
        }
    }

    /**
     * Callers must handle the null returned when no WindowManager or Display is available.
     */
    public static DisplayMetrics getWindowMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return null;
        }
        Display display = windowManager.getDefaultDisplay();
        if (display == null) {
            return null;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * A tablet needs a diagonal, from pixels divided by dpi on each axis, of at least
     * minScreenInches and a window passing isLargeScreenMode; e.g. 1600x2560 at 320 dpi gives 5
     * and 8 inches, about 9.4 diagonal.
     */
    public static boolean isPad(Context context) {
        if (null == context) {
            Logger.e("context is null");
            return true;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return true;
        }
        Display display = windowManager.getDefaultDisplay();
        if (display == null) {
            return true;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return Math.sqrt(Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2)
                + Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2))
                >= minScreenInches && isLargeScreenMode(context);
    }

    /**
     * Both window sides must reach half the longest real side minus 16 px; on a 2560x1600 panel
     * that is 1264, so a 1000 px wide split window fails.
     */
    public static boolean isLargeScreenMode(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return true;
        }
        Display display = windowManager.getDefaultDisplay();
        if (display == null) {
            return true;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int limitureWidth = ( (( Math.max(getRealScreenWidth(context), getRealScreenHeight(context)) / 2) - 16));
        return !((displayMetrics.heightPixels < limitureWidth) || (displayMetrics.widthPixels < limitureWidth));
    }

    /**
     * Two panes need a window wider than half the longest real side plus a 90 or 270 degree
     * rotation; e.g. 2560 > 1280 on a rotated 2560x1600 panel gives true.
     */
    public static boolean isMainShowBothListAndDetail(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return true;
        }
        Display display = windowManager.getDefaultDisplay();
        if (display == null) {
            return true;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int minWidth = Math.max(getRealScreenWidth(context), getRealScreenHeight(context)) / 2;
        boolean isShowBoth = screenWidth > minWidth && isHorizontalScreen(context);
        Logger.d("ScreenUtils isMainShowBothListAndDetail: " + isShowBoth);
        return isShowBoth;
    }

    /**
     * Same diagonal formula as isPad against minFloatScreenInches, without the window-size check.
     */
    public static boolean isFloatPad(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return true;
        }
        Display display = windowManager.getDefaultDisplay();
        if (display == null) {
            return true;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return Math.sqrt(Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2)
                + Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2))
                >= minFloatScreenInches;
    }

    /**
     * Rotation is measured from the display's natural orientation, so this reports a quarter turn
     * from it rather than comparing width and height.
     */
    public static boolean isHorizontalScreen(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return true;
        }
        Display display = windowManager.getDefaultDisplay();
        if (display == null) {
            return true;
        }
        int rotation = display.getRotation();
        return (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270);
    }

    /**
     * Reads the framework's status_bar_height dimension by name, in pixels.
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        return res.getDimensionPixelSize(resourceId);
    }

    /**
     * Returns the framework's navigation-bar interaction mode, or 0 when getIdentifier finds no
     * such resource and returns 0.
     */
    public static int isEdgeToEdgeEnabled(Context context) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("config_navBarInteractionMode", "integer", "android");
        Logger.d("isEdgeToEdgeEnabled:" + resourceId);
        if (resourceId > 0) {
            return res.getInteger(resourceId);
        } else {
            return 0;
        }
    }

    /**
     * Same lookup as getStatusBarHeight plus a log line; it only reads the value.
     */
    public static int setStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        int statusHeight = res.getDimensionPixelSize(resourceId);
        Logger.d("statusHeight:" + statusHeight);
        return statusHeight;
    }

    /**
     * Gesture mode returns 0; any other mode returns the framework navigation_bar_height in
     * pixels.
     */
    public static int getNavigationBarHeight(Context context) {
        int state = isEdgeToEdgeEnabled(context);
        if (state == NAV_STYLE_GESTURE) {
            return 0;
        }
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        int navigationBarHeight = res.getDimensionPixelSize(resourceId);
        Logger.d("navigationBarHeight:" + navigationBarHeight);
        return navigationBarHeight;
    }
}
