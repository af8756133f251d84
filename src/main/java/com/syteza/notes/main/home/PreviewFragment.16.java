package com.syteza.notes.main.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.syteza.notes.analyze.UeAnalyze;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.main.R;
import com.syteza.notes.main.common.global.ConfigManager;
import com.syteza.notes.main.databinding.FragmentPreviewBinding;
import com.syteza.notes.main.edit.EditActivity;
import com.syteza.notes.main.edit.NoteMode;
import com.syteza.notes.main.edit.NoteModeListener;
import com.syteza.notes.main.edit.NoteModeManager;
import com.syteza.notes.main.sdk.EngineImplProxy;
import com.syteza.notes.main.ui.MainApplication;
import com.syteza.notes.main.ui.edit.paragraph.Selection;
import com.syteza.notes.main.ui.edit.spans.EmptyGraffitiSpan;
import com.syteza.notes.main.ui.edit.spans.ImageSpan;
import com.syteza.notes.main.ui.edit.spans.TodoSpan;
import com.syteza.notes.main.ui.viewmodel.GraffitiViewUtil;
import com.syteza.notes.main.ui.viewmodel.NoteGraffitiHelper;
import com.syteza.notes.main.ui.viewmodel.VoiceViewModel;
import com.syteza.notes.main.utils.DoublePointClickHelper;
import com.syteza.notes.main.utils.ImageUtils;
import com.syteza.notes.main.utils.KeyboardChangeListener;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.main.widget.rich.SpanClickListener;
import com.syteza.notes.main.widget.tuya.SdkCustomView;
import com.syteza.notes.utils.FileHelper;
import com.syteza.notes.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import zui.app.ProgressDialogX;

public class PreviewFragment extends Hilt_PreviewFragment<FragmentPreviewBinding>
        implements
        NoteModeListener,
        View.OnClickListener,
        NotesEditText.NoteEditImageListener,
        NotesEditText.TextChangeListener,
        View.OnFocusChangeListener,
        VoiceViewModel.StopVoiceInterface,
        GraffitiViewUtil.onCustomViewEmpty,
        KeyboardChangeListener.KeyboardListener,
        DoublePointClickHelper.DoublePointClickListener {

    private boolean isGraffitiContentChanged;
    private boolean syncDeleteFromOther = false;
    public NoteModeManager mNoteModeManager;
    private Note mNoteInfo;
    private String currentPartId;
    private Map<SdkCustomView, GraffitiViewUtil> mGraffitiViewUtilMap;
    private screenLockCreateFinshListener screenLockCreateFinshListener;
    private Intent intent;
    private NoteGraffitiHelper mNoteGraffitiHelper;

    ProgressDialogX mLoadView;

    private SdkCustomView mCustomView;
    private List<SdkCustomView> mCustomViews;
    private EngineImplProxy engineImplProxy;


    private final SdkCustomView.OnContentScrollListener mOnContentScrollListener;

    void checkTitleEditFinishState() {
        Editable content = binding.editContent.getText();
        String titleText = binding.noteTitle.getText().toString();
        boolean unEmpty = true;
        boolean contentEmpty = content.toString().trim().isEmpty();
        TodoSpan[] todoSpans = new TodoSpan[0];
        if (contentEmpty && titleText.trim().isEmpty()) {
            todoSpans = content.getSpans(0, content.length(), TodoSpan.class);
            unEmpty = todoSpans != null && todoSpans.length != 0;
        }
        boolean enable = unEmpty;
        Logger.d("checkTitleEditFinishState :: content : " + !contentEmpty
                + "; title : " + !titleText.trim().isEmpty() + "; spans : "
                + Arrays.toString(todoSpans) + "; spans.length : " + todoSpans.length);
        binding.titleActivityEditLayout.tvTitleEditFinish.setEnabled(enable);

        boolean isNightMode = false;
        if (getActivity() != null && getActivity() instanceof EditActivity) {
            isNightMode = ((EditActivity) getActivity()).isScreenOff();
        }
        if (isNightMode) {
            binding.titleActivityEditLayout.tvTitleEditFinish
                    .setTextColor(getThemeContext().getResources()
                            .getColor(R.color.title_tv_cancel_text_color_enabled_night));
        } else {
            binding.titleActivityEditLayout.tvTitleEditFinish
                    .setTextColor(getThemeContext().getResources()
                            .getColor(R.color.title_tv_cancel_text_color_enabled));
        }
        // A disabled button is shown at 40% opacity; the color only depends on the night mode
        // state.
        binding.titleActivityEditLayout.tvTitleEditFinish
                .setAlpha(enable ? 1.0f : 0.4f);
    }

    public void resetVoiceLayoutColor() {
        binding.editActivityBottomRecordVoice.resetColor();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("requestCode = " + requestCode + "resultCode = " + resultCode);
        // Only RESULT_OK is handled; a cancelled camera or gallery request changes nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 2000) {
                    // 拍照插入图片
                    String filePath = Utils.getStringFromSharedPreferences("key_take_picture_file", null);
                    File file = new File(filePath);
                    Uri fileUri = Uri.fromFile(file);
                    if (fileUri != null) {
                        insertImage(fileUri);
                    }

                    focusEditText(binding.editContent, true);
                    ViewGroup bottomLayout = binding.titleActivityEditLayout.editActivityBottomLl.getRoot();
                    LinearLayout bottomLayoutPor = binding.editBottomBarPortrait.getRoot();
                    // Shows the bottom bar again, landscape in the title layout and portrait in
                    // its own bar.
                    boolean isLand = com.syteza.notes.main.utils.DeviceUtils.isOrientationLand(getActivity());
                    if (isLand) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        bottomLayoutPor.setVisibility(View.VISIBLE);
                    }
                } else if (requestCode == 2001) {
                    if (data != null) {
                        // 选择图库中图片插入
                        Uri fileUri = data.getData();
                        if (fileUri != null) {
                            insertImage(fileUri);
                            HashMap<String, String> hashMap = new HashMap<>();
                            UeAnalyze.getInstance().onAppEvent("ZNO120", hashMap);
                            Logger.d("notesBigData zno120 insertImg: " + hashMap);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    public void setSyncDeleteFromOther(boolean isDeleteFromOther) {
        syncDeleteFromOther = isDeleteFromOther;
    }

    private void hitSpan(String graffitiPartId) {
        if (graffitiPartId == null) {
            Logger.e("partId must not be null!!!");
            return;
        }
        // A null part id or an unopened part only logs an error and changes nothing.
        SdkCustomView sdkCustomView = engineImplProxy.getOpenedViewById(graffitiPartId);
        if (sdkCustomView == null) {
            Logger.e("hit span sdkCustomView is null...");
            return;
        }
        // Shows the edge lines of the hit view before it becomes the container's custom view.
        sdkCustomView.edgeLineDisplay(true, true);
        binding.rlContainer.setCustomView(sdkCustomView);
    }

    /**
     * Detaches the scroll view and each view's engine and span before the views leave the
     * container, so no old view stays bound after the list is cleared.
     */
    private void releasePreSdkCustomViews() {
        Logger.i("releasePreSdkCustomViews---");
        mCustomView = null;
        binding.scrollView.setCustomView(null);
        engineImplProxy.clearMenuItemListener();
        if (mNoteInfo != null) {
            engineImplProxy.createPackage(mNoteInfo);
        }
        engineImplProxy.getAvailableViews().clear();
        mGraffitiViewUtilMap.clear();
        for (SdkCustomView customView : mCustomViews) {
            customView.setEngine(null);
            customView.setEmptyGraffitiSpan(null);
            binding.rlContainer.removeView(customView);
            Logger.i("remove SdkCustomView -> " + customView.hashCode());
        }
        mCustomViews.clear();
    }


    private void onReOpenPartByNightModeChanged() {
        Logger.i("onReOpenPartByNightModeChanged---");
        // 记录原始位置关联的partId
        if (mCustomView != null && mCustomView.getEmptyGraffitiSpan() != null) {
            currentPartId = mCustomView.getEmptyGraffitiSpan().getPartId();
            Logger.i("currentPartId = " + currentPartId);
        }
        // 获取原来笔迹是否展示着
        List<String> needOpenPartIds = new ArrayList<>(engineImplProxy.getOpenedViewMap().keySet());
        releasePreSdkCustomViews();
        initSdkCustomViews();
        engineImplProxy.addViews(mCustomViews);
        // 重新打开原来展开的笔迹
        Map<String, EmptyGraffitiSpan> oldParts = new HashMap<>();
        Editable editableText = binding.editContent.getText();
        int textLength = binding.editContent.length();
        EmptyGraffitiSpan[] graffitiSpans = editableText.getSpans(0, textLength, EmptyGraffitiSpan.class);
        for (EmptyGraffitiSpan emptyGraffitiSpan : graffitiSpans) {
            String partId = emptyGraffitiSpan.getPartId();
            if (needOpenPartIds.contains(partId)) {
                oldParts.put(partId, emptyGraffitiSpan);
            }
        }
        NoteGraffitiHelper.getInstance().openOldPart(oldParts);
        // 恢复笔迹展示位置
        for (SdkCustomView sdkCustomView : engineImplProxy.getOpenedViewMap().values()) {
            if (sdkCustomView != null) {
                EmptyGraffitiSpan emptyGraffitiSpan = sdkCustomView.getEmptyGraffitiSpan();
                // A zero offset means nothing to restore, so clamView is called only for a nonzero
                // scroll position.
                if (emptyGraffitiSpan != null && emptyGraffitiSpan.getGraffitiContentOffsetY() != 0) {
                    Logger.i("offsetY = " + emptyGraffitiSpan.getGraffitiContentOffsetY() + " hashcode = " + sdkCustomView.hashCode());
                    sdkCustomView.clamView(emptyGraffitiSpan.getGraffitiContentOffsetY());
                }
                // In pen mode only the view for the part that was active before the change becomes
                // the current view again.
                if (mNoteModeManager.getMode() == NoteMode.PEN && emptyGraffitiSpan != null
                        && emptyGraffitiSpan.getPartId().equals(currentPartId)) {
                    Logger.i("onReOpenPartByNightModeChanged: view -> " + sdkCustomView.hashCode());
                    sdkCustomView.updateEdgeLineState(NoteGraffitiHelper.getInstance().getGraffitiLocationType(emptyGraffitiSpan));
                    mCustomView = sdkCustomView;
                    initHoverStateListener();
                    NoteGraffitiHelper.getInstance().bindGraffitiView(sdkCustomView);
                    binding.scrollView.setCustomView(sdkCustomView);
                }
            }
        }
        updateFloatToolState();
    }

    public void setInterceptTouchEventIfQuickCreateNewNotes(boolean intercept) {
        if (binding != null && binding.rlContainer != null) {
            binding.rlContainer.setIsInterceptTouchEvent(intercept);
        }
    }

    private void updateCurrentSdkCustomView(final SdkCustomView sdkCustomView) {
        if (sdkCustomView == null) {
            Logger.i("updateCurrentView sdkCustomView is null.");
            return;
        }
        // Returns early when the view is already current, so the current part is not saved and
        // rebound again.
        if (sdkCustomView.equals(binding.scrollView.getCustomView())) {
            Logger.i("updateCurrentView already set.");
            return;
        }
        // 先保存当前画笔位置及大小
        if (mNoteGraffitiHelper != null && mNoteModeManager.getMode() == NoteMode.PEN) {
            mNoteGraffitiHelper.saveEmptyGraffitiSpanBeforeRelease(mCustomView, true);
        }
        // 更换一个笔迹控件
        mCustomView = sdkCustomView;
        initHoverStateListener();
        mCustomView.setOnContentScrollListener(mOnContentScrollListener);
        Logger.i("onUseGraffitiViewChanged mCustomView=" + mCustomView.hashCode() + " partId=" + mCustomView.getEmptyGraffitiSpan().getPartId());
        binding.scrollView.setCustomView(mCustomView);
        updateCurrentGraffitiTools();
    }

    public boolean modeNeedSave() {
        // Without a mode manager nothing needs saving.
        if (mNoteModeManager == null) return false;
        if (mNoteModeManager.getMode() != NoteMode.SHOW) {
            return true;
        }
        return false;
    }

    public boolean hasNoteChanged() {
        // Show mode never reports a change.
        if (mNoteModeManager.getMode() != NoteMode.SHOW) {
            boolean textChanged = getEditText().isDataChanged();
            boolean textSizeChanged = getEditText().isSpanSizeChanged();
            // Focus in the editor alone counts as a change, so a note being edited is reported as
            // changed even without edits.
            if (textChanged || textSizeChanged || getEditText().isFocused() || isGraffitiContentChanged) {
                return true;
            }
        }
        return false;
    }

    private void setBackMainAutoVisible() {
        int backMainRight = binding.titleActivityEditLayout.backMain.getRight();
        int unDoLeft = binding.titleActivityEditLayout.editActivityBottomLl.getRoot().getLeft();
        Logger.d("backMainRight = " + backMainRight + " unDoLeft = " + unDoLeft);
        // The back button is hidden when it overlaps the visible undo bar. INVISIBLE keeps its
        // layout space, so the positions compared here stay stable.
        if (backMainRight > unDoLeft && binding.titleActivityEditLayout.editActivityBottomLl.getRoot().getVisibility() == View.VISIBLE) {
            binding.titleActivityEditLayout.backMain.setVisibility(View.INVISIBLE);
        } else {
            binding.titleActivityEditLayout.backMain.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finishing reuses the finish button's click handler and returns true only when that button
     * was visible.
     */
    boolean endEditing() {
        if (getView() != null) {
            View finishView = getView().findViewById(R.id.tv_title_edit_finish);
            if (finishView.getVisibility() == View.VISIBLE) {
                finishView.performClick();
                return true;
            }
        }
        return false;
    }

    public interface OnDropFinishListener {
        void onDropFinish(Note note);
    }

    public interface onStopRecordVoice {
        void onStopVoice(boolean issuspension);
    }

    public interface screenLockCreateFinshListener {
        void clickFinsh(boolean issatisfy);
    }

    public interface onCustomViewEmpty {
        void setCustomViewEmpty(boolean isempty);
    }

    public class PenClickReceiver extends BroadcastReceiver {

        private PenClickReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getExtras() != null) {
                boolean isLongClick = (Boolean) intent.getExtras().get("lenovo.intent.extra.LENOVO_LONGLICK_STATE");
                int keyTimesState = (int) intent.getExtras().get("lenovo.intent.extra.DEVICE_KEYTIMES_STATE");
                Logger.d("PenClickReceiver intent.getAction: " + intent.getAction() + ";  isLongClick: " + isLongClick + ";  keyTimesState: " + keyTimesState);
                if ("lenovo.intent.action.INPUT_DEVICE_CLICK_STATE_CHANGED".equals(intent.getAction())) {
                    // Only a single short pen key press acts, and only while this activity is in
                    // the foreground.
                    if (!isLongClick && (keyTimesState == 1)
                            && (getActivity() != null)
                            && (getForegroundActivity().contains(getActivity().getLocalClassName()))) {
                        brushShortcuts();
                    }
                }
            }
        }
    }

    public class ShutDownReceiver extends BroadcastReceiver {

        private ShutDownReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN")) {// 关闭事件
                // Edit and graffiti modes save on shutdown; show mode has nothing unsaved.
                if (mNoteModeManager.getMode() != NoteMode.SHOW) {//如果为编辑和涂鸦模式下响应此事件，展示模式下不可以
                    saveData();
                }
            }
        }
    }

    private class SaveBigPicturePath implements Runnable {
        private final Bitmap bitmap;
        private File file;

        private SaveBigPicturePath(Bitmap bitmap, File file) {
            this.bitmap = bitmap;
            this.file = file;
        }

        @Override
        public void run() {
            // The file is rewritten only when the bitmap in memory is narrower than the image
            // decoded from the file. Errors are only logged, and the file may then stay as it was.
            Bitmap originBitmap = BitmapFactory.decodeFile(file.getPath());
            if (originBitmap != null) {
                Logger.e("SaveBigPicturePath bitmap " + bitmap);
                Logger.i("SaveBigPicturePath bitmap width = " + bitmap.getWidth() + " ,originBitmap width = " + originBitmap.getWidth());
                if (bitmap.getWidth() < originBitmap.getWidth()) {
                    try {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // JPEG at quality 100; the write replaces the file rather than appending
                        // (false).
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
                        boolean success = FileHelper.writeFileFromIS(file, bis, false);
                        Logger.i("SaveBigPicturePath success = " + success);
                    } catch (Exception e) {
                        Logger.e("SaveBigPicturePath e = " + e.getMessage());
                    }
                }
            }
        }
    }

    private class SetImageSpanRunnable implements Runnable {

        private final Bitmap bitmap;
        private File file;

        private SetImageSpanRunnable(Bitmap bitmap, File file) {
            this.bitmap = bitmap;
            this.file = file;
        }

        @Override
        public void run() {
            // The loading dialog is dismissed first, so it also closes when the bitmap fails the
            // check.
            mLoadView.dismiss();
            if (ImageUtils.checkBitmap(bitmap)) {
                // A note is created when none exists, because the image path needs its image
                // folder.
                if (mNoteInfo == null) {
                    Logger.w("mNoteInfo is null");
                    setNoteInfo(new Note(true));
                }
                ImageSpan imageSpan = new ImageSpan(bitmap);
                imageSpan.setSizeType(ConfigManager.getInstance(MainApplication.getInstance().getApplicationContext()).getImageSpanSizeType());
                imageSpan.setPath(mNoteInfo.getImgFolder(), file.getName());
                // The object replacement character carries the image span; only index 0 to 1 is
                // spanned and the "\n" ends the line.
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("\uFFFC\n");
                spannableStringBuilder.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Selection selection = new Selection(binding.editContent);
                Editable editable = binding.editContent.getEditableText();
                if (editable == null) {
                    return;
                }
                // A non-empty selection is replaced by the image. A negative start means there is
                // no cursor, so the image is appended at the end.
                if (!selection.isEmpty()) {
                    editable.replace(selection.start(), selection.end(), spannableStringBuilder);
                    binding.editContent.setSelection(selection.start() + spannableStringBuilder.length());
                } else if (selection.start() < 0) {
                    editable.append(spannableStringBuilder);
                } else {
                    insertImageSpan(imageSpan, spannableStringBuilder, selection, editable);
                }
            }
        }

        private void insertImageSpan(ImageSpan imageSpan, SpannableStringBuilder spannableStringBuilder, Selection selection, Editable editable) {
            boolean shouldSetSelection = false;
            int newSelectionStart = selection.start();

            Layout layout = binding.editContent.getLayout();
            int selectionEnd = android.text.Selection.getSelectionEnd(editable);
            int selectLineNumber = layout.getLineForOffset(selectionEnd);
            int selectLineStart = layout.getLineStart(selectLineNumber);
            int selectLineEnd = layout.getLineEnd(selectLineNumber);

            TodoSpan[] todoSpans = editable.getSpans(selectLineStart, selectLineEnd, TodoSpan.class);
            if (todoSpans != null && todoSpans.length > 0) {
                if (selectLineEnd <= editable.length()
                        && TextUtils.isEmpty(editable.toString().substring(selectLineStart, selectLineEnd).trim())) {
                    Logger.i("remove empty todoSpan");
                    editable.removeSpan(todoSpans[0]);
                    if (" ".equals(editable.toString().substring(selectLineStart, selectLineEnd))) {
                        editable.replace(selectLineStart, selectLineEnd, "");
                    }
                } else {
                    TodoSpan todoSpan = todoSpans[0];
                    int start = editable.getSpanStart(todoSpan);
                    int end = editable.getSpanEnd(todoSpan);
                    int lastCharIndex = end;
                    CharSequence lastChar = editable.subSequence(lastCharIndex - 1, lastCharIndex);
                    if (Utils.isNextLineChar(lastChar.toString())) {
                        lastCharIndex--;
                    }
                    binding.editContent.ignoreTextChanged = true;
                    editable.insert(lastCharIndex, "\n");
                    todoSpan.resetSpanRange(editable, start, end);
                    newSelectionStart = lastCharIndex + 1;
                }
                shouldSetSelection = true;
            } else {
                ImageSpan[] imageSpans = editable.getSpans(selectLineStart, selectLineEnd, ImageSpan.class);
                int numImageSpansInLine = imageSpans == null ? 0 : imageSpans.length;

                boolean forceNewLine = false;
                int totalLineAmount = layout.getLineCount();
                if (numImageSpansInLine > 0) {
                    imageSpan.initShowSize();
                    float endOfLineWidth = layout.getWidth() - layout.getLineWidth(selectLineNumber);
                    // If the free width left on the line is not more than the new image's width,
                    // the image cannot fit beside the others.
                    if (endOfLineWidth <= imageSpan.getShowWidth()) {
                        forceNewLine = true;
                    } else if (selectionEnd == selectLineStart) {
                        ImageSpan[] imageSpansAfterCursor = editable.getSpans(selectionEnd, selectionEnd + 1, ImageSpan.class);
                        if (imageSpansAfterCursor.length > 0
                                && imageSpansAfterCursor[0].getShowHeight() > imageSpan.getShowHeight()) {
                            forceNewLine = true;
                        }
                    } else {
                        // The image before the cursor must be at least as tall as the new one, and
                        // the image after it no taller. This keeps the heights on the line
                        // non-increasing.
                        ImageSpan[] imageSpansBeforeCursor = editable.getSpans(selectionEnd - 1, selectionEnd, ImageSpan.class);
                        if (imageSpansBeforeCursor.length > 0 && imageSpansBeforeCursor[0].getShowHeight() < imageSpan.getShowHeight()) {
                            forceNewLine = true;
                        } else {
                            ImageSpan[] imageSpansAfterCursor = editable.getSpans(selectionEnd, selectionEnd + 1, ImageSpan.class);
                            if (imageSpansAfterCursor != null && imageSpansAfterCursor.length > 0 && imageSpansAfterCursor[0].getShowHeight() > imageSpan.getShowHeight()) {
                                forceNewLine = true;
                            }
                        }
                    }
                } else if (editable.getSpans(selectLineStart, selectLineEnd, SpanClickListener.class).length <= 0) {
                    int lengthInThisLine = selectLineEnd - selectLineStart;
                    // A line holding only a line break is empty, so the image takes that line
                    // instead of adding a break.
                    if (lengthInThisLine == 1
                            && Utils.isNextLineChar(editable.subSequence(selectLineStart, selectLineEnd).toString())) {
                        newSelectionStart = selectLineStart;
                    } else if (newSelectionStart != selectLineStart) {
                        editable.insert(newSelectionStart, "\n");
                        newSelectionStart++;
                    }
                } else {
                    // Lines with clickable spans never share a line with an image.
                    forceNewLine = true;
                }

                if (forceNewLine) {
                    // Put the image on its own line after the current one
                    newSelectionStart = selectLineNumber == totalLineAmount - 1 ? selectLineEnd + 1 : selectLineEnd;
                    editable.insert(newSelectionStart - 1, "\n");
                    shouldSetSelection = true;
                } else {
                    if (numImageSpansInLine != 0) {
                        spannableStringBuilder.delete(1, 2);
                    }
                }
            }
            editable.insert(newSelectionStart, spannableStringBuilder);
            if (shouldSetSelection) {
                binding.editContent.setSelection(newSelectionStart + spannableStringBuilder.length());
            }
        }
    }

    public class GotoRecentsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra("reason");
                // The "reason" extra "recentapps" marks the recents key. The content is flagged as
                // changed so the save below writes the graffiti.
                if ("recentapps".equals(reason)) {
                    Logger.i("GotoRecentsReceiver onReceive:: saveGraffiti");
                    if (engineImplProxy != null) {
                        engineImplProxy.setContentChanged(true);
                    }
                    mNoteGraffitiHelper.saveOldEmptyGraffitiSpan(binding.editContent, mCustomView, engineImplProxy, true, true);
                }
            }
        }
    }

}
