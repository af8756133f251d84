/*
 * Inflates the settings activity layout and exposes its named children as public final fields.
 * Both inflate overloads build the view tree unattached, add it to the parent only when asked, and
 * then pass the root to bind. bind looks up each child id in a fixed order, wraps the two divider
 * views in PreferenceChildLineBinding, casts the root to LinearLayout and builds the binding. The
 * first missing id stops the lookups and is reported in a NullPointerException, so a binding
 * exists only when every view was found.
 */
package com.syteza.notes.settings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.settings.R;
import com.syteza.notes.settings.widget.SyncLoadingView;

import zui.widget.Switch;

public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it receives to LinearLayout, so the layout's top view
   * must be one.
   */
  private final LinearLayout rootView;

  public final ImageView accountArrow;

  public final RelativeLayout accountSetting;

  public final ImageView aiArrow;

  public final RelativeLayout aiRecord;

  public final RelativeLayout features;

  public final ImageView featuresArrow;

  public final TextView lastSyncText;

  public final TextView lastSyncTime;

  public final ConstraintLayout layoutSyncNotes;

  public final RelativeLayout layoutSyncStatus;

  public final ImageView settingBack;

  public final ScrollView settingsScroll;

  public final ImageView statusArrow;

  public final Switch switchAutoSyncWlan;

  public final SyncLoadingView syncLoading;

  public final TextView syncNotes;

  public final FrameLayout syncNotesDivider;

  /**
   * The included divider is exposed as its own binding rather than as a View; reach the raw view
   * through its getRoot().
   */
  public final PreferenceChildLineBinding syncStateDivider;

  public final TextView tvSyncStatus;

  public final TextView tvSyncStatusTitle;

  public final TextView tvUserId;

  public final TextView tvUserIdTitle;

  public final RelativeLayout wlanSync;

  public final PreferenceChildLineBinding wlanSyncDivider;

  /**
   * Private, so bind is the only caller, and only after every lookup succeeded; no field of a
   * built binding is null.
   */
  private ActivitySettingsBinding(LinearLayout rootView, ImageView accountArrow,
      RelativeLayout accountSetting, ImageView aiArrow,
      RelativeLayout aiRecord, RelativeLayout features,
      ImageView featuresArrow, TextView lastSyncText,
      TextView lastSyncTime, ConstraintLayout layoutSyncNotes,
      RelativeLayout layoutSyncStatus, ImageView settingBack,
      ScrollView settingsScroll, ImageView statusArrow,
      Switch switchAutoSyncWlan, SyncLoadingView syncLoading,
      TextView syncNotes, FrameLayout syncNotesDivider,
      PreferenceChildLineBinding syncStateDivider, TextView tvSyncStatus,
      TextView tvSyncStatusTitle, TextView tvUserId,
      TextView tvUserIdTitle, RelativeLayout wlanSync,
      PreferenceChildLineBinding wlanSyncDivider) {
    this.rootView = rootView;
    this.accountArrow = accountArrow;
    this.accountSetting = accountSetting;
    this.aiArrow = aiArrow;
    this.aiRecord = aiRecord;
    this.features = features;
    this.featuresArrow = featuresArrow;
    this.lastSyncText = lastSyncText;
    this.lastSyncTime = lastSyncTime;
    this.layoutSyncNotes = layoutSyncNotes;
    this.layoutSyncStatus = layoutSyncStatus;
    this.settingBack = settingBack;
    this.settingsScroll = settingsScroll;
    this.statusArrow = statusArrow;
    this.switchAutoSyncWlan = switchAutoSyncWlan;
    this.syncLoading = syncLoading;
    this.syncNotes = syncNotes;
    this.syncNotesDivider = syncNotesDivider;
    this.syncStateDivider = syncStateDivider;
    this.tvSyncStatus = tvSyncStatus;
    this.tvSyncStatusTitle = tvSyncStatusTitle;
    this.tvUserId = tvUserId;
    this.tvUserIdTitle = tvUserIdTitle;
    this.wlanSync = wlanSync;
    this.wlanSyncDivider = wlanSyncDivider;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflated root gets no LayoutParams from a container and is attached
   * nowhere.
   */
  public static ActivitySettingsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivitySettingsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that root stays the inflated layout itself; with true, the inflater
    // would return the parent instead, and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root has been added, so if a required view is missing the exception is
    // thrown with the root already inside parent.
    return bind(root);
  }

  public static ActivitySettingsBinding bind(View rootView) {
    // Each lookup records its id, so the first missing view can be reported after the block.
    int id;
    // Any null lookup breaks out of this labeled block straight to the throw below. The block
    // never ends normally, because its last statement returns.
    missingId: {
      id = R.id.account_arrow;
      // Lookups run in constructor-parameter order, and only the first missing view is reported.
      // For example, if both ai_arrow and features are absent, id still holds R.id.ai_arrow when
      // the block breaks, and the message names that one.
      ImageView accountArrow = ViewBindings.findChildViewById(rootView, id);
      if (accountArrow == null) {
        break missingId;
      }

      id = R.id.account_setting;
      RelativeLayout accountSetting = ViewBindings.findChildViewById(rootView, id);
      if (accountSetting == null) {
        break missingId;
      }

      id = R.id.ai_arrow;
      ImageView aiArrow = ViewBindings.findChildViewById(rootView, id);
      if (aiArrow == null) {
        break missingId;
      }

      id = R.id.ai_record;
      RelativeLayout aiRecord = ViewBindings.findChildViewById(rootView, id);
      if (aiRecord == null) {
        break missingId;
      }

      id = R.id.features;
      RelativeLayout features = ViewBindings.findChildViewById(rootView, id);
      if (features == null) {
        break missingId;
      }

      id = R.id.features_arrow;
      ImageView featuresArrow = ViewBindings.findChildViewById(rootView, id);
      if (featuresArrow == null) {
        break missingId;
      }

      id = R.id.last_sync_text;
      TextView lastSyncText = ViewBindings.findChildViewById(rootView, id);
      if (lastSyncText == null) {
        break missingId;
      }

      id = R.id.last_sync_time;
      TextView lastSyncTime = ViewBindings.findChildViewById(rootView, id);
      if (lastSyncTime == null) {
        break missingId;
      }

      id = R.id.layout_sync_notes;
      ConstraintLayout layoutSyncNotes = ViewBindings.findChildViewById(rootView, id);
      if (layoutSyncNotes == null) {
        break missingId;
      }

      id = R.id.layout_sync_status;
      RelativeLayout layoutSyncStatus = ViewBindings.findChildViewById(rootView, id);
      if (layoutSyncStatus == null) {
        break missingId;
      }

      id = R.id.setting_back;
      ImageView settingBack = ViewBindings.findChildViewById(rootView, id);
      if (settingBack == null) {
        break missingId;
      }

      id = R.id.settings_scroll;
      ScrollView settingsScroll = ViewBindings.findChildViewById(rootView, id);
      if (settingsScroll == null) {
        break missingId;
      }

      id = R.id.status_arrow;
      ImageView statusArrow = ViewBindings.findChildViewById(rootView, id);
      if (statusArrow == null) {
        break missingId;
      }

      id = R.id.switch_auto_sync_wlan;
      Switch switchAutoSyncWlan = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoSyncWlan == null) {
        break missingId;
      }

      id = R.id.sync_loading;
      SyncLoadingView syncLoading = ViewBindings.findChildViewById(rootView, id);
      if (syncLoading == null) {
        break missingId;
      }

      id = R.id.sync_notes;
      TextView syncNotes = ViewBindings.findChildViewById(rootView, id);
      if (syncNotes == null) {
        break missingId;
      }

      id = R.id.sync_notes_divider;
      FrameLayout syncNotesDivider = ViewBindings.findChildViewById(rootView, id);
      if (syncNotesDivider == null) {
        break missingId;
      }

      id = R.id.sync_state_divider;
      // Kept as a plain View because the binding for the included divider is built from it next;
      // its type is not checked here.
      View syncStateDivider = ViewBindings.findChildViewById(rootView, id);
      if (syncStateDivider == null) {
        break missingId;
      }
      // The null case has already broken out above, so this bind receives a non-null view and
      // cannot fail on its null check.
      PreferenceChildLineBinding binding_syncStateDivider =
          PreferenceChildLineBinding.bind(syncStateDivider);

      id = R.id.tv_sync_status;
      TextView tvSyncStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncStatus == null) {
        break missingId;
      }

      id = R.id.tv_sync_status_title;
      TextView tvSyncStatusTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncStatusTitle == null) {
        break missingId;
      }

      id = R.id.tv_user_id;
      TextView tvUserId = ViewBindings.findChildViewById(rootView, id);
      if (tvUserId == null) {
        break missingId;
      }

      id = R.id.tv_user_id_title;
      TextView tvUserIdTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUserIdTitle == null) {
        break missingId;
      }

      id = R.id.wlan_sync;
      RelativeLayout wlanSync = ViewBindings.findChildViewById(rootView, id);
      if (wlanSync == null) {
        break missingId;
      }

      id = R.id.wlan_sync_divider;
      View wlanSyncDivider = ViewBindings.findChildViewById(rootView, id);
      if (wlanSyncDivider == null) {
        break missingId;
      }
      PreferenceChildLineBinding binding_wlanSyncDivider =
          PreferenceChildLineBinding.bind(wlanSyncDivider);

      // If the layout root is not a LinearLayout, this cast throws ClassCastException instead of
      // the missing-view error.
      return new ActivitySettingsBinding((LinearLayout) rootView, accountArrow, accountSetting,
          aiArrow, aiRecord, features, featuresArrow, lastSyncText, lastSyncTime,
          layoutSyncNotes, layoutSyncStatus, settingBack, settingsScroll, statusArrow,
          switchAutoSyncWlan, syncLoading, syncNotes, syncNotesDivider, binding_syncStateDivider,
          tvSyncStatus, tvSyncStatusTitle, tvUserId, tvUserIdTitle, wlanSync,
          binding_wlanSyncDivider);
    }
    // getResourceName turns the int id into its full resource name for the message. It throws
    // Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
