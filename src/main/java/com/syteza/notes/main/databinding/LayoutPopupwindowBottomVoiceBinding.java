/*
 * Gives typed access to the views of the layout_popupwindow_bottom_voice resource: a
 * RoundProgressBar, an AnimBar, an image view and a text view, under a root kept as a plain View.
 * The inflate methods pass the inflated root to bind. bind requires all four children and builds
 * the instance through the private constructor. A missing child makes bind throw instead of
 * returning.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;
import com.syteza.notes.main.ui.edit.voice.RoundProgressBar;
import com.syteza.notes.main.ui.edit.voice.line.AnimBar;

public final class LayoutPopupwindowBottomVoiceBinding implements ViewBinding {
  /**
   * The root is stored as a plain View, so getRoot returns it without any layout-specific type.
   */
  @NonNull
  private final View rootView;

  /**
   * The view with id popImgBtn must be a RoundProgressBar, since bind assigns the lookup result to
   * this type.
   */
  @NonNull
  public final RoundProgressBar popImgBtn;

  @NonNull
  public final ImageView popImgClose;

  @NonNull
  public final TextView popTvInfo;

  @NonNull
  public final AnimBar popVoiceLineView;

  private LayoutPopupwindowBottomVoiceBinding(@NonNull View rootView,
      @NonNull RoundProgressBar popImgBtn, @NonNull ImageView popImgClose,
      @NonNull TextView popTvInfo, @NonNull AnimBar popVoiceLineView) {
    this.rootView = rootView;
    this.popImgBtn = popImgBtn;
    this.popImgClose = popImgClose;
    this.popTvInfo = popTvInfo;
    this.popVoiceLineView = popVoiceLineView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPopupwindowBottomVoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller must place the returned root
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPopupwindowBottomVoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true the parent must be non-null, because the addView call below uses
    // it directly.
    View root = inflater.inflate(R.layout.layout_popupwindow_bottom_voice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPopupwindowBottomVoiceBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with its id for the error message.
    int id;
    missingId: {
      // The checks run in the order popImgBtn, popImgClose, popTvInfo, popVoiceLineView, and the
      // first one missing ends the block.
      id = R.id.popImgBtn;
      RoundProgressBar popImgBtn = ViewBindings.findChildViewById(rootView, id);
      if (popImgBtn == null) {
        break missingId;
      }

      id = R.id.popImgClose;
      ImageView popImgClose = ViewBindings.findChildViewById(rootView, id);
      if (popImgClose == null) {
        break missingId;
      }

      id = R.id.popTvInfo;
      TextView popTvInfo = ViewBindings.findChildViewById(rootView, id);
      if (popTvInfo == null) {
        break missingId;
      }

      id = R.id.popVoiceLineView;
      AnimBar popVoiceLineView = ViewBindings.findChildViewById(rootView, id);
      if (popVoiceLineView == null) {
        break missingId;
      }

      // The root is passed on uncast, so unlike the other bindings a root of any view class is
      // accepted here.
      return new LayoutPopupwindowBottomVoiceBinding(rootView, popImgBtn, popImgClose, popTvInfo,
          popVoiceLineView);
    }
    // id still holds the first missing view's id, resolved to its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
