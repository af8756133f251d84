/*
 * Binds the swipe_full_layout resource: a LinearLayout root with a SwipeLayout, a delete image
 * view with its RelativeLayout, a spacer view and an included item layout among its descendants.
 * Both inflate overloads funnel into bind, which looks up each required child by id and throws if
 * any of them is absent. The included item is exposed as an ItemFullLayoutBinding rather than as a
 * raw view, so callers reach its children through that nested binding.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;
import com.syteza.notes.main.widget.SwipeLayout;

public final class SwipeFullLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ItemFullLayoutBinding itemLayout;

  @NonNull
  public final ImageView itemSlideDelete;

  @NonNull
  public final RelativeLayout itemSlideDeleteLayout;

  @NonNull
  public final View recyclerViewSafeSpace;

  @NonNull
  public final SwipeLayout swipeLayout;

  private SwipeFullLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ItemFullLayoutBinding itemLayout, @NonNull ImageView itemSlideDelete,
      @NonNull RelativeLayout itemSlideDeleteLayout, @NonNull View recyclerViewSafeSpace,
      @NonNull SwipeLayout swipeLayout) {
    this.rootView = rootView;
    this.itemLayout = itemLayout;
    this.itemSlideDelete = itemSlideDelete;
    this.itemSlideDeleteLayout = itemSlideDeleteLayout;
    this.recyclerViewSafeSpace = recyclerViewSafeSpace;
    this.swipeLayout = swipeLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwipeFullLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwipeFullLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned view is the layout root; the parent only
    // contributes layout params.
    View root = inflater.inflate(R.layout.swipe_full_layout, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwipeFullLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.item_layout;
      // Looked up as a plain View because it is handed to the nested binding below rather than
      // stored directly.
      View itemLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemLayout == null) {
        break missingId;
      }
      // The nested binding is built before the remaining lookups, so that work is already done
      // even if a later view turns out to be missing and the whole call then throws.
      ItemFullLayoutBinding binding_itemLayout = ItemFullLayoutBinding.bind(itemLayout);

      id = R.id.item_slide_delete;
      ImageView itemSlideDelete = ViewBindings.findChildViewById(rootView, id);
      if (itemSlideDelete == null) {
        break missingId;
      }

      id = R.id.item_slide_delete_layout;
      RelativeLayout itemSlideDeleteLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemSlideDeleteLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view_safeSpace;
      View recyclerViewSafeSpace = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewSafeSpace == null) {
        break missingId;
      }

      id = R.id.swipe_layout;
      SwipeLayout swipeLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeLayout == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, or this cast throws ClassCastException.
      return new SwipeFullLayoutBinding((LinearLayout) rootView, binding_itemLayout,
          itemSlideDelete, itemSlideDeleteLayout, recyclerViewSafeSpace, swipeLayout);
    }
    // id holds the last id tried, so the message names the first required view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
