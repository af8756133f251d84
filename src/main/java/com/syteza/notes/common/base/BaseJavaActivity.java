/*
 * Base activity that inflates a `ViewBinding` of its generic type and watches the content root for
 * size changes. `onCreate` hides the action bar, creates `binding` by reflection and sets it as
 * the content view. It then calls the subclass hooks `initViews` and `initData` in that order, and
 * finally registers a global layout listener. When the content root's bottom edge moves, as when
 * the soft keyboard opens, the listener posts a 250 ms delayed message; the handler then calls
 * `resetFloatPosition` and records the new bottom. `onDestroy` removes the listener. Helpers set
 * the bar colours and icon contrast, and in night mode the icons are always kept light.
 */
package com.syteza.notes.common.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.viewbinding.ViewBinding;

import com.syteza.notes.main.utils.ApplicationContext;
import com.syteza.notes.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import zui.appcompat.app.AppCompatActivity;

@SuppressWarnings({"unchecked"})
public abstract class BaseJavaActivity<T extends ViewBinding> extends AppCompatActivity {
    // Last bottom edge of the content root handled by the refresh message; the layout listener
    // compares against it.
    protected int rootViewBottom = 0;
    private View rootView;
    protected T binding;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    // The only message `what` the handler reacts to.
    private static final int REFRESH_FLOAT_UTIL_POSITION = 1;

    // 软键盘等 弹窗会引起根布局改变 这时需设置下悬浮工具栏的位置
    private final Handler handler = new Handler(Looper.myLooper() == null ?
            Looper.getMainLooper() : Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_FLOAT_UTIL_POSITION:
                    // Runs on the handler's looper, 250 ms after the change was seen. The bottom
                    // is recorded after the hook, so later layouts at the same size post nothing.
                    resetFloatPosition(rootView);
                    rootViewBottom = rootView.getBottom();
                    break;
            }
        }
    };

    // No-op by default; subclasses override it to reposition floating UI after the root resizes.
    protected void resetFloatPosition(View rootView) {
    }

    @SuppressLint("PrivateApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Reads `BaseJavaActivity<X>` from the concrete class's direct superclass. The subclass
        // must name its binding type there, or the cast to `ParameterizedType` fails.
        Class<T> clazz = null;
        Type superType = getClass().getGenericSuperclass();
        if (superType != null) {
            ParameterizedType type = (ParameterizedType) superType;
            clazz = (Class<T>) type.getActualTypeArguments()[0];
        }
        if (clazz != null) {
            // 开始relect
            try {
                // Uses the binding class's static `inflate(LayoutInflater)`. If it is missing or
                // fails, only a log is written, `binding` stays null and no content view is set,
                // but `initViews` and `initData` still run.
                Method method = clazz.getDeclaredMethod("inflate", LayoutInflater.class);
                binding = (T) method.invoke(null, getLayoutInflater());
                setContentView(binding.getRoot());
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                Logger.e("BaseJavaActivity onCreate err : " + e.getMessage());
            }
        }

        initViews();

        initData();

        registerLayoutListener();
    }

    private void registerLayoutListener() {
        // Falls back to the window's `android.R.id.content` view when no root has been captured
        // yet.
        if (rootView == null && getWindow() != null && getWindow().getDecorView() != null) {
            rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        }
        if (rootView != null) {
            // The listener is created once and reused, so `onDestroy` can remove the same instance
            // that was added.
            if (mOnGlobalLayoutListener == null) {
                mOnGlobalLayoutListener = () -> {
                    // Example: the keyboard opens and the bottom drops from 2000 to 1200. Each
                    // layout pass before the delayed message runs posts another message, since
                    // `rootViewBottom` is still 2000. Once one runs and records 1200, further
                    // passes stop posting.
                    if (rootViewBottom != rootView.getBottom()) {
                        Message msg = new Message();
                        msg.what = REFRESH_FLOAT_UTIL_POSITION;
                        handler.sendMessageDelayed(msg,250);
                    }
                };
            }
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
    }

    protected abstract void initViews();

    protected abstract void initData();

    // `color` is a colour resource id, resolved through the application context.
    protected void setStatusBarBg(int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        getWindow().setStatusBarColor(ApplicationContext.context.getResources().getColor(color));
    }

    protected void setNavigationBar(int color) {
        getWindow().setNavigationBarColor(ApplicationContext.context.getResources().getColor(color));
        // Asks for dark navigation icons, which `setDarkNavigationIcon` overrides to light in
        // night mode.
        setDarkNavigationIcon(true);
    }

    public void setDarkStatusIcon(boolean dark) {
        // In night mode the request is ignored and the light-bar flag is cleared, so the icons
        // stay light on a dark bar.
        if (getDarkModeStatus(this))
            dark = false;
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            int vis = decorView.getSystemUiVisibility();
            if (dark) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(vis);
        }
    }

    public void setDarkNavigationIcon(boolean dark) {
        if (getDarkModeStatus(this))
            dark = false;
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            int vis = decorView.getSystemUiVisibility();
            if (dark) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            decorView.setSystemUiVisibility(vis);
        }
    }

    public static boolean getDarkModeStatus(Context context) {
        // Masks `uiMode` down to its night bits and compares them with `UI_MODE_NIGHT_YES`.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each part of the chain is null-checked because the window or decor may already be gone
        // during teardown.
        if (mOnGlobalLayoutListener != null && getWindow() != null &&
                getWindow().getDecorView() != null && getWindow().getDecorView().getViewTreeObserver() != null) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
    }
}
