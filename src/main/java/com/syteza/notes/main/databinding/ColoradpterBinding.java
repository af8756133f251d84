/*
 * Binds a layout whose RelativeLayout root holds one required ImageView, colorPick; inflate builds
 * R.layout.coloradpter and bind checks that view and wraps it with the root.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;

public final class ColoradpterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView colorPick;

  private ColoradpterBinding(@NonNull RelativeLayout rootView, @NonNull ImageView colorPick) {
    this.rootView = rootView;
    this.colorPick = colorPick;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColoradpterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColoradpterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only; attaching is done by addView below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.coloradpter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColoradpterBinding bind(@NonNull View rootView) {
    // With only one lookup, no labeled block is needed: the null check throws at once and names
    // the resource through getResourceName.
    int id = R.id.color_pick;
    ImageView colorPick = ViewBindings.findChildViewById(rootView, id);
    if (colorPick == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // The cast requires the root to be a RelativeLayout.
    return new ColoradpterBinding((RelativeLayout) rootView, colorPick);
  }
}
