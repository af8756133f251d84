/*
 * Binds the swipe_menu_item_view resource, whose root is a SwipeMenuLayout, and exposes a CheckBox
 * with its LinearLayout container, a FrameLayout with its LinearLayout container, and two
 * SwipeMenuView instances. inflate creates the tree and hands it to bind; bind can also be called
 * on a tree that already exists. Construction succeeds only when all six children are found, which
 * keeps every field non-null for the binding's lifetime. getRoot returns the SwipeMenuLayout typed
 * as such, so callers need no cast.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;
import com.syteza.notes.main.widget.recycleview.SwipeMenuLayout;
import com.syteza.notes.main.widget.recycleview.SwipeMenuView;

public final class SwipeMenuItemViewBinding implements ViewBinding {
  @NonNull
  private final SwipeMenuLayout rootView;

  @NonNull
  public final CheckBox swipeCheckbox;

  @NonNull
  public final LinearLayout swipeCheckboxConainer;

  @NonNull
  public final FrameLayout swipeContent;

  @NonNull
  public final LinearLayout swipeContentContainer;

  @NonNull
  public final SwipeMenuView swipeLeft;

  @NonNull
  public final SwipeMenuView swipeRight;

  private SwipeMenuItemViewBinding(@NonNull SwipeMenuLayout rootView,
      @NonNull CheckBox swipeCheckbox, @NonNull LinearLayout swipeCheckboxConainer,
      @NonNull FrameLayout swipeContent, @NonNull LinearLayout swipeContentContainer,
      @NonNull SwipeMenuView swipeLeft, @NonNull SwipeMenuView swipeRight) {
    this.rootView = rootView;
    this.swipeCheckbox = swipeCheckbox;
    this.swipeCheckboxConainer = swipeCheckboxConainer;
    this.swipeContent = swipeContent;
    this.swipeContentContainer = swipeContentContainer;
    this.swipeLeft = swipeLeft;
    this.swipeRight = swipeRight;
  }

  @Override
  @NonNull
  public SwipeMenuLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwipeMenuItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent: the view is neither attached nor given parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwipeMenuItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes this call return the SwipeMenuLayout itself;
    // attaching, if requested, is done afterwards with addView.
    View root = inflater.inflate(R.layout.swipe_menu_item_view, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwipeMenuItemViewBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before searching, so a break leaves id pointing at the missing view.
    // The order of these steps decides which view is reported when several are absent.
    missingId: {
      id = R.id.swipe_checkbox;
      CheckBox swipeCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (swipeCheckbox == null) {
        break missingId;
      }

      id = R.id.swipe_checkbox_conainer;
      LinearLayout swipeCheckboxConainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeCheckboxConainer == null) {
        break missingId;
      }

      id = R.id.swipe_content;
      FrameLayout swipeContent = ViewBindings.findChildViewById(rootView, id);
      if (swipeContent == null) {
        break missingId;
      }

      id = R.id.swipe_content_container;
      LinearLayout swipeContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContentContainer == null) {
        break missingId;
      }

      id = R.id.swipe_left;
      SwipeMenuView swipeLeft = ViewBindings.findChildViewById(rootView, id);
      if (swipeLeft == null) {
        break missingId;
      }

      id = R.id.swipe_right;
      SwipeMenuView swipeRight = ViewBindings.findChildViewById(rootView, id);
      if (swipeRight == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a SwipeMenuLayout.
      return new SwipeMenuItemViewBinding((SwipeMenuLayout) rootView, swipeCheckbox,
          swipeCheckboxConainer, swipeContent, swipeContentContainer, swipeLeft, swipeRight);
    }
    // Resolves the id to its resource name so the exception message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
