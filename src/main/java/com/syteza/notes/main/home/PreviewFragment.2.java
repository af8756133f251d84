package com.syteza.notes.main.home;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import androidx.lifecycle.ViewModelProvider;
import com.lenovo.api.stylusdraw.IEditorStateListener;
import com.syteza.notes.common.utils.CommonPrefsUtils;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.main.R;
import com.syteza.notes.main.databinding.FragmentPreviewBinding;
import com.syteza.notes.main.edit.NoteMode;
import com.syteza.notes.main.edit.NoteModeListener;
import com.syteza.notes.main.edit.NoteModeManager;
import com.syteza.notes.main.sdk.EngineImplProxy;
import com.syteza.notes.main.sdk.LenovoEngineImpl;
import com.syteza.notes.main.ui.edit.spans.EmptyGraffitiSpan;
import com.syteza.notes.main.ui.edit.voice.VoiceClickListener;
import com.syteza.notes.main.ui.viewmodel.GraffitiViewUtil;
import com.syteza.notes.main.ui.viewmodel.NoteGraffitiHelper;
import com.syteza.notes.main.ui.viewmodel.PopupViewUtils;
import com.syteza.notes.main.ui.viewmodel.PreviewViewModel;
import com.syteza.notes.main.ui.viewmodel.VoiceViewModel;
import com.syteza.notes.main.utils.ApplicationContext;
import com.syteza.notes.main.utils.DoublePointClickHelper;
import com.syteza.notes.main.utils.FloatingViewUtils;
import com.syteza.notes.main.utils.ImeUtilsKt;
import com.syteza.notes.main.utils.KeyboardChangeListener;
import com.syteza.notes.main.utils.NoteTaskExecutor;
import com.syteza.notes.main.utils.SaveDataUtilKt;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.main.widget.RichEditTextContentObserver;
import com.syteza.notes.main.widget.tuya.SdkCustomView;
import com.syteza.notes.main.widget.tuya.SelectPopupWindow;
import com.syteza.notes.utils.DeviceUtils;
import com.syteza.notes.utils.FastClickUtil;
import com.syteza.notes.utils.LiveDataBus;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.ResUtils;
import com.syteza.notes.utils.ScreenUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import kotlin.Unit;

public class PreviewFragment extends Hilt_PreviewFragment<FragmentPreviewBinding> implements NoteModeListener,
        View.OnClickListener, NotesEditText.NoteEditImageListener, NotesEditText.TextChangeListener,
        View.OnFocusChangeListener, VoiceViewModel.StopVoiceInterface, GraffitiViewUtil.onCustomViewEmpty,
        KeyboardChangeListener.KeyboardListener, DoublePointClickHelper.DoublePointClickListener {
    /**
     * This is the number of canvases created up front, all INVISIBLE until used.
     */
    private static final int MIN_CUSTOM_VIEW_NUM = 3;
    private static final int FLOAT_BAR_MENU_PRE_SELECT = 3;
    private Context mContext;
    private Note mNoteInfo;
    private boolean importPic = false;
    public boolean isEditActivity = false;

    public boolean isImportPic() {
        return importPic;
    }

    public void setImportPic(boolean importPic) {
        this.importPic = importPic;
    }

    private boolean isLoadingData;
    private boolean isPadMode;
    private boolean isClickedFinish;
    private ViewGroup.LayoutParams layoutParams;
    private String mId;
    private String dialogKey;

    private VoiceClickListener mVoiceClickListener;
    private PopupViewUtils mPopupViewUtils;
    private OnDropFinishListener mDropFinishListener;
    private SelectPopupWindow selectPopupWindow;
    private PreviewViewModel previewViewModel;
    private VoiceViewModel voiceViewModel;
    private MainViewModel mainViewModel;
    private EngineImplProxy engineImplProxy;
    private List<SdkCustomView> mCustomViews;
    private SdkCustomView mCustomView;
    private Map<SdkCustomView, GraffitiViewUtil> mGraffitiViewUtilMap;
    private int mFloatBarMenuFlag;

    private final Handler mHandler;
    private boolean isRefreshNoteWhenSelect;
    private boolean isConfigChanged;
    private boolean isGraffitiContentChanged;
    public NoteModeManager mNoteModeManager;
    private final SdkCustomView.OnContentScrollListener mOnContentScrollListener;
    private boolean syncDeleteFromOther;
    private Switch switchWidget;
    boolean system24Hour;
    private View titileDisplayView;
    private NoteGraffitiHelper mNoteGraffitiHelper;
    private boolean mModeNight;

    public interface OnDropFinishListener {
        void onDropFinish(Note note);
    }

    public void setClickedFinish(boolean clickedFinish) {
        isClickedFinish = clickedFinish;
    }

    public void setDialogKey(String dialogKey) {
        this.dialogKey = dialogKey;
    }

    private Context getThemeContext() {
        // Outside the edit activity, colors and drawables are resolved from the application
        // context rather than the fragment's own context.
        return isEditActivity ? mContext : ApplicationContext.context;
    }

    private void updateStateListener(SdkCustomView sdkCustomView) {
        sdkCustomView.setEditorStateListener(new IEditorStateListener() {
            @Override
            public void partChanged() {
                Logger.d("partChanged...");
                if (mNoteGraffitiHelper != null) {
                    // A part change drops any save the helper has queued for this view. The next
                    // contentChanged queues a fresh one.
                    mNoteGraffitiHelper.removeGraffitiSaveMessage(sdkCustomView);
                }
                // The undo/redo buttons are refreshed through post so the work runs on the view's
                // UI thread after the editor callback has returned.
                sdkCustomView.post(() -> {
                    updateUndoRedoState();
                    checkIvUndoRedoUpdateState();
                });
            }

            @Override
            public void contentChanged() {
                Logger.d("contentChanged...");
                // The graffiti is marked dirty only outside SHOW mode, but the posted undo/redo
                // refresh and save below run in every mode. The log prints the flag's value from
                // before it is set.
                if (mNoteModeManager != null && mNoteModeManager.getMode() != NoteMode.SHOW) {
                    Logger.d("set isGraffitiContentChanged = " + isGraffitiContentChanged);
                    isGraffitiContentChanged = true;
                    if (engineImplProxy != null) {
                        engineImplProxy.setContentChanged(true);
                    }
                }
                sdkCustomView.post(() -> {
                    updateUndoRedoState();
                    checkIvUndoRedoUpdateState();
                    if (mNoteGraffitiHelper != null) {
                        sdkCustomView.setEngine(engineImplProxy);
                        Logger.i("contentChange to save; saveGraffiti...");
                        // Each content change passes 2000 to the helper's save for this view and
                        // then updates the note row.
                        mNoteGraffitiHelper.saveGraffiti(sdkCustomView, engineImplProxy, 2000);
                        updateDbNoteInfo();
                    }
                });
            }
        });
    }

    private void onClick() {
        DeviceUtils.setDeleteUuid("");
        syncDeleteFromOther = false;
        // The list-update broadcast reaches only receivers holding the notes broadcast permission.
        mContext.sendBroadcast(new Intent("com.syteza.notes.UPDATE_LIST"),
                "com.syteza.notes.broadcast_PERMISSION");
    }

    public static void focusEditText(EditText editText, boolean focus) {
        if (focus)
            editText.requestFocus();
        else
            editText.clearFocus();
    }

    /**
     * Editing is toggled as a whole: focus by key, focus by touch and the cursor change together.
     */
    public static void focusAbleEditText(EditText editText, boolean focus) {
        editText.setFocusable(focus);
        editText.setFocusableInTouchMode(focus);
        editText.setCursorVisible(focus);
    }

    private void initSdkCustomViews() {
        mCustomViews = new ArrayList<>();
        // The canvas minimum height is three text lines. A 40 px line height gives 120 px.
        int line = ((FragmentPreviewBinding) binding).editContent.getLineHeight() * 3;
        for (int i = 0; i < MIN_CUSTOM_VIEW_NUM; i++) {
            SdkCustomView sdkCustomView = new SdkCustomView(getContext());
            sdkCustomView.setVisibility(View.INVISIBLE);
            ((FragmentPreviewBinding) binding).rlContainer.addView(sdkCustomView, new ViewGroup.LayoutParams(-1, line));
            Logger.i("add new SdkCustomView -> " + sdkCustomView.hashCode());
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) sdkCustomView.getLayoutParams();
            layoutParams.setMarginStart(ResUtils.getDimensionPixelSize(R.dimen.dp_2));
            layoutParams.setMarginEnd(ResUtils.getDimensionPixelSize(R.dimen.dp_2));
            sdkCustomView.setLayoutParams(layoutParams);
            // The board background is not applied while in test state.
            if (!FastClickUtil.isInTestState())
                sdkCustomView.setBackgroundColor(getThemeContext().getResources().getColor(R.color.graffiti_board_bg_no_alpha_color));
            sdkCustomView.setMinHeight(line);
            sdkCustomView.setMinimumHeight(line);
            sdkCustomView.setLineColor();
            sdkCustomView.edgeLineDisplay(false, false);
            sdkCustomView.setEngine(engineImplProxy);
            initGraffitiListener(sdkCustomView);
            engineImplProxy.addMenuItemListener(sdkCustomView, (menuActions, preMenuContentSelection, rectF) -> {
                // The engine may invoke this menu callback off the main thread, so in that case
                // the popup is posted through mHandler, because a popup window must be shown from
                // the UI thread.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    showSelectWindow(rectF, preMenuContentSelection, menuActions);
                } else {
                    mHandler.post(() -> showSelectWindow(rectF, preMenuContentSelection, menuActions));
                }
            });
            mCustomViews.add(sdkCustomView);
        }
        // Only the first of the pooled views becomes current and gets the scroll listener and the
        // scroll-view binding.
        mCustomView = mCustomViews.get(0);
        mCustomView.setOnContentScrollListener(mOnContentScrollListener);
        ((FragmentPreviewBinding) binding).scrollView.setCustomView(mCustomView);
    }

    @Override
    public void initData() {
        engineImplProxy = new EngineImplProxy();
        engineImplProxy.engineImplProxy(new LenovoEngineImpl(mContext));
        mNoteGraffitiHelper = NoteGraffitiHelper.getInstance();
        mNoteGraffitiHelper.updateInfo(((FragmentPreviewBinding) binding).scrollView, ((FragmentPreviewBinding) binding).editContent, engineImplProxy, mGraffitiViewUtilMap);
        mNoteGraffitiHelper.setSwitchWidget(switchWidget);
        //监听切换画布
        mNoteGraffitiHelper.setNoteGraffitiViewChangedListener(customView -> {
            Logger.i("bind graffitiView change..... hashCode: " + customView.hashCode());
            updateCurrentSdkCustomView(customView);
            if (mNoteModeManager != null) {
                updateEditBottomPadding(customView, mNoteModeManager.getMode() == NoteMode.PEN);
            }
        });
        // Must run after engineImplProxy and mNoteGraffitiHelper are assigned above, because each
        // new view calls setEngine and addMenuItemListener on the proxy and registers its
        // GraffitiViewUtil with the helper.
        initSdkCustomViews();
        // mainViewModel is scoped to the activity, so it is shared with other fragments there.
        // previewViewModel and voiceViewModel are scoped to this fragment.
        mainViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        Logger.e("PreviewFragment :: initData >> " + this.hashCode());

        system24Hour = Utils.isSystem24Hour();
        mPopupViewUtils = new PopupViewUtils();
        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        previewViewModel = viewModelProvider.get(PreviewViewModel.class);
        voiceViewModel = viewModelProvider.get(VoiceViewModel.class);
        voiceViewModel.init(requireContext(), binding);
        voiceViewModel.setStopVoice(this);
        voiceViewModel.setIgnoreTitleEditorChanged(true);
        mVoiceClickListener = new VoiceClickListener(mContext, voiceViewModel);
        ((FragmentPreviewBinding) binding).editContent.setNoteEditVoiceListener(mVoiceClickListener);
        ((FragmentPreviewBinding) binding).editActivityBottomRecordVoice.setStopVoiceListener(voiceViewModel.getStopVoiceListener());
        previewViewModel.getNoteInfo().observe(getViewLifecycleOwner(), this::showData);
        previewViewModel.isLoadingData().observe(getViewLifecycleOwner(), b -> {
            isLoadingData = b;
            if (b) {
                NoteTaskExecutor.INSTANCE.postToMainThread(() -> {
                            // Loading hides the keyboard in every mode except ADD.
                            // mNoteModeManager must already be set when loading starts, because it
                            // is read without a null check.
                            if (mNoteModeManager.getMode() != NoteMode.ADD) {
                                ImeUtilsKt.hideIme(this, ((FragmentPreviewBinding) binding).editContent);
                            } else {
                                Logger.d("PJ --> intercept");
                            }
                        }
                );
            }
        });
        registerShutDownReceiver();
        registerSaveNoteReceiver();
        registerPenClickReceiver();
        LiveDataBus.getInstance("com.syteza.notes.SYNC_DELETE_NOTE").observe(getViewLifecycleOwner(), data -> {
            // Only a deletion of the note shown here sets the flag. onClick resets it.
            if (mNoteInfo != null && mNoteInfo.getUuid().equals(data)) {
                syncDeleteFromOther = true;
            }
        });
        // The preference flag is cleared before autoSync runs, so each time the flag is set it
        // triggers exactly one sync.
        LiveDataBus.getInstance("pref_key_sync_from_create").observe(getViewLifecycleOwner(), data -> {
            if (CommonPrefsUtils.getInstance(ApplicationContext.context).getSyncFromCreate()) {
                CommonPrefsUtils.getInstance(ApplicationContext.context).setSyncFromCreate(false);
                previewViewModel.autoSync();
            }
        });
        // Outside SHOW mode, a refresh on select is suppressed in three cases: the open note's id
        // is not among the recorded add/delete/update UUIDs; an empty graffiti span is in use,
        // which triggers a save instead; or there is no current canvas and the editor has focus.
        // Every other case takes the posted value, which must be a Boolean or the cast throws.
        LiveDataBus.getInstance("com.syteza.notes.SYNC_UPDATE_LIST").observe(getViewLifecycleOwner(), data -> {
            if (mNoteModeManager.getMode() != NoteMode.SHOW) {
                if (!TextUtils.isEmpty(mId) && !DeviceUtils.getRecordAddDeleteUpdateUUID().contains(mId)) {
                    isRefreshNoteWhenSelect = false;
                } else if (mCustomView != null) {
                    EmptyGraffitiSpan emptyGraffitiSpan = mCustomView.getEmptyGraffitiSpan();
                    if (emptyGraffitiSpan != null && emptyGraffitiSpan.isInUsing()) {
                        isRefreshNoteWhenSelect = false;
                        saveDataWhenIdle();
                    } else {
                        isRefreshNoteWhenSelect = (boolean) data;
                    }
                } else if (getEditText().isFocused()) {
                    isRefreshNoteWhenSelect = false;
                } else {
                    isRefreshNoteWhenSelect = (boolean) data;
                }
            } else {
                isRefreshNoteWhenSelect = (boolean) data;
            }
        });
        new RichEditTextContentObserver(((FragmentPreviewBinding) binding).editContent, ((FragmentPreviewBinding) binding).noteTitle);

        // Full-screen and configuration handling applies only when the foreground activity is
        // MainActivity.
        if (getForegroundActivity().contains("MainActivity")) {
            Boolean value = mainViewModel.isNoteFUllScreen().getValue();
            Integer value1 = mainViewModel.getScreenConfiguration().getValue();
            Boolean value2 = mainViewModel.isMainShowBothListAndDetail().getValue();

            // A missing orientation falls back to 1, which is Configuration.ORIENTATION_PORTRAIT.
            // Missing booleans count as false.
            int i = value1 == null ? 1 : value1;
            boolean b = value != null && value;
            boolean b2 = value2 != null && value2;
            // The full-screen toggle is shown only in landscape with list and detail side by side.
            // It uses zoom_out when the note is full screen and zoom_in otherwise. In every other
            // layout it is INVISIBLE, so it still keeps its space.
            if (i == Configuration.ORIENTATION_LANDSCAPE) {
                if (b2) {
                    if (b) {
                        ((FragmentPreviewBinding) binding).titleActivityEditLayout.fullScreen.setImageDrawable(getThemeContext().getDrawable(R.drawable.drawable_zoom_out));
                    } else {
                        ((FragmentPreviewBinding) binding).titleActivityEditLayout.fullScreen.setImageDrawable(getThemeContext().getDrawable(R.drawable.drawable_zoom_in));
                    }
                } else {
                    setBackMainAutoVisible();
                    ((FragmentPreviewBinding) binding).titleActivityEditLayout.fullScreen.setVisibility(View.INVISIBLE);
                }
            } else {
                setBackMainAutoVisible();
                ((FragmentPreviewBinding) binding).titleActivityEditLayout.fullScreen.setVisibility(View.INVISIBLE);
            }
            // After this, any change to full screen, orientation, dual pane or portrait-list state
            // re-runs updateConfigurationUI.
            initConfigurationObserver();
        }
        initListener();
        initAutoShapeColor();
        initHoverStateListener();
        mModeNight = DeviceUtils.isModeNight(ApplicationContext.context);
        Logger.d("mModeNight: " + mModeNight);
    }

    private void initGraffitiListener(SdkCustomView sdkCustomView) {
        sdkCustomView.setSdkTouchListener((v, event) -> {
            if (selectPopupWindow != null && selectPopupWindow.isShowing()) {
                boolean isSelfSelect = false;
                if (engineImplProxy != null) {
                    if (engineImplProxy.isSelection(mCustomView)) {
                        isSelfSelect = true;
                    }
                }
                // The popup fades while the pen moves. The selection is checked on the current
                // canvas, not necessarily the one touched.
                selectPopupWindow.setMoveAlpha(event, isSelfSelect);
            }
            FloatingViewUtils.getInstance().dealPenInWhenGraffiti(event);
            // Returning false leaves the touch event unconsumed, so the canvas still handles it.
            return false;
        });
        sdkCustomView.setTouchCurrentCustomViewListener(customView -> {
            Logger.d("TouchCurrentCustomView... " + customView);
            updateCurrentSdkCustomView(customView);
        });
        sdkCustomView.setCreateNewGraffitiListener(customView -> {
            setPenSelect();
        });

        //添加涂鸦时，设置页面的最小高度为3行
        int line = ((FragmentPreviewBinding) binding).editContent.getLineHeight() * 3;
        Logger.i("setMinHeight  :" + line);
        sdkCustomView.setMinHeight(line);
        sdkCustomView.setMinimumHeight(line);
        GraffitiViewUtil graffitiViewUtil = new GraffitiViewUtil();
        graffitiViewUtil.setOnCustomViewEmpty(this);
        // The supplier always returns this canvas, so each GraffitiViewUtil stays bound to the
        // view it was created for.
        graffitiViewUtil.initRichScroll(((FragmentPreviewBinding) binding).editContent, ((FragmentPreviewBinding) binding).scrollView, () -> sdkCustomView, engineImplProxy, this::getNoteInfo, (start, end, id, move, data) -> {
            showIn(start, end, id, move, data);
            return Unit.INSTANCE;
        }, event -> {
            hitSpan(event);
            return Unit.INSTANCE;
        });
        graffitiViewUtil.setEditDragFinishListener(((FragmentPreviewBinding) binding).editContent, () -> {
            // onDropFinish fires only when the drag-finished save reports that it wrote something.
            if (SaveDataUtilKt.saveEditTextData(((FragmentPreviewBinding) binding).editContent, ((FragmentPreviewBinding) binding).noteTitle, mNoteInfo, false, true, previewViewModel.getIDataSync(), previewViewModel.getDbRepository())) {
                if (mDropFinishListener != null) {
                    mDropFinishListener.onDropFinish(mNoteInfo);
                }
            }
            return Unit.INSTANCE;
        }, this::getNoteInfo);
        graffitiViewUtil.setTitleDragFinishListener(((FragmentPreviewBinding) binding).noteTitle, () -> {
            if (SaveDataUtilKt.saveEditTextData(((FragmentPreviewBinding) binding).editContent, ((FragmentPreviewBinding) binding).noteTitle, mNoteInfo, false, true, previewViewModel.getIDataSync(), previewViewModel.getDbRepository())) {
                if (mDropFinishListener != null) {
                    mDropFinishListener.onDropFinish(mNoteInfo);
                }
            }
            return Unit.INSTANCE;
        }, this::getNoteInfo);
        mNoteGraffitiHelper.putGraffitiViewUtil(sdkCustomView, graffitiViewUtil);
        updateStateListener(sdkCustomView);
    }

    private void updateTitileVisibility() {
        if (titileDisplayView == null)
            return;
        // The 100 delay lets the toolbar and share icon be measured. The title is hidden when its
        // right edge passes the left edge of either one. For example, left 40 plus width 300 gives
        // 340; a toolbar at left 320 hides the title.
        new Handler().postDelayed(() -> {
            Logger.d("updateTitileVisibility editActivityBottomLl.getVisibility:" + (((FragmentPreviewBinding) binding).titleActivityEditLayout.editActivityBottomLl.getRoot().getVisibility() == View.VISIBLE) + " ; text toolbar width:" + ((FragmentPreviewBinding) binding).titleActivityEditLayout.editActivityBottomLl.getRoot().getMeasuredWidth() + " ;width:" + (titileDisplayView.getMeasuredWidth() + titileDisplayView.getLeft()) + " ;left:" + ((FragmentPreviewBinding) binding).titleActivityEditLayout.editActivityBottomLl.getRoot().getLeft());
            if (((FragmentPreviewBinding) binding).titleActivityEditLayout.editActivityBottomLl.getRoot().getVisibility() == View.VISIBLE && ((FragmentPreviewBinding) binding).titleActivityEditLayout.editActivityBottomLl.getRoot().getMeasuredWidth() > 0 && (titileDisplayView.getMeasuredWidth() + titileDisplayView.getLeft()) > ((FragmentPreviewBinding) binding).titleActivityEditLayout.editActivityBottomLl.getRoot().getLeft()) {
                titileDisplayView.setVisibility(View.INVISIBLE);
            } else if (((FragmentPreviewBinding) binding).titleActivityEditLayout.ivTitleShowShare.getVisibility() == View.VISIBLE && ((FragmentPreviewBinding) binding).titleActivityEditLayout.ivTitleShowShare.getMeasuredWidth() > 0 && (titileDisplayView.getMeasuredWidth() + titileDisplayView.getLeft()) > ((FragmentPreviewBinding) binding).titleActivityEditLayout.ivTitleShowShare.getLeft()) {
                titileDisplayView.setVisibility(View.INVISIBLE);
            } else if (titileDisplayView.getVisibility() != View.VISIBLE) {
                titileDisplayView.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    private void initConfigurationObserver() {
        mainViewModel.isNoteFUllScreen().observe(this, b -> updateConfigurationUI());
        mainViewModel.getScreenConfiguration().observe(this, integer -> updateConfigurationUI());
        mainViewModel.isMainShowBothListAndDetail().observe(this, b -> updateConfigurationUI());
        mainViewModel.isPortraitListState().observe(this, b -> updateConfigurationUI());
    }

    private void updateConfigurationUI() {
        isConfigChanged = true;
        resetBackMainAndFullScreen();
        // The box selection is redrawn only while the float bar is in the pre-select state (flag
        // 3), so it follows the new layout.
        if (engineImplProxy != null && mFloatBarMenuFlag == FLOAT_BAR_MENU_PRE_SELECT) {
            engineImplProxy.refreshBoxSelectDisplay(mCustomView, true);
        }
    }

    private void resetBackMainAndFullScreen() {
        // The state is read now, and the posted block applies it after noteTitle's pending layout,
        // so the block uses values from the time of the call.
        boolean isFullScreen = Boolean.TRUE.equals(mainViewModel.isNoteFUllScreen().getValue());
        final int orientation = getResources().getConfiguration().orientation;
        boolean mainShowBothListAndDetail = ScreenUtils.isMainShowBothListAndDetail(mContext);

        ((FragmentPreviewBinding) binding).noteTitle.post(() -> {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (mainShowBothListAndDetail) {
                    ((FragmentPreviewBinding) binding).titleActivityEditLayout.backMain.setVisibility(View.INVISIBLE);
                    ((FragmentPreviewBinding) binding).titleActivityEditLayout.fullScreen.setVisibility(View.VISIBLE);
                    if (isFullScreen) {
                        ((FragmentPreviewBinding) binding).titleActivityEditLayout.fullScreen.setImageDrawable(getThemeContext().getDrawable(R.drawable.drawable_zoom_out));
                    } else {
                        ((FragmentPreviewBinding) binding).titleActivityEditLayout.fullScreen.setImageDrawable(getThemeContext().getDrawable(R.drawable.drawable_zoom_in));
                    }
                } else {
                    setBackMainAutoVisible();
                    ((FragmentPreviewBinding) binding).titleActivityEditLayout.fullScreen.setVisibility(View.INVISIBLE);
                }
            } else {
                setBackMainAutoVisible();
                ((FragmentPreviewBinding) binding).titleActivityEditLayout.fullScreen.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void initViews() {
        // mContext stays null until this runs, and initData and getThemeContext depend on it.
        mContext = requireContext();
        isPadMode = ScreenUtils.isLargeScreenMode(mContext);
        initView();
    }

    public NotesEditText getEditText() {
        return ((FragmentPreviewBinding) binding).editContent;
    }

    public interface onCustomViewEmpty {
        /**
         * 设置画布是否为空
         *
         * @param isEmpty true 全部画布为空  flase 全部画布非空
         */
        void setCustomViewEmpty(boolean isEmpty);
    }
}
