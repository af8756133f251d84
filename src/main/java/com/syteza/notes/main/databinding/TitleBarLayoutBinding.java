/*
 * Binds the title_bar_layout resource, a ConstraintLayout root with three image views. inflate
 * builds the tree and passes it to bind, which looks up the three image views by id and throws if
 * any one of them is absent. The root is exposed twice, through getRoot and through the
 * titleBarLayout field, and both refer to the same object.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;

public final class TitleBarLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imvSetting;

  @NonNull
  public final ImageView ivSearchMenu;

  @NonNull
  public final ImageView ivSwitchMenu;

  /**
   * Same object as rootView; bind fills it with a cast rather than with a lookup.
   */
  @NonNull
  public final ConstraintLayout titleBarLayout;

  private TitleBarLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imvSetting,
      @NonNull ImageView ivSearchMenu, @NonNull ImageView ivSwitchMenu,
      @NonNull ConstraintLayout titleBarLayout) {
    this.rootView = rootView;
    this.imvSetting = imvSetting;
    this.ivSearchMenu = ivSearchMenu;
    this.ivSwitchMenu = ivSwitchMenu;
    this.titleBarLayout = titleBarLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TitleBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TitleBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the ConstraintLayout root that bind expects.
    View root = inflater.inflate(R.layout.title_bar_layout, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attaching is requested without a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TitleBarLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imv_setting;
      ImageView imvSetting = ViewBindings.findChildViewById(rootView, id);
      if (imvSetting == null) {
        break missingId;
      }

      id = R.id.iv_search_menu;
      ImageView ivSearchMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchMenu == null) {
        break missingId;
      }

      id = R.id.iv_switch_menu;
      ImageView ivSwitchMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivSwitchMenu == null) {
        break missingId;
      }

      // The root itself fills this field, so no lookup is done and no id check can fail for it. A
      // root that is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout titleBarLayout = (ConstraintLayout) rootView;

      return new TitleBarLayoutBinding((ConstraintLayout) rootView, imvSetting, ivSearchMenu,
          ivSwitchMenu, titleBarLayout);
    }
    // id still holds the last id searched, which is the one that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
