/*
 * Binds the edit_bar_layout view tree to typed fields: the RelativeLayout root, an ImageView and
 * two TextViews. inflate builds the layout from resources and passes it to bind, which resolves
 * each child by id in a fixed order and either returns a binding or throws naming the first id it
 * could not find.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;

public final class EditBarLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout editBarLayout;

  @NonNull
  public final ImageView ivCancelEdit;

  @NonNull
  public final TextView tvEditTitle;

  @NonNull
  public final TextView tvSelectAll;

  private EditBarLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout editBarLayout, @NonNull ImageView ivCancelEdit,
      @NonNull TextView tvEditTitle, @NonNull TextView tvSelectAll) {
    this.rootView = rootView;
    this.editBarLayout = editBarLayout;
    this.ivCancelEdit = ivCancelEdit;
    this.tvEditTitle = tvEditTitle;
    this.tvSelectAll = tvSelectAll;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the inflater has no container to build layout params for the root, and the
    // caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.edit_bar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditBarLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // editBarLayout is the root view itself, not a child, so it needs no lookup and can never be
      // the missing view; the field and getRoot() return the same object.
      RelativeLayout editBarLayout = (RelativeLayout) rootView;

      id = R.id.iv_cancel_edit;
      ImageView ivCancelEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivCancelEdit == null) {
        break missingId;
      }

      id = R.id.tv_edit_title;
      TextView tvEditTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEditTitle == null) {
        break missingId;
      }

      id = R.id.tv_select_all;
      TextView tvSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectAll == null) {
        break missingId;
      }

      return new EditBarLayoutBinding((RelativeLayout) rootView, editBarLayout, ivCancelEdit,
          tvEditTitle, tvSelectAll);
    }
    // Example: if tv_edit_title is absent, id still holds R.id.tv_edit_title when the block is
    // left, and the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
