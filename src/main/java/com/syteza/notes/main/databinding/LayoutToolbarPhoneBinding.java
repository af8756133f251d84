/*
 * Gives typed access to the children of the phone toolbar layout: six CheckBox tools, four
 * ImageView buttons, four plain View entries and a nested LinearLayout. Where the other toolbar
 * bindings hold three divider views, this one holds viewLeft, viewRight and viewTh. Both inflate
 * overloads end in bind, which looks up every child in declaration order and either returns a
 * complete instance or throws for the first one missing.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;

public final class LayoutToolbarPhoneBinding implements ViewBinding {
  /**
   * The outer LinearLayout, exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox autoshape;

  @NonNull
  public final CheckBox colorNormal;

  @NonNull
  public final ImageView noteBack;

  @NonNull
  public final ImageView noteKeyboard;

  @NonNull
  public final ImageView noteMore;

  @NonNull
  public final ImageView noteNext;

  /**
   * A descendant LinearLayout found by ID; it cannot be the root, because the lookup searches only
   * below it.
   */
  @NonNull
  public final LinearLayout noteToolbar;

  @NonNull
  public final View noteToolbarDragView;

  @NonNull
  public final CheckBox selectLoop;

  @NonNull
  public final CheckBox toolbarPen;

  @NonNull
  public final CheckBox toolbarRubber;

  /**
   * viewLeft, viewRight and viewTh are typed only as View, so they offer general View operations
   * without a cast.
   */
  @NonNull
  public final View viewLeft;

  @NonNull
  public final View viewRight;

  @NonNull
  public final View viewTh;

  @NonNull
  public final CheckBox writing;

  /**
   * The constructor is private, so instances come only from bind, after every argument has passed
   * its null check.
   */
  private LayoutToolbarPhoneBinding(@NonNull LinearLayout rootView, @NonNull CheckBox autoshape,
      @NonNull CheckBox colorNormal, @NonNull ImageView noteBack,
      @NonNull ImageView noteKeyboard, @NonNull ImageView noteMore, @NonNull ImageView noteNext,
      @NonNull LinearLayout noteToolbar, @NonNull View noteToolbarDragView,
      @NonNull CheckBox selectLoop, @NonNull CheckBox toolbarPen, @NonNull CheckBox toolbarRubber,
      @NonNull View viewLeft, @NonNull View viewRight, @NonNull View viewTh,
      @NonNull CheckBox writing) {
    this.rootView = rootView;
    this.autoshape = autoshape;
    this.colorNormal = colorNormal;
    this.noteBack = noteBack;
    this.noteKeyboard = noteKeyboard;
    this.noteMore = noteMore;
    this.noteNext = noteNext;
    this.noteToolbar = noteToolbar;
    this.noteToolbarDragView = noteToolbarDragView;
    this.selectLoop = selectLoop;
    this.toolbarPen = toolbarPen;
    this.toolbarRubber = toolbarRubber;
    this.viewLeft = viewLeft;
    this.viewRight = viewRight;
    this.viewTh = viewTh;
    this.writing = writing;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutToolbarPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so no parent layout params are applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutToolbarPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes the layout params, while attachment is left to the explicit branch below.
    View root = inflater.inflate(R.layout.layout_toolbar_phone, parent, false);
    // A true attachToParent together with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutToolbarPhoneBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in declaration order and record each ID first, so the error names the
    // earliest gap; if view_left and view_th are both absent, the message names view_left.
    missingId: {
      id = R.id.autoshape;
      CheckBox autoshape = ViewBindings.findChildViewById(rootView, id);
      if (autoshape == null) {
        break missingId;
      }

      id = R.id.color_normal;
      CheckBox colorNormal = ViewBindings.findChildViewById(rootView, id);
      if (colorNormal == null) {
        break missingId;
      }

      id = R.id.note_back;
      ImageView noteBack = ViewBindings.findChildViewById(rootView, id);
      if (noteBack == null) {
        break missingId;
      }

      id = R.id.note_keyboard;
      ImageView noteKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (noteKeyboard == null) {
        break missingId;
      }

      id = R.id.note_more;
      ImageView noteMore = ViewBindings.findChildViewById(rootView, id);
      if (noteMore == null) {
        break missingId;
      }

      id = R.id.note_next;
      ImageView noteNext = ViewBindings.findChildViewById(rootView, id);
      if (noteNext == null) {
        break missingId;
      }

      id = R.id.note_toolbar;
      LinearLayout noteToolbar = ViewBindings.findChildViewById(rootView, id);
      if (noteToolbar == null) {
        break missingId;
      }

      id = R.id.note_toolbar_drag_view;
      View noteToolbarDragView = ViewBindings.findChildViewById(rootView, id);
      if (noteToolbarDragView == null) {
        break missingId;
      }

      id = R.id.select_loop;
      CheckBox selectLoop = ViewBindings.findChildViewById(rootView, id);
      if (selectLoop == null) {
        break missingId;
      }

      id = R.id.toolbar_pen;
      CheckBox toolbarPen = ViewBindings.findChildViewById(rootView, id);
      if (toolbarPen == null) {
        break missingId;
      }

      id = R.id.toolbar_rubber;
      CheckBox toolbarRubber = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRubber == null) {
        break missingId;
      }

      id = R.id.view_left;
      View viewLeft = ViewBindings.findChildViewById(rootView, id);
      if (viewLeft == null) {
        break missingId;
      }

      id = R.id.view_right;
      View viewRight = ViewBindings.findChildViewById(rootView, id);
      if (viewRight == null) {
        break missingId;
      }

      id = R.id.view_th;
      View viewTh = ViewBindings.findChildViewById(rootView, id);
      if (viewTh == null) {
        break missingId;
      }

      id = R.id.writing;
      CheckBox writing = ViewBindings.findChildViewById(rootView, id);
      if (writing == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed; any other root type throws
      // ClassCastException here.
      return new LayoutToolbarPhoneBinding((LinearLayout) rootView, autoshape, colorNormal, noteBack,
          noteKeyboard, noteMore, noteNext, noteToolbar, noteToolbarDragView, selectLoop,
          toolbarPen, toolbarRubber, viewLeft, viewRight, viewTh, writing);
    }
    // The integer ID is turned into its full resource name to build the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
