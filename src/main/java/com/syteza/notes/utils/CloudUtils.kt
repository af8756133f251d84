/*
 * Decides whether cloud backup is offered. A true system property enables it outright; otherwise
 * the named sync package must be installed and DeviceUtils.isRegionRow must be false.
 */
package com.syteza.notes.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

/**
 * @name CloudUtils
 * @description 提供判断是否支持云服务的工具类。
 * 提供了两种不同的方式来判断设备是否支持云服务。
 */

object CloudUtils {
    private const val RO_CONFIG_LGSI_GRAFFITINOTES_CLOUDSERVICE =
        "ro.config.lgsi.graffitinotes.cloudservice"

    /**
     * 是否支持云作为备份方式。
     */
    fun isSupportCloud(context: Context): Boolean {
        return if (SystemProps.getBoolean(
                RO_CONFIG_LGSI_GRAFFITINOTES_CLOUDSERVICE
            )
        ) {
            true
        } else isPackageInstalled(context, COM_LENOVO_LEOS_CLOUD_SYNC) && !DeviceUtils.isRegionRow()
    }

    private const val COM_LENOVO_LEOS_CLOUD_SYNC = "com.lenovo.leos.cloud.sync"

    /**
     * 检查给定应用程序包名是否已安装。
     *
     * @param context 应用程序上下文
     * @param pkgName 应用程序包名
     * @return 如果给定应用程序包名已安装，则返回true；否则返回false
     */
    fun isPackageInstalled(context: Context, pkgName: String): Boolean {
        var packageInfo: PackageInfo? = null
        try {
            // getPackageInfo throws NameNotFoundException for a missing package, which is logged
            // and leaves packageInfo null. A null packageManager also yields false.
            packageInfo = context.packageManager?.getPackageInfo(pkgName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.e("$pkgName Name Not Found.")
        }
        return packageInfo != null
    }
}
