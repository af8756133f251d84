package com.syteza.notes.main.home;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import com.lenovo.api.stylusdraw.utils.DarkModeUtils;
import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.ActionBase;
import com.syteza.notes.analyze.UeAnalyze;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.main.R;
import com.syteza.notes.main.common.global.ConfigManager;
import com.syteza.notes.main.converter.ConvertSpan2Json;
import com.syteza.notes.main.databinding.FragmentPreviewBinding;
import com.syteza.notes.main.edit.NoteMode;
import com.syteza.notes.main.edit.NoteModeListener;
import com.syteza.notes.main.edit.NoteModeManager;
import com.syteza.notes.main.sdk.EngineImplProxy;
import com.syteza.notes.main.ui.MainApplication;
import com.syteza.notes.main.ui.edit.spans.EmptyGraffitiSpan;
import com.syteza.notes.main.ui.edit.spans.ImageSpan;
import com.syteza.notes.main.ui.edit.spans.TodoSpan;
import com.syteza.notes.main.ui.edit.spans.helper.SaveImage;
import com.syteza.notes.main.ui.edit.undoredo.CommandExecutor;
import com.syteza.notes.main.ui.edit.voice.VoiceClickListener;
import com.syteza.notes.main.ui.viewmodel.GraffitiViewUtil;
import com.syteza.notes.main.ui.viewmodel.NoteGraffitiHelper;
import com.syteza.notes.main.ui.viewmodel.PreviewViewModel;
import com.syteza.notes.main.ui.viewmodel.VoiceViewModel;
import com.syteza.notes.main.utils.CoroutinesHelper;
import com.syteza.notes.main.utils.DoublePointClickHelper;
import com.syteza.notes.main.utils.ImageUtils;
import com.syteza.notes.main.utils.KeyboardChangeListener;
import com.syteza.notes.main.utils.NoteTaskExecutor;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.main.widget.tuya.SdkCustomView;
import com.syteza.notes.utils.DeviceUtils;
import com.syteza.notes.utils.LiveDataBus;
import com.syteza.notes.utils.Logger;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zui.app.ActionDialog;
import zui.app.ProgressDialogX;

public class PreviewFragment extends Hilt_PreviewFragment<FragmentPreviewBinding>
        implements NoteModeListener, View.OnClickListener, NotesEditText.NoteEditImageListener,
        NotesEditText.TextChangeListener, View.OnFocusChangeListener, VoiceViewModel.StopVoiceInterface,
        GraffitiViewUtil.onCustomViewEmpty, KeyboardChangeListener.KeyboardListener,
        DoublePointClickHelper.DoublePointClickListener {

    private int mRubberType;
    private int mRubberSize;
    private int mPenType;
    private int mPenColorId;
    private int mWaterPenColorId;
    private int mAutoShapeColorId;
    private int penColorId;
    private int mPenSize;
    private int autoShapeColorId;
    private int mAutoShapePenSize;
    private int waterPenColorId;
    private int mWaterPenSize;
    private NoteGraffitiHelper mNoteGraffitiHelper;
    private Note mNoteInfo;
    private ActionDialog confirmSaveDeletedNoteDialog;
    private VoiceClickListener mVoiceClickListener;
    private final CommandExecutor mCommandExecutor;
    private List<BubbleEntity> mEntities;
    private boolean syncDeleteFromOther;
    private boolean needHideKeyBoard;
    private boolean isAiNoteType;
    private EngineImplProxy engineImplProxy;

    private boolean isGraffitiContentChanged;
    private SdkCustomView mCustomView;
    private boolean mCustomEmpty;
    private String selectCopy;
    private String selectDelete;
    private String selectCopyText;
    private String selectRotate;
    private String selectScale;
    private String selectMove;
    private Context mContext;
    public boolean isVoicing;
    private PreviewViewModel previewViewModel;
    private VoiceViewModel voiceViewModel;
    // edit activity
    public boolean isEditActivity;
    private final Handler mHandler;

    public NoteModeManager mNoteModeManager;



    public interface onCustomViewEmpty {
        void setCustomViewEmpty(boolean mCustomEmpty);
    }


    /**
     * Stops voice input and re-enables the editor first. It then shows the deleted-note dialog, or
     * saves and optionally returns to SHOW mode.
     */
    public void mainSaveData(boolean backToShow) {
        // If graffiti was not edited but graffiti placeholders exist in the text, the engine is
        // still flagged as changed so they are saved.
        if (!isGraffitiContentChanged) {
            final EmptyGraffitiSpan[] graffitiSpans = binding.editContent
                    .getText().getSpans(0,
                            binding.editContent.getText().length(),
                            EmptyGraffitiSpan.class);
            Logger.v("mainSaveData ::: graffitiSpans size = " + graffitiSpans.length);
            if (engineImplProxy != null && graffitiSpans.length > 0) {
                engineImplProxy.setContentChanged(true);
            }
        }
        voiceViewModel.setEditFinish(true);
        voiceViewModel.stopVoice(() -> mVoiceClickListener);
        isVoicing = false;
        DeviceUtils.setIsVoicing(false);
        if (!binding.editContent.isEnabled()) {
            binding.editContent.setEnabled(true);
        }
        if (syncDeleteFromOther) {
            confirmSaveDeletedNote();
        } else {
            if (saveData()) {
                selectCopy = "0";
                selectDelete = "0";
                selectCopyText = "0";
                selectRotate = "0";
                selectScale = "0";
                selectMove = "0";
                if (backToShow) {
                    mNoteModeManager.setMode(NoteMode.SHOW);
                }
                Logger.d("tv_title_edit_finish  .setMode(NoteMode.SHOW); ");

                // Runs 500 ms later and reads mNoteInfo and mEntities at that moment, not at save
                // time. A null note skips the event.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mNoteInfo == null)
                            return;
                        String imgFiles = mNoteInfo.getImgFiles();
                        String voiceFiles = mNoteInfo.getVoiceFiles();
                        String inkFiles = mNoteInfo.getInkFiles();
                        int entitySize = 0;
                        if (mEntities != null) {
                            entitySize = mEntities.size();
                        }

                        Logger.d("imgFiles: " + imgFiles + ";  voiceFiles: "
                                + voiceFiles + ";  inkFiles: " + inkFiles   + ";  size: " + entitySize);

                        HashMap<String, String> hashMap = new HashMap<>();

                        if (imgFiles != null) {
                            hashMap.put("status1", "1");
                        } else {
                            hashMap.put("status1", "0");
                        }

                        // status2 is overwritten by each top-level object, so the last one
                        // decides: type 2 gives "1", anything else gives "0". Any type 1 inside a
                        // nested array forces "0". Data with no entries leaves status2 absent. A
                        // JSONException stops the scan, but the event is still sent.
                        try {
                            JSONArray array = new JSONArray(mNoteInfo.getData());
                            for (int i = 0; i < array.length(); i++) {
                                Object o = array.get(i);
                                if (o instanceof JSONObject) {
                                    int type = ((JSONObject) o).getInt("type");
                                    if (type == 2) {
                                        hashMap.put("status2", "1");
                                    } else {
                                        hashMap.put("status2", "0");
                                    }
                                } else if (o instanceof JSONArray) {
                                    JSONArray data = (JSONArray) o;
                                    for (int j = 0; j < data.length(); j++) {
                                        int type = data.getJSONObject(j).getInt("type");
                                        if (type == 1) {
                                            hashMap.put("status2", "0");
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (voiceFiles != null) {
                            hashMap.put("status3", "1");
                        } else {
                            hashMap.put("status3", "0");
                        }
                        if (inkFiles != null) {
                            hashMap.put("status4", "1");
                        } else {
                            hashMap.put("status4", "0");
                        }
                        // status5 is a comma-separated code list built only from entities with
                        // exactly one action. Action 21 maps to 1, 22 to 2, 3 to 3 and 9 to 4;
                        // other actions are skipped. For example, actions 22, 5 and 9 give "2,4".
                        // An empty list gives "0".
                        StringBuffer stringBuffer = new StringBuffer();
                        if (entitySize > 0) {
                            for (int i = 0; i < mEntities.size(); i++) {
                                List<ActionBase> actions = mEntities.get(i).getActions();
                                if (actions != null && actions.size() == 1) {
                                    ActionBase action = actions.get(0);

                                    if (action.action == 21) {
                                        if (stringBuffer.length() != 0) {
                                            appendComma(stringBuffer);
                                        }
                                        stringBuffer.append("1");
                                    } else if (action.action == 22) {
                                        if (stringBuffer.length() != 0) {
                                            appendComma(stringBuffer);
                                        }
                                        stringBuffer.append("2");
                                    } else if (action.action == 3) {
                                        if (stringBuffer.length() != 0) {
                                            appendComma(stringBuffer);
                                        }
                                        stringBuffer.append("3");
                                    } else if (action.action == 9) {
                                        if (stringBuffer.length() != 0) {
                                            appendComma(stringBuffer);
                                        }
                                        stringBuffer.append("4");
                                    }
                                }



                            }
                            Logger.d("stringBuffer: " + stringBuffer.toString());
                            if (stringBuffer.length() != 0) {
                                hashMap.put("status5", stringBuffer.toString());
                            } else {
                                hashMap.put("status5", "0");
                            }
                        } else {
                            hashMap.put("status5", "0");
                        }

                        if (isAiNoteType) {
                            hashMap.put("status6", "1");
                        } else {
                            hashMap.put("status6", "0");
                        }

                        UeAnalyze.getInstance().onAppEvent("ZNO114", hashMap);
                        Logger.d("notesBigData zno114 setModeNote: " + hashMap);
                    }
                }, 500);
            }
        }
        // These resets run whether the save succeeded, was refused, or was deferred to the
        // deleted-note dialog.
        ConfigManager.getInstance(MainApplication.getInstance())
                .setImageSpanSizeType(ImageSpan.ImageSpanSizeType.type2Num(ImageSpan.ImageSpanSizeType.DEFAULT));
        mCommandExecutor.reset();
        mCustomView.clearUndoRedoCount();
        onImageEditCancel();
    }

    /**
     * Unlike saveData, this skips the length, emptiness and pen-state steps. A new note is
     * inserted only outside the edit activity.
     */
    private void updateDbNoteInfo() {
        if (mNoteInfo == null) {
            Logger.d("mNoteInfo is null return.");
            return;
        }
        ConvertSpan2Json convertSpan2Json = new ConvertSpan2Json(binding.editContent, binding.noteTitle);
        convertSpan2Json.convert(true);
        Long id = mNoteInfo.getId();
        Logger.d("saveData, id: " + id);
        boolean isDataChanged = getEditText().isDataChanged();
        boolean isSpanSizeChanged = getEditText().isSpanSizeChanged();
        // Span size changes are written back in any mode. Content changes are written back only
        // outside SHOW mode.
        if ((mNoteModeManager.getMode() != NoteMode.SHOW && isDataChanged) || isSpanSizeChanged) {
            Logger.d("isDataChanged = " + isDataChanged + ", spanSizeChanged = " + isSpanSizeChanged);
            convertSpan2Json.updateNoteInfo(mNoteInfo, isDataChanged);
        }
        if (id == null && !isEditActivity) {
            previewViewModel.saveNote(mNoteInfo);
        } else if (isDataChanged || isSpanSizeChanged) {
            previewViewModel.updateNote(mNoteInfo);
        }
        LiveDataBus.getInstance("com.syteza.notes.UPDATE_LIST_ITEM").postValue(mNoteInfo);
    }

    public boolean saveData() {
        return saveData(true);
    }

    public boolean saveData(boolean isBackgroundSync) {

        if (mNoteInfo == null) {
            return false;
        }
        // These color ids are cleared before any early return, so they are reset even when the
        // save is refused.
        mPenColorId = 0;
        mWaterPenColorId = 0;
        mAutoShapeColorId = 0;
        if (engineImplProxy == null) {
            return false;
        }
        if( !binding.editContent.isEnabled()) {
            binding.editContent.setEnabled(true);
        }
        // AI notes are never saved through this path.
        if (isAiNoteType) {
            return false;
        }
        // The limit counts characters left after removing object-replacement characters (embedded
        // spans), trimming, and applying Utils.replaceBlank. Text of 20001 such characters is
        // refused, a toast is shown, and nothing is written.
        int dataLength = Utils.replaceBlank(binding.editContent.getText().toString()
                .replaceAll("\uFFFC", "").trim()).length();
        if (dataLength > 20000) {
            showToastByActivity(R.string.note_too_long);
            HashMap<String, String> failType = new HashMap<>();
            addFailType(failType, "type", "3");

            return false;
        }

        // Any active selection on the graffiti canvas is cleared before its span is saved.
        if (mCustomView.getVisibility() == View.VISIBLE) {
            Logger.i("graffiti content changed, save graffiti span...");
            if (engineImplProxy.isSelection(mCustomView)) {
                engineImplProxy.clearSelection(mCustomView);
            }

            mNoteGraffitiHelper.saveOldEmptyGraffitiSpan(binding.editContent, mCustomView, engineImplProxy, true, false);

            // Marking the editor as changed makes the check below persist the graffiti edit. The
            // flag is cleared so the next save does not repeat it.
            if (isGraffitiContentChanged) {
                getEditText().setDataChanged(true);
                binding.editContent.requestLayout();
                isGraffitiContentChanged = false;
            }
        }

        // An empty note is never stored. Only the keyboard is hidden, and the save reports
        // failure.
        if (!isPreviewNotEmpty()) {
            hideInputMethod();

            return false;
        }

        {
            TodoSpan[] todoSpans = binding.editContent
                    .getText().getSpans(
                            0, binding.editContent.getText().length(), TodoSpan.class);
            Logger.v("saveData ::: todoSpans size = " + todoSpans.length);
        }

        // The engine's file is saved before the spans are converted to JSON.
        if (engineImplProxy != null) {
            engineImplProxy.saveFile(mCustomView);
        }
        ConvertSpan2Json convertSpan2Json = new ConvertSpan2Json(binding.editContent, binding.noteTitle);
        convertSpan2Json.convert(true);

        if (mNoteInfo == null) {
            return false;
        }
        Long id = mNoteInfo.getId();
        updatePenStateToNote(mNoteInfo);

        Logger.d("saveData, id: " + id);

        if (binding.noteTitle.getText().toString().trim().isEmpty() && binding.editContent.getText().toString().trim().isEmpty()) {
            return true;
        }
        boolean isDataChanged = getEditText().isDataChanged();
        boolean isSpanSizeChanged = getEditText().isSpanSizeChanged();
        if ((mNoteModeManager.getMode() != NoteMode.SHOW && isDataChanged) || isSpanSizeChanged) {
            Logger.d("isDataChanged = " + isDataChanged + ", spanSizeChanged = " + isSpanSizeChanged);
            convertSpan2Json.updateNoteInfo(mNoteInfo, isDataChanged);
        }
        // A note without an id is always inserted, even if nothing is flagged as changed. An
        // existing note is only updated when its data or span size changed.
        if (id == null) {
            previewViewModel.saveNote(mNoteInfo);
        } else {
            Logger.d("mCustomEmpty: " + mCustomEmpty);
            // After an existing note is saved, mCustomEmpty is left true.
            if (!mCustomEmpty) {
                mCustomEmpty = true;
            }
            if (isDataChanged || isSpanSizeChanged) {
                previewViewModel.updateNote(mNoteInfo);
            }
        }
        LiveDataBus.getInstance("com.syteza.notes.UPDATE_LIST_ITEM").postValue(mNoteInfo);
        // Background sync starts only when it was requested and the content actually changed.
        if (isBackgroundSync && isDataChanged) {
            Logger.i("saveData autoSync start.");
            previewViewModel.autoSync();
        }
        // Clearing the dirty flag after saving stops handleBackPressed from asking again for the
        // same content.
        binding.editContent.setDataChanged(false);
        // List refresh broadcasts are sent only for edits made outside SHOW mode. UPDATE_LIST
        // reaches only receivers holding the notes broadcast permission.
        if (mNoteModeManager.getMode() != NoteMode.SHOW && isDataChanged) {
            mContext.sendBroadcast(new Intent("com.syteza.notes.SCROLL_LIST_TO_HEAD"));
            mContext.sendBroadcast(new Intent("com.syteza.notes.UPDATE_LIST"), "com.syteza.notes.broadcast_PERMISSION");
        }
        if (needHideKeyBoard) {
            hideInputMethod();
        }
        return true;
    }

    /**
     * A size of 0 means unset and keeps the size already stored in the note. Colors, pen type and
     * rubber settings are always written.
     */
    private void updatePenStateToNote(Note note) {
        note.setPenColor(penColorId);
        note.setWaterPenColor(waterPenColorId);
        note.setAutoShapeColor(autoShapeColorId);
        if (mPenSize != 0) {
            note.setPenSize(mPenSize);
        }
        if (mWaterPenSize != 0) {
            note.setWaterPenSize(mWaterPenSize);
        }
        note.setPenType(mPenType);
        note.setRubberType(mRubberType);
        note.setRubberSize(mRubberSize);
        if (mAutoShapePenSize != 0) {
            note.setAutoShapePenSize(mAutoShapePenSize);
        }
    }

    /**
     * Sizes are reset to 0 so that saving leaves the note's stored sizes alone until a new size is
     * chosen.
     */
    private void setDefaultPenStateToNote(Note note) {
        if (note != null) {
            penColorId = note.getPenColor();
            waterPenColorId = note.getWaterPenColor();
            autoShapeColorId = note.getAutoShapeColor();
            Logger.d("penColorId = " + penColorId + " waterPenColorId = " + waterPenColorId + " autoShapeColorId = " + autoShapeColorId);
        }
        initPenColorId();
        initWaterPenColorId();
        initAutoShapeColorId();
        mPenSize = 0;
        mWaterPenSize = 0;
        mAutoShapePenSize = 0;
        mPenType = 0;
        mRubberType = R.id.rubber_type_point;
        mRubberSize = R.id.rubber_size_middle;
    }

    public boolean isPreviewNotEmpty() {
        Editable text = binding.editContent.getText();
        String title = binding.noteTitle.getText().toString();

        boolean notEmpty;
        if (text.toString().trim().isEmpty() && title.trim().isEmpty()) {
            TodoSpan[] todoSpans = text.getSpans(0, text.length(), TodoSpan.class);
            notEmpty = todoSpans != null && todoSpans.length != 0;
        } else  {
            notEmpty = true;
        }
        return notEmpty;
    }

    /**
     * Returns true, consuming the back press, when a non-AI note has unsaved changes. Confirming
     * the dialog finishes the activity without saving.
     */
    public boolean handleBackPressed() {
        if (mNoteInfo != null && !mNoteInfo.isAiNoteType() && binding.editContent.isDataChanged()) {
            Logger.d("handleBackPressed, uuid: " + mNoteInfo.getUuid());
            confirmSaveLongNote();
            return true;
        }
        return false;
    }

    private void confirmSaveLongNote() {
        new ActionDialog.Builder(mContext)
                .setMessageTitle(R.string.confirm_not_save_notes)
                .setPositiveButton(R.string.ok, (dialog1, which) -> requireActivity().finish())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void setPenStyle(String color, int penSize) {
        if (engineImplProxy != null) {
            // Sizes are resource ids, and 0 falls back to the middle pen size.
            if (penSize == 0) {
                penSize = R.id.pen_size_middle;
            }
            // In night mode, the two black pen colors are inverted so the strokes contrast with
            // the dark background.
            if (com.syteza.notes.main.utils.DeviceUtils.isNightMode()) {
                String color_000000 = getThemeContext().getResources().getString(R.color.color_000000);
                String pen_color_black_eight = getThemeContext().getResources().getString(R.color.pen_color_black_eight);
                if (color_000000.equalsIgnoreCase(color) || pen_color_black_eight.equalsIgnoreCase(color)) {
                    color = DarkModeUtils.invertColorARGB(color);
                    Logger.i("setPenStyle: is nightMode color = " + color);
                }
            }
            engineImplProxy.setPenStyle(mCustomView, color, penSize);
        }
    }

    private void setHighLighterPenStyle(String color, int penSize) {
        if (engineImplProxy != null) {
            // The same night-mode inversion applies to the highlighter, but here a size of 0 is
            // passed through unchanged.
            if (com.syteza.notes.main.utils.DeviceUtils.isNightMode()) {
                String color_000000 = getThemeContext().getResources().getString(R.color.color_000000);
                String pen_color_black_eight = getThemeContext().getResources().getString(R.color.pen_color_black_eight);
                if (color_000000.equalsIgnoreCase(color) || pen_color_black_eight.equalsIgnoreCase(color)) {
                    color = DarkModeUtils.invertColorARGB(color);
                    Logger.i("setHighLighterPenStyle: is nightMode color = " + color);
                }
            }
            engineImplProxy.setHighLighterPenStyle(mCustomView, color, penSize);
        }
    }

    public void confirmSaveDeletedNote() {
        // The dialog is built once and reused. It is shown again only if it is not already
        // visible, and it cannot be dismissed by back or an outside touch.
        if (confirmSaveDeletedNoteDialog == null) {
            confirmSaveDeletedNoteDialog = new ActionDialog.Builder(mContext)
                    .setMessageTitle(R.string.confirm_save_deleted_note)
                    .setCancelable(false)
                    .setPositiveButton(R.string.confirm_save, (dialog12, which) -> saveDeletedNote())
                    .setNegativeButton(R.string.cancel_save, (dialog1, which) -> onClick())
                    .show();
            confirmSaveDeletedNoteDialog.setCanceledOnTouchOutside(false);
        } else {
            if (!confirmSaveDeletedNoteDialog.isShowing()) {
                confirmSaveDeletedNoteDialog.show();
            }
        }
    }

    /**
     * Replaces the current note with a new Note(true), then copies its images on a coroutine into
     * the new note's folder. Saving and the mode switch happen back on the main thread.
     */
    private void saveDeletedNote() {
        DeviceUtils.setDeleteUuid("");
        final ProgressDialogX saveImageDialog = new ProgressDialogX(mContext);
        saveImageDialog.setMessage(R.string.saving_photo);
        saveImageDialog.show();
        long beginSave = System.currentTimeMillis();
        setNoteInfo(new Note(true));
        CoroutinesHelper.INSTANCE.launch(() -> {
            saveDeletedImages(mNoteInfo.getImgFolder());

            NoteTaskExecutor.INSTANCE.postToMainThread(() -> {
                Logger.d("ZAR--->onPostExecute");
                binding.editContent.setDataChanged(true);
                // updateNoteInfo only applies while the mode is not SHOW and the data is marked
                // changed. Switching to EDIT first makes saveData write the content of the
                // re-created note.
                if (mNoteModeManager.getMode() == NoteMode.SHOW) {
                    mNoteModeManager.setMode(NoteMode.EDIT);
                }
                saveData();
                mNoteModeManager.setMode(NoteMode.SHOW);
                    Logger.d("ZAR--->onPostExecute  .setMode(NoteMode.SHOW ");
                long saveTime = System.currentTimeMillis() - beginSave;
                // keep the progress dialog visible for at least 800 ms
                if (saveTime >= 800) {
                    saveImageDialog.dismiss();
                } else {
                    // Example: a save that took 300 ms keeps the dialog open 500 ms longer.
                    mHandler.postDelayed(saveImageDialog::dismiss, 800 - saveTime);
                }
                mContext.sendBroadcast(new Intent("com.syteza.notes.UPDATE_LIST"), "com.syteza.notes.broadcast_PERMISSION");
                // Cleared only after the save, so later calls to mainSaveData save normally
                // instead of showing the dialog.
                syncDeleteFromOther = false;
            });
        });

    }

    /**
     * Each image span's file is copied into the given folder through SaveImage.
     */
    private void saveDeletedImages(String folder) {
        Editable editable = binding.editContent.getText();
        int length = binding.editContent.length();
        ImageSpan[] spans = editable.getSpans(0, length, ImageSpan.class);
        if (spans != null && spans.length > 0) {
            try {
                // The loop is inside the try block, so one failing image stops the remaining
                // images from being copied.
                for (ImageSpan span : spans) {
                    String nFilePath = ImageUtils.getImageAbsolutePath(span.getFileName(), span.getFolder());
                    SaveImage.getInstance().runSaveBitmap(span, folder, nFilePath);
                }
            } catch (Exception e) {
                Logger.e("saveDeletedImages error ::");
                e.printStackTrace();
            }
        }
    }

}
