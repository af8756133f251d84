/*
 * Binds R.layout.dialog_record_voice_phone, a RelativeLayout root with three required children: an
 * ImageView, a TextView and an AnimBar. These are the same IDs that DialogRecordVoiceBinding uses,
 * but this class has no extra field for the root beyond rootView.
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

public final class DialogRecordVoicePhoneBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivComplete;

  @NonNull
  public final TextView tvLength;

  /**
   * If the view with this ID is not an AnimBar, the assignment in bind throws ClassCastException
   * instead of the missing-view error.
   */
  @NonNull
  public final AnimBar voiceLine;

  private DialogRecordVoicePhoneBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivComplete, @NonNull TextView tvLength, @NonNull AnimBar voiceLine) {
    this.rootView = rootView;
    this.ivComplete = ivComplete;
    this.tvLength = tvLength;
    this.voiceLine = voiceLine;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRecordVoicePhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRecordVoicePhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only for layout params; the next step attaches the root and requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_record_voice_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRecordVoicePhoneBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block collects every failed lookup. id is updated first each time, so the
    // exception names the first of iv_complete, tv_length and voiceLine found missing, in that
    // order.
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

      id = R.id.voiceLine;
      AnimBar voiceLine = ViewBindings.findChildViewById(rootView, id);
      if (voiceLine == null) {
        break missingId;
      }

      // All three children have passed their null checks by here; the cast requires a
      // RelativeLayout root.
      return new DialogRecordVoicePhoneBinding((RelativeLayout) rootView, ivComplete, tvLength,
          voiceLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
