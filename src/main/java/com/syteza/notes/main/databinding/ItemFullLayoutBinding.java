/*
 * Gives typed access to the views of the item_full_layout layout. Both inflate overloads create
 * the tree and pass its root to bind. bind finds each required child by id in a fixed order and
 * throws, naming the first one it did not find. The root also serves as itemInfoLayout, and the
 * fields are final and set once, so a binding exists only for a tree that has every listed id.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;
import com.syteza.notes.main.utils.RadiuImageView;

public final class ItemFullLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView aiNoteState;

  @NonNull
  public final ImageView aiNoteTypeIv;

  /**
   * Declared as a plain View, so a view of any class with id firstCheckbox passes the lookup;
   * callers must cast it to use anything more specific.
   */
  @NonNull
  public final View firstCheckbox;

  @NonNull
  public final CheckBox itemEditCheckbox;

  /**
   * Same object as rootView, because bind reuses the root for it.
   */
  @NonNull
  public final ConstraintLayout itemInfoLayout;

  @NonNull
  public final LinearLayout itemInfoLl;

  @NonNull
  public final ImageView itemIvVoice;

  @NonNull
  public final RadiuImageView itemPictureFirst;

  @NonNull
  public final RadiuImageView itemPictureSecond;

  @NonNull
  public final RadiuImageView itemPictureThird;

  @NonNull
  public final TextView itemTvContentOne;

  @NonNull
  public final TextView itemTvContentTwo;

  @NonNull
  public final TextView itemTvTime;

  @NonNull
  public final TextView itemTvTitle;

  /**
   * Also a plain View, like firstCheckbox, so only the id has to match.
   */
  @NonNull
  public final View secondCheckbox;

  /**
   * Private, so each instance comes from bind after every lookup has succeeded; the constructor
   * stores its arguments without further checks.
   */
  private ItemFullLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView aiNoteState,
      @NonNull ImageView aiNoteTypeIv, @NonNull View firstCheckbox,
      @NonNull CheckBox itemEditCheckbox, @NonNull ConstraintLayout itemInfoLayout,
      @NonNull LinearLayout itemInfoLl, @NonNull ImageView itemIvVoice,
      @NonNull RadiuImageView itemPictureFirst, @NonNull RadiuImageView itemPictureSecond,
      @NonNull RadiuImageView itemPictureThird, @NonNull TextView itemTvContentOne,
      @NonNull TextView itemTvContentTwo, @NonNull TextView itemTvTime,
      @NonNull TextView itemTvTitle, @NonNull View secondCheckbox) {
    this.rootView = rootView;
    this.aiNoteState = aiNoteState;
    this.aiNoteTypeIv = aiNoteTypeIv;
    this.firstCheckbox = firstCheckbox;
    this.itemEditCheckbox = itemEditCheckbox;
    this.itemInfoLayout = itemInfoLayout;
    this.itemInfoLl = itemInfoLl;
    this.itemIvVoice = itemIvVoice;
    this.itemPictureFirst = itemPictureFirst;
    this.itemPictureSecond = itemPictureSecond;
    this.itemPictureThird = itemPictureThird;
    this.itemTvContentOne = itemTvContentOne;
    this.itemTvContentTwo = itemTvContentTwo;
    this.itemTvTime = itemTvTime;
    this.itemTvTitle = itemTvTitle;
    this.secondCheckbox = secondCheckbox;
  }

  /**
   * Returns the root passed to bind, typed as ConstraintLayout to match the layout's top element.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFullLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFullLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and then adds the root by hand, so parent is only used for layout
    // params; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.item_full_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFullLayoutBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this block with id still holding the id that failed, and the
    // return at the end runs only when none failed.
    missingId: {
      id = R.id.ai_note_state;
      ImageView aiNoteState = ViewBindings.findChildViewById(rootView, id);
      if (aiNoteState == null) {
        break missingId;
      }

      id = R.id.ai_note_type_iv;
      ImageView aiNoteTypeIv = ViewBindings.findChildViewById(rootView, id);
      if (aiNoteTypeIv == null) {
        break missingId;
      }

      id = R.id.firstCheckbox;
      View firstCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (firstCheckbox == null) {
        break missingId;
      }

      id = R.id.item_edit_checkbox;
      CheckBox itemEditCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (itemEditCheckbox == null) {
        break missingId;
      }

      // This is not a lookup: the root is reused, so itemInfoLayout equals rootView, and the cast
      // throws ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout itemInfoLayout = (ConstraintLayout) rootView;

      id = R.id.item_info_ll;
      LinearLayout itemInfoLl = ViewBindings.findChildViewById(rootView, id);
      if (itemInfoLl == null) {
        break missingId;
      }

      id = R.id.item_iv_voice;
      ImageView itemIvVoice = ViewBindings.findChildViewById(rootView, id);
      if (itemIvVoice == null) {
        break missingId;
      }

      id = R.id.item_picture_first;
      // The generic lookup takes the declared RadiuImageView type, so a view of another class with
      // this id fails with ClassCastException rather than returning null.
      RadiuImageView itemPictureFirst = ViewBindings.findChildViewById(rootView, id);
      if (itemPictureFirst == null) {
        break missingId;
      }

      id = R.id.item_picture_second;
      RadiuImageView itemPictureSecond = ViewBindings.findChildViewById(rootView, id);
      if (itemPictureSecond == null) {
        break missingId;
      }

      id = R.id.item_picture_third;
      RadiuImageView itemPictureThird = ViewBindings.findChildViewById(rootView, id);
      if (itemPictureThird == null) {
        break missingId;
      }

      id = R.id.item_tv_content_one;
      TextView itemTvContentOne = ViewBindings.findChildViewById(rootView, id);
      if (itemTvContentOne == null) {
        break missingId;
      }

      id = R.id.item_tv_content_two;
      TextView itemTvContentTwo = ViewBindings.findChildViewById(rootView, id);
      if (itemTvContentTwo == null) {
        break missingId;
      }

      id = R.id.item_tv_time;
      TextView itemTvTime = ViewBindings.findChildViewById(rootView, id);
      if (itemTvTime == null) {
        break missingId;
      }

      id = R.id.item_tv_title;
      TextView itemTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTvTitle == null) {
        break missingId;
      }

      id = R.id.secondCheckbox;
      View secondCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (secondCheckbox == null) {
        break missingId;
      }

      return new ItemFullLayoutBinding((ConstraintLayout) rootView, aiNoteState, aiNoteTypeIv,
          firstCheckbox, itemEditCheckbox, itemInfoLayout, itemInfoLl, itemIvVoice,
          itemPictureFirst, itemPictureSecond, itemPictureThird, itemTvContentOne, itemTvContentTwo,
          itemTvTime, itemTvTitle, secondCheckbox);
    }
    // For example, if item_tv_time is absent, the message ends in id/item_tv_time, even when later
    // ids such as item_tv_title are also missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
