/*
 * Writes one key/value pair through a content provider's call method. Both typed setters wrap the
 * value in a Bundle under the same key, and setSecureSettings passes that key as the method name.
 */
package com.syteza.notes.utils

import android.net.Uri
import android.os.Bundle

import com.syteza.notes.main.utils.ApplicationContext

object SettingsUtils {

    private const val PEN_SERVICE_URI = "content://com.lenovo.penservice.provider"

    @JvmStatic
    fun setNoteFloatViewLocation(key: String, value: String) {
        setSecureSettings(key, Bundle().apply { putString(key, value) })
    }

    @JvmStatic
    fun setNoteEditContent(key: String, value: Int) {
        setSecureSettings(key, Bundle().apply { putInt(key, value) })
    }

    @JvmStatic
    fun setSecureSettings(key: String, extras: Bundle) {
        val bundle = ApplicationContext.context.contentResolver.call(
            Uri.parse(PEN_SERVICE_URI),
            key,
            null,
            extras
        )
        // The provider may return null, so both reads use safe calls. getBoolean reports false
        // when the key is absent.
        Logger.d("setSecureSettings extras = $extras containsKey = ${bundle?.containsKey(key)} value = ${bundle?.getBoolean(key)}")

    }

}
