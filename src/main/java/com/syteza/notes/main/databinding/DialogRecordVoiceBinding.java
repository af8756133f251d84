/*
 * Binds R.layout.dialog_record_voice. inflate builds the tree, and bind fetches an ImageView, a
 * TextView and an AnimBar by ID into final fields. The RelativeLayout root is kept both as
 * rootView and as voiceButtonLayout, so only the three child lookups can end in the missing-view
 * exception.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;
import com.syteza.notes.main.ui.edit.voice.line.AnimBar;

public final class DialogRecordVoiceBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivComplete;

  @NonNull
  public final TextView tvLength;

  /**
   * Not looked up: bind assigns the root itself here, because findChildViewById searches only
   * descendants.
   */
  @NonNull
  public final RelativeLayout voiceButtonLayout;

  @NonNull
  public final AnimBar voiceLine;

  private DialogRecordVoiceBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivComplete,
      @NonNull TextView tvLength, @NonNull RelativeLayout voiceButtonLayout,
      @NonNull AnimBar voiceLine) {
    this.rootView = rootView;
    this.ivComplete = ivComplete;
    this.tvLength = tvLength;
    this.voiceButtonLayout = voiceButtonLayout;
    this.voiceLine = voiceLine;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRecordVoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRecordVoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent provides layout params only; attaching is done below and needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_record_voice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRecordVoiceBinding bind(@NonNull View rootView) {
    int id;
    // A break from any null check leaves this block with id naming that view. A missing voiceLine,
    // for example, is named after both earlier lookups have passed.
    missingId: {
      id = R.id.iv_complete;
      ImageView ivComplete = ViewBindings.findChildViewById(rootView, id);
      if (ivComplete == null) {
        break missingId;
      }

      id = R.id.tv_length;
      TextView tvLength = ViewBindings.findChildViewById(rootView, id);
      if (tvLength == null) {
        break missingId;
      }

      RelativeLayout voiceButtonLayout = (RelativeLayout) rootView;

      id = R.id.voiceLine;
      AnimBar voiceLine = ViewBindings.findChildViewById(rootView, id);
      if (voiceLine == null) {
        break missingId;
      }

      return new DialogRecordVoiceBinding((RelativeLayout) rootView, ivComplete, tvLength,
          voiceButtonLayout, voiceLine);
    }
    // Shared failure path; the resource name replaces the raw integer ID in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
