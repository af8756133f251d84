/*
 * Binds the widget_notes_list_item resource: a LinearLayout root with four image views and four
 * text views below it. inflate creates the tree and passes it to bind, which looks up eight
 * descendants by id in a fixed order and fails on the first one that is missing. The root is
 * exposed both by getRoot and by the widItemLl field, which hold the same object. All nine public
 * fields are final and non-null once construction succeeds.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;

public final class WidgetNotesListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView widItemAiState;

  @NonNull
  public final ImageView widItemAiType;

  @NonNull
  public final ImageView widItemIvAudio;

  @NonNull
  public final ImageView widItemIvImage;

  /**
   * Same object as rootView and getRoot, filled by a cast in bind rather than by an id lookup.
   */
  @NonNull
  public final LinearLayout widItemLl;

  @NonNull
  public final TextView widItemTvSubtitle;

  @NonNull
  public final TextView widItemTvTitle;

  @NonNull
  public final TextView widgetListTvNoData;

  @NonNull
  public final TextView widgetListTvNoDataRow;

  private WidgetNotesListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView widItemAiState, @NonNull ImageView widItemAiType,
      @NonNull ImageView widItemIvAudio, @NonNull ImageView widItemIvImage,
      @NonNull LinearLayout widItemLl, @NonNull TextView widItemTvSubtitle,
      @NonNull TextView widItemTvTitle, @NonNull TextView widgetListTvNoData,
      @NonNull TextView widgetListTvNoDataRow) {
    this.rootView = rootView;
    this.widItemAiState = widItemAiState;
    this.widItemAiType = widItemAiType;
    this.widItemIvAudio = widItemIvAudio;
    this.widItemIvImage = widItemIvImage;
    this.widItemLl = widItemLl;
    this.widItemTvSubtitle = widItemTvSubtitle;
    this.widItemTvTitle = widItemTvTitle;
    this.widgetListTvNoData = widgetListTvNoData;
    this.widgetListTvNoDataRow = widgetListTvNoDataRow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetNotesListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is unattached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetNotesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated LinearLayout itself is returned and bound.
    View root = inflater.inflate(R.layout.widget_notes_list_item, parent, false);
    if (attachToParent) {
      // NullPointerException follows if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetNotesListItemBinding bind(@NonNull View rootView) {
    int id;
    // id is set just before each lookup, so after a break it identifies the first of the eight
    // lookups that found nothing.
    missingId: {
      id = R.id.widItemAiState;
      ImageView widItemAiState = ViewBindings.findChildViewById(rootView, id);
      if (widItemAiState == null) {
        break missingId;
      }

      id = R.id.widItemAiType;
      ImageView widItemAiType = ViewBindings.findChildViewById(rootView, id);
      if (widItemAiType == null) {
        break missingId;
      }

      id = R.id.widItemIvAudio;
      ImageView widItemIvAudio = ViewBindings.findChildViewById(rootView, id);
      if (widItemIvAudio == null) {
        break missingId;
      }

      id = R.id.widItemIvImage;
      ImageView widItemIvImage = ViewBindings.findChildViewById(rootView, id);
      if (widItemIvImage == null) {
        break missingId;
      }

      // The cast leaves id untouched, so a later missing view still reports its own id. A root
      // that is not a LinearLayout throws ClassCastException here, after the four image lookups
      // but before the text lookups.
      LinearLayout widItemLl = (LinearLayout) rootView;

      id = R.id.widItemTvSubtitle;
      TextView widItemTvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (widItemTvSubtitle == null) {
        break missingId;
      }

      id = R.id.widItemTvTitle;
      TextView widItemTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (widItemTvTitle == null) {
        break missingId;
      }

      id = R.id.widgetListTvNoData;
      TextView widgetListTvNoData = ViewBindings.findChildViewById(rootView, id);
      if (widgetListTvNoData == null) {
        break missingId;
      }

      id = R.id.widgetListTvNoDataRow;
      TextView widgetListTvNoDataRow = ViewBindings.findChildViewById(rootView, id);
      if (widgetListTvNoDataRow == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once through widItemLl, so both fields
      // point to the same view.
      return new WidgetNotesListItemBinding((LinearLayout) rootView, widItemAiState, widItemAiType,
          widItemIvAudio, widItemIvImage, widItemLl, widItemTvSubtitle, widItemTvTitle,
          widgetListTvNoData, widgetListTvNoDataRow);
    }
    // Builds the error message from the resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
