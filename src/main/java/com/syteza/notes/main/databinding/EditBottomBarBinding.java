/*
 * Binds the edit_bottom_bar layout: a LinearLayout root holding six ImageViews, each exposed as a
 * public final field. Both inflate overloads end in bind, so every instance, however created, has
 * passed the same six lookups; a binding is either fully populated or never returned.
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

public final class EditBottomBarBinding implements ViewBinding {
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

  private EditBottomBarBinding(@NonNull LinearLayout rootView,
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
  public static EditBottomBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent is applied through addView after inflation rather than by the inflater, which
   * keeps the added root the same view that bind receives and getRoot returns; a true flag with a
   * null parent throws at addView.
   */
  @NonNull
  public static EditBottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.edit_bottom_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditBottomBarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // The six lookups run in a fixed order, check through voice; with pen and redo both absent,
    // the block is left at pen and redo is never searched for.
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

      // rootView must be a LinearLayout; the cast throws ClassCastException otherwise, and only
      // after all six children have been found.
      return new EditBottomBarBinding((LinearLayout) rootView, editActivityIvCheck,
          editActivityIvPen, editActivityIvPic, editActivityIvRedo, editActivityIvUndo,
          editActivityIvVoice);
    }
    // getResourceName turns the int id into its package-qualified name, such as the one for
    // edit_activity_iv_voice, so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
