/*
 * Gives typed access to the views of the layout_dialog_main resource: a linear layout root, two
 * text views and an image view. The inflate methods inflate the resource and pass the root to
 * bind. bind requires every child and builds the instance through the private constructor. When a
 * child is missing it throws rather than return an incomplete binding.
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

public final class LayoutDialogMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final TextView dialogTitle2;

  @NonNull
  public final ImageView imgMain;

  private LayoutDialogMainBinding(@NonNull LinearLayout rootView, @NonNull TextView dialogTitle,
      @NonNull TextView dialogTitle2, @NonNull ImageView imgMain) {
    this.rootView = rootView;
    this.dialogTitle = dialogTitle;
    this.dialogTitle2 = dialogTitle2;
    this.imgMain = imgMain;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDialogMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, leaving the root detached and without
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDialogMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by the addView below rather than by the inflater, so a true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_dialog_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDialogMainBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with its id for the error message.
    int id;
    missingId: {
      // The lookup order is dialog_title, dialog_title2, img_main. If more than one is missing,
      // only the earliest of these is reported.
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

      id = R.id.img_main;
      ImageView imgMain = ViewBindings.findChildViewById(rootView, id);
      if (imgMain == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed, so a root that is not a LinearLayout
      // throws ClassCastException here.
      return new LayoutDialogMainBinding((LinearLayout) rootView, dialogTitle, dialogTitle2,
          imgMain);
    }
    // Resolves the failing id to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
