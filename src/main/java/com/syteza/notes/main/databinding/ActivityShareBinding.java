/*
 * Binds the share screen layout. inflate builds the tree from R.layout.activity_share and passes
 * its root to bind. bind looks up eleven required descendant views by ID and keeps them, with the
 * root, in final fields for callers. The bottom bar is held as its own nested binding, so its
 * children are reached through sharePhotoBottomBar. If any required view is absent, bind stops at
 * the first one in its lookup order and throws.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;
import com.syteza.notes.main.widget.ShareView;
import com.syteza.notes.main.widget.tuya.SdkCustomView;

public final class ActivityShareBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot. bind casts the incoming view to LinearLayout,
   * so the layout's top element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView exitSharePhoto;

  @NonNull
  public final SdkCustomView sdkCustomView;

  @NonNull
  public final LinearLayout shareActivityLayout;

  @NonNull
  public final LinearLayout shareLayout;

  /**
   * Wraps the bottom bar view in its own binding, so that layout's inner views are looked up once,
   * when this binding is built.
   */
  @NonNull
  public final SharePhotoBottomLayoutBinding sharePhotoBottomBar;

  @NonNull
  public final TextView sharePhotoSave;

  @NonNull
  public final TextView sharePhotoTitle;

  @NonNull
  public final ScrollView shareScrollView;

  @NonNull
  public final TextView shareSlogan;

  @NonNull
  public final ShareView shareView;

  @NonNull
  public final RelativeLayout titleLayout;

  /**
   * Private, so bind is the only way to build an instance, and every argument has passed a null
   * check before it gets here.
   */
  private ActivityShareBinding(@NonNull LinearLayout rootView, @NonNull ImageView exitSharePhoto,
      @NonNull SdkCustomView sdkCustomView, @NonNull LinearLayout shareActivityLayout,
      @NonNull LinearLayout shareLayout, @NonNull SharePhotoBottomLayoutBinding sharePhotoBottomBar,
      @NonNull TextView sharePhotoSave, @NonNull TextView sharePhotoTitle,
      @NonNull ScrollView shareScrollView, @NonNull TextView shareSlogan,
      @NonNull ShareView shareView, @NonNull RelativeLayout titleLayout) {
    this.rootView = rootView;
    this.exitSharePhoto = exitSharePhoto;
    this.sdkCustomView = sdkCustomView;
    this.shareActivityLayout = shareActivityLayout;
    this.shareLayout = shareLayout;
    this.sharePhotoBottomBar = sharePhotoBottomBar;
    this.sharePhotoSave = sharePhotoSave;
    this.sharePhotoTitle = sharePhotoTitle;
    this.shareScrollView = shareScrollView;
    this.shareSlogan = shareSlogan;
    this.shareView = shareView;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater build layout params that fit it, while false stops it
    // from adding the view; adding is left to the check below.
    View root = inflater.inflate(R.layout.activity_share, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShareBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: a failed lookup breaks out of it, skipping the return and landing on the
    // throw below with id still holding the ID that was not found.
    missingId: {
      // id is set before each lookup, so on a break it names the missing view; lookups run in a
      // fixed order, so only the first missing one is reported.
      id = R.id.exit_share_photo;
      ImageView exitSharePhoto = ViewBindings.findChildViewById(rootView, id);
      if (exitSharePhoto == null) {
        break missingId;
      }

      id = R.id.sdk_custom_view;
      SdkCustomView sdkCustomView = ViewBindings.findChildViewById(rootView, id);
      if (sdkCustomView == null) {
        break missingId;
      }

      id = R.id.share_activity_layout;
      LinearLayout shareActivityLayout = ViewBindings.findChildViewById(rootView, id);
      if (shareActivityLayout == null) {
        break missingId;
      }

      id = R.id.share_layout;
      LinearLayout shareLayout = ViewBindings.findChildViewById(rootView, id);
      if (shareLayout == null) {
        break missingId;
      }

      id = R.id.share_photo_bottom_bar;
      View sharePhotoBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (sharePhotoBottomBar == null) {
        break missingId;
      }
      // The bottom bar is found as a plain View and handed to SharePhotoBottomLayoutBinding.bind;
      // this call sits outside the null checks, so anything it throws passes out unchanged.
      SharePhotoBottomLayoutBinding binding_sharePhotoBottomBar = SharePhotoBottomLayoutBinding.bind(sharePhotoBottomBar);

      id = R.id.share_photo_save;
      TextView sharePhotoSave = ViewBindings.findChildViewById(rootView, id);
      if (sharePhotoSave == null) {
        break missingId;
      }

      id = R.id.share_photo_title;
      TextView sharePhotoTitle = ViewBindings.findChildViewById(rootView, id);
      if (sharePhotoTitle == null) {
        break missingId;
      }

      id = R.id.share_scroll_view;
      ScrollView shareScrollView = ViewBindings.findChildViewById(rootView, id);
      if (shareScrollView == null) {
        break missingId;
      }

      id = R.id.share_slogan;
      TextView shareSlogan = ViewBindings.findChildViewById(rootView, id);
      if (shareSlogan == null) {
        break missingId;
      }

      id = R.id.share_view;
      ShareView shareView = ViewBindings.findChildViewById(rootView, id);
      if (shareView == null) {
        break missingId;
      }

      id = R.id.title_layout;
      RelativeLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      return new ActivityShareBinding((LinearLayout) rootView, exitSharePhoto, sdkCustomView,
          shareActivityLayout, shareLayout, binding_sharePhotoBottomBar, sharePhotoSave,
          sharePhotoTitle, shareScrollView, shareSlogan, shareView, titleLayout);
    }
    // getResourceName turns the numeric ID into its package:type/name form, so a missing
    // share_slogan gives a message ending in id/share_slogan.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
