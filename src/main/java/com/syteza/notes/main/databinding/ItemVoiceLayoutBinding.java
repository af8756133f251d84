/*
 * Wraps the item_voice_layout root, a LinearLayout, and its one required child voice_text_layout,
 * which bind finds either after inflate or in a tree the caller already has.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;

public final class ItemVoiceLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout voiceTextLayout;

  private ItemVoiceLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout voiceTextLayout) {
    this.rootView = rootView;
    this.voiceTextLayout = voiceTextLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVoiceLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVoiceLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached, with parent only supplying layout params, and is added to
    // parent afterwards when attachToParent is true.
    View root = inflater.inflate(R.layout.item_voice_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVoiceLayoutBinding bind(@NonNull View rootView) {
    int id;
    // There is only one lookup, so a break here always reports voice_text_layout.
    missingId: {
      id = R.id.voice_text_layout;
      LinearLayout voiceTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (voiceTextLayout == null) {
        break missingId;
      }

      return new ItemVoiceLayoutBinding((LinearLayout) rootView, voiceTextLayout);
    }
    // Produces the full resource name for the message, so the failure names the missing view
    // rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
