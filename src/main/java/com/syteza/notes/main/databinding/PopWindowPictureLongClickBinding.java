/*
 * Binds the pop_window_picture_long_click layout. inflate loads it and hands the root to bind,
 * which finds each required child by ID in a fixed order and builds the binding only when all of
 * them exist. The root must be a LinearLayout; it is kept privately and returned by getRoot, while
 * the found children are exposed as public final fields.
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

public final class PopWindowPictureLongClickBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Found by ID below the root, unlike rootView, which is the layout's top view itself.
     */
    @NonNull
    public final LinearLayout popTextLinear;

    /**
     * Typed as the app's TriangleView, so the view with ID triangle_view must be of that class or
     * bind fails with ClassCastException.
     */
    @NonNull
    public final TriangleView triangleView;

    @NonNull
    public final TextView tvBigPic;

    @NonNull
    public final TextView tvOriginPic;

    @NonNull
    public final TextView tvPicDelete;

    @NonNull
    public final TextView tvPicSave;

    /**
     * Named with a tv prefix but typed as ImageView; the view with ID tv_pop_menu must be an
     * ImageView.
     */
    @NonNull
    public final ImageView tvPopMenu;

    @NonNull
    public final TextView tvSmallPic;

    @NonNull
    public final View viewLeftBig;

    @NonNull
    public final View viewLeftDelete;

    @NonNull
    public final View viewLeftOrigin;

    @NonNull
    public final View viewLeftSmall;

    /**
     * Private; bind calls it only after every lookup has returned a view.
     */
    private PopWindowPictureLongClickBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout popTextLinear, @NonNull TriangleView triangleView,
            @NonNull TextView tvBigPic, @NonNull TextView tvOriginPic, @NonNull TextView tvPicDelete,
            @NonNull TextView tvPicSave, @NonNull ImageView tvPopMenu, @NonNull TextView tvSmallPic,
            @NonNull View viewLeftBig, @NonNull View viewLeftDelete, @NonNull View viewLeftOrigin,
            @NonNull View viewLeftSmall) {
        this.rootView = rootView;
        this.popTextLinear = popTextLinear;
        this.triangleView = triangleView;
        this.tvBigPic = tvBigPic;
        this.tvOriginPic = tvOriginPic;
        this.tvPicDelete = tvPicDelete;
        this.tvPicSave = tvPicSave;
        this.tvPopMenu = tvPopMenu;
        this.tvSmallPic = tvSmallPic;
        this.viewLeftBig = viewLeftBig;
        this.viewLeftDelete = viewLeftDelete;
        this.viewLeftOrigin = viewLeftOrigin;
        this.viewLeftSmall = viewLeftSmall;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for inflating without a parent and without attaching.
     */
    @NonNull
    public static PopWindowPictureLongClickBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing false to the inflater and adding the view afterwards lets the binding keep the
     * layout's own root. With attachToParent true, parent must be non-null or addView throws.
     */
    @NonNull
    public static PopWindowPictureLongClickBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.pop_window_picture_long_click, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in field order from pop_text_linear to view_left_small, and the first missing ID
     * stops the scan and is reported. Because findChildViewById is generic, a view with the right
     * ID but the wrong class fails with ClassCastException at the assignment instead of being
     * reported as missing.
     */
    @NonNull
    public static PopWindowPictureLongClickBinding bind(@NonNull View rootView) {
        // Each lookup stores its ID so a missing view can be named in the exception.
        int id;
        // A break from here leaves id set to the failed lookup. For example, a layout lacking
        // tv_pic_save stops after five successful lookups and reports tv_pic_save.
        missingId: {
            id = R.id.pop_text_linear;
            LinearLayout popTextLinear = ViewBindings.findChildViewById(rootView, id);
            if (popTextLinear == null) {
                break missingId;
            }

            id = R.id.triangle_view;
            TriangleView triangleView = ViewBindings.findChildViewById(rootView, id);
            if (triangleView == null) {
                break missingId;
            }

            id = R.id.tv_big_pic;
            TextView tvBigPic = ViewBindings.findChildViewById(rootView, id);
            if (tvBigPic == null) {
                break missingId;
            }

            id = R.id.tv_origin_pic;
            TextView tvOriginPic = ViewBindings.findChildViewById(rootView, id);
            if (tvOriginPic == null) {
                break missingId;
            }

            id = R.id.tv_pic_delete;
            TextView tvPicDelete = ViewBindings.findChildViewById(rootView, id);
            if (tvPicDelete == null) {
                break missingId;
            }

            id = R.id.tv_pic_save;
            TextView tvPicSave = ViewBindings.findChildViewById(rootView, id);
            if (tvPicSave == null) {
                break missingId;
            }

            id = R.id.tv_pop_menu;
            ImageView tvPopMenu = ViewBindings.findChildViewById(rootView, id);
            if (tvPopMenu == null) {
                break missingId;
            }

            id = R.id.tv_small_pic;
            TextView tvSmallPic = ViewBindings.findChildViewById(rootView, id);
            if (tvSmallPic == null) {
                break missingId;
            }

            id = R.id.view_left_big;
            View viewLeftBig = ViewBindings.findChildViewById(rootView, id);
            if (viewLeftBig == null) {
                break missingId;
            }

            id = R.id.view_left_delete;
            View viewLeftDelete = ViewBindings.findChildViewById(rootView, id);
            if (viewLeftDelete == null) {
                break missingId;
            }

            id = R.id.view_left_origin;
            View viewLeftOrigin = ViewBindings.findChildViewById(rootView, id);
            if (viewLeftOrigin == null) {
                break missingId;
            }

            id = R.id.view_left_small;
            View viewLeftSmall = ViewBindings.findChildViewById(rootView, id);
            if (viewLeftSmall == null) {
                break missingId;
            }

            // The cast to LinearLayout happens only here, after all twelve lookups, so a root of
            // another type fails with ClassCastException rather than with the missing-view
            // message.
            return new PopWindowPictureLongClickBinding((LinearLayout) rootView, popTextLinear,
                    triangleView, tvBigPic, tvOriginPic, tvPicDelete, tvPicSave, tvPopMenu, tvSmallPic,
                    viewLeftBig, viewLeftDelete, viewLeftOrigin, viewLeftSmall);
        }
        // Converts the stored ID into its full resource name for a readable message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
