/*
 * Binds the preview_fragment_actionbar layout, whose root is a RelativeLayout and which includes
 * two nested layouts with their own bindings. bind looks up each required child by ID in order.
 * For the two included layouts it finds the included root view and passes it to
 * EditImageBottomBarBinding.bind or EditBottomBarBinding.bind, then stores the resulting binding
 * as a field. A missing ID stops the scan and raises a NullPointerException naming that ID.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;

public final class PreviewFragmentActionbarBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView backMain;

    /**
     * Holds a binding object, not a view; its root is the view found under
     * edit_activity_bottom_image_ll, and that layout's own views are reached through it.
     */
    @NonNull
    public final EditImageBottomBarBinding editActivityBottomImageLl;

    /**
     * Same pattern as editActivityBottomImageLl, built from the view with ID
     * edit_activity_bottom_ll.
     */
    @NonNull
    public final EditBottomBarBinding editActivityBottomLl;

    @NonNull
    public final ImageView fullScreen;

    @NonNull
    public final ImageView ivTitleShowShare;

    /**
     * Not a separate child: bind casts the root to RelativeLayout for this field, so it is the
     * same object as rootView.
     */
    @NonNull
    public final RelativeLayout previewTitleLayout;

    /**
     * Despite the rl prefix it is typed as LinearLayout, so the view with ID
     * rl_title_show_date_layout must be one.
     */
    @NonNull
    public final LinearLayout rlTitleShowDateLayout;

    @NonNull
    public final TextView tvTitleEditFinish;

    @NonNull
    public final TextView tvTitleEditName;

    @NonNull
    public final TextView tvTitleShowDate;

    @NonNull
    public final TextView tvTitleShowTime;

    /**
     * Private; reached only from bind once all lookups and both nested binds have succeeded.
     */
    private PreviewFragmentActionbarBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView backMain, @NonNull EditImageBottomBarBinding editActivityBottomImageLl,
            @NonNull EditBottomBarBinding editActivityBottomLl, @NonNull ImageView fullScreen,
            @NonNull ImageView ivTitleShowShare, @NonNull RelativeLayout previewTitleLayout,
            @NonNull LinearLayout rlTitleShowDateLayout, @NonNull TextView tvTitleEditFinish,
            @NonNull TextView tvTitleEditName, @NonNull TextView tvTitleShowDate,
            @NonNull TextView tvTitleShowTime) {
        this.rootView = rootView;
        this.backMain = backMain;
        this.editActivityBottomImageLl = editActivityBottomImageLl;
        this.editActivityBottomLl = editActivityBottomLl;
        this.fullScreen = fullScreen;
        this.ivTitleShowShare = ivTitleShowShare;
        this.previewTitleLayout = previewTitleLayout;
        this.rlTitleShowDateLayout = rlTitleShowDateLayout;
        this.tvTitleEditFinish = tvTitleEditFinish;
        this.tvTitleEditName = tvTitleEditName;
        this.tvTitleShowDate = tvTitleShowDate;
        this.tvTitleShowTime = tvTitleShowTime;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PreviewFragmentActionbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflating with false and then calling addView keeps the layout's own root as the result.
     * With attachToParent true, parent must be non-null, since addView is called on it directly.
     */
    @NonNull
    public static PreviewFragmentActionbarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.preview_fragment_actionbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The nested bind calls run inside the scan, so an exception from one of them propagates out
     * of this method before the remaining IDs are checked.
     */
    @NonNull
    public static PreviewFragmentActionbarBinding bind(@NonNull View rootView) {
        // Each lookup stores its ID so a missing view can be named in the exception.
        int id;
        missingId: {
            id = R.id.back_main;
            ImageView backMain = ViewBindings.findChildViewById(rootView, id);
            if (backMain == null) {
                break missingId;
            }

            // Looked up as a plain View because the found view is handed to the nested binding
            // rather than stored directly.
            id = R.id.edit_activity_bottom_image_ll;
            View editActivityBottomImageLl = ViewBindings.findChildViewById(rootView, id);
            if (editActivityBottomImageLl == null) {
                break missingId;
            }
            // If the included layout lacks a view its binding requires, that bind throws here, and
            // later lookups such as full_screen are never reached.
            EditImageBottomBarBinding binding_editActivityBottomImageLl = EditImageBottomBarBinding.bind(editActivityBottomImageLl);

            id = R.id.edit_activity_bottom_ll;
            View editActivityBottomLl = ViewBindings.findChildViewById(rootView, id);
            if (editActivityBottomLl == null) {
                break missingId;
            }
            EditBottomBarBinding binding_editActivityBottomLl = EditBottomBarBinding.bind(editActivityBottomLl);

            id = R.id.full_screen;
            ImageView fullScreen = ViewBindings.findChildViewById(rootView, id);
            if (fullScreen == null) {
                break missingId;
            }

            id = R.id.iv_title_show_share;
            ImageView ivTitleShowShare = ViewBindings.findChildViewById(rootView, id);
            if (ivTitleShowShare == null) {
                break missingId;
            }

            // Cast from the root itself rather than looked up by ID. If the root is not a
            // RelativeLayout, this throws ClassCastException here, after the first five lookups
            // have succeeded.
            RelativeLayout previewTitleLayout = (RelativeLayout) rootView;

            id = R.id.rl_title_show_date_layout;
            LinearLayout rlTitleShowDateLayout = ViewBindings.findChildViewById(rootView, id);
            if (rlTitleShowDateLayout == null) {
                break missingId;
            }

            id = R.id.tv_title_edit_finish;
            TextView tvTitleEditFinish = ViewBindings.findChildViewById(rootView, id);
            if (tvTitleEditFinish == null) {
                break missingId;
            }

            id = R.id.tv_title_edit_name;
            TextView tvTitleEditName = ViewBindings.findChildViewById(rootView, id);
            if (tvTitleEditName == null) {
                break missingId;
            }

            id = R.id.tv_title_show_date;
            TextView tvTitleShowDate = ViewBindings.findChildViewById(rootView, id);
            if (tvTitleShowDate == null) {
                break missingId;
            }

            id = R.id.tv_title_show_time;
            TextView tvTitleShowTime = ViewBindings.findChildViewById(rootView, id);
            if (tvTitleShowTime == null) {
                break missingId;
            }

            // The root is cast a second time for the rootView argument; this cannot fail, because
            // the same cast already succeeded for previewTitleLayout.
            return new PreviewFragmentActionbarBinding((RelativeLayout) rootView, backMain,
                    binding_editActivityBottomImageLl, binding_editActivityBottomLl, fullScreen,
                    ivTitleShowShare, previewTitleLayout, rlTitleShowDateLayout, tvTitleEditFinish,
                    tvTitleEditName, tvTitleShowDate, tvTitleShowTime);
        }
        // For example, if tv_title_edit_name is absent, the lookups through tv_title_edit_finish
        // succeed and the message names tv_title_edit_name by its full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
