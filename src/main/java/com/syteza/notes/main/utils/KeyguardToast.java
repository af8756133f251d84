/*
 * Shows one short message at a time as a TextView added through the activity's window manager,
 * tied to that activity's window token. A new message first removes the previous one and its
 * pending timer, then schedules its own removal after two seconds on the main looper. The single
 * shared instance holds the view currently shown, and the timed removal touches that same field on
 * the main thread.
 */
package com.syteza.notes.main.utils;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A toast added straight to the activity's window, so it also shows over the lock screen where
 * notes are written without unlocking.
 */
public class KeyguardToast {

    private static final long DURATION = 2000;
    private static final KeyguardToast sInstance = new KeyguardToast();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mShowing;

    public static KeyguardToast getInstance() {
        return sInstance;
    }

    public void showToastbyWindowManager(Activity activity, int resId) {
        // A finishing activity's window may already be going away, so nothing is shown.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        WindowManager wm = activity.getWindowManager();
        // Cancels the previous timer and removes the previous view, so this class keeps at most
        // one toast on screen.
        hide(wm);
        TextView view = new TextView(activity);
        view.setText(resId);
        view.setBackgroundColor(0xCC333333);
        view.setTextColor(0xFFFFFFFF);
        // 12dp; at density 3 that is 36px sides, 18px top and bottom, and a 216px lift from the
        // bottom (pad * 6).
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.y = pad * 6;
        // If the decor view is not attached yet the token is null and addView fails; the catch
        // then leaves nothing shown.
        lp.token = activity.getWindow().getDecorView().getWindowToken();
        try {
            wm.addView(view, lp);
            mShowing = view;
            // The delayed hide uses the same window manager that added the view.
            mHandler.postDelayed(() -> hide(wm), DURATION);
        } catch (RuntimeException e) {
            mShowing = null;
        }
    }

    private void hide(WindowManager wm) {
        // Clears every pending message on this handler, which only ever carries the hide timer.
        mHandler.removeCallbacksAndMessages(null);
        if (mShowing != null) {
            try {
                wm.removeView(mShowing);
            } catch (RuntimeException ignored) {
                // already gone with its window
            }
            mShowing = null;
        }
    }
}
