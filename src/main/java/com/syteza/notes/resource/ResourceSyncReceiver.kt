/*
 * Listens for the language-package status broadcast and hands its version code and language name
 * to ResourceSyncManager.start, which does the sync off the main thread.
 */
package com.syteza.notes.resource

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.syteza.notes.utils.Logger

/**
 * 注册接受资源文件同步的广播，开始同步操作
 */
class ResourceSyncReceiver: BroadcastReceiver() {
    private val action = "lenovo.intent.action.LANGUAGE_PACKAGE_STATUS"
    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.d("ResourceSyncReceiver action :" + (intent?.action))
        if (intent != null && intent.action == action) {
            try {
                // A missing code extra reads as 0, which start treats as unreliable when the
                // language is also absent, falling back to the provider.
                val code = intent.getIntExtra("code", 0)
                val languageType = intent.getStringExtra("language_type")
                ResourceSyncManager.start(context, code, languageType)
            } catch (e: Exception) {
                Logger.e("ResourceSyncReceiver err : ${e.message}")
            }
        }
    }
}
