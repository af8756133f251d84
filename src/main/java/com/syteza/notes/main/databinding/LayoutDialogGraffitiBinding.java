/*
 * Gives typed access to the views of the layout_dialog_graffiti resource: a linear layout root,
 * two text views and an image view. Each inflate method passes the inflated root to bind, which
 * requires all three children and builds the instance through the private constructor. A missing
 * child makes bind throw, so every public field is non-null after construction.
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

public final class LayoutDialogGraffitiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final TextView dialogTitle2;

  @NonNull
  public final ImageView imgGraffiti;

  private LayoutDialogGraffitiBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dialogTitle, @NonNull TextView dialogTitle2,
      @NonNull ImageView imgGraffiti) {
    this.rootView = rootView;
    this.dialogTitle = dialogTitle;
    this.dialogTitle2 = dialogTitle2;
    this.imgGraffiti = imgGraffiti;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDialogGraffitiBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDialogGraffitiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. When attachToParent is true it must be non-null, or
    // the addView call throws.
    View root = inflater.inflate(R.layout.layout_dialog_graffiti, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDialogGraffitiBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with its id for the error message.
    int id;
    missingId: {
      // The checks run in the order dialog_title, dialog_title2, img_graffiti, and the first one
      // missing decides the error message.
      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.dialog_title2;
      TextView dialogTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle2 == null) {
        break missingId;
      }

      id = R.id.img_graffiti;
      ImageView imgGraffiti = ViewBindings.findChildViewById(rootView, id);
      if (imgGraffiti == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout; it runs only after
      // all three children are found.
      return new LayoutDialogGraffitiBinding((LinearLayout) rootView, dialogTitle, dialogTitle2,
          imgGraffiti);
    }
    // Turns the failing numeric id into its full resource name, so the message names the view, not
    // a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
