/*
 * Binds the penpop_vertical_end layout to typed fields: a LinearLayout root and twelve children
 * under the same ids, field names and types as PenpopBinding uses. The inflate overloads inflate
 * the layout, optionally attach it, and call bind. bind resolves each child in a fixed order and
 * builds the binding, or throws a NullPointerException naming the first id it could not find.
 * Since the field sets match, both bindings offer the same members, but each instance comes only
 * from its own layout.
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

public final class PenpopVerticalEndBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The root LinearLayout itself, the same object that getRoot returns.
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
   * Declared as plain View, so the view found under view_clear may be of any class.
   */
  @NonNull
  public final View viewClear;

  /**
   * Private; only bind calls it, after confirming each child exists, and nothing is checked here.
   */
  private PenpopVerticalEndBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout lll,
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
  public static PenpopVerticalEndBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent: no container layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PenpopVerticalEndBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; a non-null parent only shapes the root's layout params before
    // the optional addView below.
    View root = inflater.inflate(R.layout.penpop_vertical_end, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, since addView is invoked on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PenpopVerticalEndBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // The cast throws ClassCastException before any lookup if the layout's root is not a
      // LinearLayout.
      LinearLayout lll = (LinearLayout) rootView;

      // The fixed lookup order means the error reports the earliest missing id in this sequence. A
      // view of the wrong class under an id throws ClassCastException on assignment rather than
      // the missing-view error.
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
      // Only a missing view can stop this lookup, because its result is held as View and no
      // narrower cast applies.
      View viewClear = ViewBindings.findChildViewById(rootView, id);
      if (viewClear == null) {
        break missingId;
      }

      // Reached only once every lookup has succeeded; the root is passed twice, as rootView and as
      // lll.
      return new PenpopVerticalEndBinding((LinearLayout) rootView, lll, penImgOne, penImgTwo,
          penSizeExtralarge, penSizeExtrasmall, penSizeLarge, penSizeMiddle, penSizeSmall, rgPenImg,
          rgPenSize, tvOneList, tvTwoList, viewClear);
    }
    // Example: if everything up to tv_one_list is found but tv_two_list is absent, id holds
    // R.id.tv_two_list and the message ends with its resource name, such as
    // com.syteza.notes.main:id/tv_two_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
