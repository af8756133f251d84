/*
 * Binds the activity_memo_app_data layout. inflate builds the tree, and bind checks for the
 * memo_view child before storing it with the root. bind enforces the root's FrameLayout type by
 * casting.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;

public final class ActivityMemoAppDataBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout memoView;

  /**
   * Same object as rootView, exposed as a public field; bind assigns both from the one passed
   * view.
   */
  @NonNull
  public final FrameLayout root;

  private ActivityMemoAppDataBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout memoView,
      @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.memoView = memoView;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMemoAppDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMemoAppDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is this layout's root. Attaching, when
    // asked, is done by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_memo_app_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMemoAppDataBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.memo_view;
      FrameLayout memoView = ViewBindings.findChildViewById(rootView, id);
      if (memoView == null) {
        break missingId;
      }

      FrameLayout root = (FrameLayout) rootView;

      return new ActivityMemoAppDataBinding((FrameLayout) rootView, memoView, root);
    }
    // Reached only when memo_view was not found; id still holds that ID, and its name goes into
    // the thrown message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
