/*
 * Gives typed access to the views of the layout_dialog_ai resource: a linear layout root, an image
 * view and up to three text views. The inflate methods pass the inflated root to bind, which
 * builds the instance through the private constructor. Only dialog_title2 and img_ai are required.
 * The other two text views are taken when present and left null otherwise.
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

public final class LayoutDialogAiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * May be null because bind does not require this view; check it before use.
   */
  @Nullable
  public final TextView dialogTitle;

  @NonNull
  public final TextView dialogTitle2;

  /**
   * Like dialogTitle, this may be null, and callers must check it.
   */
  @Nullable
  public final TextView graffitiAndShorthand;

  @NonNull
  public final ImageView imgAi;

  private LayoutDialogAiBinding(@NonNull LinearLayout rootView, @Nullable TextView dialogTitle,
      @NonNull TextView dialogTitle2, @Nullable TextView graffitiAndShorthand,
      @NonNull ImageView imgAi) {
    this.rootView = rootView;
    this.dialogTitle = dialogTitle;
    this.dialogTitle2 = dialogTitle2;
    this.graffitiAndShorthand = graffitiAndShorthand;
    this.imgAi = imgAi;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDialogAiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDialogAiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_dialog_ai, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDialogAiBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with its id for the error message;
    // dialog_title and graffiti_and_shorthand are optional.
    int id;
    missingId: {
      // This lookup does not set id and has no break, so a missing dialog_title yields a null
      // field rather than an exception.
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, R.id.dialog_title);

      id = R.id.dialog_title2;
      TextView dialogTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle2 == null) {
        break missingId;
      }

      // Optional in the same way as dialogTitle: a missing view leaves the field null.
      TextView graffitiAndShorthand = ViewBindings.findChildViewById(rootView, R.id.graffiti_and_shorthand);

      id = R.id.img_ai;
      ImageView imgAi = ViewBindings.findChildViewById(rootView, id);
      if (imgAi == null) {
        break missingId;
      }

      return new LayoutDialogAiBinding((LinearLayout) rootView, dialogTitle, dialogTitle2,
          graffitiAndShorthand, imgAi);
    }
    // Only dialog_title2 or img_ai can reach this point, because the optional lookups never break.
    // If both are absent, dialog_title2 is the one named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
