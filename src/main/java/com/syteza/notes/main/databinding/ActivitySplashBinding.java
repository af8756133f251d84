/*
 * Binds the splash layout. inflate builds R.layout.activity_splash, and bind collects an ImageView
 * and three TextViews by ID into final fields, throwing at the first one that is missing. The
 * RelativeLayout root is stored twice, as rootView and as activitySplash.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout activitySplash;

  @NonNull
  public final ImageView ivSplash;

  @NonNull
  public final TextView tvSplashEnter;

  @NonNull
  public final TextView tvSplashTitle;

  @NonNull
  public final TextView tvSplashTry;

  private ActivitySplashBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout activitySplash, @NonNull ImageView ivSplash,
      @NonNull TextView tvSplashEnter, @NonNull TextView tvSplashTitle,
      @NonNull TextView tvSplashTry) {
    this.rootView = rootView;
    this.activitySplash = activitySplash;
    this.ivSplash = ivSplash;
    this.tvSplashEnter = tvSplashEnter;
    this.tvSplashTitle = tvSplashTitle;
    this.tvSplashTry = tvSplashTry;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only to get layout params; attaching happens in the next step and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // activitySplash is the root itself, cast rather than looked up, because findChildViewById
      // searches only the root's descendants and would not return the root.
      RelativeLayout activitySplash = (RelativeLayout) rootView;

      // Checks run in this order, so if both tv_splash_enter and tv_splash_try are missing, id
      // stops at tv_splash_enter and only that name appears in the exception.
      id = R.id.iv_splash;
      ImageView ivSplash = ViewBindings.findChildViewById(rootView, id);
      if (ivSplash == null) {
        break missingId;
      }

      id = R.id.tv_splash_enter;
      TextView tvSplashEnter = ViewBindings.findChildViewById(rootView, id);
      if (tvSplashEnter == null) {
        break missingId;
      }

      id = R.id.tv_splash_title;
      TextView tvSplashTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSplashTitle == null) {
        break missingId;
      }

      id = R.id.tv_splash_try;
      TextView tvSplashTry = ViewBindings.findChildViewById(rootView, id);
      if (tvSplashTry == null) {
        break missingId;
      }

      return new ActivitySplashBinding((RelativeLayout) rootView, activitySplash, ivSplash,
          tvSplashEnter, tvSplashTitle, tvSplashTry);
    }
    // Reached only through a break. id still holds the ID of the view that was not found, and
    // getResourceName turns it into a readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
