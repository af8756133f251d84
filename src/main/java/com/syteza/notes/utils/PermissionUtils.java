package com.syteza.notes.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Runtime permission requests. Each request method returns true when it had to ask (the answer
 * comes to the activity's onRequestPermissionsResult), false when the permission is already held.
 */
public class PermissionUtils {

    /** The request code MainActivity.onRequestPermissionsResult reads for READ_PHONE_STATE. */
    public static final int REQUEST_PHONE_STATE = 5;

    public static boolean requestPhoneStatePermission(Activity activity) {
        return request(activity, Manifest.permission.READ_PHONE_STATE, REQUEST_PHONE_STATE);
    }

    /** The request code MainActivity.onRequestPermissionsResult reads for CALL_PHONE. */
    public static final int REQUEST_CALL_PHONE = 8;

    public static boolean requestCallPhonePermission(Activity activity) {
        return request(activity, Manifest.permission.CALL_PHONE, REQUEST_CALL_PHONE);
    }

    public static boolean requestAccountPermission(Activity activity, int requestCode) {
        return request(activity, Manifest.permission.GET_ACCOUNTS, requestCode);
    }

    private static boolean request(Activity activity, String permission, int requestCode) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        activity.requestPermissions(new String[]{permission}, requestCode);
        return true;
    }
}
