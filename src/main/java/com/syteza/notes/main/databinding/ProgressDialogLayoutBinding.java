/*
 * Binds the progress_dialog_layout layout, a RelativeLayout root holding a TextView and a
 * ProgressBar. inflate loads the layout and hands its root to bind. bind finds both children by ID
 * and, if either is absent, throws before any binding is built, naming the first one missing.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;

public final class ProgressDialogLayoutBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView progressHint;

    @NonNull
    public final ProgressBar progressbar;

    private ProgressDialogLayoutBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView progressHint, @NonNull ProgressBar progressbar) {
        this.rootView = rootView;
        this.progressHint = progressHint;
        this.progressbar = progressbar;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProgressDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent true the parent must be non-null, since addView is called on it
     * directly; inflating with false keeps the layout's own root as the binding's root.
     */
    @NonNull
    public static ProgressDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.progress_dialog_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProgressDialogLayoutBinding bind(@NonNull View rootView) {
        // Each lookup stores its ID so a missing view can be named in the exception.
        int id;
        // Order matters only for the message: if both views are missing, progress_hint is reported
        // because it is checked first.
        missingId: {
            id = R.id.progress_hint;
            TextView progressHint = ViewBindings.findChildViewById(rootView, id);
            if (progressHint == null) {
                break missingId;
            }

            id = R.id.progressbar;
            ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
            if (progressbar == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout only here, after both lookups, so a root of
            // another type fails with ClassCastException, not with the missing-view message.
            return new ProgressDialogLayoutBinding((RelativeLayout) rootView, progressHint,
                    progressbar);
        }
        // getResourceName gives the full name of the failed ID for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
