/*
 * Marker result and millisecond delay for PermissionLauncher's late camera-permission denial.
 */
package com.syteza.notes.utils

object Constants {

    /**
     * 拍照按钮延迟触发toast
     */
    const val DELAYED_FOR_CAMERA_PERMISSION = "no_operation"
    const val TOAST_DELAYED_FOR_CAMERA_PERMISSION = 9990L
}
