/*
 * Binds a layout by storing only its root view, with no child lookups. ActivitySettingsBinding
 * uses it to wrap its two included divider lines.
 */
package com.syteza.notes.settings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.syteza.notes.settings.R;

public final class PreferenceChildLineBinding implements ViewBinding {
  private final View rootView;

  private PreferenceChildLineBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static PreferenceChildLineBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PreferenceChildLineBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.preference_child_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PreferenceChildLineBinding bind(View rootView) {
    // Null is the only input rejected; any view is accepted as the root, with no check on its type
    // or children.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PreferenceChildLineBinding(rootView);
  }
}
