/*
 * Gives typed access to the views of the layout_clear resource: a ConstraintLayout root, two radio
 * groups, four size radio buttons, two type radio buttons, one check box and one plain view. The
 * inflate methods create the view tree and pass it to bind. bind casts the root, finds each child
 * by id in a fixed order and builds the instance through the private constructor. Every public
 * field is final and non-null once construction succeeds. If a required child is missing, bind
 * throws and no instance is created.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;

public final class LayoutClearBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This holds the same object as rootView; bind uses the cast root for both.
   */
  @NonNull
  public final ConstraintLayout layoutRubber;

  @NonNull
  public final RadioGroup rgRubberSize;

  @NonNull
  public final RadioGroup rgRubberType;

  @NonNull
  public final RadioButton rubberSizeExtralarge;

  @NonNull
  public final RadioButton rubberSizeLarge;

  @NonNull
  public final RadioButton rubberSizeMiddle;

  @NonNull
  public final RadioButton rubberSizeSmall;

  /**
   * Unlike the other type options this is a CheckBox, not a RadioButton, so its view in the layout
   * must be a CheckBox for the lookup in bind to succeed.
   */
  @NonNull
  public final CheckBox rubberTypeAll;

  @NonNull
  public final RadioButton rubberTypeLine;

  @NonNull
  public final RadioButton rubberTypePoint;

  /**
   * Typed as a plain View, so it only needs a view with id view_clear, whatever its class.
   */
  @NonNull
  public final View viewClear;

  private LayoutClearBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layoutRubber, @NonNull RadioGroup rgRubberSize,
      @NonNull RadioGroup rgRubberType, @NonNull RadioButton rubberSizeExtralarge,
      @NonNull RadioButton rubberSizeLarge, @NonNull RadioButton rubberSizeMiddle,
      @NonNull RadioButton rubberSizeSmall, @NonNull CheckBox rubberTypeAll,
      @NonNull RadioButton rubberTypeLine, @NonNull RadioButton rubberTypePoint,
      @NonNull View viewClear) {
    this.rootView = rootView;
    this.layoutRubber = layoutRubber;
    this.rgRubberSize = rgRubberSize;
    this.rgRubberType = rgRubberType;
    this.rubberSizeExtralarge = rubberSizeExtralarge;
    this.rubberSizeLarge = rubberSizeLarge;
    this.rubberSizeMiddle = rubberSizeMiddle;
    this.rubberSizeSmall = rubberSizeSmall;
    this.rubberTypeAll = rubberTypeAll;
    this.rubberTypeLine = rubberTypeLine;
    this.rubberTypePoint = rubberTypePoint;
    this.viewClear = viewClear;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutClearBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller must add the root to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutClearBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. When attachToParent is true it must be non-null,
    // because the addView call below uses it directly.
    View root = inflater.inflate(R.layout.layout_clear, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutClearBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with its id for the error message.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException before any id is checked.
      ConstraintLayout layoutRubber = (ConstraintLayout) rootView;

      id = R.id.rg_rubber_size;
      RadioGroup rgRubberSize = ViewBindings.findChildViewById(rootView, id);
      if (rgRubberSize == null) {
        break missingId;
      }

      id = R.id.rg_rubber_type;
      RadioGroup rgRubberType = ViewBindings.findChildViewById(rootView, id);
      if (rgRubberType == null) {
        break missingId;
      }

      id = R.id.rubber_size_extralarge;
      RadioButton rubberSizeExtralarge = ViewBindings.findChildViewById(rootView, id);
      if (rubberSizeExtralarge == null) {
        break missingId;
      }

      id = R.id.rubber_size_large;
      RadioButton rubberSizeLarge = ViewBindings.findChildViewById(rootView, id);
      if (rubberSizeLarge == null) {
        break missingId;
      }

      id = R.id.rubber_size_middle;
      RadioButton rubberSizeMiddle = ViewBindings.findChildViewById(rootView, id);
      if (rubberSizeMiddle == null) {
        break missingId;
      }

      id = R.id.rubber_size_small;
      RadioButton rubberSizeSmall = ViewBindings.findChildViewById(rootView, id);
      if (rubberSizeSmall == null) {
        break missingId;
      }

      id = R.id.rubber_type_all;
      // The generic lookup returns whatever view has this id, and the assignment casts it. A view
      // of another class with this id would throw ClassCastException here rather than take the
      // missing-view path.
      CheckBox rubberTypeAll = ViewBindings.findChildViewById(rootView, id);
      if (rubberTypeAll == null) {
        break missingId;
      }

      id = R.id.rubber_type_line;
      RadioButton rubberTypeLine = ViewBindings.findChildViewById(rootView, id);
      if (rubberTypeLine == null) {
        break missingId;
      }

      id = R.id.rubber_type_point;
      RadioButton rubberTypePoint = ViewBindings.findChildViewById(rootView, id);
      if (rubberTypePoint == null) {
        break missingId;
      }

      id = R.id.view_clear;
      View viewClear = ViewBindings.findChildViewById(rootView, id);
      if (viewClear == null) {
        break missingId;
      }

      return new LayoutClearBinding((ConstraintLayout) rootView, layoutRubber, rgRubberSize,
          rgRubberType, rubberSizeExtralarge, rubberSizeLarge, rubberSizeMiddle, rubberSizeSmall,
          rubberTypeAll, rubberTypeLine, rubberTypePoint, viewClear);
    }
    // id holds the first id in check order that was not found, from rg_rubber_size through
    // view_clear. If rg_rubber_type and view_clear are both absent, for example, the message names
    // only rg_rubber_type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
