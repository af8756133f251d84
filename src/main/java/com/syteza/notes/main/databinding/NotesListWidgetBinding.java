/*
 * Gives typed references to the notes_list_widget layout: its FrameLayout root plus four children,
 * an add button, a ListView, a RelativeLayout and a title TextView. The inflate overloads inflate
 * the layout, optionally attach it, and pass the root to bind. bind looks up each child by id and
 * either builds the binding or throws a NullPointerException naming the first id it failed to
 * find.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;

public final class NotesListWidgetBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Holds the same object as rootView, because bind passes the root for both.
   */
  @NonNull
  public final FrameLayout background;

  @NonNull
  public final Button widgetBtnAdd;

  @NonNull
  public final ListView widgetListView;

  @NonNull
  public final RelativeLayout widgetRlItem;

  @NonNull
  public final TextView widgetTvTitle;

  /**
   * Private, so only bind, after its null checks, can create an instance.
   */
  private NotesListWidgetBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout background,
      @NonNull Button widgetBtnAdd, @NonNull ListView widgetListView,
      @NonNull RelativeLayout widgetRlItem, @NonNull TextView widgetTvTitle) {
    this.rootView = rootView;
    this.background = background;
    this.widgetBtnAdd = widgetBtnAdd;
    this.widgetListView = widgetListView;
    this.widgetRlItem = widgetRlItem;
    this.widgetTvTitle = widgetTvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotesListWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotesListWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by the inflater itself; attaching happens in the next step, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.notes_list_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotesListWidgetBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // A root that is not a FrameLayout fails here with ClassCastException before any lookup.
      FrameLayout background = (FrameLayout) rootView;

      // The order of the four lookups decides which id the error names when more than one is
      // missing. A view of the wrong class under an id fails on assignment with
      // ClassCastException.
      id = R.id.widgetBtnAdd;
      Button widgetBtnAdd = ViewBindings.findChildViewById(rootView, id);
      if (widgetBtnAdd == null) {
        break missingId;
      }

      id = R.id.widgetListView;
      ListView widgetListView = ViewBindings.findChildViewById(rootView, id);
      if (widgetListView == null) {
        break missingId;
      }

      id = R.id.widgetRlItem;
      RelativeLayout widgetRlItem = ViewBindings.findChildViewById(rootView, id);
      if (widgetRlItem == null) {
        break missingId;
      }

      id = R.id.widgetTvTitle;
      TextView widgetTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (widgetTvTitle == null) {
        break missingId;
      }

      return new NotesListWidgetBinding((FrameLayout) rootView, background, widgetBtnAdd,
          widgetListView, widgetRlItem, widgetTvTitle);
    }
    // Example: if widgetBtnAdd is found but widgetListView is not, id holds R.id.widgetListView
    // and the exception message ends with its resource name, such as
    // com.syteza.notes.main:id/widgetListView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
