/*
 * Stores a small set of app-wide flags and values in one private SharedPreferences file named
 * notes_pref, reached through a single lazily created instance. Each property reads its key with a
 * fixed default when the key is absent. Each setter writes through an editor finished with
 * apply(), so the new value is readable in memory at once while the disk write happens in the
 * background. The agreement status is one int key that is read both raw and as the internetAccess
 * boolean. A separate legacy boolean key can still be read, giving null when absent, and removed.
 */
package com.syteza.notes.common.utils

import android.content.Context
import android.content.SharedPreferences

import com.syteza.notes.utils.Logger

/**
 * The constructor is private, so instances come only from getInstance.
 */
class CommonPrefsUtils private constructor(context: Context) {
    /**
     * Built from the application context, so the preferences do not depend on the lifetime of
     * whatever context the caller passed in.
     */
    private val preferences: SharedPreferences = context.applicationContext
            .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * Reads 0 when no time has been saved yet.
     */
    var xlogSyncLastTime: Long
        get() = preferences.getLong(PREF_KEY_XLOG_SYNC_LAST_TIME, 0)
        set(time) {
            val editor = preferences.edit()
            editor.putLong(PREF_KEY_XLOG_SYNC_LAST_TIME, time)
            editor.apply()
        }

    /**
     * Holds one of CTA_INIT (0), CTA_NO_PASS (1) or CTA_PASS (2); it reads CTA_INIT until
     * something is written.
     */
    var ctaDialogShow: Int
        get() = preferences.getInt(PREF_KEY_CTA_STATUS, CTA_INIT)
        set(hasShow) {
            val editor = preferences.edit()
            editor.putInt(PREF_KEY_CTA_STATUS, hasShow)
            editor.apply()
        }

    /**
     * Returns null when the legacy key was never written, so callers can tell "never stored" apart
     * from a stored false.
     */
    val oldCtaDialogShow: Boolean?
        get() {
            return if(preferences.contains(PREF_KEY_CTA_DIALOG_SHOW)) {
                preferences.getBoolean(PREF_KEY_CTA_DIALOG_SHOW, false)
            } else null
        }

    /**
     * Removal is applied asynchronously; any exception from the editor is caught and only logged,
     * so this call never throws.
     */
    fun deleteOldCtaDialogShow() {
        try {
            preferences.edit().remove(PREF_KEY_CTA_DIALOG_SHOW).apply()
        } catch (e: Exception) {
            Logger.e("fail to remove PREF_KEY_CTA_DIALOG_SHOW")
        }
    }

    /**
     * True only when the stored status equals CTA_PASS; an unset status reads as CTA_INIT and
     * yields false, as does CTA_NO_PASS.
     */
    val internetAccess: Boolean
        get() = preferences.getInt(PREF_KEY_CTA_STATUS, CTA_INIT) == CTA_PASS

    var oaid: String?
        get() = preferences.getString(SP_KEY_OAID, "")
        set(imeiValues) {
            val editor = preferences.edit()
            editor.putString(SP_KEY_OAID, imeiValues)
            editor.apply()
        }

    /**
     * Defaults to LOGIN_DIALOG_NO_NEED_SHOW (0) when never set.
     */
    var loginDialogShow: Int
        get() = preferences.getInt(PREF_KEY_LOGIN_DIALOG_NEED_SHOW_STATUS, LOGIN_DIALOG_NO_NEED_SHOW)
        set(hasNeedShow) {
            val editor = preferences.edit()
            editor.putInt(PREF_KEY_LOGIN_DIALOG_NEED_SHOW_STATUS, hasNeedShow)
            editor.apply()
        }

    /**
     * Defaults to Login_NOT_AREADY_SHOW (0) when never set.
     */
    var loginDialogShowed: Int
        get() = preferences.getInt(PREF_KEY_LOGIN_DIALOG_AREADY_SHOW_STATUS, Login_NOT_AREADY_SHOW)
        set(hasShowed) {
            val editor = preferences.edit()
            editor.putInt(PREF_KEY_LOGIN_DIALOG_AREADY_SHOW_STATUS, hasShowed)
            editor.apply()
        }

    /**
     * Reads 0 until a version code has been stored.
     */
    var recognizePackageVersion: Int
        get() = preferences.getInt(RECOGNIZE_LANGUAGE_PACKAGE_VERSION, 0)
        set(code) {
            val editor = preferences.edit()
            editor.putInt(RECOGNIZE_LANGUAGE_PACKAGE_VERSION, code)
            editor.apply()
        }

    /**
     * Both sync flags read false until they are set explicitly.
     */
    var syncFromLogin: Boolean
        get() = preferences.getBoolean(PREF_KEY_SYNC_FROM_LOGIN, false)
        set(fromLogin) {
            val editor = preferences.edit()
            editor.putBoolean(PREF_KEY_SYNC_FROM_LOGIN, fromLogin)
            editor.apply()
        }

    var syncFromCreate: Boolean
        get() = preferences.getBoolean(PREF_KEY_SYNC_FROM_CREATE, false)
        set(fromCreate) {
            val editor = preferences.edit()
            editor.putBoolean(PREF_KEY_SYNC_FROM_CREATE, fromCreate)
            editor.apply()
        }

    companion object {
        /**
         * Holds the one shared instance once getInstance has run.
         */
        private var sInstance: CommonPrefsUtils? =null
        private const val PREF_NAME = "notes_pref"

        // 保存xlog上传时间
        const val PREF_KEY_XLOG_SYNC_LAST_TIME = "pref_key_xlog_sync_last_time"

        // 保存协议弹窗是否已经显示 (改用新key, 旧key失效)
        const val PREF_KEY_CTA_DIALOG_SHOW = "pref_key_cta_dialog_show"

        // 保存OAID
        const val SP_KEY_OAID = "sp_key_oaid"

        const val PREF_KEY_LOGIN_DIALOG_NEED_SHOW_STATUS = "pref_key_login_dialog_need_show_status"
        const val LOGIN_DIALOG_NO_NEED_SHOW = 0
        const val LOGIN_DIALOG_NEED_SHOW = 1
        const val PREF_KEY_LOGIN_DIALOG_AREADY_SHOW_STATUS = "pref_key_login_dialog_aready_show_status"
        const val Login_NOT_AREADY_SHOW = 0
        const val Login_AREADY_SHOW = 1

        /**
         * Int status key read by both ctaDialogShow and internetAccess.
         */
        const val PREF_KEY_CTA_STATUS = "pref_key_cta_status"
        const val CTA_INIT = 0
        const val CTA_NO_PASS = 1

        const val CTA_PASS = 2

        @JvmStatic
        fun getInstance(context: Context): CommonPrefsUtils {
            // The instance is created on the first call only; contexts passed on later calls are
            // ignored.
            if(null == sInstance) {
                sInstance = CommonPrefsUtils(context)
            }
            return sInstance!!
        }

        // 保存识别语言的版本号
        const val RECOGNIZE_LANGUAGE_PACKAGE_VERSION = "pref_key_recognize_language_package_version"

        // 是否已同步
        const val PREF_KEY_SYNC_FROM_LOGIN = "pref_key_sync_from_login"
        const val PREF_KEY_SYNC_FROM_CREATE = "pref_key_sync_from_create"

    }
}
