/*
 * Inverts colour lightness for dark-mode display. Each inverting variant converts to HSL, replaces
 * lightness L with 1 − L so hue and saturation stay the same, and converts back; the int and
 * string variants only differ in how they unpack the input and pack the result. Dark mode counts
 * as active only when the static flag is set and the system configuration also reports night mode.
 */
package com.lenovo.api.stylusdraw.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import androidx.core.graphics.ColorUtils;

import com.evtatec.iink.graphics.Color;

public class DarkModeUtils {
    /**
     * Gate for isDarkModeActive(Context): while false, the system night-mode setting is ignored.
     */
    public static boolean isDarkModeActive = false;

    public static int invertColorRGBA(Color rgbaColor){
        Log.e("invertColorRGBA","color"+rgbaColor);
        float[] hsl = new float[3];
        int alpha = rgbaColor.a();
        ColorUtils.RGBToHSL(rgbaColor.r(),rgbaColor.g(),rgbaColor.b(),hsl);
        // Black (L = 0) becomes white (L = 1), and a mid grey at L = 0.5 stays the same.
        hsl[2] = 1.f-hsl[2];
        int newRgbColor = ColorUtils.HSLToColor(hsl);
        return ColorUtils.setAlphaComponent(newRgbColor,alpha);
    }

    public static int invertColorARGB(int argbColor){
        // Unpacks the 0xAARRGGBB int into the red, green, blue, alpha argument order that this
        // Color constructor takes.
        Color color = new Color(
                (argbColor >> 16) & 0xFF,
                (argbColor >> 8) & 0xFF,
                argbColor & 0xFF,
                (argbColor >> 24) & 0xFF);
        return invertColorRGBA(color);
    }

    public static boolean isDarkModeActive(Context context){
        if(!isDarkModeActive){
            return false;
        }
        return (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    //将#000000合适的转换
    public static String invertColorARGB(String colorString){
        // parseColor throws IllegalArgumentException for a string it cannot parse.
        int argbColorInt = android.graphics.Color.parseColor(colorString);
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(argbColorInt,hsl);
        hsl[2] = 1.f-hsl[2];
        int rgbColorInt = ColorUtils.HSLToColor(hsl);
        // Alpha is dropped, so the result is always six lowercase hex digits: "#000000" gives
        // "#ffffff".
        int rgb = rgbColorInt&0x00FFFFFF;
        return String.format("#%06x", rgb);
    }

}
