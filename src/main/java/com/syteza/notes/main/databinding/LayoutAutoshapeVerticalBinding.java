/*
 * Gives typed access to the views of the layout_autoshape_vertical resource: a linear layout root,
 * one radio group and five radio buttons, the same set and the same field names as the horizontal
 * autoshape binding. Either inflate method hands the inflated root to bind. bind finds each child
 * by id in a fixed order and builds the instance through the private constructor, which sets every
 * final field once. A missing required child makes bind throw rather than return.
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

public final class LayoutAutoshapeVerticalBinding implements ViewBinding {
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

  private LayoutAutoshapeVerticalBinding(@NonNull LinearLayout rootView,
      @NonNull RadioGroup autoshapeSize, @NonNull LinearLayout lll,
      @NonNull RadioButton penSizeExtralarge, @NonNull RadioButton penSizeExtrasmall,
      @NonNull RadioButton penSizeLarge, @NonNull RadioButton penSizeMiddle,
      @NonNull RadioButton penSizeSmall) {
    this.rootView = rootView;
    this.autoshapeSize = autoshapeSize;
    // lll is the root itself, since bind passes the root cast to LinearLayout for both this
    // argument and rootView.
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
  public static LayoutAutoshapeVerticalBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the returned root has no parent and no
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAutoshapeVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches on its own; the optional addView afterwards needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.layout_autoshape_vertical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAutoshapeVerticalBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.autoshape_size;
      RadioGroup autoshapeSize = ViewBindings.findChildViewById(rootView, id);
      if (autoshapeSize == null) {
        break missingId;
      }

      // A root that is not a LinearLayout makes this cast throw ClassCastException instead of the
      // missing-view exception. That can only happen after autoshape_size was found.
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

      return new LayoutAutoshapeVerticalBinding((LinearLayout) rootView, autoshapeSize, rootLayout,
          penSizeExtralarge, penSizeExtrasmall, penSizeLarge, penSizeMiddle, penSizeSmall);
    }
    // The lookups run in the order autoshape_size, extralarge, extrasmall, large, middle, small.
    // The message names only the first id that was not found, turned into its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
