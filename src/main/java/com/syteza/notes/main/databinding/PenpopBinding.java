/*
 * Gives typed access to the views of the penpop layout: a LinearLayout root and twelve children.
 * These are seven RadioButtons, two RadioGroups, two LinearLayouts and one plain View. The inflate
 * overloads create the layout and may attach it to a parent, then defer to bind. bind looks up the
 * children by id in a fixed order and either passes them all to the private constructor or throws
 * a NullPointerException naming the first missing id. Every field is final and non-null once an
 * instance exists.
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

public final class PenpopBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the root LinearLayout itself, the same object as rootView, not to a child.
   */
  @NonNull
  public final LinearLayout lll;

  @NonNull
  public final RadioButton penImgOne;

  @NonNull
  public final RadioButton penImgTwo;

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

  @NonNull
  public final RadioGroup rgPenImg;

  @NonNull
  public final RadioGroup rgPenSize;

  @NonNull
  public final LinearLayout tvOneList;

  @NonNull
  public final LinearLayout tvTwoList;

  /**
   * Typed as plain View, so any view class under view_clear is accepted.
   */
  @NonNull
  public final View viewClear;

  /**
   * Private, so instances come only from bind after every child has been found; no argument is
   * checked here.
   */
  private PenpopBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout lll,
      @NonNull RadioButton penImgOne, @NonNull RadioButton penImgTwo,
      @NonNull RadioButton penSizeExtralarge, @NonNull RadioButton penSizeExtrasmall,
      @NonNull RadioButton penSizeLarge, @NonNull RadioButton penSizeMiddle,
      @NonNull RadioButton penSizeSmall, @NonNull RadioGroup rgPenImg, @NonNull RadioGroup rgPenSize,
      @NonNull LinearLayout tvOneList, @NonNull LinearLayout tvTwoList, @NonNull View viewClear) {
    this.rootView = rootView;
    this.lll = lll;
    this.penImgOne = penImgOne;
    this.penImgTwo = penImgTwo;
    this.penSizeExtralarge = penSizeExtralarge;
    this.penSizeExtrasmall = penSizeExtrasmall;
    this.penSizeLarge = penSizeLarge;
    this.penSizeMiddle = penSizeMiddle;
    this.penSizeSmall = penSizeSmall;
    this.rgPenImg = rgPenImg;
    this.rgPenSize = rgPenSize;
    this.tvOneList = tvOneList;
    this.tvTwoList = tvTwoList;
    this.viewClear = viewClear;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PenpopBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no container layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PenpopBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is never passed to the inflater; a non-null parent only supplies layout
    // params, and attaching is done below.
    View root = inflater.inflate(R.layout.penpop, parent, false);
    if (attachToParent) {
      // Calls addView on parent without a check, so attachToParent true with a null parent throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PenpopBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // A root that is not a LinearLayout fails here with ClassCastException, ahead of every
      // lookup.
      LinearLayout lll = (LinearLayout) rootView;

      // The lookups run in this order, so when several ids are missing only the first is reported.
      // A view found under an id but of another class throws ClassCastException on assignment
      // instead.
      id = R.id.pen_img_one;
      RadioButton penImgOne = ViewBindings.findChildViewById(rootView, id);
      if (penImgOne == null) {
        break missingId;
      }

      id = R.id.pen_img_two;
      RadioButton penImgTwo = ViewBindings.findChildViewById(rootView, id);
      if (penImgTwo == null) {
        break missingId;
      }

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

      id = R.id.rg_pen_img;
      RadioGroup rgPenImg = ViewBindings.findChildViewById(rootView, id);
      if (rgPenImg == null) {
        break missingId;
      }

      id = R.id.rg_pen_size;
      RadioGroup rgPenSize = ViewBindings.findChildViewById(rootView, id);
      if (rgPenSize == null) {
        break missingId;
      }

      id = R.id.tv_one_list;
      LinearLayout tvOneList = ViewBindings.findChildViewById(rootView, id);
      if (tvOneList == null) {
        break missingId;
      }

      id = R.id.tv_two_list;
      LinearLayout tvTwoList = ViewBindings.findChildViewById(rootView, id);
      if (tvTwoList == null) {
        break missingId;
      }

      id = R.id.view_clear;
      // Being assigned to View, this lookup can fail only by finding nothing, never by a class
      // mismatch.
      View viewClear = ViewBindings.findChildViewById(rootView, id);
      if (viewClear == null) {
        break missingId;
      }

      // Reached only after all twelve lookups return non-null; rootView and lll are the same
      // object here.
      return new PenpopBinding((LinearLayout) rootView, lll, penImgOne, penImgTwo, penSizeExtralarge,
          penSizeExtrasmall, penSizeLarge, penSizeMiddle, penSizeSmall, rgPenImg, rgPenSize,
          tvOneList, tvTwoList, viewClear);
    }
    // Example: if the seven radio buttons are found but rg_pen_img is absent, id holds
    // R.id.rg_pen_img and the message ends with its package:type/entry name, such as
    // com.syteza.notes.main:id/rg_pen_img.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
