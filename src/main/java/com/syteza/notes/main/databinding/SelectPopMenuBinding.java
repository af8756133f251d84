/*
 * Binds the select_pop_menu layout. inflate loads it and passes the root to bind, which looks up
 * twelve required children by ID in a fixed order and only then builds the binding. The root must
 * be a LinearLayout; it is held privately for getRoot, while each found child is a public final
 * field. The first ID with no matching view stops the scan and becomes a NullPointerException
 * message, so callers never receive a partly filled binding.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;
import com.syteza.notes.main.ui.TriangleView;

public final class SelectPopMenuBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivPopMenu;

    @NonNull
    public final TextView selectCopy;

    @NonNull
    public final TextView selectCopyText;

    @NonNull
    public final TextView selectDelete;

    @NonNull
    public final TextView selectSave;

    @NonNull
    public final TextView selectShare;

    @NonNull
    public final LinearLayout textLinear;

    /**
     * The app's own TriangleView; the view with ID triangle_view must be that class, or the
     * assignment in bind throws ClassCastException.
     */
    @NonNull
    public final TriangleView triangleView;

    @NonNull
    public final View viewLeftCopy;

    @NonNull
    public final View viewLeftDelete;

    @NonNull
    public final View viewLeftSave;

    @NonNull
    public final View viewLeftShare;

    /**
     * Private, so the public path to an instance is through bind with all views present.
     */
    private SelectPopMenuBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivPopMenu,
            @NonNull TextView selectCopy, @NonNull TextView selectCopyText,
            @NonNull TextView selectDelete, @NonNull TextView selectSave, @NonNull TextView selectShare,
            @NonNull LinearLayout textLinear, @NonNull TriangleView triangleView,
            @NonNull View viewLeftCopy, @NonNull View viewLeftDelete, @NonNull View viewLeftSave,
            @NonNull View viewLeftShare) {
        this.rootView = rootView;
        this.ivPopMenu = ivPopMenu;
        this.selectCopy = selectCopy;
        this.selectCopyText = selectCopyText;
        this.selectDelete = selectDelete;
        this.selectSave = selectSave;
        this.selectShare = selectShare;
        this.textLinear = textLinear;
        this.triangleView = triangleView;
        this.viewLeftCopy = viewLeftCopy;
        this.viewLeftDelete = viewLeftDelete;
        this.viewLeftSave = viewLeftSave;
        this.viewLeftShare = viewLeftShare;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SelectPopMenuBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing false to the inflater and attaching afterwards keeps the returned root as the
     * layout's own top view. With attachToParent true, a null parent makes addView throw.
     */
    @NonNull
    public static SelectPopMenuBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.select_pop_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Because findChildViewById is generic, a view found with the right ID but a different class
     * throws ClassCastException at its assignment, not the missing-view exception.
     */
    @NonNull
    public static SelectPopMenuBinding bind(@NonNull View rootView) {
        // Each lookup stores its ID so a missing view can be named in the exception.
        int id;
        // After a break, id still holds the ID that failed. For example, with select_share absent,
        // the five earlier lookups succeed and the message names select_share.
        missingId: {
            id = R.id.iv_pop_menu;
            ImageView ivPopMenu = ViewBindings.findChildViewById(rootView, id);
            if (ivPopMenu == null) {
                break missingId;
            }

            id = R.id.select_copy;
            TextView selectCopy = ViewBindings.findChildViewById(rootView, id);
            if (selectCopy == null) {
                break missingId;
            }

            id = R.id.select_copy_text;
            TextView selectCopyText = ViewBindings.findChildViewById(rootView, id);
            if (selectCopyText == null) {
                break missingId;
            }

            id = R.id.select_delete;
            TextView selectDelete = ViewBindings.findChildViewById(rootView, id);
            if (selectDelete == null) {
                break missingId;
            }

            id = R.id.select_save;
            TextView selectSave = ViewBindings.findChildViewById(rootView, id);
            if (selectSave == null) {
                break missingId;
            }

            id = R.id.select_share;
            TextView selectShare = ViewBindings.findChildViewById(rootView, id);
            if (selectShare == null) {
                break missingId;
            }

            id = R.id.text_linear;
            LinearLayout textLinear = ViewBindings.findChildViewById(rootView, id);
            if (textLinear == null) {
                break missingId;
            }

            id = R.id.triangle_view;
            TriangleView triangleView = ViewBindings.findChildViewById(rootView, id);
            if (triangleView == null) {
                break missingId;
            }

            id = R.id.view_left_copy;
            View viewLeftCopy = ViewBindings.findChildViewById(rootView, id);
            if (viewLeftCopy == null) {
                break missingId;
            }

            id = R.id.view_left_delete;
            View viewLeftDelete = ViewBindings.findChildViewById(rootView, id);
            if (viewLeftDelete == null) {
                break missingId;
            }

            id = R.id.view_left_save;
            View viewLeftSave = ViewBindings.findChildViewById(rootView, id);
            if (viewLeftSave == null) {
                break missingId;
            }

            id = R.id.view_left_share;
            View viewLeftShare = ViewBindings.findChildViewById(rootView, id);
            if (viewLeftShare == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only here, after all twelve lookups succeed, so a
            // root of another type fails with ClassCastException rather than the missing-view
            // message.
            return new SelectPopMenuBinding((LinearLayout) rootView, ivPopMenu, selectCopy,
                    selectCopyText, selectDelete, selectSave, selectShare, textLinear, triangleView,
                    viewLeftCopy, viewLeftDelete, viewLeftSave, viewLeftShare);
        }
        // getResourceName gives the full name of the failed ID for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
