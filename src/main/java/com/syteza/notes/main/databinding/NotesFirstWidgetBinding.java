/*
 * Gives typed, non-null references to the views of the notes_first_widget layout, so callers need
 * no id lookups of their own. Both inflate overloads inflate the layout, optionally add it to a
 * parent, and hand the root to bind. bind finds twelve child views by id and passes them, with the
 * root, to the private constructor. A missing child makes bind throw a NullPointerException that
 * names that id, so a returned binding has every field filled. The fields are final and are set
 * once, in the constructor.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;

public final class NotesFirstWidgetBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Holds the same FrameLayout object as rootView, because bind passes the root for both, so a
   * change made through one shows through the other.
   */
  @NonNull
  public final FrameLayout background;

  @NonNull
  public final ImageView widFirstAiState;

  @NonNull
  public final ImageView widFirstAiType;

  @NonNull
  public final ImageView widFirstIvAudio;

  @NonNull
  public final ImageView widFirstIvImage;

  @NonNull
  public final LinearLayout widFirstLlNote;

  @NonNull
  public final TextView widFirstTvSubtitle;

  @NonNull
  public final TextView widFirstTvTitle;

  @NonNull
  public final Button widgetFirstBtnAdd;

  @NonNull
  public final RelativeLayout widgetFirstRlItem;

  @NonNull
  public final TextView widgetFirstTvNoData;

  @NonNull
  public final TextView widgetFirstTvNoDataRow;

  @NonNull
  public final TextView widgetTvTitle;

  /**
   * Private, so an instance comes only from bind, which has already checked every argument; the
   * constructor itself checks nothing.
   */
  private NotesFirstWidgetBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout background, @NonNull ImageView widFirstAiState,
      @NonNull ImageView widFirstAiType, @NonNull ImageView widFirstIvAudio,
      @NonNull ImageView widFirstIvImage, @NonNull LinearLayout widFirstLlNote,
      @NonNull TextView widFirstTvSubtitle, @NonNull TextView widFirstTvTitle,
      @NonNull Button widgetFirstBtnAdd, @NonNull RelativeLayout widgetFirstRlItem,
      @NonNull TextView widgetFirstTvNoData, @NonNull TextView widgetFirstTvNoDataRow,
      @NonNull TextView widgetTvTitle) {
    this.rootView = rootView;
    this.background = background;
    this.widFirstAiState = widFirstAiState;
    this.widFirstAiType = widFirstAiType;
    this.widFirstIvAudio = widFirstIvAudio;
    this.widFirstIvImage = widFirstIvImage;
    this.widFirstLlNote = widFirstLlNote;
    this.widFirstTvSubtitle = widFirstTvSubtitle;
    this.widFirstTvTitle = widFirstTvTitle;
    this.widgetFirstBtnAdd = widgetFirstBtnAdd;
    this.widgetFirstRlItem = widgetFirstRlItem;
    this.widgetFirstTvNoData = widgetFirstTvNoData;
    this.widgetFirstTvNoDataRow = widgetFirstTvNoDataRow;
    this.widgetTvTitle = widgetTvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotesFirstWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotesFirstWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater and attaches by hand below; a non-null parent still
    // supplies the layout params for the root.
    View root = inflater.inflate(R.layout.notes_first_widget, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, because addView is called on it
      // without a check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotesFirstWidgetBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // The cast throws ClassCastException if the root is not a FrameLayout, before any child is
      // looked up.
      FrameLayout background = (FrameLayout) rootView;

      id = R.id.widFirstAiState;
      // The lookups run in this fixed order, so when several children are missing the error names
      // the first of them here. A view found under an id but of another class fails the implicit
      // cast on assignment with ClassCastException, not with the missing-view error.
      ImageView widFirstAiState = ViewBindings.findChildViewById(rootView, id);
      if (widFirstAiState == null) {
        break missingId;
      }

      id = R.id.widFirstAiType;
      ImageView widFirstAiType = ViewBindings.findChildViewById(rootView, id);
      if (widFirstAiType == null) {
        break missingId;
      }

      id = R.id.widFirstIvAudio;
      ImageView widFirstIvAudio = ViewBindings.findChildViewById(rootView, id);
      if (widFirstIvAudio == null) {
        break missingId;
      }

      id = R.id.widFirstIvImage;
      ImageView widFirstIvImage = ViewBindings.findChildViewById(rootView, id);
      if (widFirstIvImage == null) {
        break missingId;
      }

      id = R.id.widFirstLlNote;
      LinearLayout widFirstLlNote = ViewBindings.findChildViewById(rootView, id);
      if (widFirstLlNote == null) {
        break missingId;
      }

      id = R.id.widFirstTvSubtitle;
      TextView widFirstTvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (widFirstTvSubtitle == null) {
        break missingId;
      }

      id = R.id.widFirstTvTitle;
      TextView widFirstTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (widFirstTvTitle == null) {
        break missingId;
      }

      id = R.id.widgetFirstBtnAdd;
      Button widgetFirstBtnAdd = ViewBindings.findChildViewById(rootView, id);
      if (widgetFirstBtnAdd == null) {
        break missingId;
      }

      id = R.id.widgetFirstRlItem;
      RelativeLayout widgetFirstRlItem = ViewBindings.findChildViewById(rootView, id);
      if (widgetFirstRlItem == null) {
        break missingId;
      }

      id = R.id.widgetFirstTvNoData;
      TextView widgetFirstTvNoData = ViewBindings.findChildViewById(rootView, id);
      if (widgetFirstTvNoData == null) {
        break missingId;
      }

      id = R.id.widgetFirstTvNoDataRow;
      TextView widgetFirstTvNoDataRow = ViewBindings.findChildViewById(rootView, id);
      if (widgetFirstTvNoDataRow == null) {
        break missingId;
      }

      id = R.id.widgetTvTitle;
      TextView widgetTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (widgetTvTitle == null) {
        break missingId;
      }

      // Reached only when all twelve lookups found a view; rootView is cast again rather than
      // reusing background, but both are the same object.
      return new NotesFirstWidgetBinding((FrameLayout) rootView, background, widFirstAiState,
          widFirstAiType, widFirstIvAudio, widFirstIvImage, widFirstLlNote, widFirstTvSubtitle,
          widFirstTvTitle, widgetFirstBtnAdd, widgetFirstRlItem, widgetFirstTvNoData,
          widgetFirstTvNoDataRow, widgetTvTitle);
    }
    // Example: if the first six lookups succeed but widFirstTvTitle is absent, id still holds
    // R.id.widFirstTvTitle. The message then ends with its package:type/entry name, such as
    // com.syteza.notes.main:id/widFirstTvTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
