/*
 * Binds the edit_image_bottom_bar layout: a ConstraintLayout root and three ImageViews. inflate
 * reads the layout and delegates to bind, which checks the three children in order and builds the
 * binding only when all exist, so callers can use the fields without null checks.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;

public final class EditImageBottomBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView editActivityIvPicDelete;

  @NonNull
  public final ImageView editActivityIvPicSave;

  @NonNull
  public final ImageView editActivityIvPicScale;

  private EditImageBottomBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView editActivityIvPicDelete, @NonNull ImageView editActivityIvPicSave,
      @NonNull ImageView editActivityIvPicScale) {
    this.rootView = rootView;
    this.editActivityIvPicDelete = editActivityIvPicDelete;
    this.editActivityIvPicSave = editActivityIvPicSave;
    this.editActivityIvPicScale = editActivityIvPicScale;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditImageBottomBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditImageBottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but false lets the inflater size the root for that parent while keeping the
    // inflated root as the returned view; addView then attaches it when asked, and needs parent to
    // be non-null.
    View root = inflater.inflate(R.layout.edit_image_bottom_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditImageBottomBarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Lookups go delete, save, scale; if only scale is absent, the first two succeed and id still
    // holds R.id.edit_activity_iv_pic_scale when the block is left.
    missingId: {
      id = R.id.edit_activity_iv_pic_delete;
      ImageView editActivityIvPicDelete = ViewBindings.findChildViewById(rootView, id);
      if (editActivityIvPicDelete == null) {
        break missingId;
      }

      id = R.id.edit_activity_iv_pic_save;
      ImageView editActivityIvPicSave = ViewBindings.findChildViewById(rootView, id);
      if (editActivityIvPicSave == null) {
        break missingId;
      }

      id = R.id.edit_activity_iv_pic_scale;
      ImageView editActivityIvPicScale = ViewBindings.findChildViewById(rootView, id);
      if (editActivityIvPicScale == null) {
        break missingId;
      }

      return new EditImageBottomBarBinding((ConstraintLayout) rootView, editActivityIvPicDelete,
          editActivityIvPicSave, editActivityIvPicScale);
    }
    // Reached only by a break, so id always names a view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
