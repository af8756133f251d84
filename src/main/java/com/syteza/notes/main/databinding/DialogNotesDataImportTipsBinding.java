/*
 * Binds a dialog layout with a LinearLayout root holding a Button, a TextView and an ImageView.
 * inflate builds R.layout.dialog_notes_data_import_tips, and bind fetches the three views by ID,
 * failing at the first one that is absent.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;

public final class DialogNotesDataImportTipsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button dialogDataImportButton;

  @NonNull
  public final TextView guidePagesTitle;

  @NonNull
  public final ImageView suibiIcon;

  private DialogNotesDataImportTipsBinding(@NonNull LinearLayout rootView,
      @NonNull Button dialogDataImportButton, @NonNull TextView guidePagesTitle,
      @NonNull ImageView suibiIcon) {
    this.rootView = rootView;
    this.dialogDataImportButton = dialogDataImportButton;
    this.guidePagesTitle = guidePagesTitle;
    this.suibiIcon = suibiIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNotesDataImportTipsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNotesDataImportTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only for layout params; attaching is done below and requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_notes_data_import_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNotesDataImportTipsBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so when a break leaves this block it holds the failing
    // ID. If only suibi_icon is missing, the first two lookups pass and the message names
    // suibi_icon.
    missingId: {
      id = R.id.dialog_data_import_button;
      Button dialogDataImportButton = ViewBindings.findChildViewById(rootView, id);
      if (dialogDataImportButton == null) {
        break missingId;
      }

      id = R.id.guide_pages_title;
      TextView guidePagesTitle = ViewBindings.findChildViewById(rootView, id);
      if (guidePagesTitle == null) {
        break missingId;
      }

      id = R.id.suibi_icon;
      ImageView suibiIcon = ViewBindings.findChildViewById(rootView, id);
      if (suibiIcon == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded; the cast requires a LinearLayout root.
      return new DialogNotesDataImportTipsBinding((LinearLayout) rootView, dialogDataImportButton,
          guidePagesTitle, suibiIcon);
    }
    // getResourceName gives the package:type/name form of id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
