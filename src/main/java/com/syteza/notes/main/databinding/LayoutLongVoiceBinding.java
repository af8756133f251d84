/*
 * Gives typed access to the views of the layout_long_voice resource: a ConstraintLayout root and
 * two AppCompatTextView children. Both inflate methods end in bind, which requires both children
 * and builds the instance through the private constructor. A missing child makes bind throw, so
 * the two public fields are never null.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;

public final class LayoutLongVoiceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView longVoiceTvDelete;

  @NonNull
  public final AppCompatTextView longVoiceTvText;

  private LayoutLongVoiceBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView longVoiceTvDelete, @NonNull AppCompatTextView longVoiceTvText) {
    this.rootView = rootView;
    this.longVoiceTvDelete = longVoiceTvDelete;
    this.longVoiceTvText = longVoiceTvText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLongVoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and attachToParent false, so the caller receives a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLongVoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching, if requested, needs a non-null
    // parent for the addView call.
    View root = inflater.inflate(R.layout.layout_long_voice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLongVoiceBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with its id for the error message.
    int id;
    missingId: {
      // long_voice_tv_delete is checked before long_voice_tv_text. If both are missing, the
      // message names long_voice_tv_delete.
      id = R.id.long_voice_tv_delete;
      AppCompatTextView longVoiceTvDelete = ViewBindings.findChildViewById(rootView, id);
      if (longVoiceTvDelete == null) {
        break missingId;
      }

      id = R.id.long_voice_tv_text;
      AppCompatTextView longVoiceTvText = ViewBindings.findChildViewById(rootView, id);
      if (longVoiceTvText == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a ConstraintLayout, after both
      // children are found.
      return new LayoutLongVoiceBinding((ConstraintLayout) rootView, longVoiceTvDelete,
          longVoiceTvText);
    }
    // Only the two ids checked above can reach this point, resolved to their full resource names.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
