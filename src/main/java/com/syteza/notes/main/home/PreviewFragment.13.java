package com.syteza.notes.main.home;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import androidx.fragment.app.FragmentActivity;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.main.R;
import com.syteza.notes.main.databinding.FragmentPreviewBinding;
import com.syteza.notes.main.edit.NoteMode;
import com.syteza.notes.main.edit.NoteModeListener;
import com.syteza.notes.main.edit.NoteModeManager;
import com.syteza.notes.main.sdk.EngineImplProxy;
import com.syteza.notes.main.ui.edit.undoredo.CommandExecutor;
import com.syteza.notes.main.ui.viewmodel.GraffitiViewUtil;
import com.syteza.notes.main.ui.viewmodel.NoteGraffitiHelper;
import com.syteza.notes.main.ui.viewmodel.PopupViewUtils;
import com.syteza.notes.main.ui.viewmodel.VoiceViewModel;
import com.syteza.notes.main.utils.ContextHelperKt;
import com.syteza.notes.main.utils.DoublePointClickHelper;
import com.syteza.notes.main.utils.FloatingViewUtils;
import com.syteza.notes.main.utils.ImeUtilsKt;
import com.syteza.notes.main.utils.KeyboardChangeListener;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.main.widget.tuya.GraffitiHelper;
import com.syteza.notes.main.widget.tuya.SdkCustomView;
import com.syteza.notes.main.widget.tuya.SelectPopupWindow;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.ScreenUtils;
import com.syteza.notes.utils.SettingsUtils;
import zui.app.MessageDialog;

public class PreviewFragment extends Hilt_PreviewFragment<FragmentPreviewBinding> implements NoteModeListener,  View.OnClickListener,
        NotesEditText.NoteEditImageListener, NotesEditText.TextChangeListener, View.OnFocusChangeListener ,
        VoiceViewModel.StopVoiceInterface, GraffitiViewUtil.onCustomViewEmpty, KeyboardChangeListener.KeyboardListener,
        DoublePointClickHelper.DoublePointClickListener {

    private String before_text_change;
    private String before_title_change;

    private EngineImplProxy engineImplProxy;

    private boolean isChange;
    private boolean isHideKeyboardByMode;
    private boolean isPadMode;

    private NoteGraffitiHelper mNoteGraffitiHelper ;

    public NoteModeManager mNoteModeManager;

    private SdkCustomView mCustomView;

    private final CommandExecutor mCommandExecutor;

    private MessageDialog mAutoShapeDialog;


    private SelectPopupWindow selectPopupWindow;

    private PopupViewUtils mPopupViewUtils;

    private View titileDisplayView;
    private int mPenColorId;
    private int mWaterPenColorId;
    private int mAutoShapeColorId;
    private int mFloatBarMenuFlag;
    private int mPenType;
    private int mRubberType;
    private Context mContext;
    private Note mNoteInfo;
    private MainViewModel mainViewModel;
    int screenWidth;

    private int currentScreenWidth;
    private boolean isClickedImage;
    private boolean mShortCutsVoiceFlag;
    private boolean isClickedFinish;
    public boolean isVoicing;//true:录音状态中
    public boolean isEditActivity;
    boolean system24Hour;//是否24小时式
    private final int editBottomHeight;

    public interface onCustomViewEmpty{
        void setCustomViewEmpty(boolean isEmpty);
    }


    @Override
    public void onNoteModeChanged() {
        if(getActivity() == null){
            return;
        }
        boolean isLargeScreen = ScreenUtils.isLargeScreenMode(getActivity());
        Logger.i("onNoteModeChanged :: " + mNoteModeManager.getMode());
        if (mNoteModeManager.getMode() != NoteMode.PEN) {
            // Stores the graffiti state as "1" outside pen mode and "2" in pen mode.
            Utils.save2SharedPreferences("graffiti_state", "1");
            // Called with isPenMode false, so this can only restore the default bottom padding,
            // never clear it.
            updateEditBottomPadding(mCustomView, false);
        } else {
            Utils.save2SharedPreferences("graffiti_state", "2");
        }
        setKeyboardEnableByMode();
        //修改编辑状态下选中“写字板”逻辑
        if (mNoteModeManager.isExitTMode() && FloatingViewUtils.getInstance().isWritingChecked()) {
            FloatingViewUtils.getInstance().setWritingChecked(false);
        }
        switch (mNoteModeManager.getMode()) {
            case ADD:
                mainViewModel.updateIsEditState(true);
                if(!mNoteModeManager.getStylusPenType()) {
                    binding.editContent.requestFocus();
                    binding.editContent.setCursorVisible(true);
                    FloatingViewUtils.getInstance().hideFloatWindow();
                    showInputMethod();
                    GraffitiHelper.PEN_MODE = false;
                    mCustomView.setVisibility(View.GONE);

                    if (getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_PORTRAIT) {//竖屏
                        //如果是平板的话就停留在底部新建
                        if (ScreenUtils.isPad(mContext)) {
                            setBottomEditBarShow(View.VISIBLE);
                        }
                    } else {//横屏
                        binding.titleActivityEditLayout.editActivityBottomLl.getRoot().setVisibility(View.VISIBLE);
                    }
                }
                dismissPop();
                updateViewByMode(false);

                binding.titleActivityEditLayout.tvTitleEditName.setText(getResources().getText(R.string.new_note));
                Logger.d("tvTitleEditName:R.string.new_note");
                binding.titleActivityEditLayout.tvTitleEditFinish.setVisibility(View.VISIBLE);
                binding.titleActivityEditLayout.ivTitleShowShare.setVisibility(View.GONE);

                if (!isLargeScreen) {
                    binding.titleActivityEditLayout.editActivityBottomLl.getRoot().setVisibility(View.VISIBLE);
                    if (binding.editBottomBarPhone.getRoot().getVisibility() != View.VISIBLE) {
                        binding.editBottomBarPhone.getRoot().setVisibility(View.VISIBLE);
                    }
                }
                //通笔时不支持打开输入法
                if(!mNoteModeManager.getStylusPenType()) {
                    //Focus
                    focusAbleEditText(binding.noteTitle,true);
                    focusAbleEditText(binding.editContent,true);
                    focusEditText(binding.noteTitle, true);
                    // Content focus is skipped when opened from the voice shortcut.
                    focusEditText(binding.editContent, !mShortCutsVoiceFlag);
                } else {
                    binding.noteTitle.setEnabled(false);
                    binding.editContent.setEnabled(false);
                }
                isClickedFinish = false;

                Logger.d("PJ --> ADD Focus: " + binding.editContent.isFocused());

                break;
            case EDIT:
                mainViewModel.updateIsEditState(true);
                showEditBottomBarFloat();
                if (!isLargeScreen) {
                    setBottomEditBarShow(View.GONE);
                }
                Logger.i("isPenToEdit = " + mNoteModeManager.isPenToEdit());
                // Leaving pen mode for edit first saves any empty graffiti span.
                if (mNoteModeManager.isPenToEdit()) {
                    if (mNoteGraffitiHelper != null) {
                        mNoteGraffitiHelper.saveOldEmptyGraffitiSpan(binding.editContent, mCustomView, engineImplProxy, true, true);
                    }
                }
                //Focus
                focusAbleEditText(binding.editContent,true);
                focusAbleEditText(binding.noteTitle,true);
                // An existing focus and cursor are kept. Focus is only forced when neither field
                // has it.
                if (!binding.noteTitle.hasFocus() && !binding.editContent.hasFocus()) {
                    focusEditText(binding.noteTitle, true);
                    focusEditText(binding.editContent, true);
                }

                binding.editContent.enableMovement();
                // Empty content gets an explicit cursor at 0.
                if (binding.editContent.length() == 0) {
                    binding.editContent.setSelection(0);
                }

                Logger.d("ZAR--->isClickedFinish: "+isClickedFinish);
                // The heading reads edit_note only after finish has been clicked. Otherwise it
                // stays new_note.
                if (isClickedFinish){
                    binding.titleActivityEditLayout.tvTitleEditName.setText(getResources().getText(R.string.edit_note));
                    Logger.d("ZAR--->tvTitleEditName:R.string.edit_note");
                }else {
                    binding.titleActivityEditLayout.tvTitleEditName.setText(getResources().getText(R.string.new_note));
                    Logger.d("ZAR--->tvTitleEditName:R.string.new_note");
                }
                removeLink();//取消链接
                updateViewByMode(false);
                isClickedImage = false;
                GraffitiHelper.PEN_MODE = false;
                FloatingViewUtils.getInstance().unInit();
                dismissPop();

                if (!FloatingViewUtils.getInstance().getIsPerformLongClick()) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // The keyboard is skipped only when it was hidden on purpose and T mode is
                        // being left. A pending long click on the floating bar suppresses it in
                        // every case.
                        if (!isHideKeyboardByMode || !mNoteModeManager.isExitTMode()) {
                            ImeUtilsKt.showIme(activity, binding.noteTitle.hasFocus() ? binding.noteTitle : binding.editContent);
                        } else {
                            Logger.d("floatingView keyboard click");
                        }
                    }
                }
                binding.editContent.resetToOriginalMinHeight();
                break;

            case PEN:
                binding.scrollView.setToPen(true);
                mainViewModel.updateIsEditState(true);
                //更新（隐藏）底部栏
                hideEditBottomBarIsPad();
                updateViewByMode(false);
                hideEditBottomBarFloat();
                removeLink();//取消链接
                GraffitiHelper.PEN_MODE = true;
                hideInputMethod();

                updateBluetoothStatus();
                focusAbleEditText(binding.editContent,false);
                focusAbleEditText(binding.noteTitle,false);

                //从T-写字模式切到P-手绘模式时不重新初始化笔的样式
                if (!mNoteModeManager.isTModeToPen()) {
                    binding.titleActivityEditLayout.tvTitleEditName.setText(getResources().getText(isClickedFinish ? R.string.edit_note : R.string.new_note));
                    setFloatViewUtils(isLargeScreen);
                    // Remembers the width the floating bar was set up for.
                    currentScreenWidth = screenWidth;
                    initPenStatu();
                    // Posted so the pen selection runs after the custom view's pending layout
                    // work.
                    mCustomView.post(this::setPenSelect);
                    FloatingViewUtils.getInstance().setPenSelected();
                    mFloatBarMenuFlag = 1;
                }
                break;

            case SHOW:
                mainViewModel.updateIsEditState(false);
                //隐藏底部栏
                hideEditBottomBarFloat();
                binding.titleActivityEditLayout.tvTitleEditName.setVisibility(View.INVISIBLE);
                // Returning here also skips the steps after the switch: the keyboard flag reset,
                // the graffiti edge-line check, the undo/redo icons and the full-screen reset.
                if(mNoteInfo == null) {
                    return;
                }
                String noteDate;
                if (system24Hour) {
                    noteDate = Utils.getYearMonthDayHourMinute(mNoteInfo.getModifiedTime());
                } else {
                    noteDate = Utils.getYearMonthDayHourMinuteIn12Hour(mNoteInfo.getModifiedTime());
                }
                try {
                    if (Utils.isChinese()) {
                        // Chinese dates are split at the first space into date and time. With no
                        // space, indexOf gives -1, substring throws, and the catch below leaves
                        // both labels unchanged.
                        binding.titleActivityEditLayout.tvTitleShowDate.setText(noteDate.substring(0, noteDate.indexOf(" ")).trim());
                        binding.titleActivityEditLayout.tvTitleShowTime.setText(noteDate.substring(noteDate.indexOf(" ")).trim());
                    } else {
                        // Other locales split at the last comma. A missing comma gives -1 and
                        // throws in the same way.
                        int separatorIndex = noteDate.lastIndexOf(",");
                        binding.titleActivityEditLayout.tvTitleShowDate.setText(noteDate.substring(0, separatorIndex).trim());
                        binding.titleActivityEditLayout.tvTitleShowTime.setText(noteDate.substring(separatorIndex + 1).trim());
                    }
                } catch (Exception e) {
                    Logger.e("exception " + e.getMessage());
                }
                focusEditText(binding.editContent, false);
                focusEditText(binding.noteTitle, false);
                focusAbleEditText(binding.editContent, false);
                focusAbleEditText(binding.noteTitle, false);
                linkNoteData();
                updateViewByMode(true);
                hideInputMethod();
                GraffitiHelper.PEN_MODE = false;
                FloatingViewUtils.getInstance().hideFloatWindow();
                dismissPop();
                binding.editContent.resetToOriginalMinHeight();
                break;

            case ISIMGSPANDRAG:
                mainViewModel.updateIsEditState(false);

                focusAbleEditText(binding.editContent,true);
                focusAbleEditText(binding.noteTitle,false);

                focusEditText(binding.noteTitle, false);
                focusEditText(binding.editContent, true);
                break;
            case T_MODE:
                mNoteGraffitiHelper.saveOldEmptyGraffitiSpan(binding.editContent, mCustomView, engineImplProxy, true, true);
                focusAbleEditText(binding.noteTitle, true);
                focusAbleEditText(binding.editContent, true);
                break;
        }

        // The flag only applies to the switch it was set for. The SHOW branch can return early and
        // skip this reset.
        isHideKeyboardByMode = false;//模式切换后重置

        mNoteGraffitiHelper.checkGraffitiViewEdgeLineIsHideIfNeed(mNoteModeManager.getMode());

        changeTitleEditUndoRedoImg();
        if (!isEditActivity) {
            resetBackMainAndFullScreen();
        }
    }

    public void setKeyboardEnableByMode() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // In SHOW mode, FLAG_ALT_FOCUSABLE_IM lets the window work without the input method. Every
        // other mode clears it so the keyboard can attach again.
        if (mNoteModeManager.getMode() == NoteMode.SHOW) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    /**
     * Padding is cleared only for an auto-increasing view in pen mode. It is left alone when
     * already at editBottomHeight or while the keyboard is up. Otherwise it is restored. Left, top
     * and right padding are always set to 0.
     */
    private void updateEditBottomPadding(SdkCustomView customView,  boolean isPenMode) {
        if (customView == null || mNoteModeManager == null) {
            Logger.e("updatePaddingByMode return");
            return;
        }
        int padding = binding.editContent.getPaddingBottom();
        Logger.i("updateEditBottomPadding: " + padding
                + "; isAutoIncrease: " + customView.isAutoIncrease()
                + "; isPenMode: " + isPenMode);
        if (customView.isAutoIncrease() && isPenMode) {
            Logger.i("padding bottom 0");
            binding.editContent.setPadding(0, 0, 0, 0);
        } else if (padding == editBottomHeight
                || ImeUtilsKt.hasIme(binding.editContent)) {
            //不用重置padding bottom
        } else {
            Logger.i("set padding bottom default.");
            binding.editContent.setPadding(0, 0, 0, editBottomHeight);
        }
    }

    private void dismissPop(){
        //点击模式切换的时候收起包括画笔、橡皮等在内的所有弹框
        if(mPopupViewUtils.isPoupShow()){
            mPopupViewUtils.dismissPop();
        }

        if(mAutoShapeDialog != null && mAutoShapeDialog.isShowing()){
            // Closing a visible auto-shape dialog here records "1" under auto_shape_dialog_flag.
            Utils.save2SharedPreferences("auto_shape_dialog_flag", "1");
            mAutoShapeDialog.dismiss();
        }

        dismissSelectPop();
    }

    private void dismissSelectPop() {
        if (selectPopupWindow != null && selectPopupWindow.isShowing()) {
            Logger.i("Dismiss selectPopupWindow ... ");
            selectPopupWindow.dismiss();
        }
    }

    public void setFloatViewUtils(boolean isPadMode) {
        // Stored before the activity check, so it is updated even when the rest is skipped.
        this.isPadMode = isPadMode;
        if(getActivity() == null) {
            return;
        }
        FloatingViewUtils.getInstance().init(getActivity());
        updateUndoRedoState();
        FloatingViewUtils.getInstance().showFloatingWindow();

        // The write option is hidden when the foreground activity name contains "EditActivity". In
        // that case note_edit_content is set to 0.
        FloatingViewUtils.getInstance().setShowWrite(!getForegroundActivity().contains("EditActivity"));
        FloatingViewUtils.getInstance().setWriteVisibility(FloatingViewUtils.getInstance().isShowWrite() ? View.VISIBLE : View.GONE);
        if (!FloatingViewUtils.getInstance().isShowWrite()) {
            SettingsUtils.setNoteEditContent("note_edit_content", 0);
        } else {
            FloatingViewUtils.getInstance().setWritingEnable(Utils.isWritingEnable(getActivity()));
        }
        initToolbarClickListener();
        // Posted so colors are applied after the view's queued work. If mNoteInfo is null, the
        // last pen type and colors are reused.
        mCustomView.post(() -> {
            if (mNoteInfo != null) {
                mPenType = mNoteInfo.getPenType();
                mPenColorId = mNoteInfo.getPenColor();
                mWaterPenColorId = mNoteInfo.getWaterPenColor();
                mAutoShapeColorId = mNoteInfo.getAutoShapeColor();
            }
            FloatingViewUtils.getInstance().setDarkModeOrBrightMode(mPenType, mPenColorId, mWaterPenColorId, mAutoShapeColorId, mFloatBarMenuFlag, mRubberType);
        });
    }

    //笔记预览模式
    private void updateViewByMode(boolean isPreview){
        binding.titleActivityEditLayout.tvTitleEditFinish.setVisibility(isPreview ? View.GONE : View.VISIBLE);

        // 编辑界面隐藏分享按钮
        if (isEditActivity) {
            binding.titleActivityEditLayout.ivTitleShowShare.setVisibility(View.GONE);
        } else {
            binding.titleActivityEditLayout.ivTitleShowShare.setVisibility(isPreview ? View.VISIBLE : View.GONE);
        }
        //仅预览模式显示时间文本
        binding.titleActivityEditLayout.rlTitleShowDateLayout.setVisibility(isPreview ? View.INVISIBLE : View.GONE);

        //仅编辑模式显示顶部标题，切换时相互覆盖
        titileDisplayView = isPreview ? binding.titleActivityEditLayout.rlTitleShowDateLayout : binding.titleActivityEditLayout.tvTitleEditName;

        //初始化显示 或 录音关闭显示
        boolean isVoiceOn = binding.editActivityBottomRecordVoice.isRecording();

        Logger.d("updateViewByMode:(!showMode && !recordVoice)="+(!isPreview && !isVoiceOn));
        // In portrait the bottom bar is shown only on pads in non-preview, non-pen mode with no
        // recording. In landscape the bar is left untouched in pen mode.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            setBottomEditBarShow((!isPreview && !mNoteModeManager.getMode().equals(NoteMode.PEN) && !isVoiceOn && ScreenUtils.isPad(mContext))?View.VISIBLE:View.GONE);
        } else {
            //底部栏增加限制（非批注模式下显示）
            if (!mNoteModeManager.getMode().equals(NoteMode.PEN)) {
                binding.titleActivityEditLayout.editActivityBottomLl.getRoot().setVisibility((!isPreview && !isVoiceOn) ? View.VISIBLE : View.GONE);
            }
        }

        // On phones this runs last and overrides the landscape setting above, pen mode included.
        if (!ScreenUtils.isPad(mContext)) {
            binding.titleActivityEditLayout.editActivityBottomLl.getRoot().setVisibility(isPreview ? View.GONE : isVoiceOn ? View.GONE : View.VISIBLE);
        }

        //完成按钮显示
        if(binding.titleActivityEditLayout.tvTitleEditFinish.getVisibility() == View.VISIBLE){
            checkTitleEditFinishState();
        }
        
        updateTitileVisibility();
    }

    private void hideInputMethod() {
        ContextHelperKt.hideInputMethod(getContext(), getEditText().getWindowToken());
    }

    private void showInputMethod() {
        if(binding.noteTitle != null && binding.noteTitle.hasFocus()) {
            ContextHelperKt.showInputMethod(getContext(), binding.noteTitle);
        } else {
            ContextHelperKt.showInputMethod(getContext(), getEditText());
        }
    }

    @Override
    public void onTextChanged() {
        // The finish state is checked even during recording. Undo/redo and isChange are not
        // updated until recording stops.
        checkTitleEditFinishState();
        if (isVoicing) {
            return;
        }
        checkIvUndoRedoUpdateState();
        Editable content = binding.editContent.getText();
        String title = binding.noteTitle.getText().toString();
        // isChange is false only when both content and title match the saved before_ snapshots.
        if(content.toString().equals(before_text_change) && title.equals(before_title_change)){
            isChange = false;
        }else {
            isChange = true;
        }
    }

    /**
     * 更新撤销/重做按钮状态
     */
    private void checkIvUndoRedoUpdateState() {
        boolean isUndo = false;
        boolean isRedo = false;
        // Pen strokes use the engine's history, and only while the custom view is visible. The
        // engine is asked only when the view's own counters are above 0. Text uses
        // mCommandExecutor.
        if(mNoteModeManager.getMode() == NoteMode.PEN && mCustomView.getVisibility() == View.VISIBLE){
            if(mCustomView.mUndoCount > 0) {
                isUndo = engineImplProxy.canUndo(mCustomView);
            }
            if(mCustomView.mRedoCount > 0) {
                isRedo = engineImplProxy.canRedo(mCustomView);
            }
        } else {
            isUndo = mCommandExecutor.isUndoable();
            isRedo = mCommandExecutor.isRedoable();
        }

        Logger.d("checkIvUndoRedoUpdateState, isUndo" + isUndo + "; isRedo: " + isRedo);

        binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvUndo.setEnabled(isUndo);//撤销
        binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvRedo.setEnabled(isRedo);//重做

        // The portrait bottom bar mirrors the title bar so both show the same state.
        binding.editBottomBarPortrait.editActivityIvUndo.setEnabled(isUndo);
        binding.editBottomBarPortrait.editActivityIvRedo.setEnabled(isRedo);
    }

    @Override
    public String getNoteInfoUUID() {
        // Without loaded note info there is no UUID, and null is returned.
        if(mNoteInfo == null){
            return null;
        }else {
            return getNoteInfo().getUuid();
        }
    }

    @Override
    public Long getNoteID() {
        return getNoteInfo().getId();
    }
}
