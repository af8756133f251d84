/*
 * Binds the notes_list_widget_preview layout, whose only view is an ImageView root with no
 * children to look up. inflate creates the layout and may attach it, and bind checks the root for
 * null and casts it before storing it.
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

public final class NotesListWidgetPreviewBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private NotesListWidgetPreviewBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static NotesListWidgetPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotesListWidgetPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; when attachToParent is true, parent must be non-null because addView is
    // then called on it.
    View root = inflater.inflate(R.layout.notes_list_widget_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotesListWidgetPreviewBinding bind(@NonNull View rootView) {
    // Needed because nothing else touches the root before it is stored, so a null would otherwise
    // reach getRoot.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other View class throws ClassCastException here.
    return new NotesListWidgetPreviewBinding((ImageView) rootView);
  }
}
