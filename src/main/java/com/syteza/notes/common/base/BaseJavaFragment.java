/*
 * Base fragment that builds its `ViewBinding` by reflection from the generic type argument of its
 * direct superclass. `onCreateView` calls the binding's static three-argument `inflate` and
 * returns its root. `onViewCreated` then calls `initViews` and `initData`, so both hooks can use
 * `binding`.
 */
package com.syteza.notes.common.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.syteza.notes.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

@SuppressWarnings({"unchecked"})
public abstract class BaseJavaFragment<T extends ViewBinding> extends Fragment {

    protected T binding;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();

        initData();
    }

    @SuppressLint("PrivateApi")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Class<T> clazz = null;
        Type superType = getClass().getGenericSuperclass();
        if (superType != null) {
            ParameterizedType type = (ParameterizedType) superType;
            // The concrete fragment must extend `BaseJavaFragment<X>` directly, or this cast
            // fails.
            clazz = (Class<T>) type.getActualTypeArguments()[0];
        }
        if (clazz != null) {
            try {
                Method method = clazz.getDeclaredMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
                // Passes false for attaching, since the fragment system adds the returned view to
                // `container` itself.
                binding = (T) method.invoke(null, getLayoutInflater(), container, false);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                Logger.e("BaseJavaFragment onCreateView err : " + e.getMessage());
                // Unlike the activity, a failed inflate is rethrown here, so the fragment never
                // continues without a binding.
                throw new IllegalStateException("Unable to inflate view binding " + clazz.getName(), e);
            }
        }
        return binding.getRoot();
    }

    protected abstract void initViews();

    protected abstract void initData();
}
