/*
 * Wraps the notes_first_widget_preview layout in a binding; its root is a single ImageView and
 * there are no child views to find. The inflate overloads inflate the layout, optionally attach it
 * to a parent, and pass the root to bind, which only null-checks and casts it.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syteza.notes.main.R;

public final class NotesFirstWidgetPreviewBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private NotesFirstWidgetPreviewBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static NotesFirstWidgetPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotesFirstWidgetPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.notes_first_widget_preview, parent, false);
    // parent may be null only when attachToParent is false, since this branch calls addView on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotesFirstWidgetPreviewBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass the cast below and be stored, and getRoot could
    // then return null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is any View type other than ImageView.
    return new NotesFirstWidgetPreviewBinding((ImageView) rootView);
  }
}
