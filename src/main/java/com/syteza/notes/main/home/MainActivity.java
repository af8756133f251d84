package com.syteza.notes.main.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.notes.analyze.UeAnalyze;
import com.syteza.notes.common.utils.CommonPrefsUtils;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.data.service.NotesService;
import com.syteza.notes.levoice.AINotesHelper;
import com.syteza.notes.main.R;
import com.syteza.notes.main.common.global.ConfigManager;
import com.syteza.notes.main.common.global.Constants;
import com.syteza.notes.main.converter.ConvertSpan2Json;
import com.syteza.notes.main.databinding.ActivityMainBinding;
import com.syteza.notes.main.edit.NoteMode;
import com.syteza.notes.main.edit.NoteModeManager;
import com.syteza.notes.main.memo.MemoAppDataUtils;
import com.syteza.notes.main.ui.MainApplication;
import com.syteza.notes.main.ui.edit.spans.ImageSpan;
import com.syteza.notes.main.ui.guide.GuideActivity;
import com.syteza.notes.main.ui.guide.adapter.RecyclerAdapter;
import com.syteza.notes.main.ui.viewmodel.NoteGraffitiHelper;
import com.syteza.notes.main.utils.ApplicationContext;
import com.syteza.notes.main.utils.ContextHelperKt;
import com.syteza.notes.main.utils.CoroutinesHelper;
import com.syteza.notes.main.utils.DeviceUtils;
import com.syteza.notes.main.utils.Event;
import com.syteza.notes.main.utils.FloatingViewUtils;
import com.syteza.notes.main.utils.ImeUtilsKt;
import com.syteza.notes.main.utils.SPUtils;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.main.utils.dragdrop.DragBlockHelper;
import com.syteza.notes.main.utils.dragdrop.DragChangeFragmentState;
import com.syteza.notes.main.widget.MyDecoration;
import com.syteza.notes.main.widget.widget.NotesListWidgetDeal;
import com.syteza.notes.sync.account.IAccount;
import com.syteza.notes.sync.backup.ICloudService;
import com.syteza.notes.sync.cloud.IDataSync;
import com.syteza.notes.sync.utils.CloudServiceHelper;
import com.syteza.notes.utils.CloudUtils;
import com.syteza.notes.utils.DisplayUtils;
import com.syteza.notes.utils.FastClickUtil;
import com.syteza.notes.utils.LiveDataBus;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.PermissionLauncher;
import com.syteza.notes.utils.PermissionUtils;
import com.syteza.notes.utils.ResUtils;
import com.syteza.notes.utils.ScreenUtils;
import com.syteza.notes.utils.StringUtils;
import com.syteza.notes.utils.SystemProps;
import com.syteza.notes.utils.TimeUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import zui.app.ActionDialog;
import zui.app.MessageDialog;

/**
 * Also acts as the click, long-click and touch listener for the add button and title bar icons,
 * and as the PreviewFragment callback for stopped recording and an empty custom view. The view
 * binding `binding` and helpers such as setStatusBarBg and setNavigationBar are inherited from the
 * base class.
 */
public class MainActivity extends Hilt_MainActivity<ActivityMainBinding> implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, PreviewFragment.onStopRecordVoice,
        PreviewFragment.onCustomViewEmpty {


    /**
     * Values of the SHOW_VOICE_REMINDER_FLAG preference: it reads as SHOW_VOICE_REMINDER until the
     * add button is long-pressed, when onLongClick stores NO_SHOW_VOICE_REMINDER.
     */
    public static final String NO_SHOW_VOICE_REMINDER = "no_show_voice_reminder";
    public static final String SHOW_VOICE_REMINDER = "show_voice_reminder";
    public static final String SHOW_VOICE_REMINDER_FLAG = "show_voice_reminder_flag";
    public static int REQUEST_CODE;
    /**
     * Bundle key for the selected notes, written by onSaveInstanceState only while the list is in
     * selection mode and read back in onRestoreInstanceState.
     */
    private static final String SELECTED_LIST_ITEMS = "selected_list_items";
    /**
     * Stored data of a note with no body, an empty JSON array; the empty checks treat data equal
     * to this, or a blank data string, as no content.
     */
    private static final String DATA_DEFAULT_VALUE = "[]";
    /**
     * Plain text counts as empty when, after removing every newline and every "%%", it equals this
     * empty string; for example "\n%%\n" becomes "" and is empty, while "a\n" becomes "a" and is
     * not.
     */
    private static final String PLAIN_DEFAULT_VALUE = "";
    private static final String EDIT_MODE = "edit_mode";
    /**
     * Preference key and its two values for the list layout; onCreate reads it with
     * LINEAR_LAYOUT_MANAGER as default, switchLayoutManager flips and stores it, and
     * setDarkModeOrBrightMode reads it to pick the switch icon.
     */
    private static final String RECYCLER_VIEW_LAYOUT_MANAGER = "recycler_view_layout_manager";
    private static final String LINEAR_LAYOUT_MANAGER = "linear_layout_manager";
    private static final String STAGGERED_GRID_LAYOUT_MANAGER = "staggered_grid_layout_manager";
    /**
     * Request code whose result registers the insert-note observer again in
     * onRequestPermissionsResult when it has no observers.
     */
    private static final int SETTING_WRITE_PERMISSION_REQ_CODE = 1001;
    /**
     * Worker count of mLoadDataService, the pool that doSync runs on; the pool is shut down in
     * onDestroy.
     */
    private static final int THREAD_NUM = 2;
    /**
     * Injected sync services: cloudService tells whether auto sync is on, account handles login
     * state and its dialogs, and dataSync runs sync and shows the server-full dialog.
     */
    @Inject
    public ICloudService cloudService;
    @Inject
    public IAccount account;
    @Inject
    public IDataSync dataSync;
    private ExecutorService mLoadDataService;
    private final String SCREENSTATU = "isScreenOn";
    /**
     * Search keys must be shorter than this: SearchTextWatcher queries only when the length is
     * below 20, so a 19-character key is searched while a 20-character one only shows the empty
     * result.
     */
    private static final int MAX_SEARCH_KEY_LENGTH = 20;
    /**
     * Extra that marks an intent as already consumed. createNotes returns at once when it reads
     * INTENT_AREADY_DONE, so a shortcut note is not created twice; onCreate sets it on a restored
     * activity and createNotes sets it after handling a bundle.
     */
    private static final String INTENT_DONE_FLAG = "Done";
    private static final int INTENT_AREADY_DONE = 1;
    private static final int INTENT_NOT_DONE = 0;
    private TextView mTitle; //mainList title
    /**
     * Both values are filled in initScrollChangeListener and put back by updatePreview when the
     * list is empty. The title size is the dimension's pixel size divided by display density,
     * which TextView.setTextSize(float) then reads as sp.
     */
    private float mDefaultTitleSize; //默认主界面标题字号
    private float mDefaultBarSize; //默认tool bar高度
    /**
     * State of antiShake: mAntiShakeTimer holds the elapsedRealtime of the last call in the
     * current burst, with 0 meaning no burst; mCurrentIndex is the latest requested position;
     * mShakeIndex is the position loaded by the first call of the burst, which the timer compares
     * against.
     */
    private long mAntiShakeTimer = 0;
    private int mCurrentIndex = 0;
    private long mShakeIndex = 0;
    /**
     * True when the last touch on the add button or a list item came from a stylus; copied into
     * the preview's NoteModeManager before notes are opened or created.
     */
    private boolean mIsStylusType = false;
    /**
     * Target taken from a launching intent: uuid is the note to select and is cleared once
     * selected, isFromWidget marks a widget launch, and isFormVoiceNoteShort marks a voice
     * shortcut and is passed to the query that follows an insert.
     */
    private String uuid = null;
    /**
     * Latest launching intent, read by the list and insert observers; the voice and share paths
     * set it to null once its extras are used.
     */
    private Intent intent = null;
    private boolean isLastModeLandListAndNote = false;
    private boolean isFromWidget = false;
    private boolean isFormVoiceNoteShort = false;
    private final String VOICE_NOTE = "voiceNotes";
    private final String NEW_NOTE = "createNewNotes";
    /**
     * First visible list position captured by newContainer before a note is inserted; deleteItems
     * reselects it when a discarded new note is removed, and setOriginPos scrolls back to it.
     */
    private int originPosition = 0;

    /**
     * 滑动防抖Timer
     * 300ms内无后续的click事件，触发preview页面加载
     */
    private final CountDownTimer timer = new CountDownTimer(300, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        // Fires 300 ms after the last antiShake call, because every call restarts it. onFinish
        // ends the burst and, if the list has moved on from the position loaded at its start,
        // loads the latest one. Example: a call for 3 loads note 3 at once and sets mShakeIndex to
        // 3; calls for 4 and 5 within 300 ms are suppressed; when the timer ends mCurrentIndex is
        // 5, so note 5 is loaded.
        @Override
        public void onFinish() {
            //重置防抖timer
            mAntiShakeTimer = 0;
            // The burst ended where it began, so the preview already shows this note.
            if (mShakeIndex == mCurrentIndex) {
                return;
            }
            if (null != mPreviewFragment) {
                Note note = mAdapter.getItem(mCurrentIndex);
                if (null != note) {
                    // The settled note is loaded in NoteMode.EDIT, whatever mode the suppressed
                    // call asked for.
                    mPreviewFragment.setDataId(note, false, NoteMode.EDIT);
                }
            }
        }
    };
    /**
     * Night mode as seen in initData and after each configuration change; onConfigurationChanged
     * compares it to decide whether the consent dialog must be rebuilt in the new theme.
     */
    private boolean mModeNight;
    private CountDownTimer voiceReminderTimer = null;
    private boolean hasTextInput = false;
    /**
     * True while the search panel is open; passed as the search argument to updateLeftList, and it
     * keeps list results and configuration changes from reloading the preview during a search.
     */
    private boolean isSearching = false;
    /**
     * Pending voice-recording request: set by createNotes for a voice shortcut and consumed by the
     * getNotes observer, which then asks for the microphone; list clicks, state save and restore,
     * and onStopVoice clear it.
     */
    private boolean isAudio = false;
    /**
     * Reported by PreviewFragment. While true, every note passes the body part of the empty-note
     * checks, so only the title, ink, image and voice files decide emptiness.
     */
    private boolean isCustomViewEmpty = false;
    /**
     * Set when a non-launcher intent was handled; it keeps onResume from calling phoneShow and is
     * reset in onDestroy.
     */
    private boolean isUpdateListToNote = false;

    /**
     * Sets up adapters, listeners, receivers and the preview, then handles the launch intent.
     * mainViewModel must already be set by initData when this body reaches
     * initConfigurationObserver and handleIntent, since both use it without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i("onCreate....");
        // Resets the stored is_create_from_off_screen flag to false on every creation.
        SPUtils.put(MainActivity.this, "is_create_from_off_screen", false);
        DeviceUtils.printScreenInfo(this);
        setDarkStatusIcon(true);
        setStatusBarBg(R.color.title_bar_background);
        setNavigationBar(R.color.navigationbar_color);
        // Lets ARouter fill any route-injected fields before they are used.
        ARouter.getInstance().inject(this);

        // In split-screen the add button is forced visible; the same check repeats once the
        // adapters are set up.
        if (isInMultiWindowMode()) {
            binding.btnAddNote.setVisibility(View.VISIBLE);
        }

        // The consent prompt is only considered when DeviceUtils.isRegionRow() is false, and
        // showCtaPromptDialog itself shows nothing unless consent is still at CTA_INIT.
        if (!DeviceUtils.isRegionRow()) {
            showCtaPromptDialog();
        }
        // Created here so that doSync, at the end of onCreate, has a pool to run on.
        mLoadDataService = Executors.newFixedThreadPool(THREAD_NUM);
        // mDataSets is still null here, so the list starts empty until the first getNotes result
        // calls setDataSet.
        mAdapter = new RecyclerAdapter(this, mDataSets);
        // Restores the stored layout; a missing value gives the one-column layout.
        setLayoutManager(Utils.getStringFromSharedPreferences(RECYCLER_VIEW_LAYOUT_MANAGER, LINEAR_LAYOUT_MANAGER));
        binding.notesList.setAdapter(mAdapter);
        // With no item animator, the frequent notifyItemChanged and notifyDataSetChanged calls
        // redraw rows without change animations.
        binding.notesList.setItemAnimator(null);
        //创建recyclerview的分割线
        binding.notesList.addItemDecoration(new MyDecoration(this, LinearLayoutManager.VERTICAL));

        //限制类型0的item缓存数量
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        // Keeps at most ten spare views of view type 0 for reuse.
        recycledViewPool.setMaxRecycledViews(0, 10);
        binding.notesList.setRecycledViewPool(recycledViewPool);

        // Dragging onto an item opens it as if clicked in edit mode, which also runs
        // DragChangeFragmentState.changeNoteWithDrag.
        mAdapter.setOnDragOnListener(position -> itemClick(position, true));
        mAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //处于编辑态点击列表时判断当前note状态是否为正在录制，如果是则提示无法删除
                if (binding.rlBottomDelete.getVisibility() == View.VISIBLE &&
                        null != mAdapter && null != mAdapter.getItem(position) &&
                        mAdapter.getItem(position).getAiNoteStatus() == AINotesHelper.AI_NOTES_IS_RECORDING) {
                    showAiNoteDialog();
                }

                if (mPreviewFragment != null && mPreviewFragment.mNoteModeManager != null) {
                    // A tap on the first row is ignored while the preview's title and body are
                    // both empty, so tapping while a blank note is open does nothing.
                    if (position == 0 && TextUtils.isEmpty(mPreviewFragment.getEditText().getText().toString()) && TextUtils.isEmpty(mPreviewFragment.getTitle().getText().toString())) {
                        return;
                    } else {
                        // A note deleted on another device is still being edited, so the user must
                        // first decide whether to keep it and this switch is dropped.
                        if (position != 0 && isShowDeleteFromOther()) {
                            mPreviewFragment.confirmSaveDeletedNote();
                            return;
                        }
                        // Before leaving a note that is not in SHOW mode, it is marked finished
                        // when it has a title or body, and saved when the first list note has
                        // stored data.
                        mPreviewFragment.mNoteModeManager.setStylusPenType(mIsStylusType);
                        mPreviewFragment.linkNoteData();
                        if (mPreviewFragment.mNoteModeManager.getMode() != NoteMode.SHOW) {
                            if (mDataSets != null && mDataSets.size() > 0) {
                                Note tempNote = mDataSets.get(0);
                                if (!TextUtils.isEmpty(mPreviewFragment.getTitle().getText().toString()) || !TextUtils.isEmpty(mPreviewFragment.getEditText().getText().toString())) {
                                    mPreviewFragment.setClickedFinish(true);
                                }
                                if (tempNote.getData() != null && !tempNote.getData().isEmpty()) {
                                    mPreviewFragment.mainSaveData();
                                }
                            }
                        }
                    }
                }

                // A list click cancels a pending voice start.
                if (isAudio) {
                    isAudio = false;
                }
                itemClick(position, false);
                HashMap<String, String> hashMap = new HashMap<>();
                homeClickOperation(hashMap, "1");
            }

            // Tool type of the touch that started the click, kept so the note opens with the
            // matching pen setting.
            @Override
            public void onTouch(boolean isStylusType) {
                mIsStylusType = isStylusType;
                updateNoteManagerPenType(mIsStylusType);
            }
        });

        // A long press enters selection mode with only this note selected; a note being recorded
        // is left out, so the selection then starts empty. The event is always consumed.
        mAdapter.setOnItemLongClickListener(new RecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(int position) {
                HashMap<String, String> hashMap = new HashMap<>();
                UeAnalyze.getInstance().onAppEvent("ZNO112", hashMap);
                Logger.d("notesBigData zno112 editList: " + hashMap);
                // Positions past the end are consumed without any action.
                if (position >= mAdapter.getItemCount()) {
                    return true;
                }
                if (!mAdapter.isEditMode()) {
                    startActionMode(true);
                    mAdapter.mSelectedItems.clear();
                    if (null != mAdapter.getItem(position) && mAdapter.getItem(position).getAiNoteStatus() != AINotesHelper.AI_NOTES_IS_RECORDING) {
                        mAdapter.addSelectedNote(mAdapter.getItem(position));
                    }
                    onItemSelected(getSelectedCount());
                    selectAllTVAutoVisible();
                }
                return true;
            }
        });
        // Swipe action that deletes a single note. A recording note only gets the explanation
        // dialog; otherwise the selection is replaced by this note and the delete dialog opens.
        // deleteType "2" is kept so a rotation can rebuild the same dialog.
        mAdapter.setOnItemSlideClickListener(position -> {
            if (null != mAdapter.getItem(position) && mAdapter.getItem(position).getAiNoteStatus() == AINotesHelper.AI_NOTES_IS_RECORDING) {
                showAiNoteDialog();
                return;
            }
            if (null == mDataSets || mDataSets.size() == 0) {
                return;
            }
            mAdapter.mSelectedItems.clear();
            mAdapter.addSelectedNote(mAdapter.getItem(position));
            deleteType = "2";
            showDeleteDialog(getResources().getString(R.string.confirm_delete_file), "2");
        });

        // Second adapter for search results; it starts with no data and is filled by the
        // getSearchNotes observer and cleared by onClick when search opens.
        mSearchAdapter = new RecyclerAdapter(this, null);
        mSearchAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ContextHelperKt.hideInputMethod(MainActivity.this, binding.searchEditView.getWindowToken());
                searchItemClick(position);
                HashMap<String, String> hashMap = new HashMap<>();
                UeAnalyze.getInstance().onAppEvent("ZNO106", hashMap);
                Logger.d("notesBigData zno106 result: " + hashMap);
            }

            @Override
            public void onTouch(boolean isStylusType) {
            }
        });
        binding.searchList.setLayoutManager(new LinearLayoutManager(MainActivity.this));
        binding.searchList.setAdapter(mSearchAdapter);
        binding.searchList.addItemDecoration(new MyDecoration(this, LinearLayoutManager.VERTICAL));
        binding.searchEditView.addTextChangedListener(new SearchTextWatcher());
        // The keyboard's search key only hides the keyboard and consumes the action; queries
        // already run from SearchTextWatcher as the text changes, and other editor actions fall
        // through.
        binding.searchEditView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            ImeUtilsKt.hideIme(MainActivity.this, binding.searchEditView);
            ContextHelperKt.hideInputMethod(MainActivity.this, binding.searchEditView.getWindowToken());
            return true;
        });
        // Touching the field clears the window flag that blocks the keyboard and, on finger up,
        // saves the note being edited. Returning false leaves the touch to the EditText, so focus
        // and cursor still work.
        binding.searchEditView.setOnTouchListener((v, e) -> {
            clearHideKeyboardFlag();
            if (MotionEvent.ACTION_UP == e.getAction()) {
                saveDataInSearch();
            }
            return false;
        });
        if (isInMultiWindowMode()) {
            binding.btnAddNote.setVisibility(View.VISIBLE);
        }
        // Each receiver is registered once per activity and removed in onDestroy.
        registerReceiver();
        initCloudService();
        // The preview must exist before handleIntent, which calls into it on every non-launcher
        // path.
        initPreview();
        intent = getIntent();
        // On a restored activity the intent was handled before, so it is only marked consumed;
        // this keeps createNotes from creating a shortcut note again after recreation.
        if (savedInstanceState != null) {
            intent.putExtra(INTENT_DONE_FLAG, INTENT_AREADY_DONE);
        } else {
            handleIntent(getIntent());
        }
        initConfigurationObserver();

        // Sync starts here only when network access is enabled in ConfigManager.
        if (ConfigManager.getInstance(this).getInternetAccess()) {
            doSync();
        }
    }

    /**
     * Saves the note in the preview unless it is only being shown; called when search is opened or
     * touched so edits are stored before the list is replaced.
     */
    private void saveDataInSearch() {
        if (mPreviewFragment != null && mPreviewFragment.mNoteModeManager != null) {
            if (NoteMode.SHOW != mPreviewFragment.mNoteModeManager.getMode()) {
                mPreviewFragment.mainSaveData();
            }
        }
    }

    /**
     * Reports whether a note deleted on another device is still open for editing. If a delete uuid
     * is recorded but the preview is in SHOW mode, the record is cleared, the preview flag reset
     * and the list queried again, and the answer is false. Once a delete uuid is set,
     * mPreviewFragment and its NoteModeManager must exist.
     */
    private boolean isShowDeleteFromOther() {
        if (TextUtils.isEmpty(com.syteza.notes.utils.DeviceUtils.getDeleteUuid())) {
            return false;
        }
        if (mPreviewFragment.mNoteModeManager.getMode() == NoteMode.SHOW) {
            com.syteza.notes.utils.DeviceUtils.setDeleteUuid("");
            mPreviewFragment.setSyncDeleteFromOther(false);
            mainViewModel.queryAllNote();
            return false;
        }
        return true;

    }

    /**
     * All four flags feed the same recompute, and updateConfigurationUI reads every flag's current
     * value, so several updates in a row simply recompute several times. isEditState is read but
     * not observed, so a change to it takes effect only at the next recompute.
     */
    private void initConfigurationObserver() {
        mainViewModel.isNoteFUllScreen().observe(this, result -> {
            updateConfigurationUI();
        });

        mainViewModel.getScreenConfiguration().observe(this, result -> {
            updateConfigurationUI();
        });

        mainViewModel.isMainShowBothListAndDetail().observe(this, result -> {
            updateConfigurationUI();
        });

        mainViewModel.isPortraitListState().observe(this, result -> {
            updateConfigurationUI();
        });
    }

    /**
     * Maps the flags to the visibility of list, search panel and preview. Example: portrait, not
     * editing, isPortraitListState true shows the list, hides the preview and removes empty notes;
     * with isPortraitListState false the list is hidden and the preview shown. Landscape two-pane
     * always shows the preview, and shows the list only when the note is not full screen.
     */
    private void updateConfigurationUI() {
        // Orientation is first set in initData, so null means there is no state yet and nothing is
        // changed.
        if (mainViewModel.getScreenConfiguration().getValue() == null) {
            Logger.e("updateConfigurationUI screenConfiguration is null", new NullPointerException());
            return;
        }
        int screenConfiguration = mainViewModel.getScreenConfiguration().getValue();
        boolean isEdit = Boolean.TRUE.equals(mainViewModel.isEditState().getValue());
        boolean isNoteFUllScreen = Boolean.TRUE.equals(mainViewModel.isNoteFUllScreen().getValue());
        boolean isMainShowBothListAndDetail =
                Boolean.TRUE.equals(mainViewModel.isMainShowBothListAndDetail().getValue());
        boolean isPortraitListState = Boolean.TRUE.equals(mainViewModel.isPortraitListState().getValue());
        Logger.d(String.format("updateConfigurationUI isEdit:%s, isNoteFull:%s, screenConfiguration:%s, " +
                        "isMainShowBothListAndDetail:%s, isPortraitListState:%s",
                isEdit, isNoteFUllScreen, screenConfiguration, isMainShowBothListAndDetail, isPortraitListState));
        // Landscape: two-pane follows the full-screen flag, while single pane chooses between
        // editing, list and preview.
        if (screenConfiguration == Configuration.ORIENTATION_LANDSCAPE) {
            if (isMainShowBothListAndDetail) {
                if (isNoteFUllScreen) {
                    updateLeftList(false, isSearching);
                    binding.preContainer.setVisibility(View.VISIBLE);
                } else {
                    updateLeftList(true, isSearching);
                    binding.preContainer.setVisibility(View.VISIBLE);
                }
                // Asks the editor to redraw after the pane layout may have changed.
                mPreviewFragment.getEditText().postInvalidate();
            } else {
                if (isEdit) {
                    updateLeftList(false, isSearching);
                    binding.preContainer.setVisibility(View.VISIBLE);
                } else if (isPortraitListState) {
                    updateLeftList(true, isSearching);
                    binding.preContainer.setVisibility(View.GONE);
                    // Returning to the list removes notes that are still empty, passing true as
                    // the sync-delete flag and the preview's back-from-new-note state so the
                    // earlier selection can be restored.
                    removeEmptyNote(true, mPreviewFragment.isBackFromNewNote());
                } else {
                    updateLeftList(false, isSearching);
                    binding.preContainer.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Portrait editing shows the list side only while searching and the preview otherwise.
            // The floating pen window is hidden during a search and shown again afterwards when
            // the note is in PEN mode.
            if (isEdit) {
                updateLeftList(isSearching, isSearching);
                binding.preContainer.setVisibility(isSearching ? View.GONE : View.VISIBLE);
                if (isSearching && FloatingViewUtils.getInstance().isCreatFloatWindow()) {
                    FloatingViewUtils.getInstance().hideFloatWindow();
                } else if (!isSearching && !FloatingViewUtils.getInstance().isCreatFloatWindow()
                        && mPreviewFragment != null && mPreviewFragment.mNoteModeManager != null
                        && mPreviewFragment.mNoteModeManager.getMode() == NoteMode.PEN) {
                    FloatingViewUtils.getInstance().showFloatingWindow();
                }
            } else if (isPortraitListState) {
                updateLeftList(true, isSearching);
                binding.preContainer.setVisibility(View.GONE);
                removeEmptyNote(true, mPreviewFragment.isBackFromNewNote());
            } else {
                updateLeftList(false, isSearching);
                binding.preContainer.setVisibility(View.VISIBLE);
            }
        }

        // Title visibility depends on the new widths, so it is checked last.
        updateMainTitleVisible();
    }

    /**
     * Puts the operation code under "type" and reports it as event ZNO105; the map is filled in
     * place, so callers pass a fresh one.
     */
    private void homeClickOperation(HashMap<String, String> hashMap, String operation) {
        hashMap.put("type", operation);
        UeAnalyze.getInstance().onAppEvent("ZNO105", hashMap);
        Logger.d("notesBigData zno105 homeClickOperation --> homeOperation: " + hashMap);
    }

    /**
     * refresh note after drag text and write note to mainlist
     * @param noteUuid note's uuid
     * @param cs span or string
     * @param ids item's id
     */
    public void refreshNote(String noteUuid, ConvertSpan2Json cs, Long ids) {
        // Called after text is dragged into a list note. Only the first note with this uuid is
        // touched: the converted data is written into it only while the preview is editing and the
        // drag has ended, while the id is always set and the row redrawn. mPreviewFragment and its
        // NoteModeManager must exist.
        if (mDataSets == null) {
            return;
        }
        for (int i = 0; i < mDataSets.size(); i++) {
            Note tempNote = mDataSets.get(i);
            if (tempNote.getUuid().equals(noteUuid)) {
                if (mPreviewFragment.mNoteModeManager.getMode() != NoteMode.SHOW && DragBlockHelper.isDragEnd()) {
                    cs.updateNoteInfo(tempNote);
                }
                tempNote.setId(ids);
                mAdapter.notifyItemChanged(i);
                break;
            }
        }

    }


    /**
     * Replaces the list entry whose uuid matches the posted note with that object and redraws its
     * row. Anything other than a Note, or a uuid not in the list, changes nothing; nothing is
     * inserted.
     */
    private void updateItem(Object o) {
        if (o == null || !(o instanceof Note) || mDataSets == null) {
            return;
        }
        Note note = (Note) o;
        for (int i = 0; i < mDataSets.size(); i++) {
            Note tempNote = mDataSets.get(i);
            if (tempNote.getUuid().equals(note.getUuid())) {
                mDataSets.set(i, note);
                mAdapter.notifyItemChanged(i);
                break;
            }
        }

    }

    /**
     * Wires the title bar, selection bar, add button, search controls and the LiveDataBus channels
     * that keep the list current.
     */
    @Override
    protected void initViews() {
        binding.titleBarLayout.imvSetting.setOnClickListener(this);
        binding.titleBarLayout.ivSearchMenu.setOnClickListener(this);
        binding.titleBarLayout.ivSwitchMenu.setOnClickListener(this);
        binding.editBarLayout.tvSelectAll.setOnClickListener(this);
        binding.editBarLayout.ivCancelEdit.setOnClickListener(this);
        binding.ivActivityMainNoData.setBackgroundResource(R.drawable.no_note);
        // The empty-list picture is an animation; showEmptyView starts it and onPause stops it.
        mAnimationDrawable = (AnimationDrawable) binding.ivActivityMainNoData.getBackground();
        binding.btnAddNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(" voice ============> create 3 ");
                // When an empty note exists and the preview has no content, no note is created: in
                // portrait the first empty note is opened, in landscape the tap ends here. Passing
                // -1 keeps hasEmptyNote from loading the note itself.
                if (hasEmptyNote(-1) && isPreviewFragmentEmpty()) {
                    int position = getEmptyNotePosition();
                    int orientation = getResources().getConfiguration().orientation;
                    Logger.d("current has empty note, position: " + position + "; orientation: " + orientation);
                    if (position != -1 && orientation == Configuration.ORIENTATION_PORTRAIT) {//当前处于竖直状态，点击后进入空的界面
                        itemClick(position, false);
                    }
                    return;
                }

                // A note deleted elsewhere is still being edited, so the keep-or-discard dialog
                // comes first.
                if (isShowDeleteFromOther()) {
                    //show删除提醒弹窗
                    mPreviewFragment.confirmSaveDeletedNote();
                    return;
                }
                // Unsaved edits are stored before a new note replaces them.
                if (mPreviewFragment.modeNeedSave()) {
                    mPreviewFragment.mainSaveData(false);
                }
                // A stylus tap creates with isFingerClick false, so the new note opens without a
                // text cursor, while a finger tap keeps it; the two analytics codes record which
                // case occurred.
                if (mPreviewFragment.mNoteModeManager.getStylusPenType()) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    homeClickOperation(hashMap, "5");
                    newContainer(Constants.NOTE_NEW_ADD, false);
                } else {
                    HashMap<String, String> hashMap = new HashMap<>();
                    homeClickOperation(hashMap, "4");
                    newContainer(Constants.NOTE_NEW_ADD);
                }
                mPreviewFragment.showBottomBarFloat();
            }
        });
        // onTouch runs before the click and records whether a stylus pressed the button; it
        // returns false, so click and long click still fire.
        binding.btnAddNote.setOnTouchListener(this);
        binding.btnAddNote.setOnLongClickListener(this);
        binding.rlBottomDelete.setOnClickListener(this);
        binding.searchCancel.setOnClickListener(this);
        binding.searchClear.setOnClickListener(this);
        binding.iconSearch.setVisibility(View.VISIBLE);
        binding.searchEmptyImg.setBackgroundResource(R.drawable.no_note);
        searchAnimationDrawable = (AnimationDrawable) binding.searchEmptyImg.getBackground();
        // Kept so onConfigurationChanged can reset the title bar height.
        layoutParams = binding.titleBarLayout.titleBarLayout.getLayoutParams();
        //滚动监听修改标题文字大小逻辑
        initScrollChangeListener();

        //更新笔记本列表数据刷新
        LiveDataBus.getInstance("com.syteza.notes.UPDATE_LIST_ITEM").observe(this, obj -> {
            // A note changed elsewhere is posted here and replaces its list entry in place,
            // without a full query.
            updateItem(obj);
        });
        //刷新笔记本同步删除数据
        LiveDataBus.getInstance("com.syteza.notes.SYNC_DELETE_NOTE").observe(this, obj -> {
            // Only a sync deletion of the note currently selected is recorded; that record makes
            // list clicks, the add button and list refreshes ask the user before leaving or
            // dropping the note.
            if (mAdapter == null || mAdapter.getSelectNote() == null) {
                return;
            }
            if (obj.equals(mAdapter.getSelectNote().getUuid())) {
                //当前编辑的笔记收到同步的删除，记录其uuid
                com.syteza.notes.utils.DeviceUtils.setDeleteUuid((String) obj);
            }
        });
        // Any post on this channel, whatever its value, starts a full list query.
        LiveDataBus.getInstance("com.syteza.notes.UPDATE_LIST_BY_ID").observe(this, obj -> {
            //重新查询笔记列表
            mainViewModel.queryAllNote();
        });
        // The select-all label switches between select all and deselect; after each change it is
        // measured again and hidden if it would overlap the edit title.
        binding.editBarLayout.tvSelectAll.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectAllTVAutoVisible();
            }
        });
    }

    //返回第一个空笔记的位置，没有则返回-1
    private int getEmptyNotePosition() {
        // Scans from the top and returns the first empty note, unlike hasEmptyNote, which scans
        // from the bottom; the result is -1 for a null or empty list or when no note is empty.
        if (mDataSets == null || mDataSets.size() < 1) {
            return -1;
        }

        for (int i = 0; i < mDataSets.size(); i++) {
            if (isNoteEmpty(mDataSets.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Called when the view layout changes. In PEN mode the floating toolbar is repositioned; in
     * T_MODE, a shown keyboard with non-zero height switches the note to EDIT, enabling mode
     * changes first.
     */
    @Override
    protected void resetFloatPosition(View view) {
        if (NoteMode.PEN == mPreviewFragment.mNoteModeManager.getMode()) {
            Logger.i("view changed ,need refresh floatutil's position");
            mPreviewFragment.refreshFloatPosition();
        } else if (NoteMode.T_MODE == mPreviewFragment.mNoteModeManager.getMode()
                && ImeUtilsKt.hasIme(view) && ImeUtilsKt.getImeHeight(view) != 0) {
            mPreviewFragment.mNoteModeManager.setCanChangeMode(true);
            mPreviewFragment.mNoteModeManager.setMode(NoteMode.EDIT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    /**
     * Created in initData; most methods use it without a null check and rely on initData having
     * run.
     */
    private MainViewModel mainViewModel;

    public MainViewModel getMainViewModel() {
        return mainViewModel;
    }

    /**
     * A non-launcher intent will replace the open note, so unsaved edits are stored first. The
     * field intent is replaced before handleIntent because syncStyluspenData, createNotes and the
     * insert observer read the field, not the argument.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d("onNewIntent");
        if (mPreviewFragment != null && mPreviewFragment.mNoteModeManager != null && !Intent.ACTION_MAIN.equals(intent.getAction())) {
            // 处于修改模式，需要保存
            if (mPreviewFragment.modeNeedSave()) {
                mPreviewFragment.mainSaveData(false);
            }
        }
        this.intent = intent;

        handleIntent(intent);
    }

    /**
     * Routes an intent: a launcher intent only queries the list, while any other may select a note
     * by uuid, create one from a widget button, quick-create one, or create one from shared
     * content. mPreviewFragment, mAdapter and mainViewModel must exist.
     */
    private void handleIntent(Intent intent) {
        Logger.d("intent: " + intent);
        if (intent == null) {
            return;
        }
        // Uses the intent field, which both callers set first, to decide whether stylus data
        // import is needed.
        syncStyluspenData();
        //如果新的intent.action是ACTION_MAIN，将其他界面回到初始界面
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            //查询笔记列表
            mainViewModel.queryAllNote();
        } else {

            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                // Opening through ACTION_VIEW shows the text cursor in the note.
                mPreviewFragment.isNeedCursorVisible = true;
            }
            isUpdateListToNote = true;
            uuid = intent.getStringExtra("uuid");
            isFromWidget = intent.getBooleanExtra("fromWidget", false);
            // Only a voice_notes extra equal to VOICE_NOTE marks a voice shortcut; a missing
            // bundle counts as false.
            isFormVoiceNoteShort = intent.getExtras() != null && VOICE_NOTE.equals(intent.getExtras().getString("voice_notes"));
            //处理传入uuid的笔记
            if (!TextUtils.isEmpty(uuid)) {
                //如果是点击微件,选中对应的笔记,刷新list
                if (!isFromWidget) {
                    // A uuid without the widget flag opens that note full screen at once; the note
                    // is looked up in the adapter, so it has to be loaded already to be found.
                    updateShowState(Constants.NOTE_CLICK_WIDGET);
                    Logger.d("uuid: " + uuid);
                    mPreviewFragment.setDataId(mAdapter.getNoteByUuid(uuid), false, null);
                } else {
                    // Widget launch before any list has loaded: the query runs and the getNotes
                    // observer finishes the selection, since uuid and isFromWidget stay set.
                    if (mDataSets == null || mDataSets.isEmpty()) {
                        mainViewModel.queryAllNote();
                        return;
                    }
                    if (!StringUtils.isNullOrEmpty(uuid)) {
                        // The adapter's position wins over the list scan when the adapter knows
                        // the uuid, and the current note is saved before switching. Example: a
                        // uuid at adapter position 4 selects item 4, while a uuid found nowhere
                        // leaves -1 and nothing is clicked. Both fields are cleared either way so
                        // the observer does not repeat this.
                        int selectPos = getPositionByUuid();
                        if (mAdapter.getPositionByUuid(uuid) > -1) {
                            selectPos = mAdapter.getPositionByUuid(uuid);
                            mPreviewFragment.saveData();
                        }
                        if (selectPos > -1) {
                            itemClick(selectPos, false);
                        }
                        uuid = null;
                        isFromWidget = false;
                    }
                }
            } else {
                //获取提供过来的信息
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String firstExtrasString = extras.getString("notesFirstWidget");
                    String listExtrasString = extras.getString("notesListWidget");
                    Logger.d("firstExtrasString: " + firstExtrasString + ";   listExtrasString: " + listExtrasString);
                    // && binds tighter than ||, so either widget extra with its matching action
                    // value is enough to save the current note and create a new one.
                    if (firstExtrasString != null
                            && firstExtrasString.equals("com.syteza.notes.main.widget.widget.FIRST_ADD_NOTES_ACTION")
                            || listExtrasString != null
                            && listExtrasString.equals("com.syteza.notes.main.widget.widget.ADD_NOTES_ACTION")) {
                        mPreviewFragment.saveData();
                        newContainer(Constants.NOTE_NEW_WIDGET);
                    }
                }

                // Quick creation: isScreenOn equal to 1 creates a note at once, saving the current
                // one first.
                int isScreenOn = intent.getIntExtra("isScreenOn", 0);
                int isFloatWindow = intent.getIntExtra("isFloatWindow", 0);
                boolean isPenClick = intent.getBooleanExtra("isStylusClick", false);
                Logger.d("isQuickCreate: " + isScreenOn + "; isFloatWindow: " + isFloatWindow + "; isPenClick: " + isPenClick);

                if (isScreenOn == 1) {
                    // Outside the floating window the preview swallows touches until
                    // dispatchTouchEvent sees the next ACTION_UP or ACTION_CANCEL and turns this
                    // off.
                    if (isFloatWindow != 1) {
                        mPreviewFragment.setInterceptTouchEventIfQuickCreateNewNotes(true);
                    }
                    // An open delete dialog is closed before the new note is created.
                    if (deleteActionDialog != null) {
                        deleteActionDialog.dismiss();
                    }
                    // The new note takes the pen setting from the launching extra, and
                    // isFingerClick is its inverse, so a stylus launch opens without a cursor.
                    mIsStylusType = isPenClick;
                    updateNoteManagerPenType(mIsStylusType);
                    mPreviewFragment.saveData(false);
                    newContainer(Constants.NOTE_NEW_QUICK, !isPenClick);
                }

                String action = intent.getAction();
                String type = intent.getType();
                Logger.d("handleIntent action: " + action + ";  type: " + type);
                // Empty notes are removed first so that hasEmptyNote in newContainer finds none
                // and a fresh note is inserted for the share; the insert observer later hands this
                // intent to the preview.
                if (Intent.ACTION_SEND.equals(action) && type != null) {
                    //分享进入时，先删除空笔记再新建
                    removeEmptyNote();
                    newContainer(Constants.NOTE_NEW_SHARE);

                    // Reads the sending package from the private mReferrer field of Activity by
                    // reflection, only for the analytics event; a missing or inaccessible field
                    // only prints the stack trace and the share goes on.
                    try {
                        Field localField = Activity.class.getDeclaredField("mReferrer");
                        localField.setAccessible(true);
                        String packageName = (String) localField.get(MainActivity.this);
                        Logger.d("packageName: " + packageName);
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("pkg", packageName);
                        UeAnalyze.getInstance().onAppEvent("ZNO102", hashMap);
                        Logger.d("notesBigData zno102 pkgMap: " + hashMap);
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sets the layout flags after a note is created or opened, by how it happened; each update
     * reruns updateConfigurationUI through the observers. Example in portrait: NOTE_NEW_ADD leaves
     * full screen and the list state off, so the preview shows, while NOTE_NEW_QUICK turns full
     * screen on. Types not listed change nothing.
     */
    private void updateShowState(int defaulFlag) {
        boolean isMainShowBothListAndDetail = ScreenUtils.isMainShowBothListAndDetail(this);
        int screenConfiguration = getResources().getConfiguration().orientation;
        switch (defaulFlag) {
            case Constants.NOTE_NEW_ADD:
                mainViewModel.updateIsMainShowBothListAndDetail(isMainShowBothListAndDetail);
                mainViewModel.updateScreenConfiguration(screenConfiguration);
                if (screenConfiguration == Configuration.ORIENTATION_LANDSCAPE) {
                    mainViewModel.updateIsNoteFUllScreen(false);
                    if (!isMainShowBothListAndDetail) {
                        mainViewModel.updateIsPortraitListState(false);
                    }
                } else {
                    mainViewModel.updateIsNoteFUllScreen(false);
                    mainViewModel.updateIsPortraitListState(false);
                }
                break;
            // Widget creation updates the orientation and, outside landscape, turns full screen
            // and list state off; the two-pane flag keeps its old value.
            case Constants.NOTE_NEW_WIDGET:
                mainViewModel.updateScreenConfiguration(screenConfiguration);
                if (screenConfiguration != Configuration.ORIENTATION_LANDSCAPE) {
                    mainViewModel.updateIsNoteFUllScreen(false);
                    mainViewModel.updateIsPortraitListState(false);
                }
                break;
            // Widget clicks, quick creation and shares open the note full screen in either
            // orientation.
            case Constants.NOTE_CLICK_WIDGET:
            case Constants.NOTE_NEW_QUICK:
            case Constants.NOTE_NEW_SHARE:
                mainViewModel.updateIsMainShowBothListAndDetail(isMainShowBothListAndDetail);
                mainViewModel.updateScreenConfiguration(screenConfiguration);
                if (screenConfiguration == Configuration.ORIENTATION_LANDSCAPE) {
                    mainViewModel.updateIsNoteFUllScreen(true);
                    if (!isMainShowBothListAndDetail) {
                        mainViewModel.updateIsPortraitListState(false);
                    }
                } else {
                    mainViewModel.updateIsNoteFUllScreen(true);
                    mainViewModel.updateIsPortraitListState(false);
                }
                break;
            // Shortcut creation in landscape two-pane updates orientation and two-pane only,
            // leaving full screen and list state as they are.
            case Constants.NOTE_NEW_SHORTCUT_NEW:
            case Constants.NOTE_NEW_SHORTCUT_VOICE:
                mainViewModel.updateIsMainShowBothListAndDetail(isMainShowBothListAndDetail);
                mainViewModel.updateScreenConfiguration(screenConfiguration);
                if (screenConfiguration == Configuration.ORIENTATION_LANDSCAPE) {
                    if (!isMainShowBothListAndDetail) {
                        mainViewModel.updateIsNoteFUllScreen(false);
                        mainViewModel.updateIsPortraitListState(false);
                    }
                } else if (screenConfiguration == Configuration.ORIENTATION_PORTRAIT) {
                    mainViewModel.updateIsNoteFUllScreen(false);
                    mainViewModel.updateIsPortraitListState(false);
                }
                break;
        }
    }

    /**
     * Creates the view model and sets the start state: list shown, not editing, not full screen.
     * It then registers the insert observer, the list and search observers, the two
     * activity-result launchers and the screen-off channel, and runs the first query unless this
     * is a widget launch.
     */
    @Override
    public void initData() {
        mainViewModel = new ViewModelProvider(this).get(MainViewModel.class);
        mainViewModel.updateIsEditState(false);
        mainViewModel.updateIsNoteFUllScreen(false);
        int screenConfiguration = getResources().getConfiguration().orientation;
        mainViewModel.updateScreenConfiguration(screenConfiguration);
        boolean isMainShowBothListAndDetail = ScreenUtils.isMainShowBothListAndDetail(this);
        mainViewModel.updateIsMainShowBothListAndDetail(isMainShowBothListAndDetail);
        mainViewModel.updateIsPortraitListState(true);
        startRecord();
        //查询所有
        mainViewModel.getNotes().observe(this, result -> {
            Logger.d("query note result " + result);
            if (result == null) {
                return;
            }
            Note tempNote = null;
            // Before the new list replaces the old one, the note object matching a sync-deleted
            // uuid is kept; if several match, the last one is.
            if (mDataSets != null && !TextUtils.isEmpty(com.syteza.notes.utils.DeviceUtils.getDeleteUuid())) {
                for (Note note : mDataSets) {
                    if (TextUtils.equals(note.getUuid(), com.syteza.notes.utils.DeviceUtils.getDeleteUuid())) {
                        tempNote = note;
                    }

                }
            }
            // The result is a triple: first whether the query came from LiveData, second the
            // notes, third the uuid to select.
            boolean isFromLiveData = result.getFirst();
            mDataSets = result.getSecond();
            Logger.d("deleteUuid :: " + com.syteza.notes.utils.DeviceUtils.getDeleteUuid());
            // The selected note was deleted on another device but still has unsaved changes, so it
            // is put back at the top and opened, letting the user keep it.
            // mAdapter.getSelectNote() must be non-null here.
            if (!TextUtils.isEmpty(com.syteza.notes.utils.DeviceUtils.getDeleteUuid()) && tempNote != null && !mDataSets.contains(tempNote)
                    && tempNote.getUuid().equals(mAdapter.getSelectNote().getUuid()) && mPreviewFragment.hasNoteChanged()) {
                mDataSets.add(0, tempNote);
                itemClick(0, false);
            }
            Logger.d("query notes, result size: " + mDataSets.size());
            //首次拿到数据时清理空笔记，并执行等待数据的新建操作
            if (isFirstEnter) {
                removeEmptyNote();
                //主页真正数据已返回
                isFirstEnter = false;
                if (null != dataObtainedCallback) {
                    dataObtainedCallback.dataObtained();
                    dataObtainedCallback = null;
                }
            }
            boolean isFromCreate = false;
            // One-shot flag from the insert observer: the preview already holds the new note, so
            // updatePreview is told not to reload it.
            if (isQueryFromCreate) {
                isQueryFromCreate = false;
                isFromCreate = true;
            }
            // While landing_page_flag is "1", every result checks the intent for a pending
            // shortcut creation; INTENT_DONE_FLAG limits it to one.
            if ("1".equals(Utils.getStringFromSharedPreferences("landing_page_flag", "0"))) {
                createNotes(intent);
            }
            boolean isDestroy = isDestroyed();
            if (isDestroy) { //若activity已销毁，不执行后面
                Logger.w("activity is Destroyed");
                return;
            }

            // showEmptyView returns its argument, so a null or empty list ends here; an empty one
            // also rebuilds the preview.
            if (showEmptyView(mDataSets == null || mDataSets.size() == 0)) {
                if (mDataSets != null && mDataSets.size() == 0) {
                    initPreview();
                }
                return;
            }
            mAdapter.setDataSet(mDataSets);
            // Selection mode keeps the counts and the select-all label in step with the new list.
            if (mAdapter.isEditMode()) {
                onItemSelected(getSelectedCount());
            }

            // Widget and search flows pick the preview note themselves, so the stored selection is
            // applied only otherwise.
            if (!isFromWidget && !isSearching) {
                //记录传入的末尾选择项
                if (!TextUtils.isEmpty(result.getThird())) {
                    // A uuid not in the new list gives a negative position and leaves the previous
                    // selection.
                    int lastSelectPosition = mAdapter.getPositionByUuid(result.getThird());
                    if (lastSelectPosition >= 0) {
                        mAdapter.setLastSelectNoteId(result.getThird());
                        mAdapter.setmLastSelectPosition(lastSelectPosition);
                    }
                    Logger.d("select position = " + lastSelectPosition);
                }
                updatePreview(isFromCreate);
            }
            //从widget进入主界面
            if (!StringUtils.isNullOrEmpty(uuid)) {
                int selectPos = getPositionByUuid();
                if (mAdapter.getPositionByUuid(uuid) > -1 && isFromWidget) {
                    selectPos = mAdapter.getPositionByUuid(uuid);
                    mPreviewFragment.saveData();
                }
                if (selectPos > -1) {
                    itemClick(selectPos, false);
                } else if (isFromWidget) {
                    itemClick(0, false);
                }
                uuid = null;
                isFromWidget = false;
            }
            // Voice shortcut: when this result came from LiveData and isAudio is pending,
            // recording starts after the permission check. The intent field is dropped once its
            // voice extra has been seen, so later results do not act on it again.
            if (intent != null && isFromLiveData) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String voiceNotes = extras.getString("voice_notes");
                    if (VOICE_NOTE.equals(voiceNotes) && isAudio) {
                        setRecordPermission();
                    }

                    if (voiceNotes != null && VOICE_NOTE.equals(voiceNotes)) {
                        this.intent = null;
                    }
                }
            }
        });

        // Search results: the empty view is updated first, then the adapter receives the notes,
        // null included.
        mainViewModel.getSearchNotes().observe(this, notes -> {
            updateViewByResult(notes == null || notes.size() == 0);
            mSearchAdapter.setDataSet(notes);
        });

        // Reads the launch intent here because handleIntent has not run yet; a widget launch skips
        // the first query, and handleIntent's widget path queries instead.
        intent = getIntent();
        isFormVoiceNoteShort = intent.getExtras() != null && VOICE_NOTE.equals(intent.getExtras().getString("voice_notes"));

        isFromWidget = intent.getBooleanExtra("fromWidget", false);
        if (!isFromWidget) {
            mainViewModel.queryAllNote();
        }

        // Result from the AI notes screen: code 0, which is Activity.RESULT_CANCELED, drops empty
        // notes, leaves editing, recomputes the layout and queries again with false.
        AINotesHelper.aiNoteLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Logger.d("onActivityResult : " + result.getResultCode());
                        if (result.getResultCode() == 0) {
                            removeEmptyNote();
                            mainViewModel.updateIsEditState(false);
                            updateConfigurationUI();
                            mainViewModel.queryAllNote(false);
                        }
                    }
                });

        // After the guide closes, shortcut creation runs if landing_page_flag is now "1".
        guideLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Logger.e("guideLauncher result: " + result.getResultCode());
                        if (intent != null && "1".equals(Utils.getStringFromSharedPreferences("landing_page_flag", "0"))) {
                            createNotes(intent);
                        }
                    }
                });
        //记录当前是否为夜间模式
        mModeNight = com.syteza.notes.utils.DeviceUtils.isModeNight(ApplicationContext.context);
        Logger.d("mModeNight: " + mModeNight);
        // In PC mode a screen-off post finishes the activity. Any non-null value is reset to null
        // after handling, and the null that this delivers is ignored by the check above.
        LiveDataBus.getInstance("create_note_screen_off").observe(this, result -> {
            if (result != null) {
                if (SystemProps.isPCMode()) {
                    Logger.i("finish activity, because screenOff");
                    finish();
                }
                LiveDataBus.getInstance("create_note_screen_off").setValue(null);
            }
        });
    }

    /**
     * Creates a note for a shortcut intent, once per intent. It stops when the intent is consumed,
     * when the first note has null data, or when the first note's data is empty and this is not a
     * voice shortcut. Example: first note data "" with a new-note shortcut returns, while the same
     * with a voice shortcut continues. mDataSets must be non-null.
     */
    private void createNotes(Intent intent) {
        Logger.d("createNotes.....");
        if (intent == null || intent.getIntExtra(INTENT_DONE_FLAG, INTENT_NOT_DONE) == INTENT_AREADY_DONE) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (mDataSets.size() != 0) {
            Note exsitNote = mDataSets.get(0);
            if (exsitNote.getData() == null) {
                return;
            } else if (exsitNote.getData().isEmpty() && !(bundle != null && VOICE_NOTE.equals(bundle.getString("voice_notes")))) {
                return;
            }

        }
        if (bundle != null) {
            String voiceNotes = bundle.getString("voice_notes");
            String newNotes = bundle.getString("create_new_notes");
            Logger.d("newNotes: " + newNotes + ";  voiceNotes: " + voiceNotes);
            if (VOICE_NOTE.equals(voiceNotes)) {
                Logger.d("createVoiceNotes...");
                isAudio = true;
                //第一个笔记是空笔记则删除
                if (!mDataSets.isEmpty() && mDataSets.get(0) != null && isNoteEmpty(mDataSets.get(0))) {
                    removeEmptyNote();
                }
                newContainer(Constants.NOTE_NEW_SHORTCUT_VOICE);
            } else if (NEW_NOTE.equals(newNotes)) {
                Logger.d("createNewNotes...");
                newContainer(Constants.NOTE_NEW_SHORTCUT_NEW);
            }
            // Marked consumed only when the intent had extras; without extras nothing is created
            // anyway.
            if (intent != null) {
                intent.putExtra(INTENT_DONE_FLAG, INTENT_AREADY_DONE);
            }
        }
    }

    /**
     * isShowList false hides both list and search, leaving only the preview. isShowList true shows
     * the search panel when isShowSearch is set and the list otherwise; opening search makes the
     * field focusable and raises the keyboard, while showing the list removes focusability and the
     * cursor.
     */
    private void updateLeftList(boolean isShowList, boolean isShowSearch) {
        if (isShowList) {
            if (isShowSearch) {
                if (binding.searchLayout.getVisibility() == View.GONE) {
                    binding.searchLayout.setVisibility(View.VISIBLE);
                }
                if (binding.leftLayout.getVisibility() == View.VISIBLE) {
                    binding.leftLayout.setVisibility(View.GONE);
                }
            } else {
                if (binding.searchLayout.getVisibility() == View.VISIBLE) {
                    binding.searchLayout.setVisibility(View.GONE);
                }
                if (binding.leftLayout.getVisibility() == View.GONE) {
                    binding.leftLayout.setVisibility(View.VISIBLE);
                }
            }
            binding.searchLayout.setVisibility(isShowSearch ? View.VISIBLE : View.GONE);
            binding.searchEditView.setFocusable(isShowSearch);//使编辑框获得焦点
            binding.searchEditView.setFocusableInTouchMode(isShowSearch);
            binding.searchEditView.setCursorVisible(isShowSearch);
            if (isShowSearch) {
                // Posted so that focus and keyboard are requested after the panel has become
                // visible.
                binding.searchEditView.post(() -> {
                    binding.searchEditView.requestFocus();//获取焦点
                    ContextHelperKt.showInputMethod(MainActivity.this, binding.searchEditView);
                });
            }
            binding.leftLayout.setVisibility(isShowSearch ? View.GONE : View.VISIBLE);
        } else {
            if (binding.searchLayout.getVisibility() == View.VISIBLE) {
                binding.searchLayout.setVisibility(View.GONE);
            }
            if (binding.leftLayout.getVisibility() == View.VISIBLE) {
                binding.leftLayout.setVisibility(View.GONE);
            }
            // Hiding the list with no notes puts the preview into its empty state.
            if (mDataSets == null || mDataSets.size() == 0) {
                mPreviewFragment.emptyPreview(false);
            }
        }
    }

    /**
     * Asks for the microphone only if it is missing, then starts recording; when isRegionRow() is
     * false and consent is not CTA_PASS, the network permission dialog is shown instead. A denied
     * request only shows a toast.
     */
    private void setRecordPermission() {
        if (!PermissionLauncher.Companion.isPermissionsGranted(this, PermissionLauncher.Companion.getPermissionsRecordAudio())) {
            permissionLauncher.launch(PermissionLauncher.Companion.getPermissionsRecordAudio(), (result) -> {
                Logger.d("request permission");
                if (result.isGrantedAll()) {
                    if (!DeviceUtils.isRegionRow() && ConfigManager.getInstance(MainActivity.this).getCtaDialogShow() != ConfigManager.CTA_PASS) {
                        mPreviewFragment.showNetworkPremissionDialog();
                    } else {
                        mPreviewFragment.startVoiceRecord();
                    }
                } else {
                    Utils.showToast(this, getString(R.string.voice_record_permission_denied));
                }
            });
        } else {
            if (!DeviceUtils.isRegionRow() && ConfigManager.getInstance(MainActivity.this).getCtaDialogShow() != ConfigManager.CTA_PASS) {
                mPreviewFragment.showNetworkPremissionDialog();
            } else {
                mPreviewFragment.startVoiceRecord();
            }
        }
    }

    /**
     * Asks for notification permission only when MemoAppDataUtils reports stylus pen data and a
     * needed import, the user is primary and the device is a pad; the result is ignored.
     */
    private void setNotificationPermission() {
        if (MemoAppDataUtils.INSTANCE.isStyluspenExists(this) && MemoAppDataUtils.INSTANCE.isNeedDataImport()
                && MemoAppDataUtils.INSTANCE.isPrimaryUser(this) && ScreenUtils.isPad(this)) {
            Logger.i("setNotificationPermission");
            if (!PermissionLauncher.Companion.isPermissionsGranted(this, PermissionLauncher.Companion.getPermissionsNotification())) {
                permissionLauncher.launch(PermissionLauncher.Companion.getPermissionsNotification(), (result) -> {
                });
            }
        }
    }

    /**
     * Registers the insert observer: the new note is loaded into the preview, the list is queried
     * again with its uuid so the getNotes observer selects it, and the layout flags follow the
     * creation type. isQueryFromCreate tells that observer not to reload the preview.
     */
    private void startRecord() {
        mainViewModel.getInsertNote().observe(this, result -> {
            Logger.d("insert note result: " + result);
            if (result != null) {
                int createType = result.getFirst();
                Note insertNote = result.getSecond();
                if (insertNote != null && !TextUtils.isEmpty(insertNote.getUuid())) {
                    //首先在创建note完成之后，做preViewFragment相关操作
                    if (null != mPreviewFragment) {
                        mPreviewFragment.mNoteModeManager.setStylusPenType(mIsStylusType);
                        if (intent != null) {
                            Bundle bundle = intent.getExtras();
                            Logger.d("intent: " + intent + "; bundle: " + bundle);
                            if (bundle != null) {
                                // A fromCamera extra of "show" opens the new note in SHOW mode.
                                String isShow = bundle.getString("fromCamera");
                                Logger.d("fromCamera: " + isShow);
                                if (("show").equals(isShow)) {
                                    mPreviewFragment.isfromCamera = true;
                                    mPreviewFragment.mNoteModeManager.setMode(NoteMode.SHOW);
                                }
                            }
                            // The preview receives the intent so it can read shared content; a
                            // share intent is dropped after use so a later insert does not take
                            // the same content.
                            mPreviewFragment.setIntentFromShare(intent);
                            mPreviewFragment.setDataId(insertNote, true, null);
                            if (intent != null && Intent.ACTION_SEND.equals(intent.getAction())) {
                                intent = null;
                            }
                        } else {
                            mPreviewFragment.setDataId(insertNote, true, null);
                        }

                        Logger.d("isFormVoiceNoteShort: " + isFormVoiceNoteShort);
                        isQueryFromCreate = true;

                        //创建完成笔记后，数据库查询新建立笔记所在的uuid位置
                        //查询结果会触发MainActivity.getNotes.observe
                        mainViewModel.queryAllNote(isFormVoiceNoteShort, insertNote.getUuid());


                        //根据创建类型更新显示状态
                        updateShowState(createType);
                    }
                }
            }
        });
    }

    public int getDataCount() {
        return mDataSets == null ? 0 : mDataSets.size();
    }

    /**
     * Scrolls back to the position that newContainer saved.
     */
    public void setOriginPos() {
        Logger.d("origin position is ::" + originPosition);
        binding.notesList.scrollToPosition(originPosition);
    }

    /**
     * Scans mDataSets for the uuid field and returns the last matching index, or
     * RecyclerView.NO_POSITION (-1) when uuid is null or absent; mDataSets must be non-null.
     */
    private int getPositionByUuid() {
        int position = RecyclerView.NO_POSITION;
        for (int i = 0; i < mDataSets.size(); i++) {
            if (uuid != null && uuid.equals(mDataSets.get(i).getUuid())) {
                position = i;
            }
        }
        return position;
    }

    /**
     * Opens a search result in SHOW mode. When the preview is not in SHOW mode and the list is not
     * empty, the current note is saved, or empty notes are removed if any exist. The flags then
     * switch to the preview, except in landscape two-pane, where both stay visible.
     */
    private void searchItemClick(int position) {
        if (position >= mSearchAdapter.getItemCount()) {
            return;
        }
        Note targetNote = mSearchAdapter.getItem(position);
        if (targetNote == null) {
            Logger.e("itemClick, note is null, position: " + position);
            return;
        }

        //非正常状态点击时保存数据
        if (mPreviewFragment != null && mPreviewFragment.mNoteModeManager != null) {
            mPreviewFragment.mNoteModeManager.setStylusPenType(mIsStylusType);
            if (mPreviewFragment.mNoteModeManager.getMode() != NoteMode.SHOW) {
                if (mDataSets != null && mDataSets.size() > 0) {
                    Note tempNote = mDataSets.get(0);
                    if (hasEmptyNote(-1)) {
                        removeEmptyNote();
                    } else {
                        mPreviewFragment.mainSaveData();
                    }
                }
            }
        }

        mSearchAdapter.setSelectItem(position);
        boolean isMainShowBothListAndDetail = ScreenUtils.isMainShowBothListAndDetail(this);
        mainViewModel.updateIsMainShowBothListAndDetail(isMainShowBothListAndDetail);
        int screenConfiguration = getResources().getConfiguration().orientation;
        mainViewModel.updateScreenConfiguration(screenConfiguration);
        //设置显示状态
        if (screenConfiguration == Configuration.ORIENTATION_LANDSCAPE) {
            if (!isMainShowBothListAndDetail) {
                mainViewModel.updateIsNoteFUllScreen(false);
                mainViewModel.updateIsPortraitListState(false);
            }
        } else {
            mainViewModel.updateIsNoteFUllScreen(false);
            mainViewModel.updateIsPortraitListState(false);
        }
        updatePreview(targetNote, NoteMode.SHOW);

    }

    /**
     * Handles a list tap. In selection mode it toggles the note and never adds a recording one.
     * Otherwise it selects the row, removes empty notes or saves, switches the flags to the
     * preview and loads the note unless its body is empty. Example: data "[]" with plain "\n"
     * counts as empty, so the row is selected but the preview is not reloaded.
     */
    private void itemClick(int position, boolean isEditMode) {
        if (position >= mAdapter.getItemCount()) {
            return;
        }

        Note targetNote = mAdapter.getItem(position);
        if (targetNote == null) {
            Logger.e("itemClick, note is null, position: " + position);
            return;
        }

        if (mAdapter.isEditMode()) {
            // A recording note is removed even when it is not selected, so this branch can never
            // leave it in the selection.
            if (mAdapter.mSelectedItems.contains(targetNote) || targetNote.getAiNoteStatus() == AINotesHelper.AI_NOTES_IS_RECORDING) {
                mAdapter.mSelectedItems.remove(targetNote);
            } else if (targetNote.getAiNoteStatus() != AINotesHelper.AI_NOTES_IS_RECORDING) {
                mAdapter.mSelectedItems.add(targetNote);
            }
            onItemSelected(getSelectedCount());
        } else {
            mAdapter.setSelectItem(position);

            Note tempNote = mAdapter.getItem(position);
            if (tempNote == null) {
                Logger.e("itemClick, currentNote is null, position: " + position);
                return;
            }
            //点击非空笔记时，先删除空笔记或保存第一个笔记
            boolean isDataEmpty = DATA_DEFAULT_VALUE.equals(tempNote.getData());
            // Both checks use the stored note; plain text is compared after removing newlines and
            // "%%".
            boolean isPlainEmpty = PLAIN_DEFAULT_VALUE.equals(tempNote.getPlain().replaceAll("\n", "").replaceAll("%%", ""));
            // Opening an AI note or one with content first removes empty notes; if there are none
            // and this came from a drag, the current note is saved when the first note has no
            // title.
            if ((tempNote.isAiNoteType() || (!TextUtils.isEmpty(tempNote.getData()) && !(isDataEmpty && isPlainEmpty)))
                    && mDataSets.size() > 0) {
                Note firstNote = mDataSets.get(0);
                if (hasEmptyNote(-1)) {
                    removeEmptyNote();
                } else if (isEditMode && TextUtils.isEmpty(firstNote.getTitle())) {
                    mPreviewFragment.mainSaveData();
                }
            }

            // In portrait an AI note opens in its own app and the method returns, skipping the
            // list refresh and scroll as well.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (targetNote.isAiNoteType()) {
                    AINotesHelper.startAINotesWithID(this, targetNote.getUuid());
                    return;
                }

                if (null != mPreviewFragment) {
                    mPreviewFragment.setRefreshNoteWhenSelect(true);
                }
            }

            boolean isMainShowBothListAndDetail = ScreenUtils.isMainShowBothListAndDetail(this);
            mainViewModel.updateIsMainShowBothListAndDetail(isMainShowBothListAndDetail);
            int screenConfiguration = getResources().getConfiguration().orientation;
            mainViewModel.updateScreenConfiguration(screenConfiguration);
            //设置显示状态
            if (screenConfiguration == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape keeps the note out of full screen and leaves the list state alone in
                // two-pane; portrait always switches to the preview.
                mainViewModel.updateIsNoteFUllScreen(false);
                if (!isMainShowBothListAndDetail) {
                    mainViewModel.updateIsPortraitListState(false);
                }
            } else if (screenConfiguration == Configuration.ORIENTATION_PORTRAIT) {
                mainViewModel.updateIsNoteFUllScreen(false);
                mainViewModel.updateIsPortraitListState(false);
            }

            // 空笔记不进入编辑页面
            if (!isDataEmpty || !isPlainEmpty) {
                updatePreview(targetNote, isEditMode ? NoteMode.EDIT : NoteMode.SHOW);
            }
        }
        if (isEditMode) {
            DragChangeFragmentState.changeNoteWithDrag();
        }

        // Full refresh so that the old and new selected rows both redraw; the tapped row is then
        // scrolled into view.
        mAdapter.notifyDataSetChanged();
        binding.notesList.scrollToPosition(position);
    }

    private boolean isUpdatePreview() {
        if (DeviceUtils.isPCMode() && DeviceUtils.isOrientationLand(MainActivity.this)) {
            return true;
        }
        if (DeviceUtils.isPhone() && DeviceUtils.isOrientationLand(MainActivity.this) && !isInMultiWindowMode()) {
            return true;
        }

        return DeviceUtils.isPad() && DeviceUtils.isOrientationLand(MainActivity.this);
    }

    private void showVoiceReminder(boolean show) {
        if (!Utils.getStringFromSharedPreferences(SHOW_VOICE_REMINDER_FLAG, SHOW_VOICE_REMINDER).equals(SHOW_VOICE_REMINDER)
                || binding.btnAddNote.getVisibility() != View.VISIBLE || mAdapter.isEditMode() || !show
                || com.syteza.notes.utils.DeviceUtils.isRegionRow()) {
            binding.tvVoiceReminder.setVisibility(View.GONE);
            return;
        }

        binding.tvVoiceReminder.setVisibility(View.VISIBLE);

        voiceReminderTimer = TimeUtils.voiceReminderTimer(binding.tvVoiceReminder);
        voiceReminderTimer.start();

    }

    /**
     * Loads a note into the preview through antiShake; a suppressed call is loaded later by the
     * timer. While a sync-deleted note is recorded, the preview keeps its current mode instead of
     * switching to mode.
     */
    private void updatePreview(Note currentNote, NoteMode mode) {
        if (null != mPreviewFragment) {
            int pos = mAdapter.getPositionByUuid(currentNote.getUuid());
            //防抖处理
            //防止用户快速滑动触发多次preview加载
            if (antiShake(pos)) {
                //存在同步删除的笔记时，沿用当前mode
                if (!TextUtils.isEmpty(com.syteza.notes.utils.DeviceUtils.getDeleteUuid())) {
                    mPreviewFragment.setDataId(currentNote, false, mPreviewFragment.mNoteModeManager.getMode());
                } else {
                    mPreviewFragment.mNoteModeManager.setMode(mode);
                    mPreviewFragment.setDataId(currentNote, false, mode);
                }
            }
        }
    }

    private void updatePreview() {
        updatePreview(false);
    }

    /**
     * With an empty adapter the preview shows its empty state, the title size and bar height
     * return to their defaults, and the preview is rebuilt when the list is known to be empty.
     * Otherwise the selected note is scrolled into view and loaded, unless isFromCreate says the
     * preview already holds it.
     */
    private void updatePreview(boolean isFromCreate) {
        if (mAdapter == null || mPreviewFragment == null) {
            return;
        }
        if (mAdapter.getItemCount() <= 0) {
            mPreviewFragment.showEmpty(true);
            if (mTitle != null) {
                mTitle.setTextSize(mDefaultTitleSize);
            }
            ViewGroup.LayoutParams layoutParams = binding.titleLayout.getLayoutParams();
            layoutParams.height = (int) mDefaultBarSize;
            binding.titleLayout.setLayoutParams(layoutParams);
            if (mDataSets != null && mDataSets.size() == 0) {
                initPreview();
            }
            return;
        }
        Note currentNote = mAdapter.getSelectNote();
        if (null != currentNote) {
            Logger.d("updateView position:" + mAdapter.getPositionByUuid(currentNote.getUuid()));
            //滚动到当前选中的note
            binding.notesList.scrollToPosition(mAdapter.getPositionByUuid(currentNote.getUuid()));
            if (!isFromCreate) {
                mPreviewFragment.setDataId(currentNote, false, null);
            }
        }


    }
    /**
     * After recreation the FragmentManager may already hold a PreviewFragment in pre_container,
     * which is reused instead of adding a second one. commitAllowingStateLoss lets this run after
     * state was saved, for example from the list observer. The drop helper is set up on every
     * call.
     */
    private void initPreview() {
        if (mPreviewFragment == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment oldFragment = fragmentManager.findFragmentById(R.id.pre_container);

            if (oldFragment instanceof PreviewFragment) {
                mPreviewFragment = (PreviewFragment) oldFragment;
            } else {
                mPreviewFragment = new PreviewFragment();
                mPreviewFragment.onCustomViewEmpty(this);
                transaction.add(R.id.pre_container, mPreviewFragment, "");
                transaction.commitAllowingStateLoss();
                mPreviewFragment.setOnDropFinishListener(note -> {
                    if (DeviceUtils.isOrientationLand(this) && binding.notesList.getChildCount() > 0) {
                        binding.notesList.scrollToPosition(0);
                    }
                });
            }
            mPreviewFragment.setOnStopVoice(this);
        }
        setRecyclerViewDrop(this, binding.recyclerLayout);
    }

    private void initCloudService() {
        binding.cloudServiceJump.setOnClickListener(this);
    }

    /**
     * The cloud service banner shows only when an account is logged in and auto sync is off.
     */
    private void updateCloudServiceJumpView() {
        if (account.isLogin(this) && !cloudService.isAutoSyncOn()) {
            binding.cloudServiceJump.setVisibility(View.VISIBLE);
        } else {
            binding.cloudServiceJump.setVisibility(View.GONE);
        }
    }

    /**
     * On the pool thread, the login and server-full dialogs are posted to the UI thread and
     * skipped if the activity was destroyed meanwhile, and auto sync starts unless a sync is
     * already running.
     */
    private void doSync() {
        Logger.d("initSync ");
        mLoadDataService.execute(() -> {
            runOnUiThread(() -> {
                boolean isDestroy = isDestroyed();
                if (isDestroy) { //若activity已销毁，不执行后面
                    Logger.w("activity is Destroyed");
                    return;
                }
                showLoginDialog();
                dataSync.showServerFullDialog(MainActivity.this, true);
            });

            if (!dataSync.isSync()) {
                dataSync.autoSync();
            }
        });

    }

    /**
     * Toggles between list and empty view. While empty, the layout switch is hidden, search is
     * disabled and the empty animation runs. Returns show so callers can branch on it.
     */
    private boolean showEmptyView(boolean show) {
        binding.notesList.setVisibility(show ? View.GONE : View.VISIBLE);
        binding.mainEmptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        binding.titleBarLayout.ivSwitchMenu.setVisibility(show ? View.GONE : View.VISIBLE);
        binding.titleBarLayout.ivSearchMenu.setEnabled(!show);
        if (mPreviewFragment != null) {
            mPreviewFragment.showEmpty(show);
        }
        if (null != mAnimationDrawable && show) {
            mAnimationDrawable.start();
        }
        updateMainTitleVisible();
        return show;
    }

    private int getSelectedCount() {
        return mAdapter.mSelectedItems.size();
    }

    /**
     * Saves selection mode and the selected notes, then saves the open note. The mode is set again
     * unless a picture import or a recording is in progress, and the picture-import flag is
     * cleared. isAudio is reset so a pending voice start is not replayed.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Logger.i("onSaveInstanceState......");
        isAudio = false;
        outState.putBoolean(EDIT_MODE, mAdapter.isEditMode());
        if (mAdapter.isEditMode()) {
            outState.putParcelableArrayList(SELECTED_LIST_ITEMS, new ArrayList<>(mAdapter.mSelectedItems));
        }
        //configuration change,save the current data
        if (mPreviewFragment != null) {
            boolean isPic = mPreviewFragment.isImportPic();
            mPreviewFragment.saveData(false);
            Logger.d("importPic: " + isPic + "; isVoicing: " + mPreviewFragment.isVoicing);
            if (!isPic && !mPreviewFragment.isVoicing) {
                mPreviewFragment.mNoteModeManager.setMode(mPreviewFragment.mNoteModeManager.getMode());
            }
            mPreviewFragment.setImportPic(false);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.i("onRestoreInstanceState");
        isAudio = false;
        boolean isInEditMode = savedInstanceState.getBoolean(EDIT_MODE);
        startActionMode(isInEditMode);

        if (isInEditMode) {
            ArrayList<Note> tempSelected = savedInstanceState.getParcelableArrayList(SELECTED_LIST_ITEMS);
            if (tempSelected != null) {
                mAdapter.mSelectedItems.clear();
                mAdapter.mSelectedItems.addAll(tempSelected);
            }
            mAdapter.notifyDataSetChanged();
            onItemSelected(getSelectedCount());
        }
    }

    //----------------------------------------------UI相关----------------------------------------------
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
    }

    /**
     * Updates the selection bar for selectedNum. Delete is clickable only above zero, and at zero
     * the title asks the user to choose items. The select-all label reads deselect when every row
     * is selected. Example: three rows with one being recorded: selectAll picks two, 2 is not 3,
     * so the label stays select all.
     */
    private void onItemSelected(int selectedNum) {
        binding.editBarLayout.tvEditTitle.setText(String.format(getResources().getString(R.string.selected_some), selectedNum));
        if (selectedNum == 1) {
            binding.editBarLayout.tvEditTitle.setText(String.format(getResources().getString(R.string.selected_some),
                    selectedNum));
        }
        if (selectedNum > 0) {
            binding.rlBottomDelete.setClickable(true);
            binding.tvBottomDelete.setTextColor(ApplicationContext.context.getResources().getColor(R.color.tv_bottom_delete_text_color));
        } else {
            binding.rlBottomDelete.setClickable(false);
            binding.tvBottomDelete.setTextColor(ApplicationContext.context.getResources().getColor(R.color.tv_bottom_delete_text_color_disable));
            binding.editBarLayout.tvEditTitle.setText(getResources().getString(R.string.choose_item));
        }
        if (selectedNum == mAdapter.getItemCount()) {
            binding.editBarLayout.tvSelectAll.setText(getResources().getString(R.string.deselect));
        } else {
            binding.editBarLayout.tvSelectAll.setText(getResources().getString(R.string.select_all));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Selects every row that is not being recorded, discarding the previous selection first.
     */
    private void selectAll() {
        mAdapter.mSelectedItems.clear();
        int i = 0;
        int items = mAdapter.getItemCount();
        for (i = 0; i < items; i++) {
            if (null != mAdapter.getItem(i) && mAdapter.getItem(i).getAiNoteStatus() != AINotesHelper.AI_NOTES_IS_RECORDING) {
                mAdapter.mSelectedItems.add(mAdapter.getItem(i));
            }
        }
    }

    private void deSelectAll() {
        mAdapter.mSelectedItems.clear();
    }

    //---------------------------setting----------------------------------
    private boolean isFirstEnter = true;
    /**
     * isFirstEnter stays true until the first getNotes result, and newContainer only stores a
     * deferred creation before then. isQueryFromCreate is set by the insert observer and consumed
     * by the next result.
     */
    private boolean isQueryFromCreate = false;

    /**
     * Settings need network consent. Without CTA_PASS a non-cancelable dialog asks for it:
     * agreeing stores consent and opens settings, disagreeing just closes it. Back on key up also
     * closes it, and the listener returns false so the key is still processed.
     */
    private void goToSettingActivity() {
        Logger.d("goToSettingActivity");
        ConfigManager configManager = new ConfigManager(MainActivity.this);
        if (configManager.getCtaDialogShow() != ConfigManager.CTA_PASS) {
            MessageDialog.Builder builder;
            if (com.syteza.notes.utils.DeviceUtils.isModeNight(ApplicationContext.context)) {
                builder = new MessageDialog.Builder(MainActivity.this, R.style.Theme_Zui_MessageDialog_Dark);
            } else {
                builder = new MessageDialog.Builder(MainActivity.this);
            }
            builder.setMessageDialogType(0)
                    .setCancelable(false)
                    .setTitle(R.string.permission_group_1_title_2)
                    .setMessage(R.string.permission_group_1_text_2)
                    .setPositiveButton(R.string.permissionAgree,
                            (dialog, which) -> {
                                acceptCta(configManager);
                                ARouter.getInstance().build("/settings/home").navigation();
                            }
                    )
                    .setNegativeButton(R.string.permissionDisagree, (dialog, which) -> {
                    });
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        mAccessNetDialog.dismiss();
                    }
                    return false;
                }
            });
            mAccessNetDialog = builder.show();
        } else {
            ARouter.getInstance().build("/settings/home").navigation();
        }
    }

    private void newContainer(int type) {
        newContainer(type, true);
    }

    /**
     * Starts creating a note of the given type. Before the first list arrives, only the first
     * request is stored and replayed later. Fast repeats are dropped, and an existing empty note
     * is reused when the preview is empty: hasEmptyNote with a type of 0 or more loads it and sets
     * the flags, and only the pen setting is synced. Otherwise the insert goes to the view model
     * and the getInsertNote observer continues.
     */
    private void newContainer(int type, boolean isFingerClick) {
        if (isFirstEnter) {
            if (null == dataObtainedCallback) {
                dataObtainedCallback = () -> {
                    Logger.i("newContainer dataObtainedCallback");
                    newContainer(type, isFingerClick);
                };
            }
            return;
        }
        Logger.d("createNewContainer");
        // 防止重复快速新建
        if (FastClickUtil.isFastClickAddNote()) {
            return;
        }

        if (hasEmptyNote(type) && isPreviewFragmentEmpty()) {
            Logger.d("no need create new Note");
            if (null != mPreviewFragment && null != mPreviewFragment.mNoteModeManager
                    && mIsStylusType != mPreviewFragment.mNoteModeManager.getStylusPenType()) {
                mPreviewFragment.mNoteModeManager.setStylusPenType(mIsStylusType);
            }
            return;
        }
        // A preview without a NoteModeManager gets one in EDIT mode so the insert observer can use
        // it.
        if (null != mPreviewFragment && null == mPreviewFragment.mNoteModeManager) {
            mPreviewFragment.mNoteModeManager = new NoteModeManager();
            mPreviewFragment.mNoteModeManager.setMode(NoteMode.EDIT);
        }
        if (mPreviewFragment != null) {
            mPreviewFragment.isNeedCursorVisible = isFingerClick;
        }

        // Both layouts set by setLayoutManager are StaggeredGridLayoutManager, so the cast holds;
        // the first visible position of span 0 is kept for scrolling back later.
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) binding.notesList.getLayoutManager();
        if (layoutManager != null && layoutManager.findFirstVisibleItemPositions(null) != null) {
            originPosition = layoutManager.findFirstVisibleItemPositions(null)[0];
        }

        mainViewModel.insertNote(new Note(true), type);
    }

    /**
     * A missing preview counts as empty, which lets an empty note be reused.
     */
    private boolean isPreviewFragmentEmpty() {
        if (mPreviewFragment == null) {
            return true;
        } else {
            return !mPreviewFragment.isPreviewNotEmpty();
        }
    }

    //查找空笔记，type >= 0 时在预览中打开该空笔记
    private boolean hasEmptyNote(int type) {
        // Scans from the bottom and stops at the first empty note found, which is the last one in
        // list order. With a type of 0 or more it also opens that note in the preview and applies
        // the flags for type; -1 only checks.
        if (mDataSets == null) {
            return false;
        }
        for (int i = mDataSets.size() - 1; i >= 0; i--) {
            Note note = mDataSets.get(i);
            if (isNoteEmpty(note)) {
                if (null != mPreviewFragment && type >= 0) {
                    mPreviewFragment.setDataId(note, true, null);
                    updateShowState(type);
                }
                Logger.i("has EmptyNote::: " + note.getUuid());
                return true;
            }
        }
        return false;
    }

    /**
     * 判断笔记是否为空
     */
    private boolean isNoteEmpty(Note note) {
        // AI notes never count as empty here. Other notes are empty when the body is (blank data,
        // "[]", plain text made only of newlines and "%%", or isCustomViewEmpty) and the title,
        // ink, image and voice lists are all empty. Example: data "[]" with one image is not
        // empty.
        return !note.isAiNoteType() && (TextUtils.isEmpty(note.getData()) || DATA_DEFAULT_VALUE.equals(note.getData())
                || PLAIN_DEFAULT_VALUE.equals(note.getPlain().replaceAll("\n", "").replaceAll("%%", ""))
                || isCustomViewEmpty)
                && TextUtils.isEmpty(note.getTitle()) && note.getInkFiles().isEmpty()//标题和手写为空
                && note.getImgFiles().isEmpty() && note.getVoiceFiles().isEmpty();//无图片、无音频
    }


    public void removeEmptyNote() {
        removeEmptyNote(false, false);
    }

    /**
     * 删除列表中的空笔记
     *
     * @param isDeleteFromOther 传给deleteNoteByIds的同步删除标记
     * @param isBackFromNewNote 为true时恢复新建前的选中位置
     */
    public void removeEmptyNote(boolean isDeleteFromOther, boolean isBackFromNewNote) {
        // Applies the same test as isNoteEmpty. Each empty note is taken out of mDataSets, walking
        // backwards so removals do not shift indexes still to be visited; all of them then go to
        // deleteItems in one batch, without a toast.
        Logger.i("removeEmptyNote");
        if (mDataSets == null) {
            return;
        }

        HashSet<Note> removeSet = new HashSet<>();
        for (int i = mDataSets.size() - 1; i >= 0; i--) {
            Note note = mDataSets.get(i);
            if (!note.isAiNoteType() && (TextUtils.isEmpty(note.getData()) || DATA_DEFAULT_VALUE.equals(note.getData()) || // data为空
                    PLAIN_DEFAULT_VALUE.equals(note.getPlain().replaceAll("\n", "").replaceAll("%%", "")) || isCustomViewEmpty)
                    && TextUtils.isEmpty(note.getTitle()) && note.getInkFiles().isEmpty() // 标题和手写为空
                    && note.getImgFiles().isEmpty() && note.getVoiceFiles().isEmpty()) { // 无图片、无音频
                mDataSets.remove(note);
                Logger.i("remove note, uuid: " + note.getUuid());
                removeSet.add(note);
            }
        }

        deleteItems(removeSet, false, isDeleteFromOther, isBackFromNewNote);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onLongClick(View v) {
        Utils.save2SharedPreferences(SHOW_VOICE_REMINDER_FLAG, NO_SHOW_VOICE_REMINDER);
        binding.tvVoiceReminder.setVisibility(View.GONE);
        if (AINotesHelper.isAINotesInstalled(this)) {
            HashMap<String, String> hashMap = new HashMap<>();
            homeClickOperation(hashMap, "6");
            AINotesHelper.startAINotesWithID(this, null);
        } else {
            Toast.makeText(this, "Package com.lenovo.levoice_notes not install!", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (FastClickUtil.isFastClick()) {
            Logger.d("click button too frequent,discard this operation");
            return;
        }

        int id = v.getId();
        if (id == R.id.cloud_service_jump) {
            CloudServiceHelper.jumpToCloudService(getApplicationContext());
        } else if (id == R.id.imv_setting) {
            // Opening settings leaves selection mode first.
            if (mAdapter.isEditMode()) {
                startActionMode(false);
            }
            if (DeviceUtils.isRegionRow()) {
                ARouter.getInstance().build("/settings/home").navigation();
            } else {
                goToSettingActivity();
            }
            HashMap<String, String> hashMap = new HashMap<>();
            homeClickOperation(hashMap, "3");
        } else if (id == R.id.iv_cancel_edit) {
            // Cancelling selection reloads the selected note into the preview.
            startActionMode(false);
            updatePreview();
            updateMainTitleVisible();
        } else if (id == R.id.iv_search_menu) {
            // Opening search saves edits, clears old results, empties the field after layout,
            // shows results in search style without swipe actions, and lets the search panel
            // replace the list.
            clearHideKeyboardFlag();
            saveDataInSearch();
            isSearching = true;
            mSearchAdapter.setDataSet(null);
            binding.searchEditView.post(() -> binding.searchEditView.setText(""));
            mSearchAdapter.isSearchActivity(true);
            mSearchAdapter.setCanSwipe(false);
            updateLeftList(true, isSearching);
            HashMap<String, String> hashMap = new HashMap<>();
            homeClickOperation(hashMap, "2");
        } else if (id == R.id.iv_switch_menu) {
            switchLayoutManager();
        } else if (id == R.id.rl_bottom_delete) {
            // The confirmation uses the plural text when more than one note is selected;
            // deleteType "1" is kept for rebuilding the dialog.
            int size = mAdapter.mSelectedItems.size();
            String tips4WarningDialog = getResources().getString(R.string.confirm_delete_file);
            if (size > 1) {
                tips4WarningDialog = getResources().getString(R.string.confirm_delete_items, size);
            }
            deleteType = "1";
            showDeleteDialog(tips4WarningDialog, "1");
        } else if (id == R.id.tv_select_all) {
            // Select-all toggles: with every row selected it clears the selection, otherwise it
            // selects every non-recording row.
            if (getSelectedCount() == mAdapter.getItemCount()) {
                deSelectAll();
            } else {
                selectAll();
            }
            onItemSelected(getSelectedCount());
        } else if (id == R.id.search_cancel) {
            // Closing search restores the keyboard behaviour of the note's mode and recomputes the
            // layout from the flags.
            if (mPreviewFragment != null) {
                mPreviewFragment.setKeyboardEnableByMode();
            }
            isSearching = false;
            mSearchAdapter.isSearchActivity(false);
            binding.searchEmptyView.setVisibility(View.GONE);
            binding.searchEmptyImg.setVisibility(View.GONE);
            updateConfigurationUI();
            ContextHelperKt.hideInputMethod(MainActivity.this, binding.searchEditView.getWindowToken());
        } else if (id == R.id.search_clear) {
            binding.searchEditView.post(() -> binding.searchEditView.setText(""));
        } else {
            Logger.e("found an unknowed id");
        }
    }

    /**
     * 清除窗口的FLAG_ALT_FOCUSABLE_IM标志，允许搜索框弹出输入法
     */
    private void clearHideKeyboardFlag() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            mPreviewFragment.setInterceptTouchEventIfQuickCreateNewNotes(false);
        }
        mPreviewFragment.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        mPreviewFragment.dispatchKeyEvent(ev);
        return super.dispatchKeyEvent(ev);
    }

    /**
     * Detaching and reattaching the adapter drops the current row views so they are rebuilt for
     * the new layout. The stored preference is flipped, and the analytics code records which
     * layout was chosen.
     */
    private void switchLayoutManager() {
        if (null == mAdapter) {
            return;
        }
        binding.notesList.setAdapter(null);
        binding.notesList.setAdapter(mAdapter);

        if (mAdapter.mIsLinearManager) {
            Utils.save2SharedPreferences(RECYCLER_VIEW_LAYOUT_MANAGER, STAGGERED_GRID_LAYOUT_MANAGER);
            setLayoutManager(STAGGERED_GRID_LAYOUT_MANAGER);
            HashMap<String, String> hashMap = new HashMap<>();
            homeClickOperation(hashMap, "8");
        } else {
            Utils.save2SharedPreferences(RECYCLER_VIEW_LAYOUT_MANAGER, LINEAR_LAYOUT_MANAGER);
            setLayoutManager(LINEAR_LAYOUT_MANAGER);
            HashMap<String, String> hashMap = new HashMap<>();
            homeClickOperation(hashMap, "7");
        }
    }

    /**
     * Both layouts use StaggeredGridLayoutManager with GAP_HANDLING_NONE, one span for the list
     * and two for the grid. The old grid scroll listener is removed first so repeated switches do
     * not stack listeners; the grid decoration is added for two spans and removed for one.
     */
    private void setLayoutManager(String layoutManagerType) {
        if (gridScrollListener != null) {
            binding.notesList.removeOnScrollListener(gridScrollListener);
            gridScrollListener = null;
        }
        if (layoutManagerType.equals(LINEAR_LAYOUT_MANAGER)) {
            binding.titleBarLayout.ivSwitchMenu.setImageDrawable(ApplicationContext.context.getDrawable(R.drawable.list_staggered_icon));
            binding.titleBarLayout.ivSwitchMenu.setContentDescription(getResources().getString(R.string.cvaa_swich_menu_to_intert));
            mAdapter.setLayoutManager(true);

            StaggeredGridLayoutManager layoutManager1 = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            layoutManager1.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            binding.notesList.setLayoutManager(layoutManager1);
            binding.notesList.removeItemDecoration(gridItemDecoration);
        } else {
            binding.titleBarLayout.ivSwitchMenu.setImageDrawable(ApplicationContext.context.getDrawable(R.drawable.list_linear_icon));
            binding.titleBarLayout.ivSwitchMenu.setContentDescription(getResources().getString(R.string.cvaa_swich_menu_to_list));

            mAdapter.setLayoutManager(false);
            StaggeredGridLayoutManager layoutManager2 = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            layoutManager2.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            binding.notesList.setLayoutManager(layoutManager2);
            // When scrolling stops with position 1 first completely visible in either span, span
            // assignments are recomputed so the grid lays out its items again.
            gridScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    int[] positions = new int[2];
                    layoutManager2.findFirstCompletelyVisibleItemPositions(positions);
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            if (positions[0] == 1 || positions[1] == 1) {
                                layoutManager2.invalidateSpanAssignments();
                            }
                            break;
                    }
                }
            };
            binding.notesList.addOnScrollListener(gridScrollListener);
            binding.notesList.addItemDecoration(gridItemDecoration);

        }
    }

    private RecyclerView.OnScrollListener gridScrollListener;

    /**
     * Splits the item margin across the gap between the columns: the left span gets half on its
     * right and the right span half on its left. Example: a 24 px margin gives 12 + 12, a 24 px
     * gap, and nothing at the outer edges.
     */
    RecyclerView.ItemDecoration gridItemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int margin = ResUtils.getDimensionPixelSize(R.dimen.item_margin_bottom);
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            if (params.getSpanIndex() == 0) {
                outRect.right = margin / 2;
            } else {
                outRect.left = margin / 2;
            }
        }
    };


    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (!isInMultiWindowMode && DeviceUtils.isOrientationLand(this)) {
            if (binding.btnAddNote != null) {
                binding.btnAddNote.setVisibility(!mAdapter.isEditMode() ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                mPreviewFragment.stopVoice();
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && binding.preContainer.getVisibility() == View.VISIBLE) {
                    mPreviewFragment.backMainList();
                    return true;
                }
                //处于搜索状态时点击返回键，收起搜索框
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && isSearching) {
                    isSearching = false;
                    mSearchAdapter.isSearchActivity(false);
                    binding.searchEmptyView.setVisibility(View.GONE);
                    binding.searchEmptyImg.setVisibility(View.GONE);
                    updateConfigurationUI();
                    return true;
                }

                mPreviewFragment.keyBack();
                mPreviewFragment.hideEditBottomBarFloat();
                if (binding.searchLayout.getVisibility() == View.VISIBLE) {
                    isSearching = false;
                    binding.searchLayout.setVisibility(View.GONE);
                    binding.leftLayout.setVisibility(View.VISIBLE);
                    mPreviewFragment.setKeyboardEnableByMode();
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_DPAD_UP:
                keyboardUpAndDown(true);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                keyboardUpAndDown(false);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Moves to the note before or after the selection, in landscape only. Loading goes through
     * antiShake, so holding a key loads only the note where it stops. The list scrolls when the
     * remembered selection is at or beyond the first or last visible row, and a note missing from
     * mDataSets shows the empty view.
     */
    private void keyboardUpAndDown(boolean isUp) {

        if (DeviceUtils.isOrientationLand(this) && mPreviewFragment != null) {
            Note nextNote = isUp ? mAdapter.getSelectNoteBeforeId() : mAdapter.getSelectNoteAfterId();
            if (nextNote == null) {
                Logger.e("keyboardUpAndDown note is null");
                return;
            }
            int position = mDataSets.indexOf(nextNote);
            if (position >= 0) {
                //防抖处理
                if (antiShake(position)) {
                    mPreviewFragment.setDataId(nextNote, false, null);
                }
                int lastSelectPosition = mAdapter.getLastSelectPosition();
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) binding.notesList.getLayoutManager();
                if (layoutManager != null) {
                    int lastVisibleItemNum = layoutManager.findLastVisibleItemPositions(null)[0];
                    int firstVisibleItemNum = layoutManager.findFirstVisibleItemPositions(null)[0];
                    // refresh keyboardView selectposition if it is not in the showing area
                    if (lastSelectPosition <= firstVisibleItemNum || lastSelectPosition >= lastVisibleItemNum) {
                        binding.notesList.scrollToPosition(lastSelectPosition);
                    }
                }
                mAdapter.notifyDataSetChanged();
            } else {
                showEmptyView(true);
            }
        }
    }

    /**
     * Returns true when the preview should load position now. The first call of a burst loads at
     * once and starts the timer. Later calls restart the timer; more than 300 ms after the stored
     * time they load and end the burst, otherwise they store the time and are suppressed. Example:
     * calls at 0, 100 and 250 ms return true, false, false; the timer fires at 550 ms and loads
     * the last position.
     */
    private boolean antiShake(int position) {
        mCurrentIndex = position;
        long timerNow = SystemClock.elapsedRealtime();
        if (0 == mAntiShakeTimer) {
            mAntiShakeTimer = timerNow;
            mShakeIndex = position;
            timer.start();
            return true;
        } else {
            timer.cancel();
            timer.start();
            if (timerNow - mAntiShakeTimer > 300) {
                mAntiShakeTimer = 0;
                return true;
            } else {
                mAntiShakeTimer = timerNow;
                return false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (null != mPreviewFragment && mPreviewFragment.handleBackPressed()) {
            return;
        }

        if (mainViewModel.getScreenConfiguration().getValue() == null) {
            Logger.e("onBackPressed: screenConfiguration is null", new NullPointerException());
            return;
        }

        boolean isNoteFUllScreen = Boolean.TRUE.equals(mainViewModel.isNoteFUllScreen().getValue());
        int screenConfiguration = mainViewModel.getScreenConfiguration().getValue();
        boolean isMainShowBothListAndDetail =
                Boolean.TRUE.equals(mainViewModel.isMainShowBothListAndDetail().getValue());
        boolean isPortraitListState = Boolean.TRUE.equals(mainViewModel.isPortraitListState().getValue());
        if (screenConfiguration == Configuration.ORIENTATION_LANDSCAPE) {
            if (isMainShowBothListAndDetail) {
                if (isNoteFUllScreen) {
                    mainViewModel.updateIsNoteFUllScreen(false);
                    return;
                }
            } else {
                if (!isPortraitListState) {
                    mainViewModel.updateIsPortraitListState(true);
                    mainViewModel.updateIsNoteFUllScreen(false);
                    return;
                }
            }
        } else {
            if (!isPortraitListState) {
                mainViewModel.updateIsPortraitListState(true);
                mainViewModel.updateIsNoteFUllScreen(false);
                return;
            }
        }

        if (mAdapter.isEditMode()) {
            startActionMode(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Kept so onConfigurationChanged can close and rebuild these dialogs.
     */
    private ActionDialog aiDeleteDialog;
    private MessageDialog deleteActionDialog;
    private AnimationDrawable mAnimationDrawable;
    private ViewGroup.LayoutParams layoutParams;
    private RecyclerAdapter mAdapter;
    private HomeReceiver mHomeReceiver;
    private RecyclerAdapter mSearchAdapter;
    private ActivityResultLauncher<Intent> guideLauncher;
    private AnimationDrawable searchAnimationDrawable;
    private final PermissionLauncher permissionLauncher = new PermissionLauncher(this);
    /**
     * Deferred newContainer call, run once by the first getNotes result and then cleared.
     */
    private onDataObtainedCallback dataObtainedCallback;

    /**
     * Switches between the normal title bar and the selection bar. Overscroll and the add button
     * are off during selection, the title area stays in layout as INVISIBLE, and leaving clears
     * the selection.
     */
    private void startActionMode(boolean isActionMode) {
        binding.recyclerLayout.setCanOverScroll(!isActionMode);
        binding.editBarLayout.getRoot().setVisibility(isActionMode ? View.VISIBLE : View.GONE);
        binding.titleBarLayout.getRoot().setVisibility(isActionMode ? View.GONE : View.VISIBLE);
        binding.titleLayout.setVisibility(isActionMode ? View.INVISIBLE : View.VISIBLE);
        binding.btnAddNote.setVisibility(isActionMode ? View.GONE : View.VISIBLE);
        mAdapter.setEditMode(isActionMode);
        if (!isActionMode) {
            mAdapter.mSelectedItems.clear();
        }
        binding.rlBottomDelete.setVisibility(isActionMode ? View.VISIBLE : View.GONE);
    }

    private void showAiNoteDialog() {
        aiDeleteDialog = new ActionDialog.Builder(this)
                .setMessageTitle(getResources().getString(R.string.ai_notes_delete_tips_dialog))
                .setPositiveButton(getString(R.string.ai_notes_delete_tips), (dialog, which) -> dialog.dismiss()).show();

    }

    /**
     * Which flow opened the delete dialog: "1" from the delete bar, "2" from a swipe. It is
     * reported with the delete event and reused when the dialog is rebuilt.
     */
    private String deleteType;

    /**
     * The two branches differ only in dialog theme. Confirming deletes the current selection with
     * a toast, reloads the preview and leaves selection mode; tapping outside cancels.
     */
    private void showDeleteDialog(String title, String type) {
        if (com.syteza.notes.utils.DeviceUtils.isModeNight(ApplicationContext.context)) {
            deleteActionDialog = new MessageDialog.Builder(this, R.style.Theme_Zui_MessageDialog_Dark)
                    .setTitle(title)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.delete), (dialog, which) -> {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("type", type);
                        UeAnalyze.getInstance().onAppEvent("ZNO113", hashMap);
                        Logger.d("notesBigData zno113 deleteNotes: " + hashMap);
                        deleteItems(mAdapter.mSelectedItems, true);
                        updatePreview();
                        startActionMode(false);
                    }).show();
        } else {
            deleteActionDialog = new MessageDialog.Builder(this)
                    .setTitle(title)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.delete), (dialog, which) -> {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("type", type);
                        UeAnalyze.getInstance().onAppEvent("ZNO113", hashMap);
                        Logger.d("notesBigData zno113 deleteNotes: " + hashMap);
                        deleteItems(mAdapter.mSelectedItems, true);
                        updatePreview();
                        startActionMode(false);
                    }).show();

        }
        deleteActionDialog.setCanceledOnTouchOutside(true);

    }

    private void deleteItems(HashSet<Note> deleteNOtes, boolean hasDeleteDialog) {
        deleteItems(deleteNOtes, hasDeleteDialog, false, false);
    }

    /**
     * @param deleteNOtes
     * @param hasDeleteDialog   删除成功后是否提示
     * @param isDeleteFromOther 是否为同步删除
     * @param isBackFromNewNote 为true时恢复新建前的选中位置
     */
    private void deleteItems(HashSet<Note> deleteNOtes, boolean hasDeleteDialog, boolean isDeleteFromOther, boolean isBackFromNewNote) {
        // Deletes notes from storage, list and widget. AI notes go by uuid, others by id, with
        // their image and voice folders removed through NotesService. Empty input returns at once.
        // The preview falls back to SHOW mode unless a recording is running on another note, and
        // the empty view appears when nothing is left.
        Logger.d("deleteItems!");
        if (deleteNOtes == null || deleteNOtes.isEmpty()) {
            Logger.i("mSelectedItems is empty!!!");
            return;
        }
        Note curNote = mAdapter.getSelectNote();
        boolean deleteCurNote = false;
        // Discarding a blank new note reselects the row that was first visible before it was
        // created.
        if (isBackFromNewNote && originPosition >= 0 && originPosition < mDataSets.size()) {
            mAdapter.setmLastSelectPosition(originPosition);
            mAdapter.setLastSelectNoteId(mDataSets.get(originPosition).getUuid());
        }
        if (deleteNOtes.contains(curNote)) {
            deleteCurNote = true;
        }
        ArrayList<String> imgFolders = new ArrayList<>();
        ArrayList<String> voiceFolders = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        List<String> aiNotesIds = new ArrayList<>();
        List<String> noteUuids = new ArrayList<>();
        boolean isRemoveDefaultNote = false;
        for (Note note : deleteNOtes) {
            if (note.isAiNoteType()) {
                aiNotesIds.add(note.getUuid());
                Logger.d("dle ai note, uuid: " + note.getUuid() + "; note type: " + note.getAiNotesType());
            } else {
                // Tracks whether any deleted note is empty; together with deleteCurNote it decides
                // the early widget broadcast.
                if (!isRemoveDefaultNote && isNoteEmpty(note)) {
                    isRemoveDefaultNote = true;
                }
                if (!TextUtils.isEmpty(note.getImgFolder())) {
                    imgFolders.add(note.getImgFolder());
                }
                if (!TextUtils.isEmpty(note.getVoiceFolder())) {
                    voiceFolders.add(note.getVoiceFolder());
                }
                ids.add(note.getId());
                noteUuids.add(note.getUuid());
                Logger.d("delete note, imgFolder: " + note.getImgFolder() + "; id is: " + note.getId());
            }
        }

        if (imgFolders.size() > 0) {
            deleteImageFolders(imgFolders);
        }
        if (voiceFolders.size() > 0) {
            deleteVoiceFolders(voiceFolders);
        }

        mainViewModel.deleteNoteByIds(ids, aiNotesIds, isDeleteFromOther);
        //未删除当前选中笔记且未删除空笔记时通知微件刷新
        if (!deleteCurNote) {
            if (!isRemoveDefaultNote) {
                NotesListWidgetDeal.sendNotesChangedBroadcast(ApplicationContext.context);
            }
        }


        // The local list drops the deleted notes right away, so the refresh below already shows
        // them gone before the next query.
        if (mDataSets != null && !mDataSets.isEmpty()) {
            mDataSets.removeIf(note -> ids.contains(note.getId()));
            mDataSets.removeIf(note -> aiNotesIds.contains(note.getAiNotesId()));
            // Deleting the recorded sync-deleted note clears the record.
            if (!TextUtils.isEmpty(com.syteza.notes.utils.DeviceUtils.getDeleteUuid()) && noteUuids.contains(com.syteza.notes.utils.DeviceUtils.getDeleteUuid())) {
                com.syteza.notes.utils.DeviceUtils.setDeleteUuid("");
                mPreviewFragment.setSyncDeleteFromOther(false);
            }
        } else {
            Logger.i("mDataSets is empty!!!");
        }

        //录音中删除了当前笔记，返回列表
        if (mPreviewFragment.isVoicing && deleteCurNote) {
            mPreviewFragment.backMainList();
        }

        mAdapter.notifyDataSetChanged();
        if (mDataSets == null || mDataSets.size() == 0) {
            mPreviewFragment.mNoteModeManager.setMode(NoteMode.SHOW);
            showEmptyView(true);
        } else {
            showEmptyView(false);
        }
        Logger.i("deleteItems :: delete " + ids.size() + "; aiNotesSize: " + aiNotesIds.size() + " notes successfully");
        if (hasDeleteDialog) {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
        }
        // During a recording, deleting another note leaves the mode alone.
        if (!mPreviewFragment.isVoicing || deleteCurNote) {
            mPreviewFragment.mNoteModeManager.setMode(NoteMode.SHOW);
        } else {
            Logger.i("voicing and delete not current note");
        }
        //删除了当前笔记时重置图片尺寸类型
        if (deleteCurNote) {
            ConfigManager.getInstance(MainApplication.getInstance()).setImageSpanSizeType(ImageSpan.ImageSpanSizeType.type2Num(ImageSpan.ImageSpanSizeType.DEFAULT));
        }
        NotesListWidgetDeal.sendNotesChangedBroadcast(ApplicationContext.context);
        // Deletions are pushed to sync last.
        mainViewModel.syncData();
    }

    /**
     * Action code 2 with the folder list asks NotesService to remove image folders. On API 26 and
     * later it is started as a foreground service, and only while the app runs in the foreground;
     * otherwise no request is sent.
     */
    private void deleteImageFolders(ArrayList<String> arrayList) {
        Intent intent = new Intent(MainActivity.this, NotesService.class);
        intent.putExtra("action_name", 2);
        intent.putStringArrayListExtra("img_folders", arrayList);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Utils.appRunForeground(getApplicationContext())) {
                this.startForegroundService(intent);
            }

        } else {
            startService(intent);
        }

    }

    /**
     * Works like deleteImageFolders, with action code 3 and the voice folder list.
     */
    private void deleteVoiceFolders(ArrayList<String> arrayList) {
        Intent intent = new Intent(MainActivity.this, NotesService.class);
        intent.putExtra("action_name", 3);
        intent.putStringArrayListExtra("voice_folders", arrayList);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Utils.appRunForeground(getApplicationContext())) {
                this.startForegroundService(intent);
            }

        } else {
            startService(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i("onResume");
        if (!DeviceUtils.isRegionRow()) {
            if (ConfigManager.getInstance(MainActivity.this).getCtaDialogShow() != ConfigManager.CTA_INIT) {
                if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
                    mPermissionDialog.dismiss();
                    mPermissionDialog = null;
                }
            }
            if (ConfigManager.getInstance(MainActivity.this).getCtaDialogShow() != ConfigManager.CTA_INIT) {
                showGuide(this, null);
            }
            if (!isDestroyed()) {
                showLoginDialog();
                dataSync.showServerFullDialog(MainActivity.this, true);
            }
        } else {
            showGuide(this, null);
        }
        // A return from picture import skips phoneShow, and the flag is cleared right after.
        boolean isImportPic = mPreviewFragment.ismIsPicOrPhoto();
        if (!(ScreenUtils.isPad(MainActivity.this)) && mPreviewFragment.mNoteModeManager.getMode() != NoteMode.EDIT && !isImportPic && !isUpdateListToNote) {
            phoneShow();
        }
        mPreviewFragment.setmIsPicOrPhoto(false);
        // One-shot request from MemoAppDataUtils to query the list again.
        if (MemoAppDataUtils.INSTANCE.isNeedQueryData()) {
            mainViewModel.queryAllNote();
            MemoAppDataUtils.INSTANCE.setNeedQueryData(false);
        }
        updateMainEmptyViewMarginTop(ScreenUtils.getScreenHeight(this));
        updateNoteLayoutMargin();
        updateCloudServiceJumpView();

        if (binding.searchLayout.getVisibility() == View.VISIBLE) {

            ImeUtilsKt.showIme(this, binding.searchEditView);
            String keyText = binding.searchEditView.getText().toString().trim();
            // The search is rerun only for a non-blank trimmed key shorter than 20 characters.
            if (!TextUtils.isEmpty(keyText) && keyText.length() < MAX_SEARCH_KEY_LENGTH) {
                mSearchAdapter.setFilterKey(keyText);
                binding.searchClear.setVisibility(View.VISIBLE);
                mainViewModel.queryViaSearchKey(keyText);
            }

        }
        updateMainTitleVisible();
        selectAllTVAutoVisible();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Accepts text dragged in from outside onto the list area, using the view model's sync and
     * repository.
     */
    private void setRecyclerViewDrop(Activity activity, View view) {
        new DragBlockHelper.ViewDragOutSideHelper(activity, view, mainViewModel.getDataSync(), mainViewModel.getDbRepository())
                .setListenerTextDragFromOut(view);
    }

    /**
     * Stores consent. When requestPhoneStatePermission returns false, sync starts now; the code-5
     * branch of onRequestPermissionsResult, logged as the phone-state result, is the other place
     * that starts it.
     */
    public void acceptCta(ConfigManager configManager) {
        configManager.setCtaDialogShow(ConfigManager.CTA_PASS);
        if (!PermissionUtils.requestPhoneStatePermission(MainActivity.this)) {
            initSync();
        }
    }

    /**
     * Posted so widths are measured after layout. The title is hidden when its left plus its
     * measured width passes the title bar's left edge, and shown again when it fits. Example: left
     * 0, width 300, bar left 280 hides it.
     */
    private void updateMainTitleVisible() {
        binding.titleBarLayout.titleBarLayout.post(() -> {

            if (binding.tvMainTitle.getMeasuredWidth() + binding.tvMainTitle.getLeft() > binding.titleBarLayout.titleBarLayout.getLeft()) {
                if (binding.tvMainTitle.getVisibility() == View.VISIBLE) {
                    binding.tvMainTitle.setVisibility(View.GONE);
                }
            } else {
                if (binding.tvMainTitle.getVisibility() == View.GONE) {
                    binding.tvMainTitle.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onPause() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
        if (binding.searchLayout.getVisibility() == View.VISIBLE) {
            ImeUtilsKt.hideIme(this, binding.searchEditView);
            if (searchAnimationDrawable != null) {
                searchAnimationDrawable.stop();
            }
        }
        super.onPause();
    }

    /**
     * In split-screen with the window at most half the real screen height, the empty view gets a
     * bottom margin from resources; in every other case all its margins are 0. Example: real
     * height 2400 and window 1100 give the bottom margin.
     */
    private void updateMainEmptyViewMarginTop(int height) {
        int screenHeight = ScreenUtils.getRealScreenHeight(MainActivity.this);
        ViewGroup.MarginLayoutParams oldLp = (ViewGroup.MarginLayoutParams) binding.mainEmptyView.getLayoutParams();
        int maxMarginBottom = 0;
        boolean isHalfHeight = false;
        if (isInMultiWindowMode()) {
            if (height <= screenHeight / 2) {
                isHalfHeight = true;
                //设置空提示底部距离屏幕底部的距离
                Logger.d("current height = " + height);
                maxMarginBottom = getResources().getDimensionPixelSize(
                        R.dimen.empty_layout_multi_window_margin_bottom);
            }
        }
        Logger.d("set mainEmptyView margin = " + maxMarginBottom + " isHalfHeight = " + isHalfHeight);
        if (isHalfHeight) {
            oldLp.setMargins(0, 0, 0, maxMarginBottom);
        } else {
            oldLp.setMargins(0, maxMarginBottom, 0, 0);
        }

        binding.mainEmptyView.setLayoutParams(oldLp);
    }

    /**
     * Each receiver is created and registered only while its field is null, so a second call adds
     * nothing; unregisterReceiver releases them in onDestroy.
     */
    private void registerReceiver() {
        if (mChangeDataReceiver == null) {
            mChangeDataReceiver = new ChangeDataReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentFilter.addAction("com.syteza.notes.SCROLL_LIST_TO_HEAD");
            intentFilter.addAction("com.syteza.notes.UPDATE_LIST");
            intentFilter.addAction("com.lenovo.lsf.action.LENOVOUSER_STATUS");
            intentFilter.addAction("com.syteza.notes.AUTO_SYNC_STATUS_CHAGNED");
            intentFilter.addAction("lenovo.intent.action.INPUT_DEVICE_STATE_CHANGED");
            registerReceiver(mChangeDataReceiver, intentFilter);
        }

        if (mHomeReceiver == null) {
            IntentFilter homeFilter = new IntentFilter();
            homeFilter.addAction(Intent.ACTION_SCREEN_OFF);
            homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            mHomeReceiver = new HomeReceiver();
            registerReceiver(mHomeReceiver, homeFilter);
        }

        if (null == mNotesPcModeReceiver) {
            IntentFilter pcModeFilter = new IntentFilter();
            pcModeFilter.addAction("zui.intent.action.ENTER_PC_MODE");
            pcModeFilter.addAction("zui.intent.action.EXIT_PC_MODE");
            mNotesPcModeReceiver = new NotesPcModeReceiver();
            registerReceiver(mNotesPcModeReceiver, pcModeFilter);
        }
    }

    private void unregisterReceiver() {
        if (null != mChangeDataReceiver) {
            unregisterReceiver(mChangeDataReceiver);
            mChangeDataReceiver = null;
        }
        if (null != mHomeReceiver) {
            unregisterReceiver(mHomeReceiver);
            mHomeReceiver = null;
        }
        if (null != mNotesPcModeReceiver) {
            unregisterReceiver(mNotesPcModeReceiver);
            mNotesPcModeReceiver = null;
        }
    }

    /**
     * Without a preview or mode manager, the pen setting is kept only in mIsStylusType.
     */
    private void updateNoteManagerPenType(boolean isPenClick) {
        if (null != mPreviewFragment && null != mPreviewFragment.mNoteModeManager) {
            mPreviewFragment.mNoteModeManager.setStylusPenType(isPenClick);
        }
    }

    /**
     * Current note list: replaced by each getNotes result, changed in place by deletes, empty-note
     * removal and updateItem, and null until the first result.
     */
    private List<Note> mDataSets;


    private PreviewFragment mPreviewFragment;

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("onDestroy");
        MemoAppDataUtils.INSTANCE.dismissTipsDialog();
        if (voiceReminderTimer != null) {
            voiceReminderTimer.cancel();
        }
        if (null != mLoadDataService) {
            mLoadDataService.shutdownNow();
        }
        mAdapter.quitThread();
        mSearchAdapter.quitThread();
        unregisterReceiver();
        isSearching = false;
        isUpdateListToNote = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPreviewFragment != null) {
            mPreviewFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Logger.d("Received response for permission request.");
        switch (requestCode) {
            case 5:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.d("READ_PHONE_STATE permission has now been granted.");
                    if (!DeviceUtils.isRegionRow())
                        initSync();
                } else {
                    Logger.d("READ_PHONE_STATE permission was NOT granted.");
                }
                return;
            case 8:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + Utils.getPhoneNumber()));
                    startActivity(intent);
                }
                return;
            case SETTING_WRITE_PERMISSION_REQ_CODE:
                Logger.d("voice == > " + isAudio);
                if (!mainViewModel.getInsertNote().hasObservers()) {
                    startRecord();
                }
                break;
            case 9:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Utils.showToast(this, getString(R.string.voice_record_permission_denied));
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shrinks the main title as the list scrolls: over the first 100 px of offset the text size
     * drops by 8 and the bar height by 16 px, linearly. Example: offset 50 gives 0.5, so size is
     * base - 4 and height is bar + 8; from offset 100 on it stays at base - 8 and the bar height.
     * A phone whose list was landscape when the listener was set keeps the full size.
     */
    private void initScrollChangeListener() {
        int dp8 = 8;
        float dp16 = 16.0f;

        mTitle = findViewById(R.id.tv_main_title);
        //distinguish mainlist vertical or landscape
        boolean mainListLandScapeModeFlag = DeviceUtils.isConfigurationLand(MainActivity.this);


        //get density of current display
        WindowManager wm = getWindowManager();
        // Without a window manager or display no density is known, so scroll resizing is not set
        // up.
        if (wm == null) {
            Logger.e("windowManager is null");
            return;
        }
        Display display = wm.getDefaultDisplay();
        if (display == null) {
            Logger.e("defaultDisplay is null");
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        float density = dm.density;

        float mDefaultBarHeight = getResources().getDimension(R.dimen.title_layout_height);
        mDefaultTitleSize = (float) Utils.getContext().getResources().getDimensionPixelSize(R.dimen.tv_first_title_text_size) / density;
        // Starting bar height for the offset at setup time: with offset 0 it is the bar height
        // plus 16. updatePreview returns to it when the list empties.
        mDefaultBarSize = mDefaultBarHeight + dp16 - binding.notesList.computeVerticalScrollOffset() * dp16 / 100;
        if (binding.notesList != null) {
            binding.notesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    float tvFirstTitleTextSize = (float) Utils.getContext().getResources().getDimensionPixelSize(R.dimen.tv_first_title_text_size) / dm.density;
                    if (DeviceUtils.isPhone() && mainListLandScapeModeFlag) {
                        mTitle.setTextSize(tvFirstTitleTextSize);
                    } else {
                        float textSizeTarget = tvFirstTitleTextSize - dp8;
                        float titleBarHeightTarget = getResources().getDimension(R.dimen.title_layout_height);
                        float computeResult = binding.notesList.computeVerticalScrollOffset() / 100f;
                        if (computeResult <= 1) {
                            tvFirstTitleTextSize = textSizeTarget + (dp8 - dp8 * computeResult);
                            titleBarHeightTarget = titleBarHeightTarget + (dp16 - dp16 * computeResult);
                        } else if (computeResult > 1) {
                            titleBarHeightTarget = getResources().getDimension(R.dimen.title_layout_height);
                            tvFirstTitleTextSize = textSizeTarget;
                        }
                        float titleBarHeight = titleBarHeightTarget;
                        float textSize = tvFirstTitleTextSize;
                        mTitle.setTextSize(textSize);
                        ViewGroup.LayoutParams layoutParams = binding.titleLayout.getLayoutParams();
                        layoutParams.height = (int) titleBarHeight;
                        binding.titleLayout.setLayoutParams(layoutParams);
                    }

                }

            });
        }
    }

    @Override
    public void onStopVoice(boolean isStopRecordVoice) {
        if (isStopRecordVoice) {
            isAudio = false;
        } else {
            isAudio = isStopRecordVoice;
        }
        Logger.d("voice == > " + isAudio);
    }

    @Override
    public void setCustomViewEmpty(boolean isCustomViewEmpty) {
        this.isCustomViewEmpty = isCustomViewEmpty;
    }

    //空闲时保存当前笔记数据
    public void saveDataWhenIdle() {
        if (null != mPreviewFragment) {
            mPreviewFragment.saveDataWhenIdle();
        }
    }

    /**
     * Ends editing in the preview before the activity is recreated.
     */
    protected void restartActivity() {
        mPreviewFragment.endEditing();
        this.recreate();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.d("onConfigurationChanged: " + newConfig.orientation);
        updateMainEmptyViewMarginTop(DisplayUtils.dp2px(this, newConfig.screenHeightDp));
        // The rebuilt delete dialog uses the current selection count and deleteType.
        if (deleteActionDialog != null && deleteActionDialog.isShowing()) {
            deleteActionDialog.dismiss();
            deleteActionDialog = null;
            int size = mAdapter.mSelectedItems.size();
            String title = getResources().getString(R.string.confirm_delete_file);
            if (size > 1) {
                title = getResources().getString(R.string.confirm_delete_items, size);
            }
            showDeleteDialog(title, deleteType);
        }

        if (aiDeleteDialog != null && aiDeleteDialog.isShowing()) {
            aiDeleteDialog.dismiss();
            showAiNoteDialog();
        }
        boolean modeNight = com.syteza.notes.utils.DeviceUtils.isModeNight(ApplicationContext.context);
        if (!DeviceUtils.isRegionRow()) {
            // The consent dialog is rebuilt only when night mode actually changed.
            if (mPermissionDialog != null && mPermissionDialog.isShowing() && mModeNight != modeNight) {
                mPermissionDialog.dismiss();
                mPermissionDialog = null;
                showCtaPromptDialog();
            }
        }
        mModeNight = modeNight;
        if (!DeviceUtils.isRegionRow()) {
            if (mAccessNetDialog != null && mAccessNetDialog.isShowing()) {
                mAccessNetDialog.dismiss();
                mAccessNetDialog = null;
                goToSettingActivity();
            }
        }
        account.showDarkLoginDialog(this);

        setDarkModeOrBrightMode();

        boolean isMainShowBothListAndDetail = ScreenUtils.isMainShowBothListAndDetail(this);

        if (mainViewModel.getScreenConfiguration().getValue() == null) {
            Logger.e("onConfigurationChanged: preScreenConfiguration is null.", new NullPointerException());
            return;
        }
        // Previous flags are read before any update, since the orientation and two-pane updates
        // below overwrite them.
        boolean preIsNoteFUllScreen = Boolean.TRUE.equals(mainViewModel.isNoteFUllScreen().getValue());
        int preScreenConfiguration = mainViewModel.getScreenConfiguration().getValue();
        boolean preIsMainShowBothListAndDetail =
                Boolean.TRUE.equals(mainViewModel.isMainShowBothListAndDetail().getValue());
        boolean preIsPortraitListState = Boolean.TRUE.equals(mainViewModel.isPortraitListState().getValue());
        if (null == mDataSets || mDataSets.size() == 0) {
            if (DeviceUtils.isOrientationLand(MainActivity.this)) {
                mPreviewFragment.emptyPreview(true);
            } else {
                mPreviewFragment.emptyPreview(false);
            }

        }
        //竖->横
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Into landscape from a portrait list with full screen set, full screen is turned off.
            // Into portrait with a full-screen note, the list state is turned off so the note
            // stays open.
            if (newConfig.orientation != preScreenConfiguration) {
                if (preIsPortraitListState) {
                    if (preIsNoteFUllScreen) {
                        mainViewModel.updateIsNoteFUllScreen(false);
                    }
                }
            }
        } else { //横->竖
            if (newConfig.orientation != preScreenConfiguration) {
                if (preIsNoteFUllScreen) {
                    mainViewModel.updateIsPortraitListState(false);
                }
            }
        }
        Logger.d(String.format("MainActivity onConfigurationChanged newConfig:%s, ScreenUtils" +
                        ".isMainShowBothListAndDetail:%s", newConfig.orientation,
                isMainShowBothListAndDetail));
        Logger.d(String.format("MainActivity onConfigurationChanged preIsNoteFUllScreen:%s," +
                        " preScreenConfiguration:%s, preIsMainShowBothListAndDetail:%s," +
                        " preIsPortraitListState:%s", preIsNoteFUllScreen, preScreenConfiguration
                , preIsMainShowBothListAndDetail, preIsPortraitListState));

        mainViewModel.updateIsMainShowBothListAndDetail(isMainShowBothListAndDetail);
        mainViewModel.updateScreenConfiguration(newConfig.orientation);

        if (mAdapter != null && binding.notesList != null) {
            mAdapter.notifyDataSetChanged();
        }

        // Changes only the stored params object; the bar takes the height at its next layout.
        if (null != layoutParams) {
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.dp_70);
        }

        if (!isFromWidget && !isSearching) {
            updatePreview();
        }

        // On a pad in landscape the preview is set up again; initPreview reuses the existing
        // fragment.
        if (DeviceUtils.isOrientationLand(this) && ScreenUtils.isPad(this)) {
            initPreview();
        }
        updateMainTitleVisible();
        updateNoteLayoutMargin();
        setDarkStatusIcon(true);
        setStatusBarBg(R.color.title_bar_background);
        setNavigationBar(R.color.navigationbar_color);
        selectAllTVAutoVisible();
        // Entering landscape, or a change while in landscape split-screen, rechecks partly opened
        // graffiti views.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                && (newConfig.orientation != preScreenConfiguration || isInMultiWindowMode())) {
            NoteGraffitiHelper.getInstance().checkOpenedPartGraffitiViewIsVisible();
        }
    }

    /**
     * Reapplies theme-dependent colours and drawables by hand, since the views are kept across the
     * change. The search adapter is set again so its rows are rebuilt, and an open import dialog
     * is recreated.
     */
    private void setDarkModeOrBrightMode() {
        View view = getWindow().getDecorView();
        if (view != null) {
            view.setBackgroundColor(ApplicationContext.context.getResources().getColor(R.color.list_background));
        }
        binding.mainLayout.setBackgroundColor(ApplicationContext.context.getResources().getColor(R.color.list_background));
        binding.leftLayout.setBackgroundColor(ApplicationContext.context.getResources().getColor(R.color.list_background));
        binding.tvMainTitle.setTextColor(ApplicationContext.context.getResources().getColor(R.color.title_bar_text_color));
        binding.titleBarLayout.getRoot().setBackgroundColor(ApplicationContext.context.getResources().getColor(R.color.title_bar_background));
        binding.titleBarLayout.ivSearchMenu.setImageDrawable(ApplicationContext.context.getDrawable(R.drawable.menu_search));
        if (LINEAR_LAYOUT_MANAGER.equals(Utils.getStringFromSharedPreferences(RECYCLER_VIEW_LAYOUT_MANAGER, LINEAR_LAYOUT_MANAGER))) {
            binding.titleBarLayout.ivSwitchMenu.setImageDrawable(ApplicationContext.context.getDrawable(R.drawable.list_staggered_icon));
        } else {
            binding.titleBarLayout.ivSwitchMenu.setImageDrawable(ApplicationContext.context.getDrawable(R.drawable.list_linear_icon));
        }

        binding.titleBarLayout.imvSetting.setImageDrawable(ApplicationContext.context.getDrawable(R.drawable.setting));
        binding.cloudServiceJump.setBackground(ApplicationContext.context.getResources().getDrawable(R.drawable.bg_cloud_sync));
        binding.openSync.setTextColor(ApplicationContext.context.getResources().getColor(R.color.not_sync_tips_c));
        binding.tvActivityMainNoData.setTextColor(ApplicationContext.context.getResources().getColor(R.color.tv_activity_main_no_data_text_color));
        binding.searchTitleBar.setBackgroundColor(ApplicationContext.context.getResources().getColor(R.color.title_bar_background));
        binding.searchText.setBackground(ApplicationContext.context.getResources().getDrawable(R.drawable.search_edit_bg));
        binding.searchList.setBackgroundColor(ApplicationContext.context.getResources().getColor(R.color.list_background));
        binding.searchCancel.setTextColor(ApplicationContext.context.getResources().getColor(R.color.btn_search_activity_cancel));
        binding.searchEditView.setTextColor(ApplicationContext.context.getResources().getColor(R.color.title_bar_text_color));
        binding.searchEditView.setBackground(ApplicationContext.context.getResources().getDrawable(R.drawable.search_edit_bg_other, this.getTheme()));
        binding.searchEmptyView.setTextColor(ApplicationContext.context.getResources().getColor(R.color.search_no_data_text));
        binding.iconSearch.setImageDrawable(ApplicationContext.context.getDrawable(R.drawable.icon_edit_text_search));
        binding.searchClear.setImageDrawable(ApplicationContext.context.getDrawable(R.drawable.btn_search_clear));
        binding.divider.setBackground(ApplicationContext.context.getResources().getDrawable(R.color.land_divider_bg));


        binding.rlBottomDelete.setBackground(ApplicationContext.context.getResources().getDrawable(R.drawable.btn_bottom_delete));
        if (getSelectedCount() > 0) {
            binding.tvBottomDelete.setTextColor(ApplicationContext.context.getResources().getColor(R.color.tv_bottom_delete_text_color));
        } else {
            binding.tvBottomDelete.setTextColor(ApplicationContext.context.getResources().getColor(R.color.tv_bottom_delete_text_color_disable));
        }
        binding.deleteLine.setBackground(ApplicationContext.context.getResources().getDrawable(R.color.view_bottom_delete_bg));


        binding.editBarLayout.getRoot().setBackgroundColor(ApplicationContext.context.getResources().getColor(R.color.title_bar_background));
        binding.editBarLayout.ivCancelEdit.setImageDrawable(ApplicationContext.context.getDrawable(R.drawable.cancel_edit));
        binding.editBarLayout.tvEditTitle.setTextColor(ApplicationContext.context.getResources().getColor(R.color.title_bar_text_color));

        binding.editBarLayout.tvSelectAll.setTextColor(ApplicationContext.context.getResources().getColorStateList(R.color.action_text_selectall));

        if (null != mSearchAdapter) {
            binding.searchList.setAdapter(mSearchAdapter);
        }

        AlertDialog tipDialog = MemoAppDataUtils.INSTANCE.getImportDialog();
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
            MemoAppDataUtils.INSTANCE.initDataImportTipsDialog(this);
        }
    }

    private ChangeDataReceiver mChangeDataReceiver;

    /**
     * Handles a time change (rows redraw), a scroll-to-top request, a list update (query plus
     * widget broadcast), login status, auto-sync status and input device state.
     */
    public class ChangeDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("intent.getAction(): " + intent.getAction());
            switch (intent.getAction()) {
                case Intent.ACTION_TIME_CHANGED:
                    if (null != mAdapter) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case "com.syteza.notes.SCROLL_LIST_TO_HEAD":
                    if (binding.notesList != null && binding.notesList.getChildCount() > 0) {
                        binding.notesList.scrollToPosition(0);
                    }
                    break;
                case "com.syteza.notes.UPDATE_LIST":
                    mainViewModel.queryAllNote();
                    NotesListWidgetDeal.sendNotesChangedBroadcast(ApplicationContext.context);
                    break;
                case "com.lenovo.lsf.action.LENOVOUSER_STATUS":
                    String status = intent.getStringExtra("status");
                    Logger.d(String.format("Login changed status is %s", status));
                    // Login changes are passed on only when network access is allowed and the
                    // status is non-empty.
                    if (ConfigManager.getInstance(context).getInternetAccess() && !TextUtils.isEmpty(status)) {
                        account.onLoginStatusChanged(context, status);
                    }
                    break;
                case "com.syteza.notes.AUTO_SYNC_STATUS_CHAGNED":
                    updateCloudServiceJumpView();
                    break;
                case "lenovo.intent.action.INPUT_DEVICE_STATE_CHANGED":
                    Logger.d("DEVICE_TYPE : " + intent.getIntExtra("lenovo.intent.extra.DEVICE_TYPE", -1)
                            + " LENOVO_DEVICE_TYPE : " + intent.getIntExtra("lenovo.intent.extra.LENOVO_DEVICE_TYPE", -1));
                    // With DEVICE_TYPE 0, state 0 restores writing from Utils.isWritingEnable and
                    // state 1 disables it; otherwise, with the second device type extra equal to
                    // 3, states 0 and 2 refresh the preview's Bluetooth status.
                    if (intent.getIntExtra("lenovo.intent.extra.DEVICE_TYPE", -1) == 0) {
                        int deviceStateKeyboard = intent.getIntExtra("lenovo.intent.extra.DEVICE_STATE", -1);
                        if (deviceStateKeyboard == 0) {
                            FloatingViewUtils.getInstance().setWritingEnable(Utils.isWritingEnable(context));
                        } else if (deviceStateKeyboard == 1) {
                            FloatingViewUtils.getInstance().setWritingEnable(false);
                        }
                    } else if (intent.getIntExtra("lenovo.intent.extra.LENOVO_DEVICE_TYPE", -1) == 3) {
                        int deviceStateLpmu = intent.getIntExtra("lenovo.intent.extra.DEVICE_STATE", -1);
                        if (deviceStateLpmu == 0 || deviceStateLpmu == 2) {
                            mPreviewFragment.updateBluetoothStatus();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Ignored while the field is blank, so results of a cleared search do not show the empty view.
     */
    private void updateViewByResult(boolean isResultEmpty) {
        if (TextUtils.isEmpty(binding.searchEditView.getText().toString().trim())) {
            return;
        }
        binding.searchEmptyView.setVisibility(isResultEmpty ? View.VISIBLE : View.GONE);
        binding.searchEmptyImg.setVisibility(isResultEmpty ? View.VISIBLE : View.GONE);
        binding.searchList.setVisibility(isResultEmpty ? View.GONE : View.VISIBLE);
        if (null == searchAnimationDrawable) {
            return;
        }
        if (isResultEmpty) {
            searchAnimationDrawable.start();
        } else {
            searchAnimationDrawable.stop();
        }
    }

    /**
     * Drives the search. Blank text hides results and clears the filter key; text shorter than
     * MAX_SEARCH_KEY_LENGTH becomes the filter key and the query; longer text shows the empty
     * result. The length check uses the untrimmed text, while the blank check trims.
     */
    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!hasTextInput && binding.searchEditView.getText().toString().trim().length() > 0) {
                hasTextInput = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString().trim())) {
                mSearchAdapter.setFilterKey(null);
                binding.searchClear.setVisibility(View.INVISIBLE);
                binding.searchList.setVisibility(View.GONE);
                binding.searchEmptyView.setVisibility(View.GONE);
                binding.searchEmptyImg.setVisibility(View.GONE);
                return;
            }
            if (s.length() < MAX_SEARCH_KEY_LENGTH) { //最长20位搜索字，超过不搜索
                mSearchAdapter.setFilterKey(s.toString());
                binding.searchClear.setVisibility(View.VISIBLE);
                mainViewModel.queryViaSearchKey(s.toString());
            } else {
                updateViewByResult(true);
            }
        }
    }

    //隐私政策
    protected void showCtaPromptDialog() {
        // Shows the consent dialog only while consent is CTA_INIT, reusing an existing dialog
        // rather than building another.
        Logger.d("showCtaPromptDialog: ");
        ConfigManager configManager = ConfigManager.getInstance(this);
        Logger.d("getCtaDialogShow : " + configManager.getCtaDialogShow());
        if (configManager.getCtaDialogShow() == ConfigManager.CTA_INIT) {
            if (mPermissionDialog != null) {
                mPermissionDialog.show();
            } else {
                permissionDialog(configManager);
            }

        }
    }

    protected void permissionDialog(ConfigManager configManager) {
        // Non-cancelable consent dialog with three items; back is swallowed on both key down and
        // key up. Either button shows the guide, stores the choice (agreeing through acceptCta),
        // reports status "1" or "0" and drops the reference.
        Logger.i("permissionDialog: ");
        HashMap<String, String> map = new HashMap<>();
        MessageDialog.Builder builder;
        if (com.syteza.notes.utils.DeviceUtils.isModeNight(ApplicationContext.context)) {
            builder = new MessageDialog.Builder(MainActivity.this, R.style.Theme_Zui_MessageDialog_Dark);
        } else {
            builder = new MessageDialog.Builder(MainActivity.this);
        }
        builder.setMessageDialogType(3)
                .setTitle(R.string.permission_title)
                .addGroup(R.string.permission_group_1, 0)
                .setCancelable(false)
                .addPairedItem2Group(0, getString(R.string.permission_group_1_title_1), getString(R.string.permission_group_1_text_1), ContextCompat.getDrawable(this, R.drawable.ic_mic))
                .addPairedItem2Group(0, getString(R.string.permission_group_1_title_2), getString(R.string.permission_group_1_text_2), ContextCompat.getDrawable(this, R.drawable.ic_network))
                .addPairedItem2Group(0, getString(R.string.permission_group_1_title_3), getString(R.string.permission_group_1_text_3), ContextCompat.getDrawable(this, R.drawable.ic_sms));
        builder.setPositiveButton(R.string.permissionAgree, (dialog, which) -> {
            showGuide(MainActivity.this, null);
            acceptCta(configManager);
            map.put("status", "1");
            sendEvent(map);
            mPermissionDialog = null;
        });
        builder.setNegativeButton(R.string.permissionDisagree, (dialog, which) -> {
            showGuide(MainActivity.this, null);
            configManager.setCtaDialogShow(ConfigManager.CTA_NO_PASS);
            map.put("status", "0");
            sendEvent(map);
            mPermissionDialog = null;
        });
        builder.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        mPermissionDialog = builder.create();
        mPermissionDialog.show();
    }

    private void sendEvent(HashMap<String, String> map) {
        UeAnalyze.getInstance().onAppEvent("ZNO126", map);
        Logger.d("notesBigData zno126 permission: " + map);
    }

    /**
     * Opens the guide when landing_page_flag is "0" or a reset is asked for, through
     * guideLauncher, whose callback then runs shortcut creation; before initData registers it,
     * nothing opens. Otherwise the data import tips dialog is shown.
     */
    public void showGuide(Context context, Boolean isReset) {
        if (Objects.equals(Utils.getStringFromSharedPreferences("landing_page_flag", "0"), "0") || Boolean.TRUE.equals(isReset)) {
            Intent intent = new Intent(context, GuideActivity.class);
            if (null != guideLauncher) {

                guideLauncher.launch(intent);
            }
        } else {
            MemoAppDataUtils.INSTANCE.showDataImportTipsDialog(context);
        }
    }

    private MessageDialog mPermissionDialog;
    private MessageDialog mAccessNetDialog;

    /**
     * Initializes cloud service, account and data sync in that order, shows the login and
     * server-full dialogs on the UI thread, marks sync as started from creation, then starts auto
     * sync. Any exception stops the sequence and is only logged.
     */
    protected void initSync() {
        Logger.i("initSync");
        CoroutinesHelper.INSTANCE.launch(this, new Runnable() {
            @Override
            public void run() {
                try {
                    cloudService.init(getApplicationContext());
                    account.init(getApplicationContext());
                    dataSync.init();
                    runOnUiThread(() -> {
                        showLoginDialog();
                        dataSync.showServerFullDialog(getApplicationContext(), true);
                    });
                    CommonPrefsUtils.getInstance(ApplicationContext.context).setSyncFromCreate(true);
                    dataSync.autoSync();
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
            }
        });
    }

    /**
     * cloud sync
     * Check account login state and show the login dialog
     */
    private void showLoginDialog() {
        // The login dialog appears only when cloud is supported and the preferences say it should
        // show and has not been shown yet.
        if (CloudUtils.INSTANCE.isSupportCloud(this)) {
            CommonPrefsUtils prefsUtils = CommonPrefsUtils.getInstance(this);

            if (prefsUtils.getLoginDialogShow() == 1 && prefsUtils.getLoginDialogShowed() == 0) {
                account.showLoginDialog(this);
                prefsUtils.setLoginDialogShow(1);
            }
        }
    }

    /**
     * Reads the latest FULL_SCREEN_NOTE event: type 0 gives the preview container a left margin of
     * dp_12, while other types or a missing event leave the margins unchanged.
     */
    private void updateNoteLayoutMargin() {
        Object obj = LiveDataBus.getInstance("com.syteza.notes.FULL_SCREEN_NOTE").getValue();
        if (!(obj instanceof Event)) {
            return;
        }
        boolean isFullScreenNote = ((Event) obj).type == 0;
        if (isFullScreenNote && binding.preContainer.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) binding.preContainer.getLayoutParams();
            int margin = this.getResources().getDimensionPixelSize(R.dimen.dp_12);
            lp.setMargins(margin, 0, 0, 0);
            binding.preContainer.requestLayout();
        }
    }

    private void phoneShow() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.btn_add_note) {
            mIsStylusType = (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS);
            updateNoteManagerPenType(mIsStylusType);
            Logger.e("alexdoe");
        }
        return false;
    }

    /**
     * Data import is wanted only when the intent field is a launcher intent;
     * setNotificationPermission then asks for notifications when that and its other conditions
     * hold.
     */
    private void syncStyluspenData() {
        MemoAppDataUtils.INSTANCE.setNeedDataImport(false);
        if (null != intent && Intent.ACTION_MAIN.equals(intent.getAction())) {
            MemoAppDataUtils.INSTANCE.setNeedDataImport(true);
        }
        setNotificationPermission();
    }

    /**
     * Posted so positions are read after layout. Select-all turns INVISIBLE, keeping its space,
     * when the edit title's right edge passes its left edge.
     */
    private void selectAllTVAutoVisible() {
        binding.editBarLayout.tvEditTitle.post(() -> {
            if (binding.editBarLayout.tvEditTitle.getRight() > binding.editBarLayout.tvSelectAll.getLeft()) {
                binding.editBarLayout.tvSelectAll.setVisibility(View.INVISIBLE);
            } else {
                binding.editBarLayout.tvSelectAll.setVisibility(View.VISIBLE);
            }

        });

    }

    /**
     * Single-method callback that holds newContainer's deferred creation.
     */
    public interface onDataObtainedCallback {
        void dataObtained();
    }

    /**
     * Stops voice recording when the home or recents key closes system dialogs, or when the screen
     * turns off.
     */
    public class HomeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                    Logger.d("MainActivity -> HomeReceiver onReceive::press home or recents");
                    mPreviewFragment.stopVoice();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Logger.d("MainActivity -> HomeReceiver onReceive::screen off");
                mPreviewFragment.stopVoice();
            }
        }
    }

    private NotesPcModeReceiver mNotesPcModeReceiver;

    /**
     * Leaving PC mode recreates the activity through restartActivity; entering it is only logged.
     */
    public class NotesPcModeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.w("NotesPcModeReceiver -> " + action);
            if (action.equals("zui.intent.action.EXIT_PC_MODE")) {
                restartActivity();
                Logger.w("Restart MainActivity for exit PcMode");
            }

        }
    }
}
