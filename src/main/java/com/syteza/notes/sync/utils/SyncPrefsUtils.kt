/*
 * Wraps one private SharedPreferences file of sync settings and state behind typed properties,
 * reached through a lazily created shared instance. Each setter writes through apply, so later
 * getters see the value at once while the disk write happens in the background. Getters fall back
 * to defaults when a key was never written: dialog shown, auto sync on and WLAN-only on, empty
 * last sync time, zero for the timestamp and error code, and no pending resync.
 */
package com.syteza.notes.sync.utils

import android.content.Context
import android.content.SharedPreferences
import kotlin.jvm.JvmStatic

class SyncPrefsUtils private constructor(context: Context) {
    /**
     * Using applicationContext keeps the cached singleton from holding an activity that passed
     * itself in.
     */
    private val preferences: SharedPreferences = context.applicationContext.getSharedPreferences(
        PREF_NAME, Context.MODE_PRIVATE
    )

    var needShowSyncDialog: Boolean
        get() = preferences.getBoolean(PREF_KEY_NEED_SHOW_SYNC_DIALOG, true)
        set(needShow) {
            val editor = preferences.edit()
            editor.putBoolean(PREF_KEY_NEED_SHOW_SYNC_DIALOG, needShow)
            editor.apply()
        }


    /**
     * Writes a different key from the isAutoSync property, so calling this does not change what
     * isAutoSync returns.
     */
    fun setAutoSyncNotes(isAuto: Boolean) {
        val editor = preferences.edit()
        editor.putBoolean(PREF_KEY_AUTO_SYNC_NOTES, isAuto)
        editor.apply()
    }

    var autoSyncOnlyWlan: Boolean
        get() = preferences.getBoolean(PREF_KEY_AUTO_SYNC_ONLY_WLAN, true)
        set(onlyWlan) {
            val editor = preferences.edit()
            editor.putBoolean(PREF_KEY_AUTO_SYNC_ONLY_WLAN, onlyWlan)
            editor.apply()
        }

    /**
     * Nullable because SharedPreferences.getString is declared nullable; setting null through
     * putString removes the key.
     */
    var lastSyncTime: String?
        get() = preferences.getString(PREF_KEY_LAST_SYNC_TIME, "")
        set(time) {
            val editor = preferences.edit()
            editor.putString(PREF_KEY_LAST_SYNC_TIME, time)
            editor.apply()
        }

    var lastServerFullShowTime: Long
        get() = preferences.getLong(PREF_KEY_LAST_SERVER_FULL_SHOW_TIME, 0L)
        set(time) {
            val editor = preferences.edit()
            editor.putLong(PREF_KEY_LAST_SERVER_FULL_SHOW_TIME, time)
            editor.apply()
        }

    var syncErrorCode: Int
        get() = preferences.getInt(PREF_KEY_SYNC_ERROR_CODE, 0)
        set(errCode) {
            val editor = preferences.edit()
            editor.putInt(PREF_KEY_SYNC_ERROR_CODE, errCode)
            editor.apply()
        }

    var isAutoSync: Boolean
        get() = preferences.getBoolean(PREF_KEY_IS_AUTO_SYNC, true)
        set(isAuto) {
            val editor = preferences.edit()
            editor.putBoolean(PREF_KEY_IS_AUTO_SYNC, isAuto)
            editor.apply()
        }

    var cancelNeedResync: Boolean
        get() = preferences.getBoolean(PREF_KEY_CANCEL_NEED_RESYNC, false)
        set(needResync) {
            val editor = preferences.edit()
            editor.putBoolean(PREF_KEY_CANCEL_NEED_RESYNC, needResync)
            editor.apply()
        }

    companion object {
        private const val PREF_NAME = "notes_pref"
        const val PREF_KEY_NEED_SHOW_SYNC_DIALOG: String = "pref_key_need_show_sync_dialog"
        const val PREF_KEY_LAST_SYNC_TIME: String = "pref_key_last_sync_time"
        const val PREF_KEY_LAST_SERVER_FULL_SHOW_TIME: String =
            "pref_key_last_server_full_show_time"
        const val PREF_KEY_IS_AUTO_SYNC: String = "pref_key_is_auto_sync"
        const val PREF_KEY_SYNC_ERROR_CODE: String = "pref_key_sync_error_code"
        const val PREF_KEY_AUTO_SYNC_NOTES: String = "pref_key_auto_sync_notes"
        const val PREF_KEY_AUTO_SYNC_ONLY_WLAN: String = "pref_key_auto_sync_only_wlan"
        const val PREF_KEY_CANCEL_NEED_RESYNC: String = "pref_key_cancel_need_resync"

        private var sInstance: SyncPrefsUtils? = null

        @JvmStatic
        fun getInstance(context: Context): SyncPrefsUtils? {
            // Later calls ignore their context argument and return the instance built on the first
            // call.
            if (sInstance == null) {
                sInstance = SyncPrefsUtils(context)
            }
            return sInstance
        }
    }
}
