/*
 * Reads and writes pen, input-method, magnifier and gesture preferences kept in the Android
 * Settings provider, through the ContentResolver of the given context. Each getter and putter pair
 * works on one table (Settings.Global, Settings.Secure or Settings.System) with one name from
 * Keys, and a name in one table is a separate setting from the same name in another. Getters turn
 * an unset value into a default, usually from Values, and the *ToString helpers map those values
 * back to their constant names. The object holds no state: every call goes to the provider, so the
 * next read sees a value written by any other process.
 */
package com.lenovo.api.stylusdraw.utils

import android.content.Context
import android.graphics.Rect
import android.provider.Settings

object SystemSettings {
    /**
     * Setting names only. Each accessor, not this object, decides which table a name lives in. The
     * text must match what other readers of the provider use, because changing a constant's value
     * points its accessors at a different setting.
     */
    object Keys {
        const val LENOVO_PEN_STATUS = "lenovo_pen_status"
        const val PEN_ASSISTIVE_TOUCH = "pen_set_show_button"
        const val USER_SETUP_COMPLETE = "user_setup_complete"
        const val PEN_COLOR = "pen_color"
        const val LENOVO_PEN_HAD_FIRST_CLICK = "lenovo_pen_had_first_click"
        const val PEN_WRITE_SOUND = "pen_set_write_sound_on"
        const val PEN_QUICK_CREATE_CLICK_NOTES = "pen_set_quick_create_click_notes"
        const val PEN_QUICK_CREATE_SCREENOFF_NOTES = "pen_set_quick_create_screenoff_notes"
        const val PEN_FREEWRITE = "pen_set_freewrite_on"
        const val NOTE_EDIT_CONTENT = "note_edit_content"
        /**
         * Written to Settings.Global as a string holding one of the PEN_HOVER_POINTER_* values.
         */
        const val PEN_HOVER_POINTER = "stylus_change_icon"
        /**
         * Stored in Settings.Secure as text and parsed into a Rect by getStylusFloatViewLocation.
         */
        const val PEN_MEMO_FLOATVIEW_LOCATION = "pen_stylus_float_vew_location"
        const val PEN_LOST_ALERT = "pen_set_lost_alert_on"
        const val PEN_REMOTE_CONTROL = "pen_set_remote_control_on"
        /**
         * Tap up and tap down live in Settings.System. PEN_TAP_KEY, two lines below, lives in
         * Settings.Secure.
         */
        const val PEN_TAP_UP = "handwriting_pen_up_key"
        const val PEN_TAP_DOWN = "handwriting_pen_down_key"
        const val PEN_TAP_KEY = "pen_set_click_pen_button_summary"
        const val PEN_CONTROL_MENU = "pen_set_click_stylus_button"
        const val PEN_DATA_MIGRATED = "pen_data_migrated"
        const val PEN_TAKE_OFF = "pen_set_app_show"
        const val PEN_OPEN_APP_NAME = "pen_set_app_name"
        const val PEN_FIRMWARE_UPGRADE_STATUS = "pen_set_firmware_update_status"
        const val SWIPE_BOTTOM_LEFT_CORNER = "swipe_bottom_left"
        const val SWIPE_BOTTOM_RIGHT_CORNER = "swipe_bottom_right"
        /**
         * Same text as the platform's Settings.Secure.ENABLED_INPUT_METHODS name, written here as
         * a literal.
         */
        const val ENABLE_INPUT_METHODS = "enabled_input_methods"
        const val PEAK_REFRESH_RATE = "peak_refresh_rate"
        const val PEN_SET_PERMISSION_CHECK = "pen_set_permission_check"
        const val PEN_MAG_DEMO_STATUS = "magnifier_penwrite_status"
        const val MAGNIFIER_STATUS = "magnifier_status"
        const val DEMO_PEN_STATUS = "penwrite_status"
    }

    /**
     * Stored values for the keys above. Flag pairs use 0 for off/no and 1 for on/yes, and the
     * getters pass the 0 value as their default. String-valued settings (hover pointer, tap keys,
     * take-off action, corner swipes) are matched by exact text.
     */
    object Values {
        const val LENOVO_PEN_STATUS_OFF = 0
        const val LENOVO_PEN_STATUS_ON = 1

        const val LENOVO_PEN_HAD_FIRST_CLICK_NO = 0
        const val LENOVO_PEN_HAD_FIRST_CLICK_YES = 1

        const val PEN_ASSISTIVE_TOUCH_OFF = 0
        const val PEN_ASSISTIVE_TOUCH_ON = 1

        /**
         * These two pairs have no key in this object; here they are only read by btStatusToString
         * and attachStatusToString.
         */
        const val PEN_BT_STATUS_DISCONNECTED = 0
        const val PEN_BT_STATUS_CONNECTED = 1

        const val PEN_ATTACH_STATUS_FAR = 0
        const val PEN_ATTACH_STATUS_NEAR = 1

        const val PEN_WRITE_SOUND_OFF = 0
        const val PEN_WRITE_SOUND_ON = 1

        const val PEN_QUICK_CREATE_CLICK_NOTES_OFF = 0
        const val PEN_QUICK_CREATE_CLICK_NOTES_ON = 1

        const val PEN_QUICK_CREATE_SCREENOFF_NOTES_OFF = 0
        const val PEN_QUICK_CREATE_SCREENOFF_NOTES_ON = 1

        const val PEN_FREEWRITE_OFF = 0
        const val PEN_FREEWRITE_ON = 1

        const val NOTE_EDIT_CONTENT_OFF = 0
        const val NOTE_EDIT_CONTENT_ON = 1

        /**
         * To this code these are plain strings: putPenHoverPointer stores whatever it is given and
         * does not check it against these four.
         */
        const val PEN_HOVER_POINTER_0_vs_0 = "0:0"
        const val PEN_HOVER_POINTER_0_vs_1 = "0:1"
        const val PEN_HOVER_POINTER_1_vs_0 = "1:0"
        const val PEN_HOVER_POINTER_1_vs_1 = "1:1"

        const val PEN_LOST_ALERT_OFF = 0
        const val PEN_LOST_ALERT_ON = 1

        const val PEN_REMOTE_CONTROL_OFF = 0
        const val PEN_REMOTE_CONTROL_ON = 1

        const val PEN_TAP_KEY_NONE = "none"
        const val PEN_TAP_KEY_BACK = "back"
        const val PEN_TAP_KEY_HOME = "home"
        const val PEN_TAP_KEY_OPEN_APP = "open_app"
        const val PEN_TAP_KEY_REMOTE_CONTROL = "remote_control"
        const val PEN_TAP_KEY_SHOW_HIDE_MENU = "show_hide_menu"
        const val PEN_TAP_KEY_DO_NOTHING = "do_nothing"

        const val PEN_CONTROL_MENU_OFF = 0
        const val PEN_CONTROL_MENU_ON = 1

        const val PEN_DATA_MIGRATED_NO = 0
        const val PEN_DATA_MIGRATED_YES = 1

        /**
         * Take-off actions are stored as text. The numeric-looking "0" and "1" are compared as
         * strings in penTakeOffToString, so they must be written with putPenTakeOff and not as
         * ints.
         */
        const val PEN_TAKE_OFF_KEY_NONE = "0"
        const val PEN_TAKE_OFF_KEY_OPEN_APP = "open_app"
        const val PEN_TAKE_OFF_KEY_CREATE_NOTE = "1"

        const val PEN_FIRMWARE_UPGRADE_STATUS_OFF = 0
        const val PEN_FIRMWARE_UPGRADE_STATUS_ON = 1

        const val SWIPE_BOTTOM_L_R_CORNER_NONE = "none"
        const val SWIPE_BOTTOM_L_R_CORNER_CREATE_NOTE = "create_note"
        const val SWIPE_BOTTOM_L_R_CORNER_SCREENSHOT = "screenshot"

        const val PEN_MAG_DEMO_STATUS_OFF = 0
        const val PEN_MAG_DEMO_STATUS_ON = 1

        const val MAGNIFIER_STATUS_OFF = 0
        const val MAGNIFIER_STATUS_ON = 1

        const val DEMO_PEN_STATUS_OFF = 0
        const val DEMO_PEN_STATUS_ON = 1
    }

    /**
     * Every Int *ToString helper follows this pattern. A known value maps to its constant's name,
     * and anything else maps to a marker that keeps the raw number: 7 gives "?!?!? (7)".
     */
    fun lenovoPenStatusToString(status: Int): String = when (status) {
        Values.LENOVO_PEN_STATUS_OFF -> "LENOVO_PEN_STATUS_OFF"
        Values.LENOVO_PEN_STATUS_ON -> "LENOVO_PEN_STATUS_ON"
        else -> "?!?!? ($status)"
    }

    /**
     * Global table. An unset or non-integer value reads as the off value (0).
     */
    @JvmStatic
    fun getLenovoPenStatus(context: Context): Int =
        Settings.Global.getInt(context.contentResolver, Keys.LENOVO_PEN_STATUS,
            Values.LENOVO_PEN_STATUS_OFF)

    /**
     * Returns the Boolean from putInt, which is true when the value was stored. Writing Global or
     * Secure settings needs the platform's WRITE_SECURE_SETTINGS permission; without it the call
     * throws SecurityException instead of returning false.
     */
    @JvmStatic
    fun putLenovoPenStatus(context: Context, status: Int): Boolean =
        Settings.Global.putInt(context.contentResolver, Keys.LENOVO_PEN_STATUS, status)

    fun penAssistiveTouchToString(status: Int): String = when (status) {
        Values.PEN_ASSISTIVE_TOUCH_OFF -> "PEN_ASSISTIVE_TOUCH_OFF"
        Values.PEN_ASSISTIVE_TOUCH_ON -> "PEN_ASSISTIVE_TOUCH_ON"
        else -> "?!?!? ($status)"
    }

    /**
     * Settings.Secure, while the pen status above is in Global. This putter and
     * getPenAssistiveTouch must stay on the same table, or each will see a different setting.
     */
    fun putPenAssistiveTouch(context: Context, status: Int): Boolean =
        Settings.Secure.putInt(context.contentResolver, Keys.PEN_ASSISTIVE_TOUCH, status)

    @JvmStatic
    fun getPenAssistiveTouch(context: Context): Int =
        Settings.Secure.getInt(context.contentResolver, Keys.PEN_ASSISTIVE_TOUCH,
            Values.PEN_ASSISTIVE_TOUCH_OFF)

    /**
     * A missing key reads as 1, the same result as a stored 1, not as 0.
     */
    @JvmStatic
    fun getUserSetupComplete(context: Context): Int =
        Settings.Secure.getInt(context.contentResolver, Keys.USER_SETUP_COMPLETE, 1)

    /**
     * The pen colour is one shared Secure key. The two getters below differ only in the fallback
     * they return when nothing has been stored.
     */
    @JvmStatic
    fun putPenColor(context: Context, color: Int): Boolean =
        Settings.Secure.putInt(context.contentResolver, Keys.PEN_COLOR, color)

    /**
     * The fallback 0xFFFFFFFF is opaque white as an ARGB Int (-1 after toInt()). The literal is a
     * Long because it exceeds Int.MAX_VALUE, so toInt() is required.
     */
    @JvmStatic
    fun getPenColorDark(context: Context): Int =
        Settings.Secure.getInt(context.contentResolver, Keys.PEN_COLOR, 0xFFFFFFFF.toInt())

    /**
     * The fallback 0xFF000000 is opaque black (-16777216 as an Int). Once putPenColor has stored a
     * colour, this getter and getPenColorDark return the same value.
     */
    @JvmStatic
    fun getPenColorLight(context: Context): Int =
        Settings.Secure.getInt(context.contentResolver, Keys.PEN_COLOR, 0xFF000000.toInt())

    fun btStatusToString(status: Int): String = when (status) {
        Values.PEN_BT_STATUS_DISCONNECTED -> "PEN_BT_STATUS_DISCONNECTED"
        Values.PEN_BT_STATUS_CONNECTED -> "PEN_BT_STATUS_CONNECTED"
        else -> "?!?!? ($status)"
    }

    fun attachStatusToString(status: Int): String = when (status) {
        Values.PEN_ATTACH_STATUS_FAR -> "PEN_ATTACH_STATUS_FAR"
        Values.PEN_ATTACH_STATUS_NEAR -> "PEN_ATTACH_STATUS_NEAR"
        else -> "?!?!? ($status)"
    }

    fun penWriteSoundToString(status: Int): String = when (status) {
        Values.PEN_WRITE_SOUND_OFF -> "PEN_WRITE_SOUND_OFF"
        Values.PEN_WRITE_SOUND_ON -> "PEN_WRITE_SOUND_ON"
        else -> "?!?!? ($status)"
    }

    /**
     * Secure table. getPenWriteSound reads an unset key as PEN_WRITE_SOUND_OFF (0).
     */
    @JvmStatic
    fun putPenWriteSound(context: Context, status: Int): Boolean =
        Settings.Secure.putInt(context.contentResolver, Keys.PEN_WRITE_SOUND, status)

    @JvmStatic
    fun getPenWriteSound(context: Context): Int =
        Settings.Secure.getInt(context.contentResolver, Keys.PEN_WRITE_SOUND,
            Values.PEN_WRITE_SOUND_OFF)

    fun lenovoPenHadFirstClickToString(status: Int): String = when (status) {
        Values.LENOVO_PEN_HAD_FIRST_CLICK_NO -> "LENOVO_PEN_HAD_FIRST_CLICK_NO"
        Values.LENOVO_PEN_HAD_FIRST_CLICK_YES -> "LENOVO_PEN_HAD_FIRST_CLICK_YES"
        else -> "?!?!? ($status)"
    }

    /**
     * An unset key reads as LENOVO_PEN_HAD_FIRST_CLICK_NO, "not yet clicked".
     */
    @JvmStatic
    fun getLenovoPenHadFirstClick(context: Context): Int =
        Settings.Global.getInt(context.contentResolver, Keys.LENOVO_PEN_HAD_FIRST_CLICK, Values.LENOVO_PEN_HAD_FIRST_CLICK_NO)

    fun penQuickCreateClickNotesToString(status: Int): String = when (status) {
        Values.PEN_QUICK_CREATE_CLICK_NOTES_OFF -> "PEN_QUICK_CREATE_CLICK_NOTES_OFF"
        Values.PEN_QUICK_CREATE_CLICK_NOTES_ON -> "PEN_QUICK_CREATE_CLICK_NOTES_ON"
        else -> "?!?!? ($status)"
    }

    /**
     * The click and screen-off quick-create flags both live in Secure, and each reads as off (0)
     * when unset.
     */
    fun putPenQuickCreateClickNotes(context: Context, status: Int): Boolean =
        Settings.Secure.putInt(context.contentResolver, Keys.PEN_QUICK_CREATE_CLICK_NOTES, status)

    fun getPenQuickCreateClickNotes(context: Context): Int =
        Settings.Secure.getInt(context.contentResolver, Keys.PEN_QUICK_CREATE_CLICK_NOTES,
            Values.PEN_QUICK_CREATE_CLICK_NOTES_OFF)

    fun penQuickCreateScreenoffNotesToString(status: Int): String = when (status) {
        Values.PEN_QUICK_CREATE_SCREENOFF_NOTES_OFF -> "PEN_QUICK_CREATE_SCREENOFF_NOTES_OFF"
        Values.PEN_QUICK_CREATE_SCREENOFF_NOTES_ON -> "PEN_QUICK_CREATE_SCREENOFF_NOTES_ON"
        else -> "?!?!? ($status)"
    }

    fun putPenQuickCreateScreenoffNotes(context: Context, status: Int): Boolean =
        Settings.Secure.putInt(context.contentResolver, Keys.PEN_QUICK_CREATE_SCREENOFF_NOTES, status)

    fun getPenQuickCreateScreenoffNotes(context: Context): Int =
        Settings.Secure.getInt(context.contentResolver, Keys.PEN_QUICK_CREATE_SCREENOFF_NOTES,
            Values.PEN_QUICK_CREATE_SCREENOFF_NOTES_OFF)

    fun penFreewriteToString(status: Int): String = when (status) {
        Values.PEN_FREEWRITE_OFF -> "PEN_FREEWRITE_OFF"
        Values.PEN_FREEWRITE_ON -> "PEN_FREEWRITE_ON"
        else -> "?!?!? ($status)"
    }

    @JvmStatic
    fun putPenFreewrite(context: Context, status: Int): Boolean =
        Settings.Secure.putInt(context.contentResolver, Keys.PEN_FREEWRITE, status)

    @JvmStatic
    fun getPenFreewrite(context: Context, defaultValue: Int = Values.PEN_FREEWRITE_OFF): Int =
        Settings.Secure.getInt(context.contentResolver, Keys.PEN_FREEWRITE, defaultValue)

    /**
     * Same caller-chosen default as getPenFreewrite, read from the Secure NOTE_EDIT_CONTENT key.
     */
    @JvmStatic
    fun getNoteEditContent(context: Context, defaultValue: Int = Values.NOTE_EDIT_CONTENT_OFF): Int =
        Settings.Secure.getInt(context.contentResolver, Keys.NOTE_EDIT_CONTENT, defaultValue)

    /**
     * Global table, string value. status is stored as given.
     */
    fun putPenHoverPointer(context: Context, status: String): Boolean =
        Settings.Global.putString(context.contentResolver, Keys.PEN_HOVER_POINTER, status)

    // Stored as "left,top,right,bottom"; an empty Rect when unset
    @JvmStatic
    fun getStylusFloatViewLocation(context: Context): Rect {
        // getString returns null when the key was never written. That case skips parsing and
        // leaves every side of the Rect at 0.
        val str = Settings.Secure.getString(context.contentResolver, Keys.PEN_MEMO_FLOATVIEW_LOCATION)
        val rect = Rect()
        if (str != null) {
            // Expects four comma-separated integers in left, top, right, bottom order, and trim()
            // allows spaces: " 10, 20 ,110,220" gives Rect(10, 20, 110, 220). Fewer than four
            // parts throw IndexOutOfBoundsException, a non-integer part throws
            // NumberFormatException, and parts after the fourth are ignored.
            val split = str.split(",")
            rect.left = split[0].trim().toInt()
            rect.top = split[1].trim().toInt()
            rect.right = split[2].trim().toInt()
            rect.bottom = split[3].trim().toInt()
        }
        return rect
    }

    fun penLostAlertToString(status: Int): String = when (status) {
        Values.PEN_LOST_ALERT_OFF -> "PEN_LOST_ALERT_OFF"
        Values.PEN_LOST_ALERT_ON -> "PEN_LOST_ALERT_ON"
        else -> "?!?!? ($status)"
    }

    /**
     * The lost-alert flag is in Global, which is device-wide, while the Secure pen flags are per
     * user. getPenLostAlert reads an unset key as off (0).
     */
    fun putPenLostAlert(context: Context, status: Int): Boolean =
        Settings.Global.putInt(context.contentResolver, Keys.PEN_LOST_ALERT, status)

    fun getPenLostAlert(context: Context): Int =
        Settings.Global.getInt(context.contentResolver, Keys.PEN_LOST_ALERT, Values.PEN_LOST_ALERT_OFF)

    fun penRemoteControlToString(status: Int): String = when (status) {
        Values.PEN_REMOTE_CONTROL_OFF -> "PEN_REMOTE_CONTROL_OFF"
        Values.PEN_REMOTE_CONTROL_ON -> "PEN_REMOTE_CONTROL_ON"
        else -> "?!?!? ($status)"
    }

    /**
     * The remote-control flag is written to Secure.
     */
    @JvmStatic
    fun putPenRemoteControl(context: Context, status: Int): Boolean =
        Settings.Secure.putInt(context.contentResolver, Keys.PEN_REMOTE_CONTROL, status)

    /**
     * Settings.System writes need the WRITE_SETTINGS permission rather than the secure-settings
     * one.
     */
    fun putPenTapUp(context: Context, key: String): Boolean =
        Settings.System.putString(context.contentResolver, Keys.PEN_TAP_UP, key)


    fun getPenTapDown(context: Context): String {
        val tapDown = Settings.System.getString(context.contentResolver, Keys.PEN_TAP_DOWN)
        // Both null (never written) and an empty value fall back to PEN_TAP_KEY_NONE, so callers
        // never receive null or an empty result.
        return tapDown.takeIf { !it.isNullOrEmpty() } ?: Values.PEN_TAP_KEY_NONE
    }

    fun putPenTapDown(context: Context, key: String): Boolean =
        Settings.System.putString(context.contentResolver, Keys.PEN_TAP_DOWN, key)

    @JvmStatic
    fun getPenTapKey(context: Context): String {
        val tap = Settings.Secure.getString(context.contentResolver, Keys.PEN_TAP_KEY)
        // Same null-or-empty fallback as getPenTapDown, but from Secure and to
        // PEN_TAP_KEY_DO_NOTHING instead of PEN_TAP_KEY_NONE.
        return tap.takeIf { !it.isNullOrEmpty() }?: Values.PEN_TAP_KEY_DO_NOTHING
    }

    @JvmStatic
    fun putPenTapKey(context: Context, key: String): Boolean =
        Settings.Secure.putString(context.contentResolver, Keys.PEN_TAP_KEY, key)

    fun penControlMenuToString(status: Int): String = when (status) {
        Values.PEN_CONTROL_MENU_OFF -> "PEN_CONTROL_MENU_OFF"
        Values.PEN_CONTROL_MENU_ON -> "PEN_CONTROL_MENU_ON"
        else -> "?!?!? ($status)"
    }

    @JvmStatic
    fun putPenControlMenu(context: Context, status: Int): Boolean =
        Settings.Secure.putInt(context.contentResolver, Keys.PEN_CONTROL_MENU, status)

    /**
     * Secure table. An unset key reads as PEN_CONTROL_MENU_OFF (0).
     */
    fun getPenControlMenu(context: Context): Int =
        Settings.Secure.getInt(context.contentResolver, Keys.PEN_CONTROL_MENU,
            Values.PEN_CONTROL_MENU_OFF)

    fun penDataMigratedToString(status: Int): String = when (status) {
        Values.PEN_DATA_MIGRATED_NO -> "PEN_DATA_MIGRATED_NO"
        Values.PEN_DATA_MIGRATED_YES -> "PEN_DATA_MIGRATED_YES"
        else -> "?!?!? ($status)"
    }

    /**
     * Global flag. getPenDataMigrated reads an unset key as PEN_DATA_MIGRATED_NO (0).
     */
    fun putPenDataMigrated(context: Context, status: Int): Boolean =
        Settings.Global.putInt(context.contentResolver, Keys.PEN_DATA_MIGRATED, status)

    fun getPenDataMigrated(context: Context): Int =
        Settings.Global.getInt(context.contentResolver, Keys.PEN_DATA_MIGRATED,
            Values.PEN_DATA_MIGRATED_NO)

    @JvmStatic
    fun putPenTakeOff(context: Context, status: String): Boolean =
        Settings.Secure.putString(context.contentResolver, Keys.PEN_TAKE_OFF, status)

    /**
     * Only null falls back to PEN_TAKE_OFF_KEY_NONE ("0"). Unlike the tap-key getters, a stored
     * empty value is returned as it is.
     */
    @JvmStatic
    fun getPenTakeOff(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Keys.PEN_TAKE_OFF) ?: Values.PEN_TAKE_OFF_KEY_NONE

    fun putPenOpenAppName(context: Context, status: String): Boolean =
        Settings.Secure.putString(context.contentResolver, Keys.PEN_OPEN_APP_NAME, status)

    /**
     * An unset key reads as an empty string, so callers get a non-null String.
     */
    fun getPenOpenAppName(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Keys.PEN_OPEN_APP_NAME) ?: ""

    /**
     * An unknown action is returned unchanged rather than wrapped in the marker the Int helpers
     * use, so any stored string prints as itself.
     */
    fun penTakeOffToString(action: String): String = when (action) {
        Values.PEN_TAKE_OFF_KEY_NONE -> "PEN_TAKE_OFF_KEY_NONE"
        Values.PEN_TAKE_OFF_KEY_OPEN_APP -> "PEN_TAKE_OFF_KEY_OPEN_APP"
        Values.PEN_TAKE_OFF_KEY_CREATE_NOTE -> "PEN_TAKE_OFF_KEY_CREATE_NOTE"
        else -> action
    }

    fun penFirmwareUpgradeStatusToString(status: Int): String = when (status) {
        Values.PEN_FIRMWARE_UPGRADE_STATUS_OFF -> "PEN_FIRMWARE_UPGRADE_STATUS_OFF"
        Values.PEN_FIRMWARE_UPGRADE_STATUS_ON -> "PEN_FIRMWARE_UPGRADE_STATUS_ON"
        else -> "?!?!? ($status)"
    }

    fun putPenFirmwareUpgradeStatus(context: Context, status: Int): Boolean =
        Settings.Secure.putInt(context.contentResolver, Keys.PEN_FIRMWARE_UPGRADE_STATUS, status)

    /**
     * Secure table. An unset key reads as PEN_FIRMWARE_UPGRADE_STATUS_OFF (0).
     */
    fun getPenFirmwareUpgradeStatus(context: Context): Int =
        Settings.Secure.getInt(context.contentResolver, Keys.PEN_FIRMWARE_UPGRADE_STATUS,
            Values.PEN_FIRMWARE_UPGRADE_STATUS_OFF)

    /**
     * Uses the platform's DEFAULT_INPUT_METHOD name. Null becomes an empty string.
     */
    @JvmStatic
    fun getDefaultIme(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD) ?: ""

    @JvmStatic
    fun putDefaultIme(context: Context, ime: String): Boolean =
        Settings.Secure.putString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, ime)

    @JvmStatic
    fun getEnableInputMethods(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Keys.ENABLE_INPUT_METHODS) ?: ""

    /**
     * Replaces the whole stored value. Changing a single input method means reading the value with
     * getEnableInputMethods, editing it and writing all of it back.
     */
    @JvmStatic
    fun putEnableInputMethods(context: Context, value: String): Boolean =
        Settings.Secure.putString(context.contentResolver, Keys.ENABLE_INPUT_METHODS, value)

    /**
     * System table. Returns -1 when the key is unset or not an integer.
     */
    @JvmStatic
    fun getPeakRefreshRate(context: Context): Int =
        Settings.System.getInt(context.contentResolver, Keys.PEAK_REFRESH_RATE, -1)

    @JvmStatic
    fun putPeakRefreshRate(context: Context, rate: Int): Boolean =
        Settings.System.putInt(context.contentResolver, Keys.PEAK_REFRESH_RATE, rate)

    /**
     * Secure table. An unset key reads as 0.
     */
    @JvmStatic
    fun getPenSetPermissionCheck(context: Context): Int =
        Settings.Secure.getInt(context.contentResolver, Keys.PEN_SET_PERMISSION_CHECK, 0)

    @JvmStatic
    fun putPenSetPermissionCheck(context: Context, value: Int): Boolean =
        Settings.Secure.putInt(context.contentResolver, Keys.PEN_SET_PERMISSION_CHECK, value)

    /**
     * The magnifier-demo and magnifier flags are in Global, while the demo pen flag further down
     * is in System. Each getter and putter pair keeps its own table.
     */
    @JvmStatic
    fun getPenMagDemoStatus(context: Context): Int =
        Settings.Global.getInt(context.contentResolver, Keys.PEN_MAG_DEMO_STATUS, Values.PEN_MAG_DEMO_STATUS_OFF)

    @JvmStatic
    fun putPenMagDemoStatus(context: Context, value: Int): Boolean =
        Settings.Global.putInt(context.contentResolver, Keys.PEN_MAG_DEMO_STATUS, value)

    fun penMagDemoStatusToString(status: Int): String = when (status) {
        Values.PEN_MAG_DEMO_STATUS_OFF -> "PEN_MAG_DEMO_STATUS_OFF"
        Values.PEN_MAG_DEMO_STATUS_ON -> "PEN_MAG_DEMO_STATUS_ON"
        else -> "?!?!? ($status)"
    }

    @JvmStatic
    fun getMagnifierStatus(context: Context): Int =
        Settings.Global.getInt(context.contentResolver, Keys.MAGNIFIER_STATUS, Values.MAGNIFIER_STATUS_OFF)

    @JvmStatic
    fun putMagnifierStatus(context: Context, value: Int): Boolean =
        Settings.Global.putInt(context.contentResolver, Keys.MAGNIFIER_STATUS, value)

    fun penMagnifierStatusToString(status: Int): String = when (status) {
        Values.MAGNIFIER_STATUS_OFF -> "MAGNIFIER_STATUS_OFF"
        Values.MAGNIFIER_STATUS_ON -> "MAGNIFIER_STATUS_ON"
        else -> "?!?!? ($status)"
    }

    /**
     * System table. An unset key reads as DEMO_PEN_STATUS_OFF (0).
     */
    @JvmStatic
    fun getDemoPenStatus(context: Context): Int =
        Settings.System.getInt(context.contentResolver, Keys.DEMO_PEN_STATUS, Values.DEMO_PEN_STATUS_OFF)

    @JvmStatic
    fun putDemoPenStatus(context: Context, value: Int): Boolean =
        Settings.System.putInt(context.contentResolver, Keys.DEMO_PEN_STATUS, value)

    fun penDemoPenStatusToString(status: Int): String = when (status) {
        Values.DEMO_PEN_STATUS_OFF -> "DEMO_PEN_STATUS_OFF"
        Values.DEMO_PEN_STATUS_ON -> "DEMO_PEN_STATUS_ON"
        else -> "?!?!? ($status)"
    }

    /**
     * Platform-defined key. Null becomes an empty string.
     */
    @JvmStatic
    fun getEnabledAccessibilityServices(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES) ?: ""

    /**
     * Returns Unit, so putString's Boolean is not passed on. The whole list is replaced, so
     * changing a single service means reading the list, editing it and writing it back.
     */
    @JvmStatic
    fun putEnabledAccessibilityServices(context: Context, value: String) {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, value)
    }

    /**
     * Only null falls back to SWIPE_BOTTOM_L_R_CORNER_NONE. A stored empty value is returned as it
     * is.
     */
    @JvmStatic
    fun getSwipeBottomLeftCorner(context: Context): String =
        Settings.System.getString(context.contentResolver, Keys.SWIPE_BOTTOM_LEFT_CORNER) ?: Values.SWIPE_BOTTOM_L_R_CORNER_NONE

    /**
     * Returns Unit, like the accessibility put, so the caller does not receive putString's result.
     */
    @JvmStatic
    fun putSwipeBottomLeftCorner(context: Context, value: String) {
        Settings.System.putString(context.contentResolver, Keys.SWIPE_BOTTOM_LEFT_CORNER, value)
    }

    /**
     * Same null-only fallback as the left corner, using the right-corner System key.
     */
    @JvmStatic
    fun getSwipeBottomRightCorner(context: Context): String =
        Settings.System.getString(context.contentResolver, Keys.SWIPE_BOTTOM_RIGHT_CORNER) ?: Values.SWIPE_BOTTOM_L_R_CORNER_NONE

    /**
     * Returns Unit, so the caller does not receive putString's result.
     */
    @JvmStatic
    fun putSwipeBottomRightCorner(context: Context, value: String) {
        Settings.System.putString(context.contentResolver, Keys.SWIPE_BOTTOM_RIGHT_CORNER, value)
    }
}
