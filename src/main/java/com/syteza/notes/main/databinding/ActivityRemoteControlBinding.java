/*
 * Binds the activity_remote_control layout. bind casts the root to LinearLayout, then looks up the
 * cancel button, the circle indicator and the pager child in that order, and hands all of them to
 * the private constructor. The first ID that cannot be found is named in a NullPointerException,
 * so the binding never holds null fields.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;
import com.syteza.notes.main.ui.guide.adapter.CircleIndicator;

public final class ActivityRemoteControlBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView; bind takes it from the passed view rather than searching for it.
   */
  @NonNull
  public final LinearLayout activityMain;

  @NonNull
  public final Button dialogCancel;

  @NonNull
  public final CircleIndicator indicator1;

  /**
   * Typed only as View, so pager-specific methods need a cast by the caller.
   */
  @NonNull
  public final View viewPager;

  private ActivityRemoteControlBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout activityMain, @NonNull Button dialogCancel,
      @NonNull CircleIndicator indicator1, @NonNull View viewPager) {
    this.rootView = rootView;
    this.activityMain = activityMain;
    this.dialogCancel = dialogCancel;
    this.indicator1 = indicator1;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRemoteControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRemoteControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the layout's own root is returned. The optional attach
    // below needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_remote_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRemoteControlBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      LinearLayout activityMain = (LinearLayout) rootView;

      id = R.id.dialog_cancel;
      Button dialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogCancel == null) {
        break missingId;
      }

      id = R.id.indicator1;
      CircleIndicator indicator1 = ViewBindings.findChildViewById(rootView, id);
      if (indicator1 == null) {
        break missingId;
      }

      // Last lookup in the sequence. If it fails, id holds view_Pager, and that name appears in
      // the exception.
      id = R.id.view_Pager;
      View viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new ActivityRemoteControlBinding((LinearLayout) rootView, activityMain, dialogCancel,
          indicator1, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
