package com.syteza.notes.main.home;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import com.lenovo.api.stylusdraw.data.DoodleUEAnalyze;
import com.lenovo.api.stylusdraw.data.DoodleUEListener;
import com.syteza.notes.analyze.UeAnalyze;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.main.R;
import com.syteza.notes.main.common.share.Share2NoteParser;
import com.syteza.notes.main.databinding.FragmentPreviewBinding;
import com.syteza.notes.main.edit.NoteMode;
import com.syteza.notes.main.edit.NoteModeListener;
import com.syteza.notes.main.edit.NoteModeManager;
import com.syteza.notes.main.sdk.EngineImplProxy;
import com.syteza.notes.main.ui.edit.ImageEditHelper;
import com.syteza.notes.main.ui.edit.LinkManager;
import com.syteza.notes.main.ui.edit.paragraph.Selection;
import com.syteza.notes.main.ui.edit.spans.EmptyGraffitiSpan;
import com.syteza.notes.main.ui.edit.spans.ImageSpan;
import com.syteza.notes.main.ui.edit.voice.VoiceClickListener;
import com.syteza.notes.main.ui.viewmodel.GraffitiViewUtil;
import com.syteza.notes.main.ui.viewmodel.NoteGraffitiHelper;
import com.syteza.notes.main.ui.viewmodel.PreviewViewModel;
import com.syteza.notes.main.ui.viewmodel.VoiceViewModel;
import com.syteza.notes.main.utils.DialogManager;
import com.syteza.notes.main.utils.DoublePointClickHelper;
import com.syteza.notes.main.utils.FloatingViewUtils;
import com.syteza.notes.main.utils.KeyboardChangeListener;
import com.syteza.notes.main.utils.KeyguardToast;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.main.widget.PicLongClickPop;
import com.syteza.notes.main.widget.tuya.SdkCustomView;
import com.syteza.notes.utils.DeviceUtils;
import com.syteza.notes.utils.FastClickUtil;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.PermissionLauncher;
import com.syteza.notes.utils.ScreenUtils;
import java.util.HashMap;
import java.util.Map;

import dagger.hilt.android.AndroidEntryPoint;
import kotlinx.coroutines.Job;

import zui.app.ActionDialog;

@AndroidEntryPoint
public class PreviewFragment extends Hilt_PreviewFragment<FragmentPreviewBinding>
        implements NoteModeListener, View.OnClickListener, NotesEditText.NoteEditImageListener,
        NotesEditText.TextChangeListener, View.OnFocusChangeListener, VoiceViewModel.StopVoiceInterface,
        GraffitiViewUtil.onCustomViewEmpty, KeyboardChangeListener.KeyboardListener,
        DoublePointClickHelper.DoublePointClickListener {

    private Context mContext;
    private Note mNoteInfo;
    public NoteModeManager mNoteModeManager;
    private VoiceViewModel voiceViewModel;
    private Map<SdkCustomView, GraffitiViewUtil> mGraffitiViewUtilMap;
    private MainViewModel mainViewModel;
    private PicLongClickPop mPicLongClickPop;
    private boolean isGraffitiContentChanged;
    private Job linkSpanJob;
    private boolean isPadMode;
    private long mLastClickTime;
    private DoodleUEListener mDoodleUEListener;
    private screenLockCreateFinshListener screenLockCreateFinshListener;
    private boolean syncDeleteFromOther;
    private boolean isClickedFinish;
    private EngineImplProxy engineImplProxy;
    private String dialogKey; // 用于key某个对话框是否打开
    private KeyboardChangeListener keyboardChangeListener;
    private NoteGraffitiHelper mNoteGraffitiHelper;
    private PreviewViewModel previewViewModel;
    private SdkCustomView mCustomView;
    public boolean isEditActivity;
    public boolean isVoicing;
    private LinkManager mLinkManager;
    private ImageSpan mClickedImageSpan;
    private boolean isAiNoteType;
    private boolean needHideKeyBoard;
    private ContentObserver mAccessibilityContentObserver;
    private VoiceClickListener mVoiceClickListener;
    private final PermissionLauncher permissionLauncher;

    @Override
    public void onResume() {
        super.onResume();
        mNoteGraffitiHelper.updateInfo(binding.scrollView, binding.editContent,
                engineImplProxy, mGraffitiViewUtilMap);
        DoodleUEAnalyze.getInstance().addListener(mDoodleUEListener);
        updateGraffitiState();
        setEditTitleMargin();
        registerGotoRecentsReceiver();
        initEditBottom();
        // On a pad the floating edit bottom bar is hidden.
        if (ScreenUtils.isPad(mContext)) {
            hideEditBottomBarFloat();
        }
        DoublePointClickHelper.getInstance().setDoublePointClickListener(this);
        Logger.d("isCreatFloatWindow: " + FloatingViewUtils.getInstance().isCreatFloatWindow());
        // The floating window's writing switch follows the current writing setting. When writing
        // is off it is also unchecked.
        if (FloatingViewUtils.getInstance().isCreatFloatWindow()) {
            if (Utils.isWritingEnable(mContext)) {
                FloatingViewUtils.getInstance().setWritingEnable(true);
            } else {
                FloatingViewUtils.getInstance().setWritingChecked(false);
                FloatingViewUtils.getInstance().setWritingEnable(false);
            }
        }
        if (isAiNoteType && mNoteInfo != null) {
            dealAiVoiceImage(mNoteInfo.getAiNotesVoicePicture());
        }

        // A hidden custom view means no selection pop should remain.
        if (mCustomView.getVisibility() == View.GONE) {
            dismissSelectPop();
        }

        updateTitileVisibility();

        // In SHOW mode the body must not keep focus.
        if (mNoteModeManager != null && mNoteModeManager.getMode() == NoteMode.SHOW) {
            binding.editContent.clearFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The popup menu is dismissed before its owning pop.
        if (mPicLongClickPop != null && mPicLongClickPop.isShowing()) {
            if (mPicLongClickPop.mPopupMenu != null) {
                mPicLongClickPop.mPopupMenu.dismiss();
            }
            mPicLongClickPop.dismiss();
        }
        if (linkSpanJob != null && linkSpanJob.isActive()) {
            linkSpanJob.cancel(null);
        }
        Logger.d("onPause---> removeFloatView ");
        // The body is re-enabled in case it was left disabled while paused.
        if (!binding.editContent.isEnabled()) {
            binding.editContent.setEnabled(true);
        }
        hideInputMethod();
        unregisterGotoRecentsReceiver();

        // Voice recording stops on pause only outside pad mode.
        if (!isPadMode && isVoicing) {
            stopVoice();
        }
    }

    /**
     * Saves only if a recording was running, but always clears the voicing flag and mirrors it to
     * DeviceUtils.
     */
    public void stopVoice() {
        if (binding.editActivityBottomRecordVoice.isRecording()) {
            voiceViewModel.stopVoice(() -> mVoiceClickListener);
            saveData();
        }
        isVoicing = false;
        DeviceUtils.setIsVoicing(isVoicing);
    }

    @Override
    public void onDestroyView() {
        Logger.d("onDestroyView......");
        // The mode is put back to SHOW before the base class tears down the view.
        if (mNoteModeManager != null) {
            mNoteModeManager.setMode(NoteMode.SHOW);
        }
        super.onDestroyView();
        // The singleton click helper must not keep this fragment as its listener.
        DoublePointClickHelper.getInstance().setDoublePointClickListener(null);
        if (engineImplProxy != null) {
            engineImplProxy.releaseOpenedPartList();
            // Nulled after release so that the later checks for a live engine proxy see it as
            // gone.
            engineImplProxy = null;
        }
        mGraffitiViewUtilMap.clear();
        mLinkManager.stopLoad();
        if (linkSpanJob != null && linkSpanJob.isActive()) {
            linkSpanJob.cancel(null);
        }
        unregisterShutDownReceiver();
        unRegisterPenClickReceiver();
        hideInputMethod();
        FloatingViewUtils.getInstance().unInit();
        dismissPop();
        if (keyboardChangeListener != null) {
            keyboardChangeListener.destroy();
        }
        if (mAccessibilityContentObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mAccessibilityContentObserver);
        }
        mNoteGraffitiHelper.releaseInfo();
    }

    public interface screenLockCreateFinshListener {
        void clickFinsh(boolean finish);
    }

    public interface onCustomViewEmpty {
        void setCustomViewEmpty(boolean isEmpty);
    }

    private Share2NoteParser shareParser;
    private Intent intent;

    public void setIntentFromShare(Intent intent) {
        this.intent = intent;
    }

    /**
     * The intent is cleared only after shared data was inserted, so a failed parse or a null
     * result leaves it in place. Shared text is always inserted at offset 0 of the body.
     */
    public void fetchNoteFromShare() {
        if (intent == null) {
            return;
        }
        String type = intent.getType();
        Logger.d("parse type " + type);
        if (type == null) {
            return;
        }
        Share2NoteParser parser = shareParser = new Share2NoteParser(getActivity(), intent);
        // A vCard needs the contacts permission before parse() can read it. When the permission is
        // missing, the insert happens later in the launcher callback.
        if (type.equals("text/x-vcard")) {
            // 需要动态申请读取联系人权限
            if (!PermissionLauncher.Companion.isPermissionsGranted(getActivity(), PermissionLauncher.Companion.getPremissionsReadContacts())) {
                permissionLauncher.launch(PermissionLauncher.Companion.getPremissionsReadContacts(), result -> {
                    Logger.d("contacts permission result.isGrantedAll() = " + result.isGrantedAll());
                    if (!result.isGrantedAll()) {
                        showToastByActivity(R.string.app_permission_denied);
                    } else {
                        if (parser.parse()) {
                            if (shareParser.getData() != null) {
                                binding.editContent.getText().insert(0, shareParser.getData());
                                intent = null;
                            }
                        }
                    }
                });
            } else { // 权限已经被申请了，可以出入联系人share的信息
                if (parser.parse()) {
                    if (shareParser.getData() != null) {
                        binding.editContent.getText().insert(0, shareParser.getData());
                        intent = null;
                    }
                }
            }
        } else if (parser.parse()) {
            String data = shareParser.getData();
            if (data != null) {
                if (shareParser.isImage()) {
                    // The custom view is cleared before the shared image is inserted.
                    binding.scrollView.setCustomView(null);
                    insertImage(Uri.parse(data));
                } else {
                    binding.editContent.getText().insert(0, data);
                }
                intent = null;
            }
        }
    }

    /**
     * Splits source at start. The part before goes to the title, and the rest is trimmed and
     * placed at the head of the body with the cursor after it. The body is only changed while the
     * title still has focus.
     */
    private void handleEnterInput(String source, int start) {
        try {
            voiceViewModel.setIgnoreTitleEditorChanged(true);
            binding.noteTitle.setText(source.substring(0, start));
            if (binding.noteTitle.hasFocus()) {
                String editNote = source.substring(start);
                binding.editContent.getText().insert(0, editNote.trim());
                binding.editContent.setEnabled(true);
                focusEditText(binding.editContent, true);
                binding.editContent.setSelection(editNote.trim().length());
                voiceViewModel.setIgnoreTitleEditorChanged(false);
            }
        } catch (Exception e) {
            Logger.e("handleEnterInput error :: " + e);
        }
    }

    /**
     * Writes "2" in PEN mode and "1" otherwise. It writes nothing while the edit activity is
     * showing, so that screen's state is kept.
     */
    private void updateGraffitiState() {
        if (FloatingViewUtils.isEditActivity) {
            Logger.i("editActivity showing.");
        } else {
            if (mNoteModeManager != null && mNoteModeManager.getMode() == NoteMode.PEN) {
                Utils.save2SharedPreferences("graffiti_state", "2");
            } else {
                Utils.save2SharedPreferences("graffiti_state", "1");
            }
        }
    }

    /**
     * Cuts an over-long title back to 200 chars by keeping only the part of the newly inserted run
     * that still fits. Any exception is logged and swallowed.
     */
    private void handleBeyondLength(String source, int start, int count) {
        try {
            int MAX_TITLE_COUNT = 200;
            StringBuilder stringBuilder = new StringBuilder(source);
            // source already holds the inserted text, so source.length() - count is the length
            // before insertion. For example, 195 chars before and 10 pasted at start 50 gives a
            // source of 205 and remainLength 5: five pasted chars are kept and source[55, 60) is
            // removed.
            int remainLength = MAX_TITLE_COUNT - (source.length() - count);
            String deleteString = source.subSequence(start, start + count).toString();

            // If the cut would fall between a high and a low surrogate, one more char is dropped
            // so that no half of a surrogate pair is left in the title.
            if (remainLength > 0 &&
                    Character.isHighSurrogate(deleteString.charAt(remainLength - 1))
                    && Character.isLowSurrogate(deleteString.charAt(remainLength))) {
                stringBuilder.delete(start + remainLength - 1, start + count);
                // The flag is raised around setText so that the title change listener ignores this
                // edit made by the code itself.
                voiceViewModel.setIgnoreTitleEditorChanged(true);
                binding.noteTitle.setText(stringBuilder);
                binding.noteTitle.setSelection(start + remainLength - 1);
                voiceViewModel.setIgnoreTitleEditorChanged(false);
            } else {
                stringBuilder.delete(start + remainLength, start + count);
                voiceViewModel.setIgnoreTitleEditorChanged(true);
                binding.noteTitle.setText(stringBuilder);
                binding.noteTitle.setSelection(start + remainLength);
                voiceViewModel.setIgnoreTitleEditorChanged(false);
            }
        } catch (Exception e) {
            Logger.e("handleBeyondLength error :: " + e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Parses the stored share parser again once the permission is granted, then inserts its
        // text or image at the head of the body.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (shareParser != null) {
                    shareParser.parse(); // 可以读取联系人，并生成string数据
                    Logger.d("request read contact");
                    String data = shareParser.getData();
                    if (data != null) {
                        Logger.d("onRequestPermission " + data);
                        if (shareParser.isImage()) {
                            insertImage(Uri.parse(data));
                        } else {
                            binding.editContent.getText().insert(0, data);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before any state changes or analytics are recorded.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        needHideKeyBoard = true;
        mLastClickTime = System.currentTimeMillis();
        int id = v.getId();
        // Collects the "type" reported with ZNO119 at the end. Buttons that set no type send an
        // empty map, and the dialog-dismiss return below sends nothing.
        Map<String, String> map = new HashMap<>();
        if (id == R.id.edit_activity_iv_check) {
            map.put("type", "4");
            Selection selection = new Selection(binding.editContent);
            // Undo history is recorded only when the selection does not sit beside a voice or
            // image span.
            if (!binding.editContent.checkForVoiceSide(selection.start())
                    && !binding.editContent.checkForImageSide(selection.start(), (selection.end() - selection.start()))) {
                binding.editContent.addHistory(
                        binding.editContent.clone(binding.editContent.getText()),
                        selection.start(), selection.end());
            }

            binding.editContent.setIllegalText(true);
            binding.editContent.batchUpdateTodoSpans();
            binding.editContent.refresh();
            onTextChanged();
            binding.editContent.setDataChanged(true);
            this.needHideKeyBoard = false;
            if (!isEditActivity) {
                saveData();
            }
        } else if (id == R.id.edit_activity_iv_pic) {
            Editable editable = binding.editContent.getText();
            if (TextUtils.isEmpty(editable)
                    || Utils.replaceBlank(editable.toString().
                    replaceAll("\uFFFC", "").trim()).length() < 20000) {
                map.put("type", "3");
                if (binding.editContent.getImageCount() < 10) {
                    hideInputMethod();
                    binding.editContent.setSelection();
                    showPicDialog();
                } else {
                    Map<String, String> parmas = new HashMap<>();
                    parmas.put("type", "1");
                    UeAnalyze.getInstance().onAppEvent("ZNO121", parmas);
                    Logger.d("notesBigData zno121 insertImgFaail: " + parmas);
                    showToastByActivity(R.string.too_many_pics_can_not_add);
                }
            } else {
                showToastByActivity(R.string.can_not_add_images);
                addFailType(new HashMap<>(), "type", "2");
            }

        } else if (id == R.id.edit_activity_iv_pic_delete) {
            ImageEditHelper.deleteImageSpan(mClickedImageSpan, binding.editContent);
            // The span was deleted, so the reference is dropped and the bottom bar leaves its
            // image mode.
            mClickedImageSpan = null;
            updateBottomView(false);
        } else if (id == R.id.edit_activity_iv_pic_save) {
            saveImage(mContext, mClickedImageSpan);
        } else if (id == R.id.edit_activity_iv_pic_scale) {
            ImageEditHelper.scaleImageSpan(mClickedImageSpan, binding.editContent);
            updateScaleBtn();
        } else if (id == R.id.edit_activity_iv_redo) {
            map.put("type", "2");
            Logger.i("redo button clicked");
            noteRedo();
        } else if (id == R.id.edit_activity_iv_undo) {
            map.put("type", "1");
            Logger.i("undo button clicked");
            noteUndo();
        } else if (id == R.id.edit_activity_iv_voice) {
            String text = binding.editContent.getText()
                    .toString().replaceAll("\uFFFC", "").trim();
            // Same 20000-char limit as for images, counted the same way.
            if (Utils.replaceBlank(text).length() < 20000) {
                map.put("type", "5");
                addVoiceRecord();
            } else {
                showToastByActivity(R.string.text_too_long_can_not_add_voice);
                addFailType(new HashMap<>(), "type", "1");
            }
        } else if (id == R.id.iv_title_show_share) {
            if (mNoteInfo.isAiNoteType()) {
                previewViewModel.shareNote(binding.noteTitle, requireActivity(),
                        binding.editContent, mNoteInfo, permissionLauncher, mContext);
            } else {
                String text = binding.editContent.getText()
                        .toString().replaceAll("\uFFFC", "").trim();
                boolean enableShare = Utils.replaceBlank(text).length() < 20000;
                if (enableShare) {
                    Map<String, String> params = new HashMap<>();
                    UeAnalyze.getInstance().onAppEvent("ZNO127", params);
                    Logger.d("notesBigData zno127 share: " + params);
                    // Voice is stopped and the flag cleared before the note is saved and shared.
                    voiceViewModel.stopVoice(() -> mVoiceClickListener);
                    isVoicing = false;
                    DeviceUtils.setIsVoicing(isVoicing);
                    // A note deleted elsewhere goes through a confirm step instead of being saved
                    // and shared directly.
                    if (syncDeleteFromOther) {
                        confirmSaveDeletedNote();
                    } else {
                        saveData();
                        previewViewModel.shareNote(binding.noteTitle, requireActivity(),
                                binding.editContent, mNoteInfo, permissionLauncher, mContext);
                    }
                } else {
                    showToastByActivity(R.string.can_not_share_more_text);
                    addFailType(new HashMap<>(), "type", "4");
                }
            }
        } else if (id == R.id.tv_title_edit_finish) {
            // The selection is collapsed to the start before finishing.
            binding.editContent.setSelection(0, 0);
            if (getForegroundActivity().contains("EditActivity")) { //判断当前activity是否是EditActivity，屏幕锁开启笔记
                Logger.i("edit click finish");
                if (screenLockCreateFinshListener != null) {
                    screenLockCreateFinshListener.clickFinsh(true);
                }
            } else {
                Logger.i("main click finish");
                isClickedFinish = true;
                mainSaveData();
            }
        } else if (id == R.id.full_screen) {
            // A tap that only closes an open keyed dialog clears the key and does nothing else.
            if (dialogKey != null) {
                ActionDialog dialog = DialogManager.Companion.getInstance().getDialogByKey(dialogKey);
                if (dialog != null && dialog.isShowing()) {
                    setDialogKey(null);
                    return;
                }
            }
            if (getForegroundActivity().contains("EditActivity")) { //判断当前activity是否是EditActivity，屏幕锁开启笔记
                if (screenLockCreateFinshListener != null) {
                    screenLockCreateFinshListener.clickFinsh(true);
                }
            } else {
                // Focus is reset before the full-screen flag is toggled.
                resetFocus();
                boolean full = mainViewModel.isNoteFUllScreen().getValue();
                mainViewModel.updateIsNoteFUllScreen(!full);
            }
        } else if (id == R.id.back_main) {
            // Only applies in PEN mode when no graffiti change was recorded yet.
            if (!isGraffitiContentChanged && mNoteModeManager.getMode() == NoteMode.PEN) {
                EmptyGraffitiSpan[] spans = binding.editContent.getText().
                        getSpans(0, binding.editContent.
                                        getText().length(),
                                EmptyGraffitiSpan.class);
                Logger.v("graffitiSpans size = " + spans.length);

                if (engineImplProxy != null && spans.length > 0) {
                    engineImplProxy.setContentChanged(true);
                    //此处设置data为改变状态. 只有在graffitiSpans.length>0才进行save操作
                    getEditText().setDataChanged(true);
                }
            }
            backMainList();
        }
        UeAnalyze.getInstance().onAppEvent("ZNO119", map);
        Logger.d("notesBigData zno119 editToolbar: " + map);
    }

    /**
     * In EditActivity the toast is shown through the window manager via KeyguardToast, and only
     * while an activity is attached.
     */
    private void showToastByActivity(int id) {
        if (isEditActivity) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                KeyguardToast.getInstance().showToastbyWindowManager(activity, id);
            }
        } else {
            Utils.showToast(mContext, getResources().getString(id));
        }
    }

    /**
     * Re-acquires focus but restores only the selection start, so any range selection collapses to
     * a caret.
     */
    private void resetFocus() {
        if (!binding.editContent.hasFocus()) {
            return;
        }
        int start = binding.editContent.getSelectionStart();
        int end = binding.editContent.getSelectionEnd();
        if (start >= 0 && end >= 0) {
            // 重新获取焦点并恢复光标位置
            binding.editContent.clearFocus();
            binding.editContent.requestFocus();
            binding.editContent.setSelection(start);
        }
    }

    /**
     * True only for an untouched new note: empty title and body, finish not clicked, and a
     * MainActivity host that holds at least one note.
     */
    public boolean isBackFromNewNote() {
        return binding.noteTitle.getText().toString().isEmpty()
                && binding.editContent.getText().toString().isEmpty()
                && !isClickedFinish
                && getActivity() != null
                && getActivity() instanceof MainActivity
                && ((MainActivity) getActivity()).getDataCount() > 0;
    }
}
