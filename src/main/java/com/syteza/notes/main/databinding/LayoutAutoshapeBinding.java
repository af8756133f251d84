/*
 * Gives typed access to the views of the layout_autoshape resource: a linear layout root, a radio
 * group and five radio buttons. Both inflate methods end in bind, which looks up each required
 * child by id and passes the results to the private constructor. The public fields are final and
 * set only there, so they always hold the views found at bind time. If any required child is
 * absent, bind throws instead of returning a partly filled binding.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;

public final class LayoutAutoshapeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioGroup autoshapeSize;

  @NonNull
  public final LinearLayout lll;

  @NonNull
  public final RadioButton penSizeExtralarge;

  @NonNull
  public final RadioButton penSizeExtrasmall;

  @NonNull
  public final RadioButton penSizeLarge;

  @NonNull
  public final RadioButton penSizeMiddle;

  @NonNull
  public final RadioButton penSizeSmall;

  private LayoutAutoshapeBinding(@NonNull LinearLayout rootView,
      @NonNull RadioGroup autoshapeSize, @NonNull LinearLayout lll,
      @NonNull RadioButton penSizeExtralarge, @NonNull RadioButton penSizeExtrasmall,
      @NonNull RadioButton penSizeLarge, @NonNull RadioButton penSizeMiddle,
      @NonNull RadioButton penSizeSmall) {
    this.rootView = rootView;
    this.autoshapeSize = autoshapeSize;
    // lll receives the same object as rootView, because bind passes its cast root for both
    // arguments.
    this.lll = lll;
    this.penSizeExtralarge = penSizeExtralarge;
    this.penSizeExtrasmall = penSizeExtrasmall;
    this.penSizeLarge = penSizeLarge;
    this.penSizeMiddle = penSizeMiddle;
    this.penSizeSmall = penSizeSmall;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAutoshapeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAutoshapeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root can take layout params from it. Attaching happens
    // separately below, so when attachToParent is true the parent must be non-null or addView
    // throws.
    View root = inflater.inflate(R.layout.layout_autoshape, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAutoshapeBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.autoshape_size;
      RadioGroup autoshapeSize = ViewBindings.findChildViewById(rootView, id);
      if (autoshapeSize == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout. It runs only after
      // autoshape_size has been found.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.pen_size_extralarge;
      RadioButton penSizeExtralarge = ViewBindings.findChildViewById(rootView, id);
      if (penSizeExtralarge == null) {
        break missingId;
      }

      id = R.id.pen_size_extrasmall;
      RadioButton penSizeExtrasmall = ViewBindings.findChildViewById(rootView, id);
      if (penSizeExtrasmall == null) {
        break missingId;
      }

      id = R.id.pen_size_large;
      RadioButton penSizeLarge = ViewBindings.findChildViewById(rootView, id);
      if (penSizeLarge == null) {
        break missingId;
      }

      id = R.id.pen_size_middle;
      RadioButton penSizeMiddle = ViewBindings.findChildViewById(rootView, id);
      if (penSizeMiddle == null) {
        break missingId;
      }

      id = R.id.pen_size_small;
      RadioButton penSizeSmall = ViewBindings.findChildViewById(rootView, id);
      if (penSizeSmall == null) {
        break missingId;
      }

      return new LayoutAutoshapeBinding((LinearLayout) rootView, autoshapeSize, rootLayout,
          penSizeExtralarge, penSizeExtrasmall, penSizeLarge, penSizeMiddle, penSizeSmall);
    }
    // This is reached only through a break, and id holds the first id in check order that was not
    // found. If pen_size_large and pen_size_small are both absent, for example, the message names
    // pen_size_large.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
