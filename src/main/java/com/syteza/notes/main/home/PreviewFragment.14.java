package com.syteza.notes.main.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.FragmentActivity;
import com.syteza.notes.main.R;
import com.syteza.notes.main.common.global.ConfigManager;
import com.syteza.notes.main.databinding.FragmentPreviewBinding;
import com.syteza.notes.main.edit.EditActivity;
import com.syteza.notes.main.edit.NoteMode;
import com.syteza.notes.main.edit.NoteModeListener;
import com.syteza.notes.main.edit.NoteModeManager;
import com.syteza.notes.main.sdk.EngineImplProxy;
import com.syteza.notes.main.ui.edit.voice.VoiceClickListener;
import com.syteza.notes.main.ui.viewmodel.GraffitiViewUtil;
import com.syteza.notes.main.ui.viewmodel.NoteGraffitiHelper;
import com.syteza.notes.main.ui.viewmodel.PopupViewUtils;
import com.syteza.notes.main.ui.viewmodel.VoiceViewModel;
import com.syteza.notes.main.utils.ApplicationContext;
import com.syteza.notes.main.utils.DoublePointClickHelper;
import com.syteza.notes.main.utils.FloatingViewUtils;
import com.syteza.notes.main.utils.ImeUtilsKt;
import com.syteza.notes.main.utils.KeyboardChangeListener;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.main.widget.PicLongClickPop;
import com.syteza.notes.main.widget.tuya.SdkCustomView;
import com.syteza.notes.utils.DeviceUtils;
import com.syteza.notes.utils.LiveDataBus;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.ScreenUtils;
import java.util.Map;
import zui.app.MessageDialog;

public class PreviewFragment extends Hilt_PreviewFragment<FragmentPreviewBinding> implements NoteModeListener, View.OnClickListener, NotesEditText.NoteEditImageListener, NotesEditText.TextChangeListener,
        View.OnFocusChangeListener, VoiceViewModel.StopVoiceInterface, GraffitiViewUtil.onCustomViewEmpty, KeyboardChangeListener.KeyboardListener, DoublePointClickHelper.DoublePointClickListener {

    public NoteModeManager mNoteModeManager;
    private EngineImplProxy engineImplProxy;

    private ShutDownReceiver mShutDownReceiver;
    private PenClickReceiver mPenClickReceiver;
    private Context mContext;
    private VoiceClickListener mVoiceClickListener;
    private PicLongClickPop mPicLongClickPop;
    private SdkCustomView mCustomView;

    public onStopRecordVoice mOnStopVoice;
    public onCustomViewEmpty mOnCustomViewEmpty;
    private boolean mCustomEmpty;
    private GotoRecentsReceiver mGotoRecentsReceiver;
    private int mLastOrientation;
    int screenWidth;
    int screenHeight;
    private PopupViewUtils mPopupViewUtils;
    private NoteGraffitiHelper mNoteGraffitiHelper;
    private boolean mModeNight;
    private MessageDialog mAutoShapeDialog;
    private MessageDialog mNetWorkDialog;
    public boolean isEditActivity;
    public boolean isVoicing;
    private int currentScreenWidth;
    private boolean isPadMode;
    private View titileDisplayView;
    private ViewGroup.LayoutParams layoutParams;
    private Map<SdkCustomView, GraffitiViewUtil> mGraffitiViewUtilMap;
    private boolean isRefreshNoteWhenSelect;
    private boolean isConfigChanged;
    private String currentPartId;
    private final int editBottomHeight;

    private final Handler graffitiReopenHandler;

    public interface onStopRecordVoice {
        void onStopVoice(boolean isStop);
    }

    public interface onCustomViewEmpty {
        void setCustomViewEmpty(boolean mCustomEmpty);
    }

    /**
     * The null check makes repeated registration a no-op. Unregistering nulls the field, so it can
     * be registered again, and a second unregister does not reach Context.unregisterReceiver,
     * which throws for unknown receivers. Both calls must use the same mContext.
     */
    private void registerGotoRecentsReceiver() {
        if (mGotoRecentsReceiver == null) {
            mGotoRecentsReceiver = new GotoRecentsReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            mContext.registerReceiver(mGotoRecentsReceiver, intentFilter);
        }
    }

    private void unregisterGotoRecentsReceiver() {
        if (mGotoRecentsReceiver != null) {
            mContext.unregisterReceiver(mGotoRecentsReceiver);
            mGotoRecentsReceiver = null;
        }
    }

    private void registerShutDownReceiver() {
        if (null == mShutDownReceiver) {
            mShutDownReceiver = new ShutDownReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SHUTDOWN);
            mContext.registerReceiver(mShutDownReceiver, intentFilter);
        }
    }

    private void unregisterShutDownReceiver() {
        if (mShutDownReceiver != null) {
            mContext.unregisterReceiver(mShutDownReceiver);
            mShutDownReceiver = null;
        }
    }

    private void registerSaveNoteReceiver() {
        // Observed with this fragment as owner, so there is no matching unregister method.
        LiveDataBus.getInstance("com.syteza.notes.SAVE_DATA")
                .observe(this, o -> {
                    if (mNoteModeManager != null && mNoteModeManager.getMode() != NoteMode.SHOW) {
                        saveData();
                    }
                });
    }

    /**
     * Same register-once and unregister-once rule as the other receivers.
     */
    private void registerPenClickReceiver() {
        if (mPenClickReceiver == null) {
            mPenClickReceiver = new PenClickReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("lenovo.intent.action.INPUT_DEVICE_CLICK_STATE_CHANGED");
            mContext.registerReceiver(mPenClickReceiver, intentFilter);
        }
    }

    private void unRegisterPenClickReceiver() {
        if (mPenClickReceiver != null) {
            mContext.unregisterReceiver(mPenClickReceiver);
            mPenClickReceiver = null;
        }
    }

    /**
     * 关闭语音输入法按钮回调
     */
    @Override
    public void stop(boolean isStop) {
        // Editing is re-enabled first. isVoicing is cleared before saving, and the note is saved
        // here only outside EditActivity.
        binding.editContent.setEnabled(true);
        if (mOnStopVoice != null) {
            Logger.d("stop ===> " + isStop);
            mOnStopVoice.onStopVoice(isStop);
        }
        isVoicing = false;
        if (!isEditActivity) {
            saveData();
        }
        // Writing on the floating window is turned back on only if the window exists and writing
        // is enabled in settings.
        if (FloatingViewUtils.getInstance().isCreatFloatWindow() && Utils.isWritingEnable(mContext)) {
            FloatingViewUtils.getInstance().setWritingEnable(true);
        }
    }

    public void setOnStopVoice(onStopRecordVoice voice) {
        this.mOnStopVoice = voice;
    }

    /**
     * 涂鸦是否无笔迹
     */
    @Override
    public void setCustomViewEmpty(boolean empty) {
        mCustomEmpty = empty;
        if (mOnCustomViewEmpty != null) {
            mOnCustomViewEmpty.setCustomViewEmpty(empty);
        }
    }

    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        Logger.i("onKeyboardChange isShow: " + isShow);
        // The keyboard height is recorded before the PEN check, so it is kept in PEN mode too.
        if (isShow && ImeUtilsKt.hasIme(binding.editContent)) {
            binding.editContent.setImeHeight(ImeUtilsKt.getImeHeight(binding.editContent));
        }
        if (null == mNoteModeManager || mNoteModeManager.getMode() == NoteMode.PEN) return;
        // Reserves editBottomHeight at the bottom while the keyboard is hidden and drops it while
        // shown. In PEN mode the padding is left unchanged.
        binding.editContent.setPadding(0, 0, 0, isShow ? 0 : editBottomHeight);
    }

    @Override
    public void onSingleClick() {
        // A single tap undoes and a double tap redoes.
        Logger.d("onSingleClick.....");
        noteUndo();
    }

    @Override
    public boolean onDoubleClick() {
        Logger.d("onDoubleClick.....");
        noteRedo();
        return true;
    }

    public void onCustomViewEmpty(onCustomViewEmpty customViewEmpty) {
        this.mOnCustomViewEmpty = customViewEmpty;
    }

    /**
     * 夜间模式刷新笔记内容
     */
    public void refreshTuYa(boolean modeNight) {
        // mModeNight is not updated here, only in onConfigurationChanged. Each call with a
        // differing value changes the height by one more pixel, and mCustomView must be non-null
        // on that path.
        if (mModeNight != modeNight) {
            if (mCustomView.getVisibility() == View.VISIBLE) {
                ViewGroup.LayoutParams layoutParams = mCustomView.getLayoutParams();
                //涂鸦高度按亮暗模式 +1 / -1 像素，使其重新布局
                if (modeNight) {
                    layoutParams.height = mCustomView.getHeight() + 1;
                } else {
                    layoutParams.height = mCustomView.getHeight() - 1;
                }
                // The part is reopened before the changed height is applied, so the relayout from
                // setLayoutParams runs on the reopened content.
                engineImplProxy.openPart(mCustomView, getContentId(), currentPartId);
                mCustomView.setLayoutParams(layoutParams);
            }
        }
    }

    public class ShutDownReceiver extends BroadcastReceiver {
        private ShutDownReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Saves unless in SHOW mode. Unlike the SAVE_DATA observer, this assumes
            // mNoteModeManager is already set.
            if (intent.getAction().equals(Intent.ACTION_SHUTDOWN) && mNoteModeManager.getMode() != NoteMode.SHOW) {
                saveData();
            }
        }
    }

    public class GotoRecentsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
                if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                    Logger.i("GotoRecentsReceiver onReceive:: saveGraffiti");
                    if (engineImplProxy != null) {
                        engineImplProxy.setContentChanged(true);
                    }
                    // Content is flagged as changed before the graffiti is saved. Only the
                    // "recentapps" reason triggers this. mNoteGraffitiHelper is used without a
                    // null check, unlike engineImplProxy.
                    mNoteGraffitiHelper.saveOldEmptyGraffitiSpan(binding.editContent, mCustomView, engineImplProxy, true, true);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mNoteGraffitiHelper != null) {
            mNoteGraffitiHelper.updateInfo(binding.scrollView, binding.editContent, engineImplProxy, mGraffitiViewUtilMap);
        }
        if (!com.syteza.notes.main.utils.DeviceUtils.isRegionRow()) {
            // The network dialog is dismissed and shown again so it is rebuilt for the new
            // configuration. This happens only when the region check fails and getCtaDialogShow()
            // is not 2.
            if (mNetWorkDialog != null && mNetWorkDialog.isShowing() && ConfigManager.getInstance(getActivity()).getCtaDialogShow() != 2) {
                mNetWorkDialog.dismiss();
                mNetWorkDialog = null;
                showNetworkPremissionDialog();
            }
        }

        dismissSelectPop();
        this.isConfigChanged = true;
        Logger.d("PreviewFragment onConfigurationChanged newConfig ");
        boolean modeNight = DeviceUtils.isModeNight(ApplicationContext.context);
        // A graffiti view that is GONE is not reopened now. The flag defers its refresh until the
        // note is next selected.
        if (mModeNight != modeNight && mCustomView.getVisibility() == View.GONE) {
            isRefreshNoteWhenSelect = true;
        }
        if (mNoteGraffitiHelper != null && mModeNight != modeNight) {
            boolean isInEditScreenOff = (getActivity() instanceof EditActivity) && ((EditActivity) getActivity()).isScreenOff();
            Logger.i("mode night config change start reCreate and reOpen graffiti: isInEditScreenOff = " + isInEditScreenOff);
            if (!isInEditScreenOff) {
                // Cancels any reopen still pending from an earlier night-mode change, so quick
                // back-to-back changes reopen the graffiti only once, 400 ms after the last one.
                // Nothing is scheduled while EditActivity reports the screen off.
                graffitiReopenHandler.removeCallbacksAndMessages(null);
                graffitiReopenHandler.postDelayed(this::onReOpenPartByNightModeChanged, 400);
            }
        }

        if (null != mPicLongClickPop) {
            mPicLongClickPop.mPopupMenu.dismiss();
            mPicLongClickPop.dismiss();
        }

        // mModeNight is updated only after the two comparisons above. Moving this earlier would
        // make both see equal values and skip the graffiti refresh.
        mModeNight = modeNight;
        // Same rebuild as the network dialog, done only if the dialog was showing.
        if (mAutoShapeDialog != null && mAutoShapeDialog.isShowing()) {
            mAutoShapeDialog.dismiss();
            showAutoShapeGuideMessageDialog();
        }

        // Null entries and views that are not visible are skipped.
        for (SdkCustomView v : engineImplProxy.getOpenedViewMap().values()) {
            if (v != null && v.getVisibility() == View.VISIBLE) {
                v.notifyConfigurationChanged();
            }
        }
        if (null != layoutParams) {
            // The stored layout params height is reset to dp_70, resolved for the new
            // configuration.
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.dp_70);
        }
        mPopupViewUtils.dismissPop();
        mVoiceClickListener.dismissVoicePop();
        // screenWidth must be refreshed before refreshFloatPosition, which compares it with
        // currentScreenWidth.
        screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        FloatingViewUtils.getInstance().setContext(getActivity());
        refreshFloatPosition();
        if (null == titileDisplayView && binding.titleActivityEditLayout.tvTitleEditName != null) {
            titileDisplayView = binding.titleActivityEditLayout.tvTitleEditName;
        }
        setDarkModeOrBrightMode();
        initEditBottom();
        // EditActivity is recognised by a match on its name string.
        if (getForegroundActivity().contains("EditActivity")) {
            if (com.syteza.notes.main.utils.DeviceUtils.isOrientationLand(getActivity())) {
                binding.titleActivityEditLayout.fullScreen.setVisibility(View.VISIBLE);
                binding.titleActivityEditLayout.backMain.setVisibility(View.GONE);
                binding.titleActivityEditLayout.fullScreen.setImageDrawable(getThemeContext().getDrawable(R.drawable.drawable_zoom_out));
            } else {
                binding.titleActivityEditLayout.fullScreen.setVisibility(View.INVISIBLE);
                setBackMainAutoVisible();
            }
        }

        // Portrait pads in EDIT or ADD use the bottom edit bar. Landscape pads use the title
        // bottom bar instead, also in ISIMGSPANDRAG, so only one of the two is shown.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (ScreenUtils.isPad(mContext) && (mNoteModeManager.getMode() == NoteMode.EDIT || mNoteModeManager.getMode() == NoteMode.ADD)) {
                setBottomEditBarShow(View.VISIBLE);
            } else {
                setBottomEditBarShow(View.GONE);
            }
            hideEditBottomBarFloat();
            binding.titleActivityEditLayout.editActivityBottomLl.getRoot().setVisibility(View.GONE);
        } else {
            if (ScreenUtils.isPad(mContext) && (mNoteModeManager.getMode() == NoteMode.EDIT || mNoteModeManager.getMode() == NoteMode.ADD || mNoteModeManager.getMode() == NoteMode.ISIMGSPANDRAG)) {
                binding.titleActivityEditLayout.editActivityBottomLl.getRoot().setVisibility(View.VISIBLE);
            } else {
                binding.titleActivityEditLayout.editActivityBottomLl.getRoot().setVisibility(View.GONE);
            }
            setBottomEditBarShow(View.GONE);
        }

        // The minimum height is reset only when orientation really changes. The keyboard is hidden
        // and reshown in a post, so the adapted minimum height is measured after the new layout
        // pass. The activity is checked because the fragment may be detached by the time the post
        // runs.
        if (mLastOrientation != newConfig.orientation) {
            binding.editContent.resetToOriginalMinHeight();
            if (ImeUtilsKt.hasIme(binding.editContent)) {
                ImeUtilsKt.hideIme(this, binding.noteTitle.hasFocus() ? binding.noteTitle : binding.editContent);
                binding.editContent.post(() -> {
                    binding.editContent.resetToAdaptedMinHeight();
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        ImeUtilsKt.showIme(activity, binding.noteTitle.hasFocus() ? binding.noteTitle : binding.editContent);
                    }
                });
            }
            mLastOrientation = newConfig.orientation;
            binding.scrollView.setOrientationChanged(true);
        }

        // This runs after the orientation branch above. On phones, in any mode but SHOW, it shows
        // the title bottom bar again even though portrait hid it.
        if (!ScreenUtils.isPad(mContext) && mNoteModeManager.getMode() != NoteMode.SHOW) {
            if (mNoteModeManager.getMode() != NoteMode.PEN) {
                binding.editBottomBarPhone.getRoot().setVisibility(View.VISIBLE);
                setEditLayoutActionBarVisible(View.GONE);
                if (ImeUtilsKt.hasIme(binding.editContent)) {
                    Logger.d("configuration change need show ime");
                    showInputMethod();
                }
            }
            binding.titleActivityEditLayout.editActivityBottomLl.getRoot().setVisibility(View.VISIBLE);
        }
        // Applied last so that an active voice input always hides the edit bars set above.
        if (isVoicing) {
            setBottomEditBarShow(View.GONE);
            hideEditBottomBarFloat();
        }
        updateTitileVisibility();
        setScrollViewMargin();
        setTitlePadding();

        if (!isEditActivity) {
            resetBackMainAndFullScreen();
        }

        // Posted so scrollView reports its height after the new layout, not the old one.
        binding.scrollView.post(() -> binding.editContent.setMinimumHeight(binding.scrollView.getHeight()));
    }

    private void setScrollViewMargin() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.scrollView.getLayoutParams();
        params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.notes_horizontal_margin));
        params.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.notes_horizontal_margin_end));
        binding.scrollView.setLayoutParams(params);
    }

    private void setTitlePadding() {
        int paddingHorizontal = getResources().getDimensionPixelSize(R.dimen.notes_horizontal_margin);
        binding.noteTitle.setPadding(paddingHorizontal, binding.noteTitle.getPaddingTop(), paddingHorizontal,
                binding.noteTitle.getPaddingBottom());
    }

    public void refreshFloatPosition() {
        //大屏和小屏样式不一样，需要单独控制
        boolean largeOriLand = getActivity() != null ? ScreenUtils.isLargeScreenMode(getActivity()) : false;
        //悬浮窗重置
        if (FloatingViewUtils.getInstance().isCreatFloatWindow()) {
            FloatingViewUtils.getInstance().setContext(getActivity());
            Logger.d("onConfigurationChanged largeScreenMode:" + largeOriLand + " ;isPadMode:" + this.isPadMode
                    + "  screenWidth " + screenWidth + " currentScreenWidth:" + this.currentScreenWidth);
            // The floating toolbar is rebuilt when large-screen mode flips, or when the width
            // changes while in large-screen mode. For example, going from 1600 to 2560 px in
            // large-screen mode rebuilds it. Outside large-screen mode a width change only updates
            // the toolbar width.
            if (this.isPadMode != largeOriLand || (this.currentScreenWidth != screenWidth && largeOriLand)) {
                this.currentScreenWidth = screenWidth;
                Logger.d("refreshFloatPosition ,need reInit floatingview");
                FloatingViewUtils.getInstance().unInit();
                if (this.mCustomView != null) {
                    setFloatViewUtils(largeOriLand);
                }
                this.isPadMode = largeOriLand;
            } else if (this.isPadMode) {
                FloatingViewUtils.getInstance().updateViewPosition(true);
            } else {
                FloatingViewUtils.getInstance().updateToolbarWidth(screenWidth);
            }
            Logger.d("onConfigurationChanged isPadMode:" + this.isPadMode);
        } else if (this.isPadMode != largeOriLand) {
            FloatingViewUtils.getInstance().unInit();
            this.isPadMode = largeOriLand;
        }
    }

    /**
     * In T_MODE undo and redo are INVISIBLE, so they keep their space. Otherwise they are shown
     * and their drawables are reloaded from the theme context to follow the current theme. Without
     * a mode manager nothing changes.
     */
    private void changeTitleEditUndoRedoImg() {
        if (mNoteModeManager == null) {
            return;
        }

        if (mNoteModeManager.getMode() != NoteMode.T_MODE) {
            binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvUndo.setVisibility(View.VISIBLE);
            binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvRedo.setVisibility(View.VISIBLE);
        }

        if (mNoteModeManager.getMode() != NoteMode.T_MODE) {
            Logger.d("button show drawable_undo");
            binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvUndo.setImageDrawable(getThemeContext().
                    getDrawable(R.drawable.drawable_undo));
            binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvRedo.setImageDrawable(getThemeContext().
                    getDrawable(R.drawable.drawable_redo));
        } else {
            Logger.d("T_MODE hide button");
            binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvUndo.setVisibility(View.INVISIBLE);
            binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvRedo.setVisibility(View.INVISIBLE);
        }
    }
}
