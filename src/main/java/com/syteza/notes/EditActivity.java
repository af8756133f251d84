/*
 * Hosts the screen for viewing, adding and editing one note, with a title field and a rich content
 * field that holds image, voice and to-do spans. A note's stored JSON is turned into spans off the
 * main thread and shown. NoteModeManager moves the screen between show, add and edit layouts
 * through onNoteModeChanged. Edits feed a shared NoteExecutor undo stack; voice recognition
 * callbacks rewrite the text after the current VoiceSpan. saveNote writes to NoteRepository, or
 * deletes an emptied note, whenever the user leaves, pauses, shares or the system broadcasts home,
 * shutdown or sync-delete events.
 */
package com.syteza.notes;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.LineHeightSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import utils.ActivityUtils;
import utils.AppUtils;
import utils.FilePathUtils;
import utils.KeyboardUtils;
import utils.NetworkUtils;
import utils.PermissionUtil;
import utils.PermissionUtils;
import utils.StreamUtils;

import com.syteza.notes.data.info.NoteInfo;
import com.syteza.notes.edit.voice.RecordVoiceButton;
import com.syteza.notes.edit.voice.VoiceHelper;
import com.syteza.notes.share.ShareHelper;
import com.syteza.notes.share.ShareUtils;
import com.syteza.notes.widget.NoteTitleText;
import com.syteza.notes.widget.NotesEditText;

import content.JsonSpanBuilder;
import content.SaveChecker;

import appwidget.WidgetHelper;

import database.NoteRepository;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import helper.ImageSpanUtils;
import helper.NoteHelper;

import paragraph.Paragraph;
import paragraph.SelectionParagraph;

import span.ImageSpan;
import span.TodoSpan;
import span.VoiceSpan;

import undo.ContentChangeTask;
import undo.NoteExecutor;

import logging.Analytics;
import logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import mode.EditMode;
import mode.NoteModeListener;
import mode.NoteModeManager;

import sync.SyncControllerProvider;

import zui.app.ActionDialog;
import zui.app.ProgressDialogX;

public class EditActivity extends BaseActivity implements View.OnClickListener, NotesEditText.NoteEditListener, NoteModeListener, NotesEditText.TextChangeListener, View.OnFocusChangeListener, RecordVoiceButton.VoiceListener {

    /**
     * Request code for the gallery pick; onActivityResult reads the image Uri from the returned
     * intent's data.
     */
    private static final int REQUEST_CODE_PICK_PHOTO_GALLERY = 1;
    /**
     * Request code for the camera capture; the image path is not in the result intent and is read
     * back from shared preferences instead.
     */
    private static final int REQUEST_CODE_PICK_PHOTO_CAMERA = 2;
    private ShutdownReceiver shutdownReceiver;
    private SyncDeleteReceiver syncDeleteReceiver;
    private VoiceHelper voiceHelper;
    private ViewGroup titleDateLayout;
    private ViewGroup bottomImageLayout;
    private ViewGroup bottomLayout;
    private ViewGroup scrollView;
    private TextView titleDateText;
    private TextView titleTimeText;
    private TextView titleNameText;
    private TextView finishButton;
    private ImageView shareButton;
    private NoteTitleText titleEditText;
    private NotesEditText contentEditText;
    private ImageView undoButton;
    private ImageView redoButton;
    /**
     * Created anew by each loadImageFromUri and dismissed by ImageInsertTask once decoding ends,
     * so only the latest dialog is reachable here.
     */
    ProgressDialogX progressDialog;
    /**
     * Shared by the title and content fields; finish and onBackPressed set it to null, so callers
     * that may run late check for null first.
     */
    public NoteExecutor undoExecutor;
    private ImageView picButton;
    private ImageView checkButton;
    private ImageView voiceButton;
    private ImageView picScaleButton;
    private ImageView picDeleteButton;
    private ImageView picSaveButton;
    private RecordVoiceButton recordVoiceButton;
    private NoteModeManager noteModeManager;
    /**
     * Time of the last accepted click, used by onClick to drop clicks that arrive within 400 ms of
     * it.
     */
    private long lastClickTime = 0;
    /**
     * Set in onCreate when a saved state exists; onRestoreInstanceState only restores when it is
     * true and clears it.
     */
    private boolean restoredState = false;
    private boolean saveAllowed = false; // 正在加载笔记内容时为true，此时不删除笔记
    private boolean ignoreTextChange = false; // 是否忽略标题文本变化
    private boolean allowFillTitle = true; // 内容为空时是否允许用标题填充内容
    /**
     * Set when an image preview is opened and cleared again when edit mode is entered.
     */
    private boolean editingImage = false;
    /**
     * Counted per click and reported to Analytics when the user leaves with a successful save;
     * kept across recreation in the saved state.
     */
    private int undoCount = 0;// undo 点击次数
    private int redoCount = 0;// redo 点击次数
    private NoteInfo noteInfo; // 笔记信息
    private NoteHelper noteHelper; // 备忘录帮助类

    /**
     * Mode that setTextFromJson applies once the loaded text is on screen; comes from the launch
     * intent or the saved state.
     */
    private EditMode noteMode = EditMode.SHOW; // 默认展示模式
    private boolean shortcutEdit = false; // 编辑 快捷方式
    private boolean shortcutVoice = false;// 语音编辑 快捷方式
    private Uri pendingImageUri = null;// 待插入的图片，在onResume中插入


    /**
     * Span of the recording in progress; non-null from insertVoiceSpan until the final result or
     * an error, and every recognizer callback returns early while it is null.
     */
    private VoiceSpan voiceSpan;
    /**
     * File path of the current recording, created in startVoiceRecording and handed to both the
     * recognizer and the new VoiceSpan.
     */
    private String audioPath;
    /**
     * Recognized text currently placed after the voice span; its length tells updateVoiceText how
     * many characters to replace on the next result.
     */
    private String voiceText = "";
    /**
     * Runs the content rebuild for processVoiceList; it is shut down and replaced on each new
     * request and in onPause, which interrupts any rebuild still running.
     */
    private ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    /**
     * True only while the title or content field has focus, an undo executor exists and no
     * recording runs; see onFocusChange.
     */
    private boolean undoRedoEnabled = false;

    private ImageSpan selectedImageSpan;
    /**
     * Bound to the looper of the creating thread, so posted image inserts and delayed dialog
     * dismissals run on the main thread.
     */
    private Handler uiHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages with what equal to 1 carry a List in obj; saveNoteToCache hands NoteHelper
            // a message taken from this handler.
            if (msg.what == 1) {
                List paragraphList = (List) msg.obj;
                processVoiceList(paragraphList);
            }

        }
    };

    /**
     * Save and zoom stay disabled until the selected image span reports its bitmap as loaded;
     * nothing happens when no image is selected or the buttons are absent.
     */
    private void updateImageButtons() {
        if (selectedImageSpan == null || picSaveButton == null || picScaleButton == null) {
            return;
        }

        if (selectedImageSpan.isLoaded()) {
            picSaveButton.setEnabled(true);
            picScaleButton.setEnabled(true);
        } else {
            picSaveButton.setEnabled(false);
            picScaleButton.setEnabled(false);
        }
    }

    /**
     * Adds the bottom padding dimension only in show mode, where the title layout is visible; add
     * and edit modes use zero bottom padding.
     */
    private void setBottomPadding(boolean isTitleShow) {
        if (isTitleShow) {
            int paddingBottom = getResources().getDimensionPixelSize(R.dimen.ev_edit_activity_padding_bottom);
            contentEditText.setPadding(contentEditText.getPaddingStart(), contentEditText.getPaddingTop(), contentEditText.getPaddingRight(), paddingBottom);
        } else {
            contentEditText.setPadding(contentEditText.getPaddingStart(), contentEditText.getPaddingTop(), contentEditText.getPaddingRight(), 0);
        }
    }

    /**
     * 将json转换成Spannable，并设置到NotesEditText中
     */
    private void setTextFromJson(String json) {
        // An empty or null JSON leaves the fields untouched and only logs.
        if (json == null || json.length() == 0) {
            Logger.error("setTextByJson :: json is empty!");
            return;
        }
        // Read on the calling thread before the work moves to the io scheduler, because it
        // measures the content view.
        int maxInt = FilePathUtils.getMaxImageWidth(this, contentEditText);

        // The JSON is parsed into a Spannable on an io thread; the observer below runs on the main
        // thread, where the view may be changed.
        Observable.just(json).subscribeOn(Schedulers.io()).map(new Function<String, Spannable>() {
            @Override
            public Spannable apply(String json) {
                JsonSpanBuilder builder = new JsonSpanBuilder(json, maxInt);
                return builder.build();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Spannable>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Runs on the subscribing thread as the load starts; saveAllowed stays true until
                // onComplete, so a save during loading does not delete the note as empty.
                hideSoftKeyboard();
                setEditTextFocus(contentEditText, false);
                saveAllowed = true;
            }

            @Override
            public void onNext(Spannable spannable) {
                setResult(spannable);
            }

            @Override
            public void onError(Throwable e) {
                Logger.error("setTextByJson error :: " + e.toString());
            }

            @Override
            public void onComplete() {
                saveAllowed = false;
            }

            // Puts title and content on screen, then the stored mode, then marks the text
            // unchanged so the freshly loaded note does not count as an edit.
            private void setResult(Spannable spannable) {
                contentEditText.updatingText = true;
                // Suppresses titleWatcher so setting the stored title records no undo step and
                // does not split or truncate it.
                ignoreTextChange = true;
                titleEditText.setText(noteInfo.title);
                ignoreTextChange = false;
                contentEditText.setText(spannable); // 设置内容
                // Spans the whole content with a line-height span whose chooseHeight is empty, so
                // line heights stay as measured; INCLUSIVE_INCLUSIVE makes it stretch over text
                // typed at either end.
                contentEditText.getText().setSpan(new LineHeightSpan() {
                    @Override
                    public void chooseHeight(CharSequence charSequence, int i, int i1, int i2, int i3, Paint.FontMetricsInt fontMetricsInt) {
                    }
                }, 0, contentEditText.getText().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                noteModeManager.setMode(noteMode);
                contentEditText.setDataChanged(false);
                contentEditText.updatingText = false;
                // Places the cursor after the last character of the loaded content.
                contentEditText.setSelection(contentEditText.getText().length());
            }
        });
    }

    private void showShareDialog() {
        // The same array is passed to the listener, which matches the chosen label text rather
        // than the position against known options.
        final String[] items = buildShareOptions();

        new ActionDialog.Builder(this).setOptionItems(items, (dialog, which) -> onShareOptionSelected(items, dialog, which)).setNegativeButton(R.string.cancel, null).show();
    }

    /*** 从相机获取，或从相册获取 */
    private void showImageSourceDialog() {
        final String[] items = new String[]{getString(R.string.img_take_pictures), getString(R.string.img_select_pictures)};
        // Cancel and outside-dismiss both return focus to the content field, the dismiss path also
        // restoring focusability and the cursor.
        new ActionDialog.Builder(this).setOptionItems(items, (dialog, which) -> onImageOptionSelected(items, dialog, which)).setNegativeButton(R.string.cancel, (d, w) -> onImageCancelled(d, w)).setOnCancelListener(dialog -> onImageDialogCancel(dialog)).show();
    }

    private void addImageFromCamera() {
        // Request code 7 comes back to onRequestPermissionsResult, which starts the camera once
        // permission is granted; here a true result means a request was started and the capture
        // waits.
        boolean b = PermissionUtil.requestCameraIfNeeded(this, 7);
        if (b) {
            return;
        }
        takePictureFromCamera();
    }

    /*** 在展示模式下应用后台分析得到的列表 */
    private void processVoiceList(List paragraphList) {
        // Analysis results are applied only in show mode, so a late result cannot overwrite text
        // the user is editing.
        if (noteModeManager.getMode() != EditMode.SHOW) {
            return;
        }
        // NoteHelper reports the rebuilt content through this listener, which may fire off the
        // main thread; setContentOnUi moves it back.
        noteHelper.setOnContentReadyListener(builder -> setContentOnUi(builder));

        // Stopping the old executor interrupts an older rebuild so only the newest list is turned
        // into content.
        singleExecutor.shutdownNow();
        singleExecutor = Executors.newSingleThreadExecutor();
        singleExecutor.execute(() -> saveVoiceList(paragraphList));
    }

    private void takePictureFromCamera() {
        hideSoftKeyboard();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without any camera app able to take the capture, a toast is shown and no file is
        // created.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Logger.trace("addImageFromCameraIfPrepared:there are no activities that satisfy all of these conditions");
            Toast.makeText(this, R.string.no_application_response, Toast.LENGTH_SHORT).show();
            return;
        }
        File imageFile = null;
        try {
            imageFile = FilePathUtils.createImageFile(this);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (imageFile == null) {
            Logger.trace("imageFile==null");
            return;
        }
        // The file path is stored before launching the camera, because the capture result carries
        // no Uri; onActivityResult reads it under the same key and deletes the file on failure.
        boolean save = AppUtils.save2SharedPreferences("key_take_picture_file", imageFile.getAbsolutePath());
        if (!save) {
            Logger.trace("Utils.save2SharedPreferences not saved");
            return;
        }
        // The authority must match the FileProvider declared for this package, otherwise
        // getUriForFile throws; the camera app receives write access to this Uri through the grant
        // flag.
        String authority = getApplicationContext().getPackageName() + ".fileprovider";
        Uri imageUri = FileProvider.getUriForFile(this, authority, imageFile);
        hideSoftKeyboard();
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO_CAMERA);
    }

    /**
     * Leaves the content field focusable, stops recognition only while the record button is
     * visible, and stops any voice playback.
     */
    private void resetFocusAndStopRecord() {
        contentEditText.setFocusable(true);

        if (recordVoiceButton.getVisibility() == View.VISIBLE) {
            recordVoiceButton.stopRecognizer();
        }

        if (voiceHelper != null) {
            voiceHelper.stopPlaying();
        }
    }

    /*** 从相册获取 */
    private void pickImageFromGallery() {
        // Without read permission the request uses code 2; the handler for that code loads
        // pendingPermissionUri, which this path does not set.
        boolean permission = PermissionUtil.hasPermission(this, PermissionUtils.getReadImagePermission());
        if (!permission) {
            AppUtils.showToast(this, getString(R.string.pls_open_permission));
            ActivityCompat.requestPermissions(EditActivity.this, new String[]{PermissionUtils.getReadImagePermission()}, 2);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO_GALLERY);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, R.string.no_application_response, Toast.LENGTH_SHORT).show();
            Logger.error("addImageFromPic :: " + ex.getMessage());
        }
    }

    /**
     * When opened from a launcher shortcut there is no note list underneath, so leaving starts
     * MainActivity first.
     */
    private void returnToMainIfShortcut() {
        if (shortcutEdit || shortcutVoice) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    /**
     * Inserts a one-character placeholder carrying a new VoiceSpan at the selection, padded with
     * newlines by addNewlinesAroundSpan so the span sits on its own line.
     */
    private void insertVoiceSpan() {
        voiceSpan = new VoiceSpan();
        voiceSpan.setAudioPath(audioPath);
        voiceSpan.setVoiceFolder(noteInfo.voiceFolder);

        // U+FFFC is the object replacement character that the span draws over; the span covers
        // exactly that one character.
        SpannableStringBuilder replaceBuilder = new SpannableStringBuilder("\uFFFC");
        replaceBuilder.setSpan(voiceSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SelectionParagraph sp = new SelectionParagraph(contentEditText);
        // Passing true means an empty first paragraph gets no leading newline, unlike images,
        // which pass false.
        replaceBuilder = addNewlinesAroundSpan(replaceBuilder, sp, true);
        Editable text = contentEditText.getEditableText();
        // Three cases: a selected range is replaced and the cursor moves past the inserted text, a
        // negative start appends at the end, and a plain caret inserts in place.
        if (!sp.isEmpty()) {
            Logger.debug("Add voice span :: selection: " + sp.toString());
            text.replace(sp.start(), sp.end(), replaceBuilder);
            Selection.setSelection(text, sp.start() + replaceBuilder.length());
        } else if (sp.start() < 0) {
            Logger.debug("Add voice span :: selection: " + sp.start());
            text.append(replaceBuilder);
        } else {
            text.insert(sp.start(), replaceBuilder);
        }
    }

    /*** 取消监听同步删除广播*/
    private void unregisterSyncDeleteReceiver() {
        // Nulled after unregistering so a second call is harmless and registerSyncDeleteReceiver
        // can register again.
        if (syncDeleteReceiver != null) {
            unregisterReceiver(syncDeleteReceiver);
            syncDeleteReceiver = null;
        }
    }

    /**
     * Request code 9 is answered in onRequestPermissionsResult by a denial toast and restored
     * focus; recording does not start from there.
     */
    private void startVoiceRecord() {
        Analytics.track("NOTE", "crea_long_Voicenote");
        boolean permission = PermissionUtil.hasPermission(EditActivity.this, Manifest.permission.RECORD_AUDIO);
        if (!permission) {
            PermissionUtil.requestRecordAudio(EditActivity.this, 9);
            return;
        }
        startVoiceRecording();
    }

    /*** 取消监听Home键*/
    private void unregisterHomeKeyReceiver() {
        // Pairs with registerHomeKeyReceiver in onResume; this runs from onPause so the receiver
        // is only active while the screen is in the foreground.
        if (homeReceiver != null) {
            unregisterReceiver(homeReceiver);
            homeReceiver = null;
        }
    }

    /**
     * Allows at most 9 image spans already present; with 10 or more a toast is shown, focus
     * returns to the content field and false stops the insertion.
     */
    private boolean checkImageNumber() {
        Editable text = contentEditText.getText();
        ImageSpan[] viewSpans = text.getSpans(0, text.length(), ImageSpan.class);
        if (viewSpans != null && viewSpans.length >= 10) {
            Toast.makeText(this, R.string.too_many_pics_can_not_add, Toast.LENGTH_SHORT).show();
            Logger.error("checkImageNumber :: too many image to add!!! " + viewSpans.length);
            setEditTextFocus(contentEditText, true);
            return false;
        }
        return true;
    }

    /*** 取消监听ShutDown广播 */
    private void unregisterShutdownReceiver() {
        if (shutdownReceiver != null) {
            unregisterReceiver(shutdownReceiver);
            shutdownReceiver = null;
        }
    }

    /**
     * isFinish tells the cancel action whether to close the screen; confirming saves the note as a
     * new one through saveDeletedNote.
     */
    private void confirmSaveDeleted(boolean isFinish) {
        new ActionDialog.Builder(this).setMessageTitle(R.string.confirm_save_deleted_note).setPositiveButton(R.string.confirm_save, (d, w) -> onConfirmSave(d, w)).setNegativeButton(R.string.cancel_save, (d, w) -> onCancelSave(isFinish, d, w)).show();
    }

    /*** 弹窗提醒不保存 */
    private void confirmDiscardNote() {
        // Shown when saveNote fails, which happens when the content is over 20000 characters;
        // confirming closes the screen without saving.
        new ActionDialog.Builder(this).setMessageTitle(R.string.confirm_not_save_notes).setPositiveButton(R.string.ok, (d, w) -> onDiscardConfirmed(d, w)).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * A scaled image shows the zoom-in icon and an unscaled one the zoom-out icon.
     */
    private void updateZoomIcon() {
        if (selectedImageSpan != null && picScaleButton != null) {
            if (selectedImageSpan.isScaled()) {
                picScaleButton.setImageResource(R.drawable.drawable_zoom_in);
            } else {
                picScaleButton.setImageResource(R.drawable.drawable_zoom_out);
            }
        }
    }

    /**
     * Hands NotesService action 1 with the note's image folder and the image names found in the
     * content; the name list is null when the note has no images.
     */
    private void startNotesService() {
        Intent intent = new Intent(this, NotesService.class);
        intent.putExtra("action_name", 1);
        intent.putExtra("img_folder", noteInfo.imageFolder);
        intent.putExtra("img_name", collectImagePaths());
        startService(intent);
    }

    /**
     * hideBottom is true in show mode: the share button and date row appear, the edit title and
     * finish button hide, and the bottom bar appears only outside show mode while no recording
     * runs.
     */
    private void updateViewByMode(boolean hideBottom) {
        titleNameText.setVisibility(hideBottom ? View.GONE : View.VISIBLE);
        finishButton.setVisibility(hideBottom ? View.GONE : View.VISIBLE);
        shareButton.setVisibility(hideBottom ? View.VISIBLE : View.GONE);
        titleDateLayout.setVisibility(hideBottom ? View.VISIBLE : View.GONE);

        boolean recording = recordVoiceButton.isRecording();
        Logger.debug("updateViewByMode:(!showMode && !recordVoice)=" + (!hideBottom && !recording));
        bottomLayout.setVisibility(!hideBottom && !recording ? View.VISIBLE : View.GONE);
    }

    /**
     * A missing row falls back to a new empty note in add mode, so the screen still opens;
     * otherwise loading continues asynchronously in setTextFromJson.
     */
    private void loadNoteById(int _id) {
        noteInfo = NoteRepository.getInstance().queryNote(_id);
        if (noteInfo == null) {
            noteInfo = new NoteInfo(true);
            noteModeManager.setMode(EditMode.ADD);
            Logger.error("fetch note from db error.");
        } else {
            setTextFromJson(noteInfo.json);
        }
    }

    /**
     * Replaces the recognized text that follows the voice span with noteText; isRecognizeEnd false
     * marks the text as provisional through setIllegalText.
     */
    private void updateVoiceText(String noteText, boolean isRecognizeEnd) {
        Logger.debug("updateVoiceText: " + noteText);
        contentEditText.setIllegalText(!isRecognizeEnd);
        int spanEndPos = contentEditText.getText().getSpanEnd(voiceSpan);
        Editable text = contentEditText.getEditableText();
        boolean added = false;
        // The first character after the span end is skipped, which is the newline placed after the
        // span on insert; the old text lies at [voiceSpanStart, voiceSpanStart +
        // voiceText.length()).
        int voiceSpanStart = spanEndPos + 1;
        int voiceSpanEnd = voiceSpanStart + voiceText.length();
        // Raised for the duration of the replace so the edit field can tell voice updates from
        // typing.
        contentEditText.setVoiceText(true);
        try {
            VoiceSpan[] voiceSpans = text.getSpans(voiceSpanEnd, voiceSpanEnd + 1, VoiceSpan.class);
            // When a character exists at voiceSpanEnd + 1, a newline is appended only if a
            // VoiceSpan sits at voiceSpanEnd, keeping the text off the next voice line; past the
            // end of the text charAt throws and the catch adds nothing.
            if (text.toString().charAt(voiceSpanEnd + 1) == '\n' || !text.toString().substring(voiceSpanEnd + 1, voiceSpanEnd + 2).isEmpty()) {
                if (voiceSpans.length != 0) {
                    noteText = noteText + "\n";
                    added = true;
                }
            } else {
                noteText = noteText + "\n";
                added = true;
            }
        } catch (Exception e) {
            // 超出文本范围时不追加换行
        }

        try {
            // Example: span end 9, voiceText "" and noteText "hi\n" insert at 10, the cursor goes
            // to 12 before the newline, and voiceText becomes "hi", so the next result replaces
            // only [10, 12) and keeps the newline.
            text.replace(voiceSpanStart, voiceSpanEnd, noteText, 0, noteText.length());
            if (added) {
                contentEditText.setSelection(voiceSpanStart + noteText.length() - 1);
                // The trailing newline is dropped from the stored text so later replacements leave
                // it in the document.
                noteText = noteText.substring(0, noteText.lastIndexOf("\n"));
            }else {
                contentEditText.setSelection(voiceSpanStart + noteText.length());
            }
            voiceText = noteText;
            voiceSpan.setVoiceText(voiceText);

        } catch (IndexOutOfBoundsException e) {
            Logger.debug("updateVoiceText :: index out of bounds " + e.getMessage());
        }
        contentEditText.setVoiceText(false);
    }


    /**
     * Kept after handleSendIntent so the permission result for code 1 can parse the shared intent
     * again.
     */
    private ShareHelper shareHelper = null;

    /**
     * Shared text goes to the start of the content; shared images go through insertImage; an
     * intent that does not parse changes nothing.
     */
    private void handleSendIntent(Intent intent) {
        shareHelper = new ShareHelper(this, intent);
        if (!shareHelper.parse()) {
            return;
        }
        String data = shareHelper.getSharedData();
        if (data != null) {
            if (shareHelper.isImage()) {
                insertImage(Uri.parse(data));
            } else {
                contentEditText.getText().insert(0, data);
            }
        }
    }

    /**
     * Focusability, focus and cursor visibility are switched together; clearing only focus would
     * let a tap put the cursor back.
     */
    private void setEditTextFocus(EditText editText, boolean isFocus) {
        editText.setFocusable(isFocus);
        editText.setFocusableInTouchMode(isFocus);
        if (isFocus) {
            editText.requestFocus();
        } else {
            editText.clearFocus();
        }
        editText.setCursorVisible(isFocus);
    }

    /**
     * Collects image names for NotesService; spans without a name are skipped and null is returned
     * when there are no image spans at all.
     */
    private ArrayList<String> collectImagePaths() {
        Spanned text = contentEditText.getText();
        int length = contentEditText.getText().length();
        ImageSpan[] spans = text.getSpans(0, length, ImageSpan.class);
        if (spans != null && spans.length > 0) {
            ArrayList<String> list = new ArrayList<>(spans.length);
            for (ImageSpan span : spans) {
                String name = span.getImageName();
                if (name != null) {
                    list.add(name);
                }
            }
            return list;
        }
        return null;
    }

    /**
     * Records undo steps for the title, moves text after a newline into the content and limits the
     * title to 200 characters.
     */
    private TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Skipped while ignoreTextChange is set or while the title's executor is replaying an
            // undo or redo, so replays and programmatic sets do not push new undo steps.
            if (!ignoreTextChange && !titleEditText.getExecutor().executing) {
                int selectionEnd = start + count;
                int nextSpanStart = start + after;
                // The snapshot is taken before the change, under the same key the title was
                // registered with in initView, so undo can restore it.
                ContentChangeTask task = new ContentChangeTask(titleEditText, "edittext_title", new SpannableStringBuilder(titleEditText.getText()), selectionEnd, nextSpanStart);
                if (undoExecutor != null) {
                    undoExecutor.addTask(task);
                }

                contentEditText.setDataChanged(true);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Logger.debug("onTextChanged :: ");
            contentEditText.setDataChanged(true);
            // A newline can arrive by paste or enter; the title keeps only its first line.
            if (s.toString().contains("\n")) {
                splitTitleOnNewline(s.toString());
            } else if (s.length() > 200) {
                truncateTitle(s.toString(), start, count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            onContentChanged();
            contentEditText.setDataChanged(true);
        }
    };

    private SaveChecker saveChecker = null;

    private AtomicInteger savingCount = new AtomicInteger(0);

    /**
     * Replaces the content but keeps the dirty flag as it was, so a rebuilt display does not by
     * itself cause a save.
     */
    private void setContentSpannable(SpannableStringBuilder builder) {
        boolean dataChanged = contentEditText.isDataChanged();
        contentEditText.updatingText = true;
        contentEditText.setText(builder);
        contentEditText.updatingText = false;
        contentEditText.setDataChanged(dataChanged);
    }

    /**
     * Decides a leading and trailing newline for an inserted object span so it stands on its own
     * line; isAtTail changes only the case of an empty first start paragraph.
     */
    private SpannableStringBuilder addNewlinesAroundSpan(SpannableStringBuilder builder, SelectionParagraph sp, boolean isAtTail) {
        Paragraph startParagraph = contentEditText.getParagraphLayout().getParagraphForOffset(sp.start());
        Paragraph endParagraph = contentEditText.getParagraphLayout().getParagraphForOffset(sp.end());
        String prefix = "";
        // A newline goes before the span when the edit field asks for a break, when the start
        // paragraph is empty, first and isAtTail is false, or when it is non-empty and either
        // first or the selection does not start at its beginning.
        if (contentEditText.needsLineBreak(startParagraph) || (startParagraph.isEmpty() ? (startParagraph.isFirst() && !isAtTail) : (startParagraph.isFirst() || startParagraph.start() != sp.start()))) {
            prefix = "\n";
        }

        String postfix = "";
        // A newline goes after the span when a break is needed, when the end paragraph is last, or
        // when the selection end is not the paragraph's last character.
        if (contentEditText.needsLineBreak(endParagraph) || (endParagraph.isEmpty() ? (endParagraph.isLast()) : (endParagraph.isLast() || sp.end() != endParagraph.end() - 1))) {
            postfix = "\n";
        }

        return builder.insert(0, prefix).append(postfix);
    }

    /**
     * Used as the share button's key listener; consuming enter key-down keeps enter from
     * activating the button, while other keys pass through.
     */
    private static boolean ignoreEnterKey(View v, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            Logger.debug("Ignore key enter");
            return true;
        }
        return false;
    }

    /**
     * Keeps only as many newly inserted characters as fit in 200. Example: 195 characters plus a
     * 10-character paste gives length 205 and count 10, so delNum is 5 and characters start+5 to
     * start+10 are removed.
     */
    private void truncateTitle(String s, int start, int count) {
        try {
            StringBuilder buffer = new StringBuilder(s);
            int delNum = 200 - (s.length() - count);
            CharSequence beyondChar = s.subSequence(start, start + count);
            String beyondStr = beyondChar.toString();
            int replaceStart = start + delNum;
            // If the cut would split a surrogate pair, it moves one character earlier, so the
            // title ends at 199 characters rather than holding half an emoji.
            if (delNum > 0 && Character.isHighSurrogate(beyondStr.charAt(delNum - 1)) && Character.isLowSurrogate(beyondStr.charAt(delNum))) {
                replaceStart = start + delNum - 1;
                buffer.delete(replaceStart, start + count);
            } else {
                buffer.delete(replaceStart, start + count);
            }

            // Set around setText so the watcher does not react to its own truncation.
            ignoreTextChange = true;
            titleEditText.setText(buffer);
            titleEditText.setSelection(replaceStart);
            ignoreTextChange = false;
        } catch (Exception e) {
            Logger.error("handleBeyondLength error :: " + e.toString());
        }
    }

    /**
     * Example: "abc\ndef" leaves the title "abc"; with the title focused, "def" is inserted at the
     * content start, focus moves to the content and the cursor lands after "def".
     */
    private void splitTitleOnNewline(String s) {
        try {
            ignoreTextChange = true;
            String text = s.substring(0, s.indexOf("\n"));
            titleEditText.setText(text);

            if (titleEditText.hasFocus()) {
                String newContent = s.substring(s.indexOf("\n"));
                contentEditText.getText().insert(0, newContent.trim());
                setEditTextFocus(contentEditText, true);
                contentEditText.setSelection(newContent.trim().length());
                ignoreTextChange = false;
            }
        } catch (Exception e) {
            Logger.error("handleEnterInput error :: " + e.toString());
        }
    }

    /**
     * In landscape multi-window and desktop mode the voice button is hidden; in multi-window every
     * bottom-bar child but the last also gets the narrower start margin.
     */
    private void updateRecordVisibility() {
        boolean multiWindow = ActivityUtils.isLandscapeMultiWindow(this);
        if (multiWindow) {
            Logger.info("Current phone landscape multi-window, recording hidden");
            voiceButton.setVisibility(View.GONE);
            for (int i = 0; i < bottomLayout.getChildCount() - 1; i++) {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) bottomLayout.getChildAt(i).getLayoutParams();
                param.setMarginStart(getResources().getDimensionPixelSize(R.dimen.edit_bar_icon_marin_land_split_window));
                bottomLayout.getChildAt(i).setLayoutParams(param);
            }
        } else if (ActivityUtils.isDesktopMode()) {
            Logger.info("Currently in computer mode, the recording is not displayed");
            voiceButton.setVisibility(View.GONE);
        } else {
            voiceButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Image waiting for the read-permission answer with request code 2.
     */
    private Uri pendingPermissionUri = null;
    /**
     * Set by SyncDeleteReceiver when another device deleted this note; saving then goes through
     * confirmSaveDeleted until saveDeletedNote clears it.
     */
    private boolean syncDeleted = false;

    /**
     * Shows a progress dialog and decodes on a new thread; ImageInsertTask dismisses the dialog on
     * the main thread afterwards.
     */
    private void loadImageFromUri(Uri uri) {
        progressDialog = new ProgressDialogX(this);
        progressDialog.setMessage(R.string.loading);
        progressDialog.show();

        Runnable runnable = () -> decodeAndPostImage(uri);

        Thread thread = new Thread(runnable);
        thread.start();
    }

    public void insertImage(Uri uri) {
        Logger.debug("insertImage: ");
        if (uri == null) {
            Logger.error("insertImage uri is null");
            return;
        }

        // When read permission is still needed the Uri is only parked in pendingPermissionUri; the
        // request-code-2 result loads it if granted.
        boolean permission = PermissionUtil.needReadStoragePermission(this);
        if (permission) {
            Logger.debug("insertImage :: need request read storage permission");
            pendingPermissionUri = uri;
            return;
        }

        loadImageFromUri(uri);
    }

    private void decodeAndPostImage(Uri uri) {
        // The size limit is read here on the worker thread and passed to decodeBitmap to bound the
        // decoded size.
        int maxImgHeight = FilePathUtils.getMaxImageWidth(EditActivity.this, contentEditText);
        Bitmap bitmap = null;
        try {
            bitmap = FilePathUtils.decodeBitmap(this, uri, maxImgHeight);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Posted even if decoding failed and bitmap is null, so the progress dialog is always
        // dismissed; ImageInsertTask checks the bitmap.
        uiHandler.post(new ImageInsertTask(bitmap));
    }

    @Override
    public void onIntermediateResult(String text) {
        // Intermediate results are provisional and are replaced by later results through
        // updateVoiceText.
        if (text != null && voiceSpan != null) {
            Logger.debug("onIntermediateResult: " + text);
            contentEditText.setStartVoiceText(true);
            updateVoiceText(text, false);
        }
    }

    @Override
    public void onNoteModeChanged() {
        Logger.debug("onNoteModeChanged :: " + noteModeManager.getMode());
        // Add mode shows the edit bar with an empty content focus (unless the voice shortcut
        // opened the screen), show mode formats the date and saves analysis input, and edit mode
        // restores text and focuses the content.
        if (noteModeManager.getMode() == EditMode.ADD) {//添加
            updateViewByMode(false);
            if (startRecordOnOpen) {
                startRecordOnOpen = false;
            }
            titleNameText.setText(getResources().getText(R.string.new_note));
            setBottomPadding(false);
            setEditTextFocus(contentEditText, !shortcutVoice);
            setEditTextFocus(titleEditText, false);

        } else if (noteModeManager.getMode() == EditMode.SHOW) {//展示
            String date;
            if (AppUtils.is24HourFormat()) {
                date = AppUtils.formatDate24(noteInfo.time);
            } else {
                date = AppUtils.formatDate12(noteInfo.time);
            }

            // Splits the formatted date into a date and time part, at the first space in one
            // format or at the last comma in the other; for "aaa, bbb" the comma form shows "aaa"
            // and "bbb".
            if (AppUtils.useSpaceDateFormat()) {
                titleDateText.setText(date.substring(0, date.indexOf(" ")).trim());
                titleTimeText.setText(date.substring(date.indexOf(" "), date.length()).trim());
            } else {
                int end = date.lastIndexOf(",");
                titleDateText.setText(date.substring(0, end).trim());
                titleTimeText.setText(date.substring(end + 1).trim());
            }
            setBottomPadding(true);
            // Passes the plain text and note time to NoteHelper for analysis; its result reaches
            // uiHandler and then processVoiceList.
            saveNoteToCache();
            updateViewByMode(true);
            hideSoftKeyboard();

            setEditTextFocus(titleEditText, false);
            setEditTextFocus(contentEditText, false);
        } else if (noteModeManager.getMode() == EditMode.EDIT) {//编辑
            titleNameText.setText(getResources().getText(R.string.edit_note));
            // Entering edit mode asks NoteHelper to restore the content to its editable form.
            refreshNoteText();
            updateViewByMode(false);
            if (editingImage) {
                editingImage = false;
            }
            setBottomPadding(false);
            setEditTextFocus(contentEditText, true);
        }
    }

    private boolean editFinished = false;

    @Override
    public void onFinalResult(String text) {
        Logger.debug("onResult: into");
        if (voiceSpan == null) {
            return;
        }
        Logger.debug("onResult: " + text);
        // The text after the span is first replaced with a single space, then the final text
        // replaces that space, so the final result overwrites the last partial result.
        updateVoiceText(" ", false);
        contentEditText.setStartVoiceText(false);
        updateVoiceText(text, true);
        voiceText = "";
        voiceSpan = null;
        Logger.debug("onResult: editFinish=" + editFinished);
        // When the user tapped finish during recording, focus and the bottom bar stay hidden
        // because show mode follows.
        if (!editFinished) {
            setEditTextFocus(contentEditText, true);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void onRecordEnd(int totalTime) {
        Logger.info("onStopVoice: " + totalTime);
        titleEditText.setEditEnabled(true);
        // A duration under one second is not written to the span.
        if (voiceSpan != null && totalTime >= 1) {
            voiceSpan.setDuration(totalTime);
        }
        // Lifts the input-method block set in startVoiceRecording.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only with a hardware keyboard attached does delete remove the image under edit; non-up
        // key events are handled, and the event is always passed on.
        if (getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            Logger.debug(" this is a physical keyboard");
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() != KeyEvent.ACTION_UP) {
                if (contentEditText.getIsImageEditIng()) {
                    ImageSpanUtils.deleteImage(selectedImageSpan, contentEditText);
                    selectedImageSpan = null;
                    setImageModeVisible(false);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onImageEditFinished() {
        // Leaves image mode only when ImageSpanUtils reports that an image edit was actually
        // finished.
        if (ImageSpanUtils.finishImageEdit(selectedImageSpan, contentEditText)) {
            hideSoftKeyboard();
            setImageModeVisible(false);
        }
    }


    @Override
    public void onContentChanged() {
        // Undo and redo availability is refreshed only while undoRedoEnabled, so a change made
        // without focus does not enable them.
        if (undoRedoEnabled) {
            if (undoExecutor != null) {
                undoButton.setEnabled(undoExecutor.canUndo());
                redoButton.setEnabled(undoExecutor.canRedo());
            }
        }
        Editable text = contentEditText.getText();
        String title = titleEditText.getText().toString();

        // Finish is enabled for non-blank content or title, and also for content that is blank but
        // holds a to-do span, such as an empty checklist line.
        if (!text.toString().trim().isEmpty() || !title.trim().isEmpty()) {
            finishButton.setEnabled(true);
        } else {
            TodoSpan[] todoSpans = text.getSpans(0, text.length(), TodoSpan.class);
            if (todoSpans != null && todoSpans.length != 0) {
                finishButton.setEnabled(true);
            } else {
                finishButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onImageLongClick(ImageSpan imageSpan) {
        Logger.debug("onImageLongClicked: ");
        // Image editing starts only while the content field has focus, which is not the case in
        // show mode.
        if (!contentEditText.hasFocus()) {
            return;
        }
        hideSoftKeyboard();
        if (ImageSpanUtils.startImageEdit(imageSpan, contentEditText)) {
            selectedImageSpan = imageSpan;
            setImageModeVisible(true);
            updateImageButtons();
        } else {
            setImageModeVisible(false);
        }
    }

    /*** TodoSpan 修改 */
    @Override
    public void onTodoClick(TodoSpan todoSpan) {
        if (contentEditText == null) {
            return;
        }
        // The span's range is read before removal, because removing it makes the positions
        // unavailable.
        int start = contentEditText.getText().getSpanStart(todoSpan);
        int end = contentEditText.getText().getSpanEnd(todoSpan);
        boolean isCheck = !todoSpan.isChecked();
        // The content is snapshotted before the toggle so undo can bring back the previous check
        // state.
        contentEditText.postContentChange(contentEditText.copyEditable(contentEditText.getText()), contentEditText.getSelectionStart(), contentEditText.getSelectionStart());
        todoSpan.removeFrom(contentEditText.getText());
        // A fresh span with the flipped state replaces the old one over the same range.
        todoSpan = new TodoSpan(isCheck);
        todoSpan.attachTo(contentEditText.getText(), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        contentEditText.setDataChanged(true);
        // Refreshes the toolbar buttons as if the content had just gained focus.
        onFocusChange(contentEditText, true);
    }

    @Override
    public void onImageClick(ImageSpan imageSpan) {
        // Preview is blocked while any image is still being written, since the file may be
        // incomplete.
        if (savingCount.get() > 0) {
            Toast.makeText(this, R.string.saving_data, Toast.LENGTH_SHORT).show();
            return;
        }

        if (imageSpan != null && imageSpan.isLoaded()) {
            ImageSpanUtils.previewImage(this, imageSpan);
            editingImage = true;
            hideSoftKeyboard();
        }
    }

    @Override
    public void finish() {
        // Dropping the executor here lets callbacks that check for null do nothing after the
        // screen closes.
        undoExecutor = null;
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("onActivityResult resultCode " + resultCode);
        if (resultCode == RESULT_OK) {
            Uri uri = null;
            if (requestCode == REQUEST_CODE_PICK_PHOTO_GALLERY && data != null) {
                uri = data.getData();
            } else if (requestCode == REQUEST_CODE_PICK_PHOTO_CAMERA) {
                String imgSrc = AppUtils.getFromSharedPreferences("key_take_picture_file", null);
                File file = new File(imgSrc);
                uri = Uri.fromFile(file);
            }
            // The image is inserted in onResume, which runs after this method, rather than now.
            pendingImageUri = uri; // will insert in onResume
        } else {
            // A cancelled or failed capture leaves the empty file created in
            // takePictureFromCamera; it is deleted here.
            if (requestCode == REQUEST_CODE_PICK_PHOTO_CAMERA) {
                Logger.info("onActivityResult failed ::: requestCode = TAKE_PICTURE");
                String originalFileString = AppUtils.getFromSharedPreferences("key_take_picture_file", null);
                Logger.info("onActivityResult failed ::: originalFile = " + originalFileString);
                if (originalFileString != null) {
                    File originalFile = new File(originalFileString);
                    if (originalFile.exists()) {
                        boolean delete = originalFile.delete();
                        Logger.info("onActivityResult failed ::: originalFile exists, delete = " + delete);
                    }
                }
            }
            setEditTextFocus(contentEditText, true);
        }
    }

    /*** 点击返回键保存 */
    @Override
    public void onBackPressed() {
        // Leaving is refused while images are being written; a sync-deleted note asks first;
        // otherwise a failed save offers to discard.
        if (savingCount.get() > 0) {
            AppUtils.showToast(this, getResources().getString(R.string.saving_data));
        } else if (syncDeleted) {
            confirmSaveDeleted(true);
        } else {
            if (saveNote()) {
                startNotesService();
                Analytics.trackCount("NOTE", "undo", "undo", undoCount);
                Analytics.trackCount("NOTE", "redo", "redo", redoCount);
                if (noteModeManager.getMode() == EditMode.ADD) {
                    // New notes leave with the push-out animation; existing notes use the default
                    // transition.
                    overridePendingTransition(0, R.anim.activity_push_out);
                }
                returnToMainIfShortcut();
                undoExecutor = null;
                super.onBackPressed();
            } else {
                Logger.info("onBackPressed :: saveData failed!!!");
                confirmDiscardNote();
            }
        }
    }

    @Override
    public void onClick(View v) {
        long time = System.currentTimeMillis();
        // Clicks within 400 ms of the last accepted one are ignored, guarding against double taps
        // that would save or open dialogs twice.
        if (time - lastClickTime < 400) {
            return;
        }
        lastClickTime = time;
        int i = v.getId();
        if (i == R.id.iv_title_back) {
            if (savingCount.get() > 0) {
                AppUtils.showToast(this, getResources().getString(R.string.saving_data));
                return;
            }
            hideSoftKeyboard();
            if (syncDeleted) {
                confirmSaveDeleted(true);
            } else {
                if (saveNote()) {
                    startNotesService();
                    returnToMainIfShortcut();
                    finish();
                    Analytics.trackCount("NOTE", "undo", "undo", undoCount);
                    Analytics.trackCount("NOTE", "redo", "redo", redoCount);
                } else {
                    confirmDiscardNote();
                }
            }
        } else if (i == R.id.tv_title_edit_finish) {
            // Tells onFinalResult not to bring the edit bar back, because finishing switches to
            // show mode.
            editFinished = true;
            resetFocusAndStopRecord();
            if (syncDeleted) {
                confirmSaveDeleted(false);
            } else {
                if (saveNote()) {
                    noteModeManager.setMode(EditMode.SHOW);
                }
            }
            // Also closes any image edit in progress after saving.
            onImageEditFinished();
        } else if (i == R.id.iv_title_show_share) {
            // The note is saved before sharing so the share targets, which receive the note id,
            // read current data.
            saveNote();
            if (syncDeleted) {
                confirmSaveDeleted(false);
            } else {
                showShareDialog();
            }
        } else if (i == R.id.edit_activity_iv_undo) {
            Logger.debug("undo button clicked");
            // Undo restores the snapshot recorded by a text watcher or by postContentChange; the
            // content is then marked dirty and the buttons refreshed.
            undoExecutor.undo();
            contentEditText.setDataChanged(true);
            onContentChanged();
            undoCount++;
        } else if (i == R.id.edit_activity_iv_redo) {
            Logger.debug("redo button clicked");
            undoExecutor.redo();
            contentEditText.setDataChanged(true);
            onContentChanged();
            redoCount++;
        } else if (i == R.id.edit_activity_iv_pic) {
            hideSoftKeyboard();
            showImageSourceDialog();
        } else if (i == R.id.edit_activity_iv_check) {
            SelectionParagraph sp = new SelectionParagraph(contentEditText);
            // The to-do toggle is refused where the edit field reports to-dos blocked at the
            // start, inside the selection or near the start.
            if (!contentEditText.isTodoBlockedAt(sp.start())) {
                if (contentEditText.isTodoBlockedIn(sp.start(), sp.end() - sp.start())) {
                    return;
                }

                if (contentEditText.isTodoBlockedNear(sp.start())) {
                    return;
                }
                // Snapshot for undo, taken before the to-do markup changes.
                contentEditText.postContentChange(contentEditText.copyEditable(contentEditText.getText()), sp.start(), sp.end());

                contentEditText.setIllegalText(true);
                contentEditText.toggleTodo();
                contentEditText.updateTodoState();

                onContentChanged();
                contentEditText.setDataChanged(true);
            }
        } else if (i == R.id.edit_activity_iv_voice) {
            startVoiceRecord();
        } else if (i == R.id.edit_activity_iv_pic_scale) {
            ImageSpanUtils.toggleScale(selectedImageSpan, contentEditText);
            updateZoomIcon();
        } else if (i == R.id.edit_activity_iv_pic_delete) {
            ImageSpanUtils.deleteImage(selectedImageSpan, contentEditText);
            selectedImageSpan = null;
            setImageModeVisible(false);
        } else if (i == R.id.edit_activity_iv_pic_save) {
            // Request code 6 saves the image from onRequestPermissionsResult after a grant; a true
            // result here means the request is still pending.
            boolean isPermissionRequested = PermissionUtil.requestStorageIfNeeded(this, 6);
            if (isPermissionRequested) {
                return;
            }
            ImageSpanUtils.saveImage(selectedImageSpan);
        }
    }

    /*** 显示软键盘 */
    private void showSoftKeyboard() {
        KeyboardUtils.showKeyboard(this, contentEditText);
    }

    private void hideSoftKeyboard() {
        KeyboardUtils.hideKeyboard(this, contentEditText);
    }

    /**
     * Saves the open content as a new note because the original was deleted elsewhere.
     */
    private void onConfirmSave(DialogInterface dialog, int which) {
        saveDeletedNote();
    }

    /**
     * Declining save still closes the screen when reached from back, but stays when reached from
     * finish or share.
     */
    private void onCancelSave(boolean isFinish, DialogInterface dialog, int which) {
        if (isFinish) {
            finish();
        }
    }

    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Images dropped into the content field go through the same permission and decoding path as
     * picked ones.
     */
    private void onImageDropped(Uri uri) {
        if (uri != null) {
            insertImage(uri);
        }
    }

    private void showRecordButton() {
        recordVoiceButton.setVisibility(View.VISIBLE);
    }

    /**
     * Image mode swaps the edit bar for the image bar; leaving it brings the edit bar back and
     * refocuses the content, except in show mode where both bars stay hidden.
     */
    public void setImageModeVisible(boolean shouldShow) {
        if (bottomImageLayout == null || bottomLayout == null) {
            return;
        }
        if (shouldShow) {
            bottomImageLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            updateZoomIcon();
        } else {
            bottomImageLayout.setVisibility(View.GONE);
            if (noteModeManager.getMode() == EditMode.SHOW) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
                if (contentEditText != null) {
                    contentEditText.requestFocus();
                }
            }
        }
    }

    /**
     * Wires all views: it creates the mode manager and the shared undo executor, registers both
     * fields with the executor under their keys and attaches this activity as the click, focus,
     * edit, text and voice listener.
     */
    @Override
    public void initView() {
        noteModeManager = new NoteModeManager();
        noteModeManager.setListener(this);

        if (undoExecutor == null) {
            undoExecutor = new NoteExecutor(10);
        }

        contentEditText = findViewById(R.id.edit_content);
        contentEditText.setNoteEditListener(this);
        contentEditText.setTextChangeListener(this);
        voiceHelper = new VoiceHelper(this);
        contentEditText.setNoteEditVoiceListener(voiceHelper);
        contentEditText.setOnFocusChangeListener(this);
        contentEditText.setNoteModeManager(noteModeManager);
        contentEditText.setExecutor(undoExecutor);
        contentEditText.setOnDropFinishListener(uri -> onImageDropped(uri));
        // The key must match the one used for content snapshots so undo tasks find this field
        // again.
        undoExecutor.register(contentEditText, "edittext_content");

        titleDateLayout = findViewById(R.id.rl_title_show_date_layout);
        bottomLayout = findViewById(R.id.edit_activity_bottom_ll);
        bottomImageLayout = findViewById(R.id.edit_activity_bottom_image_ll);
        scrollView = findViewById(R.id.sv_edit_content);
        titleDateText = findViewById(R.id.tv_title_show_date);
        titleTimeText = findViewById(R.id.tv_title_show_time);
        titleNameText = findViewById(R.id.tv_title_edit_name);
        finishButton = findViewById(R.id.tv_title_edit_finish);
        shareButton = findViewById(R.id.iv_title_show_share);
        finishButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        shareButton.setOnKeyListener((v, keyCode, event) -> ignoreEnterKey(v, keyCode, event));
        shareButton.setVisibility(ActivityUtils.isShareEnabled() ? View.VISIBLE : View.GONE);
        findViewById(R.id.iv_title_back).setOnClickListener(this);

        titleEditText = findViewById(R.id.note_title);
        titleEditText.addTextChangedListener(titleWatcher);
        titleEditText.setOnFocusChangeListener(this);
        titleEditText.setNoteModeManager(noteModeManager);
        titleEditText.setExecutor(undoExecutor);
        undoExecutor.register(titleEditText, "edittext_title");
        // Title changes are ignored until onResume clears the flag, so text set while the screen
        // opens records no undo steps.
        ignoreTextChange = true;

        undoButton = findViewById(R.id.edit_activity_iv_undo);
        redoButton = findViewById(R.id.edit_activity_iv_redo);
        picButton = findViewById(R.id.edit_activity_iv_pic);
        checkButton = findViewById(R.id.edit_activity_iv_check);
        voiceButton = findViewById(R.id.edit_activity_iv_voice);

        updateRecordVisibility();

        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        picButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        picScaleButton = findViewById(R.id.edit_activity_iv_pic_scale);
        picDeleteButton = findViewById(R.id.edit_activity_iv_pic_delete);
        picSaveButton = findViewById(R.id.edit_activity_iv_pic_save);
        recordVoiceButton = findViewById(R.id.edit_activity_bottom_record_voice);
        // The record button is null-checked here but used without a check elsewhere, such as in
        // onFocusChange and onPause.
        if (recordVoiceButton != null) {
            recordVoiceButton.setStopVoiceListener(this);
        }
        picScaleButton.setOnClickListener(this);
        picDeleteButton.setOnClickListener(this);
        picSaveButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit;
    }

    /**
     * Runs on the main thread after decoding: it dismisses the progress dialog, inserts an image
     * span at the selection and starts writing the bitmap as a JPEG at quality 90.
     */
    private final class ImageInsertTask implements Runnable {
        private Bitmap bitmap;

        @Override
        public void run() {
            progressDialog.dismiss();
            // An invalid or null bitmap inserts nothing; the dialog has already been dismissed.
            if (!FilePathUtils.isValidBitmap(bitmap)) {
                return;
            }

            ImageSpan imageSpan = new ImageSpan(bitmap);
            SpannableStringBuilder replaceBuilder = new SpannableStringBuilder("\uFFFC");
            replaceBuilder.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            SelectionParagraph sp = new SelectionParagraph(contentEditText);

            replaceBuilder = addNewlinesAroundSpan(replaceBuilder, sp, false);
            Editable text = contentEditText.getEditableText();
            if (!sp.isEmpty()) {
                text.replace(sp.start(), sp.end(), replaceBuilder);
                Selection.setSelection(text, sp.start() + replaceBuilder.length());
            } else if (sp.start() < 0) {
                text.append(replaceBuilder);
            } else {
                text.insert(sp.start(), replaceBuilder);
            }

            // A note without an image folder gets a new folder name before the first image is
            // saved.
            if (TextUtils.isEmpty(noteInfo.imageFolder)) {
                noteInfo.imageFolder = NoteInfo.newFolderName();
            }
            new Thread(createSaveImageRunnable(bitmap, noteInfo.imageFolder, 90, imageSpan)).start();
        }

        private ImageInsertTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    private void onImageCancelled(DialogInterface dialog, int which) {
        if (contentEditText != null) {
            contentEditText.requestFocus();
        }
    }

    private void onImageDialogCancel(DialogInterface dialog) {
        if (contentEditText != null) {
            setEditTextFocus(contentEditText, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightNavigationBar(true);
        Logger.info("onCreate");

        applyStatusBarColor(R.color.edit_activity_background);
        applyNavigationBarColor(R.color.edit_activity_background);

        noteHelper = new NoteHelper(this);
        // With a saved state, loading waits for onRestoreInstanceState, which reads the note from
        // the bundle; updatingText stays raised until then.
        if (savedInstanceState != null) {
            restoredState = true;
            contentEditText.updatingText = true;
        } else {
            loadFromIntent(getIntent());
        }
        showCtaPromptIfNeeded();
        // Shutdown and sync-delete receivers live from onCreate to onDestroy, unlike the home
        // receiver, which is tied to resume and pause.
        registerShutdownReceiver();
        registerSyncDeleteReceiver();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.debug("onRestoreInstanceState");
        // Restores only once and only after onCreate saw a saved state.
        if (savedInstanceState != null && restoredState) {
            restoredState = false;
            contentEditText.updatingText = false;
            noteInfo = savedInstanceState.getParcelable("note_info");
            if (noteInfo == null) {
                noteInfo = new NoteInfo(true);
                noteModeManager.setMode(EditMode.ADD);
                Logger.error("get mNoteInfo from parcelable error!!");
            } else {
                Logger.debug("onRestoreInstanceState data " + noteInfo.json);
                // The loaded text is applied on a later main-thread pass, so noteMode assigned
                // below is the mode setResult applies.
                setTextFromJson(noteInfo.json);
                // Reads back the mode int written by onSaveInstanceState; 3, 2 and 1 map to show,
                // edit and add, anything else to DEFAULT.
                int mode = savedInstanceState.getInt("note_mode");
                EditMode note_mode = EditMode.DEFAULT;
                if (mode == 3) {
                    note_mode = EditMode.SHOW;
                } else if (mode == 2) {
                    note_mode = EditMode.EDIT;
                } else if (mode == 1) {
                    note_mode = EditMode.ADD;
                }
                noteModeManager.setMode(note_mode);
                this.noteMode = note_mode;
                undoCount = savedInstanceState.getInt("undo");
                redoCount = savedInstanceState.getInt("redo");
                shortcutEdit = savedInstanceState.getBoolean("shortcutsEditActivity");
                shortcutVoice = savedInstanceState.getBoolean("shortcutsAddVoiceEditActivity");
                syncDeleted = savedInstanceState.getBoolean("sync_delete_note");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.info("onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info("onDestroy");
        // Releases NoteHelper, pauses the recognizer and removes the two receivers registered in
        // onCreate.
        noteHelper.release();
        if (recordVoiceButton != null) {
            recordVoiceButton.pauseRecognizer();
        }
        unregisterShutdownReceiver();
        unregisterSyncDeleteReceiver();
        hideSoftKeyboard();
    }

    /**
     * Recognition error: whatever result the span holds is kept as the final text, or the
     * placeholder is cleared, then the input-method block is lifted and editing resumes.
     */
    @Override
    public void onError(int totalTime) {
        Logger.info("onError: ");
        // Set while the voice text is rewritten so title handling ignores these changes.
        ignoreTextChange = true;
        if (voiceSpan != null) {
            String result = voiceSpan.getResult();
            updateVoiceText(" ", false);
            contentEditText.setStartVoiceText(false);
            if (result != null) {
                Logger.debug("onError: voice span result not null, recordTime:" + totalTime);
                voiceSpan.setDuration(totalTime);
                updateVoiceText(result, true);
            } else {
                Logger.debug("onError: voice span result is null, recordTime:" + totalTime);
                voiceSpan.setDuration(totalTime);
                updateVoiceText("", false);
            }
        }
        ignoreTextChange = false;
        voiceText = "";
        voiceSpan = null;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setEditTextFocus(contentEditText, true);
        bottomLayout.setVisibility(View.VISIBLE);

        // The toast tells a missing network apart from other failures.
        if (!NetworkUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(this, R.string.sync_error_network_not_available);
        } else {
            AppUtils.showToastRes(this, R.string.network_connection_erro);
        }
    }

    private boolean startRecordOnOpen = false;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // True when the title or the content gains focus, an undo executor exists and no recording
        // runs; losing focus or any other view disables undo, redo and the insert buttons.
        undoRedoEnabled = !((v != contentEditText || !hasFocus) && (v != titleEditText || !hasFocus)) && undoExecutor
                != null && !recordVoiceButton.isRecording();
        if (undoRedoEnabled) {
            undoButton.setEnabled(undoExecutor.canUndo());
            redoButton.setEnabled(undoExecutor.canRedo());
        } else {
            undoButton.setEnabled(false);
            redoButton.setEnabled(false);
        }

        voiceButton.setEnabled(undoRedoEnabled);
        picButton.setEnabled(undoRedoEnabled);
        checkButton.setEnabled(undoRedoEnabled);

        // In the title, to-do toggling is off and any image edit is closed.
        if (v == titleEditText) {
            checkButton.setEnabled(false);
            onImageEditFinished();
        }

        if (v == contentEditText) {
            showSoftKeyboard();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info("on pause");
        // Leaving during a recording finishes it as if the recognizer had ended, keeping its
        // duration and last result in the note.
        if (recordVoiceButton.isRecording()) {
            if (recordVoiceButton.getMRecordTime() > 0) {
                onRecordEnd(recordVoiceButton.getMRecordTime());
            }

            onFinalResult(recordVoiceButton.getMResult());
        }
        if (singleExecutor != null) {
            singleExecutor.shutdownNow();
        }
        resetFocusAndStopRecord();
        // Every pause saves, so switching apps keeps the current text.
        saveNote();
        unregisterHomeKeyReceiver();
        hideSoftKeyboard();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.debug("onRequest requestCode " + requestCode);
        // Code 7: the camera starts once permitted; otherwise a toast asks for camera permission
        // when storage is already granted without a pending rationale, or for permissions in
        // general.
        if (requestCode == 7) {
            if (PermissionUtil.hasCameraPermissions(this)) {
                takePictureFromCamera();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, PermissionUtils.getStoragePermission())
                    && PermissionUtil.hasPermission(this, PermissionUtils.getStoragePermission())) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    AppUtils.showToast(this, getString(R.string.pls_camera_permission));
                } else {
                    AppUtils.showToast(this, getString(R.string.pls_camera_permission));
                }
            } else {
                AppUtils.showToast(this, getString(R.string.pls_open_permission));
            }
        } else if (requestCode == 1) {
            // Code 1: after a grant the shared intent is parsed again and its text or image
            // inserted as in handleSendIntent.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (shareHelper != null) {
                    shareHelper.parse();
                    Logger.debug("request read contact");
                    String data = shareHelper.getSharedData();
                    if (data != null) {
                        Logger.debug("onRequestPermission " + data);
                        if (shareHelper.isImage()) {
                            insertImage(Uri.parse(data));
                        } else {
                            contentEditText.getText().insert(0, data);
                        }
                    }

                }
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingPermissionUri != null) {
                    loadImageFromUri(pendingPermissionUri);
                }
            }
            // The parked Uri is cleared whether or not permission was granted.
            pendingPermissionUri = null;
        } else if (requestCode == 6) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImageSpanUtils.saveImage(selectedImageSpan);
            }
        } else if (requestCode == 9) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                AppUtils.showToast(this, getString(R.string.voice_record_permission_denied));
            }
            if (contentEditText != null) {
                setEditTextFocus(contentEditText, true);
            }
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Re-registers the home receiver, inserts an image returned by the camera or gallery,
     * re-enables title handling and reapplies the focus state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.info("onResume");
        registerHomeKeyReceiver();
        allowFillTitle = true;
        updateRecordVisibility();
        Uri uri = pendingImageUri;
        if (uri != null) {
            insertImage(uri);
            pendingImageUri = null;
        }
        ignoreTextChange = false;
        View focusView = getWindow().getDecorView().findFocus();
        if (focusView != null) {
            onFocusChange(focusView, focusView.hasFocus());
            if (focusView.hasFocus()) {
                // Focus is requested again after 700 ms so the keyboard and cursor come back once
                // the window has settled.
                Handler handler = new Handler(Looper.myLooper());
                handler.postDelayed(() -> {
                    focusView.requestFocus();
                }, 700);
            }
        }
    }

    private class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(intent.getAction())) {
                String reason = intent.getStringExtra("reason");
                // Pressing home or opening recent apps saves the note, except in show mode where
                // nothing has been edited.
                if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                    Logger.debug("HomeReceiver onReceive::");
                    if (noteModeManager.getMode() != EditMode.SHOW) {
                        saveNote();
                    }
                }
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug("onSaveInstanceState");

        // Saves before writing the state so a recreated screen reloads the stored note data.
        saveNote();
        try {
            outState.putParcelable("note_info", noteInfo);
            outState.putInt("note_mode", noteModeManager.getMode().getValue());
            outState.putInt("undo", undoCount);
            outState.putInt("redo", redoCount);

            outState.putBoolean("shortcutsEditActivity", shortcutEdit);
            outState.putBoolean("shortcutsAddVoiceEditActivity", shortcutVoice);
            outState.putBoolean("sync_delete_note", syncDeleted);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ShutdownReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shutdown saves in add and edit modes, where unsaved text may exist.
            if (intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN")) {
                if (noteModeManager.getMode() != EditMode.SHOW) {
                    saveNote();
                }
            }
        }

    }

    private class SyncDeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.syteza.notes.SYNC_DELETE_NOTE".equals(intent.getAction())) {
                String syncDeleteUUID = intent.getStringExtra("sync_delete_uuid");
                // Only a broadcast for this note's uuid marks it as deleted elsewhere.
                if (noteInfo != null && noteInfo.uuid.equals(syncDeleteUUID)) {
                    syncDeleted = true;
                }
            }
        }
    }

    /**
     * Chooses the note to show: a null intent starts an empty note, id -1 starts a new note in add
     * mode, possibly filled from ACTION_SEND, and any other id loads that note.
     */
    public void loadFromIntent(Intent intent) {
        if (intent == null) {
            noteInfo = new NoteInfo(true);
        } else {
            // Intent identifiers exist from API 29; the voice shortcut begins recording at once,
            // the edit shortcut only marks the launch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (intent.getIdentifier() != null) {
                    shortcutEdit = intent.getIdentifier().equals("shortcutsEditActivity");
                    shortcutVoice = intent.getIdentifier().equals("shortcutsAddVoiceEditActivity");
                    if (shortcutVoice) {
                        startRecordOnOpen = true;
                        startVoiceRecord();
                    } else if (shortcutEdit) {
                        startRecordOnOpen = true;
                    }
                }
            }

            int id = intent.getIntExtra("_id", -1);
            // Missing mode extra defaults to show; it is applied after the note's text is loaded.
            noteMode = (EditMode) intent.getSerializableExtra("extra_key_mode");
            if (noteMode == null) {
                noteMode = EditMode.SHOW;
            }
            if (id == -1) {
                noteInfo = new NoteInfo(true);
                String action = intent.getAction();
                String mimeType = intent.getType();
                if (Intent.ACTION_SEND.equals(action) && mimeType != null) {
                    handleSendIntent(intent);
                }
                // Updates the finish button for any shared content before entering add mode.
                onContentChanged();
                noteModeManager.setMode(EditMode.ADD);
            } else {
                loadNoteById(id);
            }
        }
    }

    /**
     * Matches the chosen label; moments share refuses text over 2000 characters, and image share
     * refuses content taller than 12000 dp converted to pixels.
     */
    private void onShareOptionSelected(String[] mIMG_ARRAY, DialogInterface dialog, int which) {
        if (getString(R.string.share_by_moments).equals(mIMG_ARRAY[which])) {
            String text = contentEditText.getText().toString();
            if (text.length() > 2000) {
                AppUtils.showToastRes(this, R.string.too_long_text);
            } else {
                ShareUtils.shareToMoments(EditActivity.this, text);
            }
            Analytics.track("SHARE", "text_moment");
        } else if (getString(R.string.share_by_photo).equals(mIMG_ARRAY[which])) {
            if (contentEditText.getMeasuredHeight() > AppUtils.dp2px(EditActivity.this, 12000F)) {
                AppUtils.showToastRes(this, R.string.too_long_content);
                return;
            }
            Intent intent = new Intent(EditActivity.this, ShareActivity.class);
            intent.putExtra("share_data", noteInfo.id);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_push_in, R.anim.fake_anim);
            Analytics.track("SHARE", "pic");
        } else if (getString(R.string.share_by_text).equals(mIMG_ARRAY[which])) {
            // Object replacement characters left by image and voice spans are removed from the
            // shared text.
            ShareUtils.shareText(EditActivity.this, contentEditText.getText().toString().replace("\uFFFC", ""));
            Analytics.track("SHARE", "text");
        } else if (getString(R.string.share_by_email).equals(mIMG_ARRAY[which])) {
            ShareUtils.shareByEmail(EditActivity.this, noteInfo.id);
            Analytics.track("SHARE", "mail");
        }
    }

    /*** 从相机获取，或从相册获取的弹窗点击处理 */
    private void onImageOptionSelected(String[] item, DialogInterface dialog, int which) {
        // Adding images is refused once the content reaches 20000 characters, the same limit
        // saveNote enforces.
        if (contentEditText.getText().length() >= 20000) {
            Logger.warn("add pic from camera error: 文本过长");
            Toast.makeText(EditActivity.this, R.string.text_too_long_can_not_add_pic, Toast.LENGTH_SHORT).show();
            return;
        }
        boolean isInputLengthLeft = checkImageNumber();
        if (!isInputLengthLeft) {
            return;
        }
        if (getString(R.string.img_take_pictures).equals(item[which])) {
            addImageFromCamera();
        } else if (getString(R.string.img_select_pictures).equals(item[which])) {
            pickImageFromGallery();
        }
    }

    private String[] buildShareOptions() {
        // Reuses the checker from the last saveNote when one exists, so its image result reflects
        // the content at that save.
        if (saveChecker == null) {
            saveChecker = new SaveChecker(contentEditText, titleEditText);
            saveChecker.check();
        }
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(getString(R.string.share_by_photo));
        arrayList.add(getString(R.string.share_by_text));
        arrayList.add(getString(R.string.share_by_email));
        boolean hasImage = saveChecker.hasImage();
        if (hasImage) {
            // Notes with images cannot be shared as plain text; the photo and email options
            // remain.
            arrayList.remove(getString(R.string.share_by_text));
        }
        // toArray returns a new array of the right size, since the list always holds more than one
        // entry.
        String[] result = arrayList.toArray(new String[1]);
        return result;
    }

    private void startVoiceRecording() {
        // A recording is refused once the content reaches 20000 characters.
        if (contentEditText.length() >= 20000) {
            AppUtils.showToast(this, getString(R.string.text_too_long_can_not_add_voice));
            return;
        }
        // Title handling is ignored for the whole recording; onError resets it.
        ignoreTextChange = true;
        editFinished = false;
        if (!NetworkUtils.isNetworkAvailable()) {
            AppUtils.showToast(EditActivity.this, getString(R.string.sync_error_network_not_available));
        } else {
            hideSoftKeyboard();
            resetFocusAndStopRecord();
            audioPath = FilePathUtils.newAudioPath();

            if (noteInfo == null) {
                noteInfo = new NoteInfo(true);
            }
            String voiceFolder = noteInfo.voiceFolder;
            // A note without a voice folder gets a new folder name, kept in noteInfo so later
            // recordings share it.
            if (voiceFolder == null || TextUtils.isEmpty(voiceFolder)) {
                voiceFolder = NoteInfo.newFolderName();
                noteInfo.voiceFolder = voiceFolder;
            }

            String path = FilePathUtils.getVoicePath(voiceFolder);

            // Shown on a later pass after the keyboard is hidden and focus is cleared.
            contentEditText.post(() -> {
                showRecordButton();
            });

            if(!ActivityUtils.keepBottomBarWhileRecording(this)){
                bottomLayout.setVisibility(View.GONE);
            }
            // Title and content are locked while recognition writes into the content.
            titleEditText.setEditEnabled(false);
            setEditTextFocus(contentEditText, false);
            setEditTextFocus(titleEditText, false);

            recordVoiceButton.startRecognizer(path, audioPath);
            // Keeps the input method away while recording. onRecordEnd and onError clear it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // The span is inserted at the current selection right after recording starts;
            // recognizer callbacks ignore results while voiceSpan is null.
            insertVoiceSpan();
        }
    }

    /*** 注册同步删除广播*/
    private void registerSyncDeleteReceiver() {
        // Registers only once, guarded by the null field that unregisterSyncDeleteReceiver resets.
        if (syncDeleteReceiver == null) {
            syncDeleteReceiver = new SyncDeleteReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.syteza.notes.SYNC_DELETE_NOTE");
            registerReceiver(syncDeleteReceiver, intentFilter);
        }
    }

    private HomeKeyReceiver homeReceiver;

    /*** 注册Home键广播*/
    private void registerHomeKeyReceiver() {
        // Registered in onResume and removed in onPause, so it fires only while this screen is in
        // front.
        if (homeReceiver == null) {
            homeReceiver = new HomeKeyReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(homeReceiver, intentFilter);
        }
    }

    /**
     * shutdown broadcast, handle situations where note need to be saved
     * when the device is shut down while in edit mode
     */
    private void registerShutdownReceiver() {
        // Registered once in onCreate and removed in onDestroy.
        if (shutdownReceiver == null) {
            shutdownReceiver = new ShutdownReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
            registerReceiver(shutdownReceiver, intentFilter);
        }
    }

    /**
     * Returns false only when the content exceeds 20000 characters; every other path returns true,
     * including skipped writes and deletions of an emptied note.
     */
    private boolean saveNote() {
        if (contentEditText.getText().length() > 20000) {
            AppUtils.showToast(EditActivity.this, getResources().getString(R.string.note_too_long));
            return false;
        }

        // An unchanged note with a non-empty title needs no write.
        if (!contentEditText.isDataChanged()) {
            if (titleEditText.getText() != null && !titleEditText.getText().toString().equals("")) {
                return true;
            }
        }
        TodoSpan[] todoSpans = contentEditText.getText().getSpans(0, contentEditText.getText().length(), TodoSpan.class);
        Logger.warn("saveData ::: todoSpans size = " + todoSpans.length);
        // A note whose content is empty or blank without to-dos, with a non-blank title, gets the
        // title copied into the content while allowFillTitle is set.
        if ((contentEditText.getText().length() == 0 || (contentEditText.getText().toString().trim().isEmpty() && todoSpans.length == 0)) && titleEditText.getText().toString().trim().length() > 0 && allowFillTitle) {
            contentEditText.setText(titleEditText.getText());
        }
        saveChecker = new SaveChecker(contentEditText, titleEditText);
        saveChecker.check();
        // No images, voice or text means the note is empty: a stored note is deleted and sync
        // requested, unless the mode is DEFAULT or a load is in progress.
        if (!saveChecker.hasImage() && !saveChecker.hasVoice() && contentEditText.getText().toString().trim().isEmpty()) {
            if (noteInfo.id != -1 && noteModeManager.getMode() != EditMode.DEFAULT && !saveAllowed) {
                NoteRepository.getInstance().deleteNote(noteInfo.id);
                noteInfo.id = -1;
                SyncControllerProvider.getInstance().getController(this).requestSync();
            }
            return true;
        }
        // Sync is prepared before the checker writes the new content into noteInfo.
        SyncControllerProvider.getInstance().getController(this).prepareSync(noteInfo);
        saveChecker.fillNoteInfo(noteInfo);
        if (noteInfo.id == -1) {
            Logger.info("saveData :: add note - data is : " + noteInfo.title + ", uuid is : " + noteInfo.uuid);
            // The insert returns the new row id as a long, narrowed to int for noteInfo.
            noteInfo.id = Long.valueOf(NoteRepository.getInstance().insertNote(noteInfo)).intValue();
        } else {
            Logger.info("saveData :: update note - data is : " + noteInfo.title + ", uuid is : " + noteInfo.uuid);
            NoteRepository.getInstance().updateNote(noteInfo, noteInfo.id);
        }
        // Cleared after a write so an immediate second save does nothing while the title is
        // non-empty.
        contentEditText.setDataChanged(false);
        SyncControllerProvider.getInstance().getController(this).requestSync();
        sendBroadcast(new Intent("com.syteza.notes.SCROLL_LIST_TO_HEAD"));
        WidgetHelper.updateWidgets(this);
        hideSoftKeyboard();
        return true;
    }

    /**
     * Writes every image span's bitmap again as a JPEG at quality 100 into the given folder, on
     * the calling thread; any failure stops the remaining images.
     */
    private void saveDeletedImages(String folderName) {
        Spanned spanned = contentEditText.getText();
        ImageSpan[] spans = spanned.getSpans(0, contentEditText.length(), ImageSpan.class);
        if (spans == null || spans.length <= 0) {
            return;
        }
        try {
            for (ImageSpan span : spans) {
                Bitmap bitmap = ((BitmapDrawable) span.getImageDrawable()).getBitmap();
                Runnable runnable = createSaveImageRunnable(bitmap, folderName, 100, span);
                runnable.run();
            }
        } catch (Exception e) {
            Logger.error("saveDeletedImages error ::");
            e.printStackTrace();
        }
    }

    /**
     * Builds the JPEG writer used for new images and for re-saving a deleted note; savingCount is
     * raised during the write so back, the back button and image preview wait for it.
     */
    private Runnable createSaveImageRunnable(Bitmap bitmap, String folderName, int quality, ImageSpan span) {
        return new Runnable() {
            @Override
            public void run() {
                FileOutputStream outputStream = null;
                // A null bitmap returns before touching savingCount, so the counter stays
                // balanced.
                if (bitmap == null) {
                    Logger.error("saveBitmap :: bitmap is null");
                    return;
                }
                savingCount.incrementAndGet();
                String imageFolderPath = FilePathUtils.getImageFolderPath();
                String imgFilePath = FilePathUtils.getImageFilePath(imageFolderPath, folderName);
                // The span learns its folder before the file is written, so the saved note refers
                // to the right location.
                if (span != null) {
                    span.setFolderPath(imageFolderPath);
                    span.setFolderName(folderName);
                }
                try {
                    File fileDir = new File(imgFilePath);
                    if (!fileDir.exists()) {
                        if (fileDir.getParentFile() != null) {
                            boolean mkdir = fileDir.getParentFile().mkdirs();
                            boolean newFile = fileDir.createNewFile();
                            Logger.debug("mkdirs:" + mkdir + "  newFile:" + newFile);
                        }
                    }
                    outputStream = new FileOutputStream(fileDir);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                    outputStream.flush();
                    Logger.info("saveBitmap : image save success");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    StreamUtils.closeQuietly(outputStream);
                    // Decrement in finally keeps the counter balanced even when the write throws.
                    savingCount.decrementAndGet();
                }
            }
        };
    }

    /**
     * Saves the open content as a new note after a remote delete: it starts a fresh NoteInfo,
     * re-saves all images into its folder in the background, then saves and switches to show mode.
     */
    private void saveDeletedNote() {
        AsyncTask task = new AsyncTask() {
            ProgressDialogX dialog;
            long startTime;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialogX(EditActivity.this);
                dialog.setMessage(R.string.saving_photo);
                dialog.show();
                startTime = System.currentTimeMillis();

                // A new NoteInfo gives the content a new identity instead of the deleted one.
                noteInfo = new NoteInfo(true);
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                Logger.info("saveDeletedNote :: saveDeletedImages");
                saveDeletedImages(noteInfo.imageFolder);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                contentEditText.setDataChanged(true);
                saveNote();
                noteModeManager.setMode(EditMode.SHOW);
                long now = System.currentTimeMillis();
                // The dialog stays at least 800 ms; after 300 ms of work it is dismissed 500 ms
                // later.
                if ((now - startTime) < 800) {
                    Handler handler = uiHandler;
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    };
                    handler.postDelayed(runnable, 800 - (now - startTime));
                } else {
                    dialog.dismiss();
                }
                // Saves after this go through saveNote directly again.
                syncDeleted = false;
            }
        };
        task.execute();
    }

    private void refreshNoteText() {
        noteHelper.restoreText(contentEditText.getText());
    }


    private void saveNoteToCache() {
        // The message comes from uiHandler, so the analysis result is delivered back to
        // handleMessage on this screen's looper.
        noteHelper.analyzeText(contentEditText.getText().toString(), noteInfo.time, uiHandler.obtainMessage());
    }

    private void setContentOnUi(SpannableStringBuilder builder) {
        // NoteHelper may deliver off the main thread, so the text is set through runOnUiThread.
        runOnUiThread(() -> setContentSpannable(builder));
    }

    private void saveVoiceList(List paragraphList) {
        // Runs on singleExecutor; the rebuilt content arrives through the listener set in
        // processVoiceList.
        noteHelper.rebuildContent(this, contentEditText.getText(), paragraphList);
    }
}
