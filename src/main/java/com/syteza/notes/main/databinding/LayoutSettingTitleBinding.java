/*
 * Holds typed references to the back icon and title text of the settings title layout, so callers
 * skip repeated view lookups. Both inflate overloads read the layout and pass its root to bind,
 * which finds each required child and builds the instance; code that already has the view calls
 * bind directly.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;

public final class LayoutSettingTitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView settingBack;

  @NonNull
  public final TextView settingTitle;

  private LayoutSettingTitleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView settingBack, @NonNull TextView settingTitle) {
    this.rootView = rootView;
    this.settingBack = settingBack;
    this.settingTitle = settingTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSettingTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSettingTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so its layout params apply during inflation, but attachment is left
    // false and done by hand below.
    View root = inflater.inflate(R.layout.layout_setting_title, parent, false);
    // A true attachToParent with a null parent makes addView throw NullPointerException; the
    // one-argument overload always passes false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSettingTitleBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching, so a break leaves the first missing child's
    // ID for the message; if setting_back is found but setting_title is not, the message names
    // setting_title.
    missingId: {
      id = R.id.setting_back;
      ImageView settingBack = ViewBindings.findChildViewById(rootView, id);
      if (settingBack == null) {
        break missingId;
      }

      id = R.id.setting_title;
      TextView settingTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingTitle == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new LayoutSettingTitleBinding((ConstraintLayout) rootView, settingBack,
          settingTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
