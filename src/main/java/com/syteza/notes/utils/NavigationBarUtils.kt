/*
 * Colors the navigation bar and sets or clears its light-background icon flag, taking night mode
 * into account. It also reads the navigation bar's bottom and right insets in pixels, returning 0
 * when they can't be read.
 */
package com.syteza.notes.utils

import android.app.Activity
import android.graphics.Insets
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.view.View
import androidx.core.view.WindowInsetsCompat.Type

object NavigationBarUtils {
    @JvmStatic
    fun setNavigationBar(activity: Activity, color: Int) {
        // color is a resource id resolved through resources, not a color value; dark icons are
        // then requested unless night mode overrides that.
        activity.window.navigationBarColor = activity.resources.getColor(color)
        setDarkNavigationIcon(activity, true)
    }

    @Suppress("SameParameterValue")
    @JvmStatic
    fun setDarkNavigationIcon(activity: Activity, bDark: Boolean) {
        @Suppress("NAME_SHADOWING") var bDark = bDark
        if (DeviceUtils.isModeNight(activity)) {
            bDark = false
        }
        val decorView = activity.window.decorView
        val vis = decorView.systemUiVisibility
        // Only the light-navigation-bar bit changes: OR sets it, AND with its inverse clears it,
        // and all other flags in vis are kept.
        decorView.systemUiVisibility = if (bDark) {
            vis or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        } else {
            vis and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
        }
    }

    @JvmStatic
    fun getNavigationBarBottom(activity: Activity): Int {
        var padding = 0
        val windowInsets = activity.window.decorView.rootWindowInsets
        // rootWindowInsets is null before the decor view is attached, and getInsets with a type
        // mask needs API 30, so either case gives 0.
        if (SDK_INT >= Build.VERSION_CODES.R && windowInsets != null) {
            val insets: Insets = windowInsets.getInsets(Type.navigationBars())
            padding = insets.bottom
        } else {
            Logger.d("getNavigationBarBottom: null")
        }
        return padding
    }

    /**
     * Same as getNavigationBarBottom but for the right edge.
     */
    fun getNavigationBarRight(activity: Activity): Int {
        val padding: Int
        var result = 0
        val windowInsets = activity.window.decorView.rootWindowInsets
        if (SDK_INT >= Build.VERSION_CODES.R && windowInsets != null) {
            val insets: Insets = windowInsets.getInsets(Type.navigationBars())
            result = insets.right
        } else {
            Logger.d("getNavigationBarRight: null")
        }
        padding = result
        return padding
    }
}
