/*
 * Groups compile-time constants used by sync code: broadcast action strings, intent extra keys, a
 * settings key and identifiers. Because const vals are inlined into callers at compile time,
 * changing a value requires recompiling every module that uses it.
 */
package com.syteza.notes.sync.utils

object Constants {
    const val LENOVO_RID = "com.syteza.notes"
    const val APPKEY = "YOUR_APP_KEY"
    const val EXTRA_KEY_LOGIN_STATUS = "status"
    const val ACTION_LOGIN_STATUS_CHANGED = "com.syteza.notes.LOGIN_STATUS_CHANGE"
    const val ACTION_AUTO_SYNC_STATUS_CHAGNED = "com.syteza.notes.AUTO_SYNC_STATUS_CHAGNED"
    /**
     * Unlike the other actions, this one lies outside the app's own com.syteza.notes prefix.
     */
    const val ACTION_LOGIN_CHANGE = "com.lenovo.lsf.action.LENOVOUSER_STATUS"
    const val ACTION_START_SYNC = "com.syteza.notes.SYNCING"

    /**
     * Receivers match actions by exact string, so these values must stay identical on the sending
     * and receiving sides.
     */
    const val ACTION_ON_SYNC_DATA_END = "com.syteza.notes.SYNC_DATA_END"
    const val SYNC_DATA_RESULT = "sync_data_result"

    const val KEY_SYNC_DELETE_UUID = "sync_delete_uuid"
    const val ACTION_SYNC_DELETE_NOTE = "com.syteza.notes.SYNC_DELETE_NOTE"
    const val ACTION_SYNC_UPDATE_LIST = "com.syteza.notes.SYNC_UPDATE_LIST"
    const val ACTION_UPDATE_LIST = "com.syteza.notes.UPDATE_LIST"

    const val SETTING_RUN_AI_NOTES = "settings_first_run_ai_notes"
    const val ID_LINK_DATA_MESSAGE = 1
    const val ACTION_NOTES_BROADCAST_PERMISSION = "com.syteza.notes.broadcast_PERMISSION"
}
