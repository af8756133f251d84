/*
 * Gives typed access to the radio image and the text container of item_radio_layout, whose root is
 * a LinearLayout. inflate builds the tree, and bind checks both ids in order, throwing with the
 * name of the first one it does not find.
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

public final class ItemRadioLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivRadioBtn;

  @NonNull
  public final LinearLayout radioTextLayout;

  private ItemRadioLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivRadioBtn,
      @NonNull LinearLayout radioTextLayout) {
    this.rootView = rootView;
    this.ivRadioBtn = ivRadioBtn;
    this.radioTextLayout = radioTextLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRadioLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRadioLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and then added by hand when attachToParent is true, so parent
    // must not be null in that case.
    View root = inflater.inflate(R.layout.item_radio_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRadioLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_radio_btn;
      ImageView ivRadioBtn = ViewBindings.findChildViewById(rootView, id);
      if (ivRadioBtn == null) {
        break missingId;
      }

      id = R.id.radio_text_layout;
      LinearLayout radioTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (radioTextLayout == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; the root is cast to LinearLayout, which throws
      // ClassCastException if the layout's top element is of another type.
      return new ItemRadioLayoutBinding((LinearLayout) rootView, ivRadioBtn, radioTextLayout);
    }
    // Turns the numeric id into its full resource name, so the message names iv_radio_btn or
    // radio_text_layout instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
