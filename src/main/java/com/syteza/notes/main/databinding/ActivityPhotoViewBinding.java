/*
 * Binds the activity_photo_view layout. The root ConstraintLayout is kept twice, as rootView and
 * as activityPhotoView, and the single image child is found under iv_image. A missing image view
 * makes bind throw with that ID's name.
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

public final class ActivityPhotoViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout activityPhotoView;

  @NonNull
  public final ImageView ivImage;

  private ActivityPhotoViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout activityPhotoView, @NonNull ImageView ivImage) {
    this.rootView = rootView;
    this.activityPhotoView = activityPhotoView;
    this.ivImage = ivImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhotoViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhotoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Adding the view happens below, and only when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_photo_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhotoViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root itself, taken by cast rather than lookup, so it cannot be missing. A root that is
      // not a ConstraintLayout throws ClassCastException here, before any ID is checked.
      ConstraintLayout activityPhotoView = (ConstraintLayout) rootView;

      id = R.id.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      return new ActivityPhotoViewBinding((ConstraintLayout) rootView, activityPhotoView, ivImage);
    }
    // At this point id can only be iv_image, since that is the one lookup in the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
