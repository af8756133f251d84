/*
 * Requests runtime permissions through a launcher registered in the constructor and passes one
 * Result to the callback given to launch. launch records the callback and whether several
 * permissions were asked. For a camera-only request outside DeviceUtils.isRegionRow, it also posts
 * a delayed runnable that sets delayedToast. The handler reads those fields, and the companion
 * holds the permission arrays and a direct grant check.
 */
package com.syteza.notes.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import com.syteza.notes.main.utils.NoteTaskExecutor

class PermissionLauncher(caller: ActivityResultCaller) {

    private var callback: ActivityResultCallback<Result>? = null

    private var multiPermission = false

    //拍照权限延迟提示，给打开权限时间
    private lateinit var mRunnable: Runnable
    private var delayedToast = false

    private val launcher: ActivityResultLauncher<Array<String>> =
        caller.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions: Map<String, Boolean> ->
            callback ?: return@registerForActivityResult
            val result = if (multiPermission) { // 如果是多个权限
                // The reported key is the first false entry in map iteration order; when all are
                // granted the key is empty.
                if (permissions.values.contains(false)) { // 如果有一个为false
                    var notGrantedPermission = ""
                    for (permission in permissions) { // 找到为false的权限就跳出，并记录key值
                        if (!permission.value) {
                            notGrantedPermission = permission.key
                            break
                        }
                    }
                    Result(false, notGrantedPermission)
                } else {
                    Result(true, "")
                }
            } else { // 如果是单个权限
                // The runnable is posted only for the one-element camera array, so only this
                // branch cancels it. mRunnable is set here because a non-null callback means
                // launch already ran.
                NoteTaskExecutor.removeCallbacks(mRunnable)
                if (permissions.values.isEmpty()) {
                    return@registerForActivityResult
                }
                // delayedToast is true only if the delay ran out before the answer came. A camera
                // denial after TOAST_DELAYED_FOR_CAMERA_PERMISSION ms gives Result(false,
                // DELAYED_FOR_CAMERA_PERMISSION), and an earlier denial gives Result(false, "").
                if (delayedToast && !(permissions.values.first())) {
                    Result(false, Constants.DELAYED_FOR_CAMERA_PERMISSION)
                } else {
                    if (permissions.values.first()) {
                        Result(true, "")
                    } else {
                        Result(false, "")
                    }
                }
            }
            callback!!.onActivityResult(result)
        }

    fun launch(permissions: Array<String>, callback: ActivityResultCallback<Result>) {

        mRunnable = Runnable {
            delayedToast = true
        }
        if (!DeviceUtils.isRegionRow() && permissions.contentEquals(permissionsCamera)) {
            NoteTaskExecutor.postDelayed(mRunnable, Constants.TOAST_DELAYED_FOR_CAMERA_PERMISSION)
        }
        // This reset comes after posting, since the runnable can only run once the delay has
        // passed; it clears a true left over from an earlier request.
        delayedToast = false

        this.callback = callback
        // A one-element or empty array takes the single-permission path in the handler.
        multiPermission = permissions.size > 1
        launcher.launch(permissions)
    }

    // 权限状态
    data class Result(
        var isGrantedAll: Boolean,
        // 未被授予的权限
        var notGrantedPermission: String
    )

    companion object {
        val permissionsCamera = arrayOf(
            Manifest.permission.CAMERA
        )

        /**
         * READ_MEDIA_IMAGES exists from API 33; older releases ask for WRITE_EXTERNAL_STORAGE.
         */
        val permissionsImage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
            )
        } else {
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }

        val permissionsRecordAudio = arrayOf(
            Manifest.permission.RECORD_AUDIO
        )

        val permissionsNotification = arrayOf(
            Manifest.permission.POST_NOTIFICATIONS
        )

        val premissionsReadContacts = arrayOf(
            Manifest.permission.READ_CONTACTS
        )

        /**
         * 判断当前应用程序是否具有指定的所有权限。
         *
         * @param activity    当前活动实例。
         * @param permissions 希望检查的权限数组。
         * @return 如果应用程序已被授予所有指定的权限，则返回true；否则返回false。
         */
        fun isPermissionsGranted(activity: Activity?, permissions: Array<String>): Boolean {
            // A null activity or an empty array counts as granted; otherwise the first ungranted
            // permission returns false.
            if (activity == null) {
                return true
            }
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
            return true
        }
    }
}
