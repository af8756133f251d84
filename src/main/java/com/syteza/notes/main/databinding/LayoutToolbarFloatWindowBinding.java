/*
 * Gives typed access to the children of the floating-window toolbar layout, with the same fifteen
 * members, types and lookup order as the docked toolbar binding. The inflate overloads load the
 * layout and hand the root to bind, which resolves each child or throws on the first one missing.
 * The two toolbar classes share no type beyond ViewBinding, so code that handles both must keep
 * separate references or work through getRoot alone.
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

public final class LayoutToolbarFloatWindowBinding implements ViewBinding {
  /**
   * The outer LinearLayout returned by getRoot, kept private so callers reach it only through that
   * method.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox autoshape;

  @NonNull
  public final CheckBox colorNormal;

  /**
   * The three divider entries are plain View objects; code that changes them can use only general
   * View methods without casting.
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
   * A nested LinearLayout, never the root itself, because the lookup starts at the root's
   * children.
   */
  @NonNull
  public final LinearLayout noteToolbar;

  /**
   * Only the View type is guaranteed here, so touch or drag behaviour has to be attached through
   * general View listeners.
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
   * Private, so bind is the only way to build an instance, and it calls this only once every child
   * has been found.
   */
  private LayoutToolbarFloatWindowBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox autoshape, @NonNull CheckBox colorNormal,
      @NonNull View dividerColorLeft, @NonNull View dividerColorRight,
      @NonNull View dividerNextRight, @NonNull ImageView noteBack,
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
  public static LayoutToolbarFloatWindowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, inflation applies no container layout params and the result stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutToolbarFloatWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent but false for attach lets the parent's layout params apply while this
    // method decides on attachment.
    View root = inflater.inflate(R.layout.layout_toolbar_float_window, parent, false);
    // If attachToParent is true, parent must not be null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutToolbarFloatWindowBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup writes its ID into id before searching, so leaving the block early always names
    // the child that failed; if color_normal is missing, the lookups after it never run and the
    // message names color_normal.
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

      // The cast requires the layout root to be a LinearLayout; otherwise ClassCastException is
      // thrown here, after all fifteen lookups passed.
      return new LayoutToolbarFloatWindowBinding((LinearLayout) rootView, autoshape, colorNormal,
          dividerColorLeft, dividerColorRight, dividerNextRight, noteBack, noteKeyboard, noteMore,
          noteNext, noteToolbar, noteToolbarDragView, selectLoop, toolbarPen, toolbarRubber,
          writing);
    }
    // The numeric ID is converted to its full resource name so the exception says which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
