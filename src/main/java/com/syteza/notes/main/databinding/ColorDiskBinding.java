/*
 * Binds the color disk layout. inflate builds R.layout.color_disk, and bind gathers six
 * RadioButtons, a RadioGroup, a plain View, a ColorGridView and a LinearLayout into final fields.
 * The root LinearLayout is exposed both through getRoot and as layoutDisk. Lookups stop and throw
 * at the first required view that is missing.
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
import com.syteza.notes.main.widget.ColorGridView;

public final class ColorDiskBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton colorBlack;

  @NonNull
  public final RadioButton colorBlue;

  @NonNull
  public final RadioButton colorGreen;

  /**
   * Typed as plain View, so callers get only View methods unless they cast.
   */
  @NonNull
  public final View colorLine;

  @NonNull
  public final RadioButton colorOrange;

  @NonNull
  public final ColorGridView colorPicker;

  @NonNull
  public final RadioButton colorRed;

  @NonNull
  public final LinearLayout colorSelect;

  @NonNull
  public final RadioButton colorYellow;

  /**
   * Same object as rootView; bind assigns it by casting the root, not by a lookup.
   */
  @NonNull
  public final LinearLayout layoutDisk;

  @NonNull
  public final RadioGroup rgPenColor;

  private ColorDiskBinding(@NonNull LinearLayout rootView, @NonNull RadioButton colorBlack,
      @NonNull RadioButton colorBlue, @NonNull RadioButton colorGreen, @NonNull View colorLine,
      @NonNull RadioButton colorOrange, @NonNull ColorGridView colorPicker,
      @NonNull RadioButton colorRed, @NonNull LinearLayout colorSelect,
      @NonNull RadioButton colorYellow, @NonNull LinearLayout layoutDisk,
      @NonNull RadioGroup rgPenColor) {
    this.rootView = rootView;
    this.colorBlack = colorBlack;
    this.colorBlue = colorBlue;
    this.colorGreen = colorGreen;
    this.colorLine = colorLine;
    this.colorOrange = colorOrange;
    this.colorPicker = colorPicker;
    this.colorRed = colorRed;
    this.colorSelect = colorSelect;
    this.colorYellow = colorYellow;
    this.layoutDisk = layoutDisk;
    this.rgPenColor = rgPenColor;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorDiskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorDiskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for layout params only, then attaches by hand when asked;
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.color_disk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorDiskBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out here and skips construction. The order of checks decides
    // which ID is reported when several are missing: if color_red and rg_pen_color are both
    // absent, only color_red is named.
    missingId: {
      id = R.id.color_black;
      RadioButton colorBlack = ViewBindings.findChildViewById(rootView, id);
      if (colorBlack == null) {
        break missingId;
      }

      id = R.id.color_blue;
      RadioButton colorBlue = ViewBindings.findChildViewById(rootView, id);
      if (colorBlue == null) {
        break missingId;
      }

      id = R.id.color_green;
      RadioButton colorGreen = ViewBindings.findChildViewById(rootView, id);
      if (colorGreen == null) {
        break missingId;
      }

      id = R.id.color_line;
      View colorLine = ViewBindings.findChildViewById(rootView, id);
      if (colorLine == null) {
        break missingId;
      }

      id = R.id.color_orange;
      RadioButton colorOrange = ViewBindings.findChildViewById(rootView, id);
      if (colorOrange == null) {
        break missingId;
      }

      id = R.id.color_picker;
      ColorGridView colorPicker = ViewBindings.findChildViewById(rootView, id);
      if (colorPicker == null) {
        break missingId;
      }

      id = R.id.color_red;
      RadioButton colorRed = ViewBindings.findChildViewById(rootView, id);
      if (colorRed == null) {
        break missingId;
      }

      id = R.id.color_select;
      LinearLayout colorSelect = ViewBindings.findChildViewById(rootView, id);
      if (colorSelect == null) {
        break missingId;
      }

      id = R.id.color_yellow;
      RadioButton colorYellow = ViewBindings.findChildViewById(rootView, id);
      if (colorYellow == null) {
        break missingId;
      }

      // Taken from rootView directly, because findChildViewById looks only at descendants and
      // cannot return the root itself. The cast needs the layout's top element to be a
      // LinearLayout, or a ClassCastException is thrown before the last lookup.
      LinearLayout layoutDisk = (LinearLayout) rootView;

      id = R.id.rg_pen_color;
      RadioGroup rgPenColor = ViewBindings.findChildViewById(rootView, id);
      if (rgPenColor == null) {
        break missingId;
      }

      return new ColorDiskBinding((LinearLayout) rootView, colorBlack, colorBlue, colorGreen,
          colorLine, colorOrange, colorPicker, colorRed, colorSelect, colorYellow, layoutDisk,
          rgPenColor);
    }
    // Builds the message from the resource name, such as a string ending in id/color_picker,
    // rather than from the bare integer ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
