/*
 * Holds typed references to the views of the share_photo_bottom_layout resource: a LinearLayout
 * root plus five image views, one plain view and one LinearLayout container. Callers either
 * inflate the layout through one of the inflate overloads, which both end in bind, or call bind
 * directly on a view tree they already have. bind looks up each child by id and constructs the
 * object only once all seven are found. Every public field is therefore non-null and final for the
 * binding's whole lifetime.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;

public final class SharePhotoBottomLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView moments;

  @NonNull
  public final ImageView more;

  @NonNull
  public final ImageView qq;

  @NonNull
  public final View shareBgLineView;

  @NonNull
  public final LinearLayout shareBtnContainer;

  @NonNull
  public final ImageView wechat;

  @NonNull
  public final ImageView weibo;

  private SharePhotoBottomLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView moments,
      @NonNull ImageView more, @NonNull ImageView qq, @NonNull View shareBgLineView,
      @NonNull LinearLayout shareBtnContainer, @NonNull ImageView wechat,
      @NonNull ImageView weibo) {
    this.rootView = rootView;
    this.moments = moments;
    this.more = more;
    this.qq = qq;
    this.shareBgLineView = shareBgLineView;
    this.shareBtnContainer = shareBtnContainer;
    this.wechat = wechat;
    this.weibo = weibo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SharePhotoBottomLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the inflated root gets no layout params from a parent and is
    // attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SharePhotoBottomLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, because with true LayoutInflater would return the parent
    // instead of the inflated root, and bind needs the root. The parent, when given, only supplies
    // layout params, and attaching is done separately below.
    View root = inflater.inflate(R.layout.share_photo_bottom_layout, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SharePhotoBottomLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id of the last lookup, so breaking out of this block reports exactly the
    // view that was missing. Lookups run in a fixed order, so when several views are absent the
    // first one in this order is reported.
    missingId: {
      id = R.id.moments;
      ImageView moments = ViewBindings.findChildViewById(rootView, id);
      if (moments == null) {
        break missingId;
      }

      id = R.id.more;
      ImageView more = ViewBindings.findChildViewById(rootView, id);
      if (more == null) {
        break missingId;
      }

      id = R.id.qq;
      ImageView qq = ViewBindings.findChildViewById(rootView, id);
      if (qq == null) {
        break missingId;
      }

      id = R.id.share_bg_line_view;
      View shareBgLineView = ViewBindings.findChildViewById(rootView, id);
      if (shareBgLineView == null) {
        break missingId;
      }

      id = R.id.share_btn_container;
      LinearLayout shareBtnContainer = ViewBindings.findChildViewById(rootView, id);
      if (shareBtnContainer == null) {
        break missingId;
      }

      id = R.id.wechat;
      ImageView wechat = ViewBindings.findChildViewById(rootView, id);
      if (wechat == null) {
        break missingId;
      }

      id = R.id.weibo;
      ImageView weibo = ViewBindings.findChildViewById(rootView, id);
      if (weibo == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout, for example when
      // bind is handed a view from a different layout.
      return new SharePhotoBottomLayoutBinding((LinearLayout) rootView, moments, more, qq,
          shareBgLineView, shareBtnContainer, wechat, weibo);
    }
    // Turns the numeric id back into its resource name, in package:id/name form, so the exception
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
