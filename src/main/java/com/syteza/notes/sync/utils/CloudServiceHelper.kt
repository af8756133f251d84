/*
 * Picks which of two installed cloud service packages to talk to, and returns that package's
 * settings deep link, sync switch URI or status-observer URI. Every lookup checks
 * CLOUD_SERVICE_PACKAGE_NAME_LENOVO first and falls back to CLOUD_SERVICE_PACKAGE_NAME_ZUI, so
 * when both are installed the first one wins. When neither is installed, each getter returns null.
 * Installation is probed through PackageManager on every call, and nothing is cached, so
 * installing or removing a package takes effect on the next call.
 */
package com.syteza.notes.sync.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.syteza.notes.utils.Logger
import kotlin.jvm.JvmStatic

object CloudServiceHelper {
    const val CLOUD_SERVICE_PACKAGE_NAME_ZUI = "com.syteza.cloudservice"
    const val CLOUD_SERVICE_PACKAGE_NAME_LENOVO = "com.lenovo.leos.cloud.sync"

    /**
     * Switch URIs end with this app's package segment, while the observer URIs stop at the parent
     * dialect_toggle path.
     */
    private val URI_CLOUD_SERVICE_SYNC_SWITCH_ZUI =
        Uri.parse("content://com.syteza.cloudservice.option/dialect_toggle/com.syteza.notes")
    private val URI_CLOUD_SERVICE_SYNC_STATUS_OBSERVER_ZUI =
        Uri.parse("content://com.syteza.cloudservice.option/dialect_toggle")
    private val URI_CLOUD_INTENT_ZUI =
        Uri.parse("lecloudsrv://ptn/backup_d_setting.do?entry=com.syteza.notes")

    private val URI_CLOUD_SERVICE_SYNC_SWITCH_LENOVO =
        Uri.parse("content://com.lenovo.leos.cloud.sync.option/dialect_toggle/com.syteza.notes")
    private val URI_CLOUD_SERVICE_SYNC_STATUS_OBSERVER_LENOVO =
        Uri.parse("content://com.lenovo.leos.cloud.sync.option/dialect_toggle")
    private val URI_CLOUD_INTENT_LENOVO =
        Uri.parse("lesync://ptn/backup_d_setting.do?entry=com.syteza.notes")

    @JvmStatic
    fun jumpToCloudService(context: Context) {
        // With no cloud package installed the data URI is null; a failed startActivity is caught
        // and only logged, so callers never see the exception.
        try {
            val intent = Intent(Intent.ACTION_VIEW, getCloudServiceSyncIntentURI(context)).apply {
                // NEW_TASK allows starting from a non-activity context such as the application
                // context.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Logger.e("jumpToCloudService error :: ${e.message}")
        }
    }

    private fun getCloudServiceSyncIntentURI(context: Context): Uri? {
        return if (isLenovoCloudAvailable(context)) {
            URI_CLOUD_INTENT_LENOVO
        } else if (isZUICloudAvailable(context)) {
            URI_CLOUD_INTENT_ZUI
        } else {
            null
        }
    }

    @JvmStatic
    fun getCloudServiceSyncSwitch(context: Context?): Uri? {
        return if (isLenovoCloudAvailable(context)) {
            URI_CLOUD_SERVICE_SYNC_SWITCH_LENOVO
        } else if (isZUICloudAvailable(context)) {
            URI_CLOUD_SERVICE_SYNC_SWITCH_ZUI
        } else {
            null
        }
    }

    @JvmStatic
    fun getCloudServiceSyncStatus(context: Context?): Uri? {
        return if (isLenovoCloudAvailable(context)) {
            URI_CLOUD_SERVICE_SYNC_STATUS_OBSERVER_LENOVO
        } else if (isZUICloudAvailable(context)) {
            URI_CLOUD_SERVICE_SYNC_STATUS_OBSERVER_ZUI
        } else {
            null
        }
    }

    private fun isCloudAvailable(context: Context?, packageName: String): Boolean {
        return try {
            // Only NameNotFoundException counts as not installed; the returned PackageInfo itself
            // is ignored.
            context?.packageManager?.getPackageInfo(packageName, PackageManager.GET_SERVICES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.e("Package name not found: $packageName")
            false
        }
    }

    private fun isLenovoCloudAvailable(context: Context?): Boolean {
        return isCloudAvailable(context, CLOUD_SERVICE_PACKAGE_NAME_LENOVO)
    }

    private fun isZUICloudAvailable(context: Context?): Boolean {
        return isCloudAvailable(context, CLOUD_SERVICE_PACKAGE_NAME_ZUI)
    }
}
