/*
 * Logs under the single tag Notes with a caller prefix and filters levels by build type. The init
 * block picks a bitmask of enabled levels from Build.TYPE once. Each level method checks its bit
 * or falls back to Log.isLoggable. The prefix is rebuilt on every call by walking the stack past
 * Logger's own frames.
 */
package com.syteza.notes.utils

import android.os.Build
import android.util.Log

/** @noinspection unused, MemberVisibilityCanPrivate
 */
object Logger {
    private const val APP_TAG = "Notes"

    @Suppress("SpellCheckingInspection")
    private const val VERSION_USER = "user"

    @Suppress("SpellCheckingInspection")
    private const val VERSION_USER_DEBUG = "userdebug"

    @Suppress("SpellCheckingInspection")
    private const val VERSION_ENG = "eng"

    /**
     * One bit per level, so an enabled set is the OR of its bits; TYPE_USER is 4 or 8 or 16, which
     * gives 28.
     */
    private const val TYPE_V = 1 shl 0
    private const val TYPE_D = 1 shl 1
    private const val TYPE_I = 1 shl 2
    private const val TYPE_W = 1 shl 3
    private const val TYPE_E = 1 shl 4

    private const val TYPE_USER = TYPE_I or TYPE_W or TYPE_E

    private const val TYPE_ALL = TYPE_V or TYPE_D or TYPE_I or TYPE_W or TYPE_E

    private var type: Int = 0

    /**
     * User builds keep info, warnings and errors. Userdebug, eng and unknown types keep every level.
     */
    init {
        type = TYPE_ALL
        // android.util.Log is used directly here because packageName is declared after this block
        // and is not yet assigned while it runs.
        Log.i(APP_TAG, "Build.TYPE = ${Build.TYPE}")
        when (Build.TYPE) {
            VERSION_USER -> {
                type = TYPE_USER
            }

            VERSION_USER_DEBUG -> {
                type = TYPE_ALL
            }

            VERSION_ENG -> {
                type = TYPE_ALL
            }

            else -> {
                Log.e(APP_TAG, "unknown build type, type = ${Build.TYPE}")
            }
        }
    }

    /**
     * Fully qualified name of Logger; prefix skips any frame whose class name starts with it.
     */
    private val packageName = Logger::class.java.name

    private val prefix: String
        get() {
            try {
                val stackTraceElements = Throwable().stackTrace
                for (stackTraceElement in stackTraceElements) {
                    if (!stackTraceElement.className.startsWith(packageName)) {
                        val builder = StringBuilder()
                            .append(stackTraceElement.className.substringAfterLast("."))
                            .append("::")
                            .append(stackTraceElement.methodName)
                            .append("[")
                            .append(stackTraceElement.lineNumber.toString())
                            .append("]")
                        return builder.toString()
                    }
                }
            } catch (e: Exception) {
                Log.e(APP_TAG, "log failed", e)
            }
            return ""
        }

    @JvmStatic
    @JvmOverloads
    fun v(msg: String? = "") {
        // A level is written when its bit is set or when Log.isLoggable allows it for the tag, so
        // raising the tag's level can enable verbose output on a user build; a null msg prints as
        // null.
        if ((type and TYPE_V) != 0 || Log.isLoggable(APP_TAG, Log.VERBOSE)) {
            Log.v(APP_TAG, "$prefix $msg")
        }
    }

    @JvmStatic
    @JvmOverloads
    fun d(msg: String? = "") {
        if ((type and TYPE_D) != 0 || Log.isLoggable(APP_TAG, Log.DEBUG)) {
            Log.d(APP_TAG, "$prefix $msg")
        }
    }

    @JvmStatic
    @JvmOverloads
    fun i(msg: String? = "") {
        if ((type and TYPE_I) != 0 || Log.isLoggable(APP_TAG, Log.INFO)) {
            Log.i(APP_TAG, "$prefix $msg")
        }
    }

    @JvmStatic
    @JvmOverloads
    fun w(msg: String? = "") {
        if ((type and TYPE_W) != 0 || Log.isLoggable(APP_TAG, Log.WARN)) {
            Log.w(APP_TAG, "$prefix $msg")
        }
    }

    @JvmStatic
    @JvmOverloads
    fun e(msg: String? = "") {
        if ((type and TYPE_E) != 0 || Log.isLoggable(APP_TAG, Log.ERROR)) {
            Log.e(APP_TAG, "$prefix $msg")
        }
    }

    @JvmStatic
    @JvmOverloads
    fun e(msg: String? = "", tr: Throwable) {
        if ((type and TYPE_E) != 0 || Log.isLoggable(APP_TAG, Log.ERROR)) {
            Log.e(APP_TAG, "$prefix $msg", tr)
        }
    }

    @JvmStatic
    fun canLogUserVersion(): Boolean {
        // True only when Build.TYPE was user, since userdebug, eng and unknown types all set
        // TYPE_ALL.
        return type == TYPE_USER
    }
}
