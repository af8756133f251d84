/*
 * Hides the action bar, finds the binding class from the nearest parameterized superclass and
 * inflates it by reflection, then sets its root as content and calls initViews. Subclasses supply
 * initViews and initData. The color and icon helpers write straight to the window and its decor
 * view, and in dark mode the icon flags are forced off.
 */
package com.syteza.notes.main.ui;

import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.ActionBar;
import androidx.viewbinding.ViewBinding;

import com.syteza.notes.common.base.BaseJavaActivity;
import com.syteza.notes.main.R;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.PermissionLauncher;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base of the view-binding screens that run their own initData: onCreate inflates the binding named
 * by the subclass's type argument (the first generic superclass up the chain, so a Hilt base may
 * stand between), sets it as content and calls initViews. permissionCallBack finishes the screen
 * when a permission it asked for is refused.
 */
public abstract class BaseVBActivity<T extends ViewBinding> extends zui.appcompat.app.AppCompatActivity {
    protected T binding;
    /**
     * Created with the activity while it is being constructed, so it exists before onCreate runs.
     */
    protected PermissionLauncher permissionLauncher = new PermissionLauncher(this);
    /**
     * If any requested permission is denied, a toast asks the user to allow it and the screen
     * closes.
     */
    protected ActivityResultCallback<PermissionLauncher.Result> permissionCallBack = result -> {
        if (!result.isGrantedAll()) {
            Toast.makeText(this, R.string.pls_open_permission, Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        Type type = getClass().getGenericSuperclass();
        // Walks up from the runtime class until a parameterized superclass appears. For class A
        // extends B<FooBinding>, the first step already yields B<FooBinding>. Reaching Object
        // gives null, which also ends the loop.
        while (!(type instanceof ParameterizedType) && type instanceof Class) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        try {
            // Argument 0 has to be a concrete ViewBinding class. A type variable fails this cast
            // and ends up in the catch below.
            Class<T> clazz = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
            // Generated bindings expose a static inflate(LayoutInflater), so invoke is given a
            // null receiver.
            binding = (T) clazz.getMethod("inflate", android.view.LayoutInflater.class).invoke(null, getLayoutInflater());
            setContentView(binding.getRoot());
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Any reflective or runtime failure is only logged. In that case binding stays null,
            // no content is set, and initViews still runs.
            Logger.e("BaseVBActivity onCreate err : " + e.getMessage());
        }
        initViews();
    }

    public abstract void initViews();

    public abstract void initData();

    protected void setStatusBarBg(int color) {
        getWindow().setStatusBarColor(getResources().getColor(color));
    }

    protected void setNavigationBar(int color) {
        getWindow().setNavigationBarColor(getResources().getColor(color));
        // Any navigation bar color comes with dark navigation icons, still subject to the
        // dark-mode override below.
        setDarkNavigationIcon(true);
    }

    public void setDarkStatusIcon(boolean dark) {
        setSystemUiFlag(android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, dark);
    }

    public void setDarkNavigationIcon(boolean dark) {
        setSystemUiFlag(android.view.View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, dark);
    }

    private void setSystemUiFlag(int flag, boolean on) {
        // In dark mode the flag is always cleared, whatever dark asks for.
        if (BaseJavaActivity.getDarkModeStatus(this)) {
            on = false;
        }
        android.view.View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only this one bit changes; the other system UI flags already on the decor view are kept.
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }
}
