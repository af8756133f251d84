/*
 * Binds the title_activity_edit resource: a RelativeLayout root with two image views, one
 * LinearLayout and four text views below it. The two inflate overloads create the view tree and
 * call bind, which finds the seven required children in a fixed order and builds the binding only
 * when none of them is missing. The resulting object does not change after construction: every
 * field is final and non-null, and getRoot returns the same RelativeLayout that was passed to
 * bind.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;

public final class TitleActivityEditBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivTitleBack;

  @NonNull
  public final ImageView ivTitleShowShare;

  /**
   * Typed as LinearLayout, so the view under this id in the layout must be a LinearLayout for bind
   * to succeed.
   */
  @NonNull
  public final LinearLayout rlTitleShowDateLayout;

  @NonNull
  public final TextView tvTitleEditFinish;

  @NonNull
  public final TextView tvTitleEditName;

  @NonNull
  public final TextView tvTitleShowDate;

  @NonNull
  public final TextView tvTitleShowTime;

  private TitleActivityEditBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivTitleBack, @NonNull ImageView ivTitleShowShare,
      @NonNull LinearLayout rlTitleShowDateLayout, @NonNull TextView tvTitleEditFinish,
      @NonNull TextView tvTitleEditName, @NonNull TextView tvTitleShowDate,
      @NonNull TextView tvTitleShowTime) {
    this.rootView = rootView;
    this.ivTitleBack = ivTitleBack;
    this.ivTitleShowShare = ivTitleShowShare;
    this.rlTitleShowDateLayout = rlTitleShowDateLayout;
    this.tvTitleEditFinish = tvTitleEditFinish;
    this.tvTitleEditName = tvTitleEditName;
    this.tvTitleShowDate = tvTitleShowDate;
    this.tvTitleShowTime = tvTitleShowTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TitleActivityEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment, so the root gets no parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TitleActivityEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated RelativeLayout, not the parent, comes back and can be
    // passed to bind.
    View root = inflater.inflate(R.layout.title_activity_edit, parent, false);
    if (attachToParent) {
      // Attaching happens only on request; a true flag with a null parent throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TitleActivityEditBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each lookup, so when a lookup finds nothing and the code breaks out
    // here, id names the missing view.
    missingId: {
      id = R.id.iv_title_back;
      ImageView ivTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (ivTitleBack == null) {
        break missingId;
      }

      id = R.id.iv_title_show_share;
      ImageView ivTitleShowShare = ViewBindings.findChildViewById(rootView, id);
      if (ivTitleShowShare == null) {
        break missingId;
      }

      id = R.id.rl_title_show_date_layout;
      // The generic lookup returns the view as the requested type; if the view under this id is
      // not a LinearLayout, the assignment throws ClassCastException instead of the missing-view
      // exception.
      LinearLayout rlTitleShowDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (rlTitleShowDateLayout == null) {
        break missingId;
      }

      id = R.id.tv_title_edit_finish;
      TextView tvTitleEditFinish = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleEditFinish == null) {
        break missingId;
      }

      id = R.id.tv_title_edit_name;
      TextView tvTitleEditName = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleEditName == null) {
        break missingId;
      }

      id = R.id.tv_title_show_date;
      TextView tvTitleShowDate = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleShowDate == null) {
        break missingId;
      }

      id = R.id.tv_title_show_time;
      TextView tvTitleShowTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleShowTime == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root; any other root type throws ClassCastException.
      return new TitleActivityEditBinding((RelativeLayout) rootView, ivTitleBack, ivTitleShowShare,
          rlTitleShowDateLayout, tvTitleEditFinish, tvTitleEditName, tvTitleShowDate,
          tvTitleShowTime);
    }
    // Converts the failing id to its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
