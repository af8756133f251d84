/*
 * Gives typed access to the fifteen named children of the toolbar layout: six CheckBox tools, four
 * ImageView buttons, four plain View entries and one nested LinearLayout. Both inflate overloads
 * end in bind, which resolves every child in one fixed order. It either returns a fully populated
 * instance or throws, so no partly bound instance can exist. All fields are public and final, so
 * callers read them directly and a binding never changes what it points at.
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

public final class LayoutToolbarBinding implements ViewBinding {
  /**
   * This is the outer LinearLayout handed out by getRoot, not one of the looked-up children.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox autoshape;

  @NonNull
  public final CheckBox colorNormal;

  /**
   * The divider entries are typed as plain View, so only general View operations such as
   * visibility are reachable without a cast.
   */
  @NonNull
  public final View dividerColorLeft;

  @NonNull
  public final View dividerColorRight;

  @NonNull
  public final View dividerNextRight;

  @NonNull
  public final ImageView noteBack;

  @NonNull
  public final ImageView noteKeyboard;

  @NonNull
  public final ImageView noteMore;

  @NonNull
  public final ImageView noteNext;

  /**
   * A LinearLayout below the root, separate from rootView; the root can never be returned here
   * because the lookup searches only the root's children.
   */
  @NonNull
  public final LinearLayout noteToolbar;

  /**
   * Typed as plain View, so any drag handling attached to it has to rely on general View
   * listeners.
   */
  @NonNull
  public final View noteToolbarDragView;

  @NonNull
  public final CheckBox selectLoop;

  @NonNull
  public final CheckBox toolbarPen;

  @NonNull
  public final CheckBox toolbarRubber;

  @NonNull
  public final CheckBox writing;

  /**
   * The constructor is private, so only bind creates instances, and only after it has checked
   * every argument for null.
   */
  private LayoutToolbarBinding(@NonNull LinearLayout rootView, @NonNull CheckBox autoshape,
      @NonNull CheckBox colorNormal, @NonNull View dividerColorLeft,
      @NonNull View dividerColorRight, @NonNull View dividerNextRight, @NonNull ImageView noteBack,
      @NonNull ImageView noteKeyboard, @NonNull ImageView noteMore, @NonNull ImageView noteNext,
      @NonNull LinearLayout noteToolbar, @NonNull View noteToolbarDragView,
      @NonNull CheckBox selectLoop, @NonNull CheckBox toolbarPen, @NonNull CheckBox toolbarRubber,
      @NonNull CheckBox writing) {
    this.rootView = rootView;
    this.autoshape = autoshape;
    this.colorNormal = colorNormal;
    this.dividerColorLeft = dividerColorLeft;
    this.dividerColorRight = dividerColorRight;
    this.dividerNextRight = dividerNextRight;
    this.noteBack = noteBack;
    this.noteKeyboard = noteKeyboard;
    this.noteMore = noteMore;
    this.noteNext = noteNext;
    this.noteToolbar = noteToolbar;
    this.noteToolbarDragView = noteToolbarDragView;
    this.selectLoop = selectLoop;
    this.toolbarPen = toolbarPen;
    this.toolbarRubber = toolbarRubber;
    this.writing = writing;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is
    // attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params during inflation, but attachment is left to the explicit
    // addView below.
    View root = inflater.inflate(R.layout.layout_toolbar, parent, false);
    // A true attachToParent with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutToolbarBinding bind(@NonNull View rootView) {
    int id;
    // The fifteen lookups run in declaration order and each stores its ID first; if note_more and
    // writing are both missing, the exception reports note_more, because the block exits at the
    // first failure.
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

      id = R.id.divider_color_left;
      View dividerColorLeft = ViewBindings.findChildViewById(rootView, id);
      if (dividerColorLeft == null) {
        break missingId;
      }

      id = R.id.divider_color_right;
      View dividerColorRight = ViewBindings.findChildViewById(rootView, id);
      if (dividerColorRight == null) {
        break missingId;
      }

      id = R.id.divider_next_right;
      View dividerNextRight = ViewBindings.findChildViewById(rootView, id);
      if (dividerNextRight == null) {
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

      id = R.id.writing;
      CheckBox writing = ViewBindings.findChildViewById(rootView, id);
      if (writing == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a layout whose root has another type fails here with
      // ClassCastException after all the lookups succeeded.
      return new LayoutToolbarBinding((LinearLayout) rootView, autoshape, colorNormal,
          dividerColorLeft, dividerColorRight, dividerNextRight, noteBack, noteKeyboard, noteMore,
          noteNext, noteToolbar, noteToolbarDragView, selectLoop, toolbarPen, toolbarRubber,
          writing);
    }
    // getResourceName turns the int ID into the resource's full package:type/entry name, which
    // makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
