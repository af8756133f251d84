/*
 * Wraps the preference_dash_line layout, which exposes no child views. Because of that, bind only
 * checks the root for null and casts it to LinearLayout, and the inflate overloads load the layout
 * and pass its root to bind.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syteza.notes.main.R;

public final class PreferenceDashLineBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private PreferenceDashLineBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PreferenceDashLineBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PreferenceDashLineBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.preference_dash_line, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PreferenceDashLineBinding bind(@NonNull View rootView) {
        // No child lookup here would touch rootView before the cast, and casting null succeeds, so
        // this check is what keeps a null root from being stored.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new PreferenceDashLineBinding((LinearLayout) rootView);
    }
}
