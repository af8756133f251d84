/*
 * Gives typed access to the views of the fragment_preview layout, so callers do not repeat id
 * lookups. Both inflate overloads build the view tree and pass its root to bind. bind finds each
 * required child by id in a fixed order and throws on the first one that is absent. Three ids are
 * kept as nested binding objects instead of views, and svEditContent is the root itself rather
 * than a child. All fields are final and set once in the private constructor, so a binding exists
 * only when every required view was found.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;
import com.syteza.notes.main.ui.edit.voice.RecordVoiceButton;
import com.syteza.notes.main.widget.NoteTitleText;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.main.widget.RecordWaveView;
import com.syteza.notes.main.widget.rich.RichBackgroundView;
import com.syteza.notes.main.widget.rich.RichScrollView;

/**
 * Instances are made only by bind, called directly or through either inflate overload, because the
 * constructor is private.
 */
public final class FragmentPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View aiNoteCover;

  @NonNull
  public final View aiNoteDividerLine;

  @NonNull
  public final TextView aiNoteTitle;

  @NonNull
  public final ConstraintLayout aiNoteTitleContainer;

  @NonNull
  public final ImageView aiNoteVoice;

  @NonNull
  public final TextView aiNoteVoiceDuration;

  @NonNull
  public final RecordWaveView aiNoteVoicePicture;

  @NonNull
  public final FrameLayout bottomBar;

  @NonNull
  public final RecordVoiceButton editActivityBottomRecordVoice;

  /**
   * Holds an EditBottomBarPhoneBinding built from the view with id edit_bottom_bar_phone; the raw
   * view itself is not stored here.
   */
  @NonNull
  public final EditBottomBarPhoneBinding editBottomBarPhone;

  @NonNull
  public final EditBottomBarBinding editBottomBarPortrait;

  @NonNull
  public final NotesEditText editContent;

  /**
   * Written fully qualified because the simple name TextView already means the imported
   * android.widget.TextView, and this field uses a different class with that name.
   */
  @NonNull
  public final zui.widget.TextView emptyPreview;

  @NonNull
  public final ImageView graffiti;

  @NonNull
  public final NoteTitleText noteTitle;

  @NonNull
  public final RichBackgroundView rlContainer;

  @NonNull
  public final RichScrollView scrollView;

  /**
   * Refers to the same object as rootView, because bind assigns it the cast root instead of
   * looking it up by id.
   */
  @NonNull
  public final ConstraintLayout svEditContent;

  /**
   * Holds a PreviewFragmentActionbarBinding built from the view with id
   * title_activity_edit_layout, not the view itself.
   */
  @NonNull
  public final PreviewFragmentActionbarBinding titleActivityEditLayout;

  private FragmentPreviewBinding(@NonNull ConstraintLayout rootView, @NonNull View aiNoteCover,
      @NonNull View aiNoteDividerLine, @NonNull TextView aiNoteTitle,
      @NonNull ConstraintLayout aiNoteTitleContainer, @NonNull ImageView aiNoteVoice,
      @NonNull TextView aiNoteVoiceDuration, @NonNull RecordWaveView aiNoteVoicePicture,
      @NonNull FrameLayout bottomBar, @NonNull RecordVoiceButton editActivityBottomRecordVoice,
      @NonNull EditBottomBarPhoneBinding editBottomBarPhone,
      @NonNull EditBottomBarBinding editBottomBarPortrait, @NonNull NotesEditText editContent,
      @NonNull zui.widget.TextView emptyPreview, @NonNull ImageView graffiti, @NonNull NoteTitleText noteTitle,
      @NonNull RichBackgroundView rlContainer, @NonNull RichScrollView scrollView,
      @NonNull ConstraintLayout svEditContent,
      @NonNull PreviewFragmentActionbarBinding titleActivityEditLayout) {
    this.rootView = rootView;
    this.aiNoteCover = aiNoteCover;
    this.aiNoteDividerLine = aiNoteDividerLine;
    this.aiNoteTitle = aiNoteTitle;
    this.aiNoteTitleContainer = aiNoteTitleContainer;
    this.aiNoteVoice = aiNoteVoice;
    this.aiNoteVoiceDuration = aiNoteVoiceDuration;
    this.aiNoteVoicePicture = aiNoteVoicePicture;
    this.bottomBar = bottomBar;
    this.editActivityBottomRecordVoice = editActivityBottomRecordVoice;
    this.editBottomBarPhone = editBottomBarPhone;
    this.editBottomBarPortrait = editBottomBarPortrait;
    this.editContent = editContent;
    this.emptyPreview = emptyPreview;
    this.graffiti = graffiti;
    this.noteTitle = noteTitle;
    this.rlContainer = rlContainer;
    this.scrollView = scrollView;
    this.svEditContent = svEditContent;
    this.titleActivityEditLayout = titleActivityEditLayout;
  }

  /**
   * Returns the ConstraintLayout that bind received, with a narrower return type than the
   * interface so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the root is not attached and gets no layout params from a
    // parent, so the caller must add it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with false and attaches afterwards with addView, so here parent only
    // supplies layout params; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root has been added, so a missing id still throws even though parent
    // already holds the new root.
    return bind(root);
  }

  @NonNull
  public static FragmentPreviewBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after any break it still holds the id of the view
    // that was not found, for the exception message.
    int id;
    // Each step sets id before searching, and a null result breaks out of the block and skips
    // every later lookup, so only the first missing view in this order is reported.
    missingId: {
      id = R.id.ai_note_cover;
      // findChildViewById searches below the root and returns null when no view has the id; the
      // generic result takes the variable's type, so a view of another class fails with
      // ClassCastException.
      View aiNoteCover = ViewBindings.findChildViewById(rootView, id);
      if (aiNoteCover == null) {
        break missingId;
      }

      id = R.id.ai_note_divider_line;
      View aiNoteDividerLine = ViewBindings.findChildViewById(rootView, id);
      if (aiNoteDividerLine == null) {
        break missingId;
      }

      id = R.id.ai_note_title;
      TextView aiNoteTitle = ViewBindings.findChildViewById(rootView, id);
      if (aiNoteTitle == null) {
        break missingId;
      }

      id = R.id.ai_note_title_container;
      ConstraintLayout aiNoteTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (aiNoteTitleContainer == null) {
        break missingId;
      }

      id = R.id.ai_note_voice;
      ImageView aiNoteVoice = ViewBindings.findChildViewById(rootView, id);
      if (aiNoteVoice == null) {
        break missingId;
      }

      id = R.id.ai_note_voice_duration;
      TextView aiNoteVoiceDuration = ViewBindings.findChildViewById(rootView, id);
      if (aiNoteVoiceDuration == null) {
        break missingId;
      }

      id = R.id.ai_note_voice_picture;
      RecordWaveView aiNoteVoicePicture = ViewBindings.findChildViewById(rootView, id);
      if (aiNoteVoicePicture == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      FrameLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.edit_activity_bottom_record_voice;
      RecordVoiceButton editActivityBottomRecordVoice = ViewBindings.findChildViewById(rootView, id);
      if (editActivityBottomRecordVoice == null) {
        break missingId;
      }

      id = R.id.edit_bottom_bar_phone;
      View editBottomBarPhone = ViewBindings.findChildViewById(rootView, id);
      if (editBottomBarPhone == null) {
        break missingId;
      }
      // The found view is handed to EditBottomBarPhoneBinding.bind, and only the resulting binding
      // is kept for the constructor.
      EditBottomBarPhoneBinding binding_editBottomBarPhone = EditBottomBarPhoneBinding.bind(editBottomBarPhone);

      id = R.id.edit_bottom_bar_portrait;
      View editBottomBarPortrait = ViewBindings.findChildViewById(rootView, id);
      if (editBottomBarPortrait == null) {
        break missingId;
      }
      EditBottomBarBinding binding_editBottomBarPortrait = EditBottomBarBinding.bind(editBottomBarPortrait);

      id = R.id.edit_content;
      NotesEditText editContent = ViewBindings.findChildViewById(rootView, id);
      if (editContent == null) {
        break missingId;
      }

      id = R.id.empty_preview;
      zui.widget.TextView emptyPreview = ViewBindings.findChildViewById(rootView, id);
      if (emptyPreview == null) {
        break missingId;
      }

      id = R.id.graffiti;
      ImageView graffiti = ViewBindings.findChildViewById(rootView, id);
      if (graffiti == null) {
        break missingId;
      }

      id = R.id.note_title;
      NoteTitleText noteTitle = ViewBindings.findChildViewById(rootView, id);
      if (noteTitle == null) {
        break missingId;
      }

      id = R.id.rl_container;
      RichBackgroundView rlContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlContainer == null) {
        break missingId;
      }

      id = R.id.scrollView;
      RichScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // No id lookup is done here: the root stands in for svEditContent, and this cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout svEditContent = (ConstraintLayout) rootView;

      id = R.id.title_activity_edit_layout;
      View titleActivityEditLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleActivityEditLayout == null) {
        break missingId;
      }
      PreviewFragmentActionbarBinding binding_titleActivityEditLayout = PreviewFragmentActionbarBinding.bind(titleActivityEditLayout);

      // Reached only when every lookup above succeeded; the root is cast again for rootView, so
      // rootView and svEditContent are the same object.
      return new FragmentPreviewBinding((ConstraintLayout) rootView, aiNoteCover, aiNoteDividerLine,
          aiNoteTitle, aiNoteTitleContainer, aiNoteVoice, aiNoteVoiceDuration, aiNoteVoicePicture,
          bottomBar, editActivityBottomRecordVoice, binding_editBottomBarPhone,
          binding_editBottomBarPortrait, editContent, emptyPreview, graffiti, noteTitle,
          rlContainer, scrollView, svEditContent, binding_titleActivityEditLayout);
    }
    // getResourceName turns the numeric id into its full name in package:type/entry form. For
    // example, if graffiti was the first id not found, the message ends in id/graffiti.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is reported as a NullPointerException with the view name, so a caller never receives
    // a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
