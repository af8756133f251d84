/*
 * Binds the settings fragment layout: a ConstraintLayout root that holds two buttons and a tips
 * text. inflate creates the view with attachToRoot false, adds it to the parent only on request,
 * and then calls bind. bind looks up the three children in order and throws a NullPointerException
 * naming the first id that is missing.
 */
package com.syteza.notes.settings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.settings.R;

public final class FragmentSettingsBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView, offered under a public name.
   */
  public final ConstraintLayout container;

  public final Button settingsAiNotes;

  public final Button settingsSync;

  public final TextView settingsTips;

  private FragmentSettingsBinding(ConstraintLayout rootView,
      ConstraintLayout container, Button settingsAiNotes,
      Button settingsSync, TextView settingsTips) {
    this.rootView = rootView;
    this.container = container;
    this.settingsAiNotes = settingsAiNotes;
    this.settingsSync = settingsSync;
    this.settingsTips = settingsTips;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentSettingsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentSettingsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentSettingsBinding bind(View rootView) {
    // Each lookup records its id, so the first missing view can be reported after the block.
    int id;
    missingId: {
      // The root is taken as container without any lookup. If the layout root is not a
      // ConstraintLayout, this cast throws ClassCastException before any child is checked.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.settings_ai_notes;
      Button settingsAiNotes = ViewBindings.findChildViewById(rootView, id);
      if (settingsAiNotes == null) {
        break missingId;
      }

      id = R.id.settings_sync;
      Button settingsSync = ViewBindings.findChildViewById(rootView, id);
      if (settingsSync == null) {
        break missingId;
      }

      id = R.id.settings_tips;
      TextView settingsTips = ViewBindings.findChildViewById(rootView, id);
      if (settingsTips == null) {
        break missingId;
      }

      return new FragmentSettingsBinding((ConstraintLayout) rootView, container, settingsAiNotes,
          settingsSync, settingsTips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
