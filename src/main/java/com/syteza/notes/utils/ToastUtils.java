/*
 * Shows short toasts through one shared Toast guarded by a lock, so a new message reuses or
 * replaces the current toast.
 */
package com.syteza.notes.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastUtils {
    private ToastUtils () {}

    private static Toast toast;
    private static volatile Object lock = new Object();

    /**
     * 使用Application的context来toast
     */
    public static void showToast(Context context, String msg) {
        synchronized (lock) {
            if (toast == null) {
                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
            }
            toast.show();
        }

    }

    /**
     * 使用Application的context来toast
     */
    public static void showToast(Context context, int resId) {
        synchronized (lock) {
            if (toast == null) {
                toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
            } else {
                // A resource id cancels the current toast and builds a fresh one around its old
                // view before setting the new text.
                View view = toast.getView();
                toast.cancel();
                toast = new Toast(context);
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setText(resId);
            }
            toast.show();
        }
    }
}
