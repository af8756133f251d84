/*
 * Binds the edit_bottom_bar_phone layout to a LinearLayout root and six ImageView fields. It looks
 * up the same six ids, under the same field names and in the same order, as EditBottomBarBinding
 * but inflates a different layout resource, so which class is used decides which layout file is
 * read. inflate passes its result to bind, which returns a full binding or throws on the first id
 * not found.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;

public final class EditBottomBarPhoneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView editActivityIvCheck;

  @NonNull
  public final ImageView editActivityIvPen;

  @NonNull
  public final ImageView editActivityIvPic;

  @NonNull
  public final ImageView editActivityIvRedo;

  @NonNull
  public final ImageView editActivityIvUndo;

  @NonNull
  public final ImageView editActivityIvVoice;

  private EditBottomBarPhoneBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView editActivityIvCheck, @NonNull ImageView editActivityIvPen,
      @NonNull ImageView editActivityIvPic, @NonNull ImageView editActivityIvRedo,
      @NonNull ImageView editActivityIvUndo, @NonNull ImageView editActivityIvVoice) {
    this.rootView = rootView;
    this.editActivityIvCheck = editActivityIvCheck;
    this.editActivityIvPen = editActivityIvPen;
    this.editActivityIvPic = editActivityIvPic;
    this.editActivityIvRedo = editActivityIvRedo;
    this.editActivityIvUndo = editActivityIvUndo;
    this.editActivityIvVoice = editActivityIvVoice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditBottomBarPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params for the root, so
    // params declared on the layout's root element are not applied; attaching is left to the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditBottomBarPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.edit_bottom_bar_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditBottomBarPhoneBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Each lookup overwrites id before searching, so the value left in id when the block is left
    // is exactly the view that was missing; a layout with all six present never reaches the code
    // after the block.
    missingId: {
      id = R.id.edit_activity_iv_check;
      ImageView editActivityIvCheck = ViewBindings.findChildViewById(rootView, id);
      if (editActivityIvCheck == null) {
        break missingId;
      }

      id = R.id.edit_activity_iv_pen;
      ImageView editActivityIvPen = ViewBindings.findChildViewById(rootView, id);
      if (editActivityIvPen == null) {
        break missingId;
      }

      id = R.id.edit_activity_iv_pic;
      ImageView editActivityIvPic = ViewBindings.findChildViewById(rootView, id);
      if (editActivityIvPic == null) {
        break missingId;
      }

      id = R.id.edit_activity_iv_redo;
      ImageView editActivityIvRedo = ViewBindings.findChildViewById(rootView, id);
      if (editActivityIvRedo == null) {
        break missingId;
      }

      id = R.id.edit_activity_iv_undo;
      ImageView editActivityIvUndo = ViewBindings.findChildViewById(rootView, id);
      if (editActivityIvUndo == null) {
        break missingId;
      }

      id = R.id.edit_activity_iv_voice;
      ImageView editActivityIvVoice = ViewBindings.findChildViewById(rootView, id);
      if (editActivityIvVoice == null) {
        break missingId;
      }

      // The cast to LinearLayout is only reached once all six children are present, so a wrong
      // root type surfaces as ClassCastException, not as the missing-view message.
      return new EditBottomBarPhoneBinding((LinearLayout) rootView, editActivityIvCheck,
          editActivityIvPen, editActivityIvPic, editActivityIvRedo, editActivityIvUndo,
          editActivityIvVoice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
