/*
 * Binds the view_memo_data resource, whose root is a NestedScrollView with a MemoView, a
 * FrameLayout and a DoodleDragScaleView among its descendants. inflate creates the tree and
 * optionally attaches it; bind then finds the three required descendants and builds the binding.
 * memoList and getRoot return the same NestedScrollView.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.data.MemoView;
import com.lenovo.api.stylusdraw.view.DoodleDragScaleView;
import com.syteza.notes.main.R;

public final class ViewMemoDataBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final NestedScrollView memoList;

  @NonNull
  public final MemoView memoView;

  /**
   * This field named root is a descendant FrameLayout, not the layout root returned by getRoot.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final DoodleDragScaleView stylusView;

  private ViewMemoDataBinding(@NonNull NestedScrollView rootView,
      @NonNull NestedScrollView memoList, @NonNull MemoView memoView, @NonNull FrameLayout root,
      @NonNull DoodleDragScaleView stylusView) {
    this.rootView = rootView;
    this.memoList = memoList;
    this.memoView = memoView;
    this.root = root;
    this.stylusView = stylusView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMemoDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMemoDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This local root is the inflated top-level view, which is not the same as the root field.
    View root = inflater.inflate(R.layout.view_memo_data, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMemoDataBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // memoList is the root view itself, obtained by a cast. A root that is not a
      // NestedScrollView throws ClassCastException here, before any lookup runs.
      NestedScrollView memoList = (NestedScrollView) rootView;

      id = R.id.memo_view;
      MemoView memoView = ViewBindings.findChildViewById(rootView, id);
      if (memoView == null) {
        break missingId;
      }

      id = R.id.root;
      FrameLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      id = R.id.stylus_view;
      DoodleDragScaleView stylusView = ViewBindings.findChildViewById(rootView, id);
      if (stylusView == null) {
        break missingId;
      }

      return new ViewMemoDataBinding((NestedScrollView) rootView, memoList, memoView, root,
          stylusView);
    }
    // Only the three looked-up ids can reach this point; memoList never causes a missing-view
    // error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
