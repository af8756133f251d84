/*
 * Connects the activity_main layout to typed fields. inflate builds the view tree from the layout
 * resource and hands its root to bind. bind looks up each required child by ID and passes them all
 * to the private constructor. Every field is final and set once, so a binding reflects the tree as
 * it was when bind ran. Two entries, editBarLayout and titleBarLayout, are nested bindings made
 * from included sub-layouts rather than plain views. If any required ID is absent, bind throws
 * instead of returning a partly filled binding.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;
import com.syteza.notes.main.widget.OverScrollLayout;
import com.syteza.notes.main.widget.PromptTextView;
import com.syteza.notes.main.widget.SwipeRecyclerView;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Top of the inflated tree, returned by getRoot. bind casts the passed view to LinearLayout for
   * both this field and mainLayout, so the two are the same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAddNote;

  @NonNull
  public final LinearLayout cloudServiceJump;

  @NonNull
  public final View deleteLine;

  @NonNull
  public final View divider;

  /**
   * Holds a binding for an included sub-layout rather than a view; the views inside it are reached
   * through that binding's fields.
   */
  @NonNull
  public final EditBarLayoutBinding editBarLayout;

  @NonNull
  public final ImageView iconSearch;

  @NonNull
  public final ImageView ivActivityMainNoData;

  @NonNull
  public final ConstraintLayout leftLayout;

  @NonNull
  public final LinearLayout mainEmptyView;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final SwipeRecyclerView notesList;

  @NonNull
  public final TextView openSync;

  @NonNull
  public final FrameLayout preContainer;

  @NonNull
  public final FrameLayout preFragment;

  @NonNull
  public final OverScrollLayout recyclerLayout;

  @NonNull
  public final RelativeLayout rlBottomDelete;

  @NonNull
  public final TextView searchCancel;

  @NonNull
  public final ImageView searchClear;

  @NonNull
  public final EditText searchEditView;

  @NonNull
  public final ImageView searchEmptyImg;

  @NonNull
  public final TextView searchEmptyView;

  @NonNull
  public final ConstraintLayout searchLayout;

  @NonNull
  public final RecyclerView searchList;

  @NonNull
  public final RelativeLayout searchText;

  @NonNull
  public final RelativeLayout searchTitleBar;

  /**
   * Like editBarLayout, this is a nested binding built from the view found under the
   * title_bar_layout ID.
   */
  @NonNull
  public final TitleBarLayoutBinding titleBarLayout;

  @NonNull
  public final RelativeLayout titleLayout;

  @NonNull
  public final TextView tvActivityMainNoData;

  @NonNull
  public final TextView tvBottomDelete;

  @NonNull
  public final TextView tvMainTitle;

  @NonNull
  public final PromptTextView tvVoiceReminder;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found; the constructor just stores them.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull Button btnAddNote,
      @NonNull LinearLayout cloudServiceJump, @NonNull View deleteLine, @NonNull View divider,
      @NonNull EditBarLayoutBinding editBarLayout, @NonNull ImageView iconSearch,
      @NonNull ImageView ivActivityMainNoData, @NonNull ConstraintLayout leftLayout,
      @NonNull LinearLayout mainEmptyView, @NonNull LinearLayout mainLayout,
      @NonNull SwipeRecyclerView notesList, @NonNull TextView openSync,
      @NonNull FrameLayout preContainer, @NonNull FrameLayout preFragment,
      @NonNull OverScrollLayout recyclerLayout, @NonNull RelativeLayout rlBottomDelete,
      @NonNull TextView searchCancel, @NonNull ImageView searchClear,
      @NonNull EditText searchEditView, @NonNull ImageView searchEmptyImg,
      @NonNull TextView searchEmptyView, @NonNull ConstraintLayout searchLayout,
      @NonNull RecyclerView searchList, @NonNull RelativeLayout searchText,
      @NonNull RelativeLayout searchTitleBar, @NonNull TitleBarLayoutBinding titleBarLayout,
      @NonNull RelativeLayout titleLayout, @NonNull TextView tvActivityMainNoData,
      @NonNull TextView tvBottomDelete, @NonNull TextView tvMainTitle,
      @NonNull PromptTextView tvVoiceReminder) {
    this.rootView = rootView;
    this.btnAddNote = btnAddNote;
    this.cloudServiceJump = cloudServiceJump;
    this.deleteLine = deleteLine;
    this.divider = divider;
    this.editBarLayout = editBarLayout;
    this.iconSearch = iconSearch;
    this.ivActivityMainNoData = ivActivityMainNoData;
    this.leftLayout = leftLayout;
    this.mainEmptyView = mainEmptyView;
    this.mainLayout = mainLayout;
    this.notesList = notesList;
    this.openSync = openSync;
    this.preContainer = preContainer;
    this.preFragment = preFragment;
    this.recyclerLayout = recyclerLayout;
    this.rlBottomDelete = rlBottomDelete;
    this.searchCancel = searchCancel;
    this.searchClear = searchClear;
    this.searchEditView = searchEditView;
    this.searchEmptyImg = searchEmptyImg;
    this.searchEmptyView = searchEmptyView;
    this.searchLayout = searchLayout;
    this.searchList = searchList;
    this.searchText = searchText;
    this.searchTitleBar = searchTitleBar;
    this.titleBarLayout = titleBarLayout;
    this.titleLayout = titleLayout;
    this.tvActivityMainNoData = tvActivityMainNoData;
    this.tvBottomDelete = tvBottomDelete;
    this.tvMainTitle = tvMainTitle;
    this.tvVoiceReminder = tvVoiceReminder;
  }

  /**
   * Returns the root view that bind received, typed as LinearLayout instead of plain View.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for a null parent with no attaching. With no container, the inflater has nothing from
   * which to build layout params for the root.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates activity_main, optionally adds the result to parent, then binds it. When
   * attachToParent is true, parent must not be null, because it is dereferenced to add the view.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachToRoot so that inflate returns the layout's own root rather
    // than parent. parent is still used to build the root's layout params.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Attaching by hand keeps the return value pointing at the new root, which is what bind needs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each child in a fixed order and stops at the first missing one. If several IDs are
   * absent, only the earliest in this sequence is reported. The passed view must be a
   * LinearLayout, or the casts throw ClassCastException.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so after a break out of the labeled block it still names the ID
    // whose lookup came back null.
    int id;
    // Every successful path returns from inside this block; leaving it by break is the only way to
    // reach the error code after it.
    missingId: {
      id = R.id.btn_add_note;
      // findChildViewById searches below the root, not the root itself. Its result type is
      // inferred from the assignment, so a view of another class under this ID fails with
      // ClassCastException rather than null.
      Button btnAddNote = ViewBindings.findChildViewById(rootView, id);
      if (btnAddNote == null) {
        break missingId;
      }

      id = R.id.cloud_service_jump;
      LinearLayout cloudServiceJump = ViewBindings.findChildViewById(rootView, id);
      if (cloudServiceJump == null) {
        break missingId;
      }

      id = R.id.delete_line;
      View deleteLine = ViewBindings.findChildViewById(rootView, id);
      if (deleteLine == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.edit_bar_layout;
      View editBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (editBarLayout == null) {
        break missingId;
      }
      // The included view is wrapped in its own binding right after its lookup, before the
      // remaining IDs here are examined.
      EditBarLayoutBinding binding_editBarLayout = EditBarLayoutBinding.bind(editBarLayout);

      id = R.id.icon_search;
      ImageView iconSearch = ViewBindings.findChildViewById(rootView, id);
      if (iconSearch == null) {
        break missingId;
      }

      id = R.id.iv_activity_main_no_data;
      ImageView ivActivityMainNoData = ViewBindings.findChildViewById(rootView, id);
      if (ivActivityMainNoData == null) {
        break missingId;
      }

      id = R.id.left_layout;
      ConstraintLayout leftLayout = ViewBindings.findChildViewById(rootView, id);
      if (leftLayout == null) {
        break missingId;
      }

      id = R.id.main_empty_view;
      LinearLayout mainEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (mainEmptyView == null) {
        break missingId;
      }

      // mainLayout is the root view itself, taken by cast rather than by a child lookup, so no
      // null check is needed for it.
      LinearLayout mainLayout = (LinearLayout) rootView;

      id = R.id.notes_list;
      SwipeRecyclerView notesList = ViewBindings.findChildViewById(rootView, id);
      if (notesList == null) {
        break missingId;
      }

      id = R.id.open_sync;
      TextView openSync = ViewBindings.findChildViewById(rootView, id);
      if (openSync == null) {
        break missingId;
      }

      id = R.id.pre_container;
      FrameLayout preContainer = ViewBindings.findChildViewById(rootView, id);
      if (preContainer == null) {
        break missingId;
      }

      id = R.id.pre_fragment;
      FrameLayout preFragment = ViewBindings.findChildViewById(rootView, id);
      if (preFragment == null) {
        break missingId;
      }

      id = R.id.recycler_layout;
      OverScrollLayout recyclerLayout = ViewBindings.findChildViewById(rootView, id);
      if (recyclerLayout == null) {
        break missingId;
      }

      id = R.id.rl_bottom_delete;
      RelativeLayout rlBottomDelete = ViewBindings.findChildViewById(rootView, id);
      if (rlBottomDelete == null) {
        break missingId;
      }

      id = R.id.search_cancel;
      TextView searchCancel = ViewBindings.findChildViewById(rootView, id);
      if (searchCancel == null) {
        break missingId;
      }

      id = R.id.search_clear;
      ImageView searchClear = ViewBindings.findChildViewById(rootView, id);
      if (searchClear == null) {
        break missingId;
      }

      id = R.id.search_edit_view;
      EditText searchEditView = ViewBindings.findChildViewById(rootView, id);
      if (searchEditView == null) {
        break missingId;
      }

      id = R.id.search_empty_img;
      ImageView searchEmptyImg = ViewBindings.findChildViewById(rootView, id);
      if (searchEmptyImg == null) {
        break missingId;
      }

      id = R.id.search_empty_view;
      TextView searchEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (searchEmptyView == null) {
        break missingId;
      }

      id = R.id.searchLayout;
      ConstraintLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.search_list;
      RecyclerView searchList = ViewBindings.findChildViewById(rootView, id);
      if (searchList == null) {
        break missingId;
      }

      id = R.id.search_text;
      RelativeLayout searchText = ViewBindings.findChildViewById(rootView, id);
      if (searchText == null) {
        break missingId;
      }

      id = R.id.search_title_bar;
      RelativeLayout searchTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (searchTitleBar == null) {
        break missingId;
      }

      id = R.id.title_bar_layout;
      View titleBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleBarLayout == null) {
        break missingId;
      }
      // As with editBarLayout, the included view is wrapped in its own binding before the
      // remaining lookups.
      TitleBarLayoutBinding binding_titleBarLayout = TitleBarLayoutBinding.bind(titleBarLayout);

      id = R.id.title_layout;
      RelativeLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.tv_activity_main_no_data;
      TextView tvActivityMainNoData = ViewBindings.findChildViewById(rootView, id);
      if (tvActivityMainNoData == null) {
        break missingId;
      }

      id = R.id.tv_bottom_delete;
      TextView tvBottomDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomDelete == null) {
        break missingId;
      }

      id = R.id.tv_main_title;
      TextView tvMainTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMainTitle == null) {
        break missingId;
      }

      id = R.id.tv_voice_reminder;
      PromptTextView tvVoiceReminder = ViewBindings.findChildViewById(rootView, id);
      if (tvVoiceReminder == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the first argument and mainLayout are the same
      // root object.
      return new ActivityMainBinding((LinearLayout) rootView, btnAddNote, cloudServiceJump,
          deleteLine, divider, binding_editBarLayout, iconSearch, ivActivityMainNoData, leftLayout,
          mainEmptyView, mainLayout, notesList, openSync, preContainer, preFragment, recyclerLayout,
          rlBottomDelete, searchCancel, searchClear, searchEditView, searchEmptyImg,
          searchEmptyView, searchLayout, searchList, searchText, searchTitleBar,
          binding_titleBarLayout, titleLayout, tvActivityMainNoData, tvBottomDelete, tvMainTitle,
          tvVoiceReminder);
    }
    // Converts the failing numeric ID into its resource name, so the message identifies the view
    // in readable form.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as an unchecked NullPointerException, rather than as a binding with
    // null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
