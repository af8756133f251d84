/*
 * Extension functions that hide or show the soft keyboard, read or clear the clipboard, find a
 * view's activity and get a context's display. The system services they use are kept in
 * ContextHelper's companion fields. Each keyboard call fetches the input method manager again and
 * overwrites the shared field. The clipboard manager is fetched once on first use, then reused by
 * both clipboard extensions whichever context calls them. The display lookup picks its path by SDK
 * level: API 30 and above uses Context.display, and older releases use the window manager's
 * default display.
 */
package com.syteza.notes.main.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.IBinder
import android.view.Display
import android.view.View
import android.view.inputmethod.InputMethodManager

fun Context?.hideInputMethod(windowToken: IBinder?) {
    // If the receiver is null or the service is missing, the field is set to null and the safe
    // call below does nothing.
    ContextHelper.inputMethodManager = this?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    ContextHelper.inputMethodManager?.hideSoftInputFromWindow(windowToken, 0)
}

fun Context?.showInputMethod(view: View) {
    ContextHelper.inputMethodManager = this?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    ContextHelper.inputMethodManager?.showSoftInput(view, 0)
}

val Context.clipData: ClipData?
    get() {
        if (ContextHelper.clipboardManager == null) {
            ContextHelper.clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        }

        return ContextHelper.clipboardManager?.primaryClip
    }

@Suppress("DEPRECATION")
fun Context.clearClipBoard() {
    if (ContextHelper.clipboardManager == null) {
        ContextHelper.clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    // Android P (API 28) added clearPrimaryClip, so earlier releases clear the clipboard by
    // setting its text to null.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
        ContextHelper.clipboardManager!!.clearPrimaryClip()
    }else {
        ContextHelper.clipboardManager!!.text = null
    }
}

val View.activity: Activity?
    get() {
        return ContextHelper.getActivityFromView(this)
    }

val Context.display: Display?
    get() {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ContextHelper.getDisplayApiR(this)
        } else {
            ContextHelper.getDisplayApiL(this)
        }
    }

/**
 * The system services the extensions above share, and the activity behind a view.
 */
class ContextHelper {
    companion object {
        var inputMethodManager: InputMethodManager? = null
        var clipboardManager: ClipboardManager? = null

        /**
         * Unwraps the view's context (through ContextWrappers) to the activity it belongs to.
         */
        fun getActivityFromView(view: View?): Activity? {
            var context: Context? = view?.context
            // Follows baseContext links until an Activity turns up; a null view, or a chain that
            // ends in a context that is not a wrapper, gives null.
            while (context is android.content.ContextWrapper) {
                if (context is Activity) return context
                context = context.baseContext
            }
            return null
        }

        fun isActivityFromViewRunning(view: View?): Boolean {
            val activity = getActivityFromView(view) ?: return false
            // A finishing or destroyed activity counts as not running, and so does a view with no
            // activity behind it.
            return !activity.isFinishing && !activity.isDestroyed
        }

        @androidx.annotation.RequiresApi(30)
        fun getDisplayApiR(context: Context): Display? = context.display

        @Suppress("DEPRECATION")
        fun getDisplayApiL(context: Context): Display? =
            (context.getSystemService(Context.WINDOW_SERVICE) as android.view.WindowManager).defaultDisplay
    }
}
