/*
 * Binds the fragment_edit layout, whose ConstraintLayout root is exposed both through getRoot and
 * as the container field, plus one TextView found by id. inflate delegates to bind, which throws
 * if that TextView is missing.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;

public final class FragmentEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView editTips;

  private FragmentEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull TextView editTips) {
    this.rootView = rootView;
    this.container = container;
    this.editTips = editTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching happens on the next lines, and a null
    // parent with attachToParent true throws there.
    View root = inflater.inflate(R.layout.fragment_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // container is the root itself, so it is not searched for; a root that is not a
      // ConstraintLayout fails here with ClassCastException before edit_tips is looked up.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.edit_tips;
      TextView editTips = ViewBindings.findChildViewById(rootView, id);
      if (editTips == null) {
        break missingId;
      }

      return new FragmentEditBinding((ConstraintLayout) rootView, container, editTips);
    }
    // With one lookup, id can only be R.id.edit_tips here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
