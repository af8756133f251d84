package com.syteza.notes.main.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import com.syteza.notes.analyze.UeAnalyze;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.data.utils.DataUtil;
import com.syteza.notes.main.R;
import com.syteza.notes.main.common.global.ConfigManager;
import com.syteza.notes.main.converter.ConvertSpan2Json;
import com.syteza.notes.main.databinding.FragmentPreviewBinding;
import com.syteza.notes.main.edit.NoteMode;
import com.syteza.notes.main.edit.NoteModeListener;
import com.syteza.notes.main.edit.NoteModeManager;
import com.syteza.notes.main.ui.MainApplication;
import com.syteza.notes.main.ui.edit.ImageEditHelper;
import com.syteza.notes.main.ui.edit.LinkManager;
import com.syteza.notes.main.ui.edit.spans.ImageSpan;
import com.syteza.notes.main.ui.edit.spans.TodoSpan;
import com.syteza.notes.main.ui.edit.spans.helper.SaveImage;
import com.syteza.notes.main.ui.edit.undoredo.CommandExecutor;
import com.syteza.notes.main.ui.viewmodel.GraffitiViewUtil;
import com.syteza.notes.main.ui.viewmodel.NoteGraffitiHelper;
import com.syteza.notes.main.ui.viewmodel.PreviewViewModel;
import com.syteza.notes.main.ui.viewmodel.VoiceViewModel;
import com.syteza.notes.main.utils.CoroutinesHelper;
import com.syteza.notes.main.utils.DoublePointClickHelper;
import com.syteza.notes.main.utils.ImageUtils;
import com.syteza.notes.main.utils.KeyboardChangeListener;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.main.widget.PicLongClickPop;
import com.syteza.notes.utils.LiveDataBus;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.PermissionLauncher;
import com.syteza.notes.utils.VibratorHelper;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import zui.app.ProgressDialogX;

public class PreviewFragment extends Hilt_PreviewFragment<FragmentPreviewBinding>
        implements NoteModeListener, View.OnClickListener, NotesEditText.NoteEditImageListener, NotesEditText.TextChangeListener, View.OnFocusChangeListener, VoiceViewModel.StopVoiceInterface, GraffitiViewUtil.onCustomViewEmpty, KeyboardChangeListener.KeyboardListener, DoublePointClickHelper.DoublePointClickListener {

    private Context mContext;

    private PreviewViewModel previewViewModel;

    private final CommandExecutor mCommandExecutor;

    public NoteModeManager mNoteModeManager;

    private Note mNoteInfo;

    private final Handler mHandler;

    ProgressDialogX mLoadView;


    private LinkManager mLinkManager;
    private ImageSpan mClickedImageSpan;
    private boolean isClickedImage;
    private PicLongClickPop mPicLongClickPop;



    private final PermissionLauncher permissionLauncher;

    public boolean isEditActivity;
    public boolean isVoicing;

    public interface onCustomViewEmpty {
        void setCustomViewEmpty(boolean empty);
    }

    private void addImageFromCameraIfPrepared() {
        hideInputMethod();
        Intent takePictureIntent;
        if (isEditActivity) {
            takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE_SECURE);
        } else {
            takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        // With no context or package manager, the handler check is skipped and the capture still
        // proceeds.
        if (mContext != null && mContext.getPackageManager() != null) {
            if (takePictureIntent.resolveActivity(mContext.getPackageManager()) == null) {
                Logger.w("addImageFromCameraIfPrepared:there are no activities that satisfy all of these conditions");
                Toast.makeText(mContext, R.string.no_application_response, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        File imageFile = null;
        try {
            if (mContext != null) {
                imageFile = DataUtil.INSTANCE.createImageFile(mContext);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (imageFile == null) {
            Logger.w("imageFile==null");
        } else {
            // The photo path is kept under key_take_picture_file before the camera starts. If it
            // cannot be stored, the camera is not launched at all.
            if (!Utils.save2SharedPreferences("key_take_picture_file", imageFile.getAbsolutePath())) {
                Logger.w("Utils.save2SharedPreferences not saved");
            } else {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        mContext != null ? FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", imageFile) : null);
                if (getActivity() != null) {
                    // Started from the activity, not the fragment, so request code 2000 is
                    // delivered to the activity's result callback.
                    getActivity().startActivityForResult(takePictureIntent, 2000);
                }
            }
        }
    }

    public void insertImage(Uri imageUri) {
        Logger.d("insertImage: ");
        if (imageUri == null) {
            Logger.e("insertImage uri is null");
            return;
        }
        insertImageIfPrepared(imageUri);
    }

    private void insertImageIfPrepared(Uri uri) {
        // The progress dialog is created once and reused for later inserts.
        if (mLoadView == null) {
            mLoadView = new ProgressDialogX(mContext);
            mLoadView.setMessage(R.string.loading);
        }

        mLoadView.show();
        CoroutinesHelper.INSTANCE.launchIOThread(() -> {
                    // Inserting into a note that does not exist yet creates one. An empty image
                    // folder is then assigned before the file is saved into it.
                    if (mNoteInfo == null) {
                        setNoteInfo(new Note(true));
                    }
                    if (TextUtils.isEmpty(mNoteInfo.getImgFolder())) {
                        mNoteInfo.setImgFolder(DataUtil.INSTANCE.createFolder());
                    }
                    File mImageFile = null;
                    if (getContext() != null) {
                        mImageFile = SaveImage.saveImage(getContext(), uri, mNoteInfo.getImgFolder());
                    }
                    if (mImageFile == null) {
                        // Runs on the IO thread, so the dialog is dismissed through mHandler. On a
                        // failed save, no span is added.
                        mHandler.post(() -> mLoadView.dismiss());
                        return;
                    }
                    int maxWidth = ImageUtils.getImageSpanMaxWidth(mContext, uri);
                    Bitmap originalImageBitmap = null;
                    try {
                            originalImageBitmap = ImageUtils.decodeSampledBitmapFromUri(mContext, uri, maxWidth, false);
                        } catch (FileNotFoundException fe) {
                            Logger.e("decodeSampledBitmapFromUri fail, FileNotFoundException");
                        }
                    if (originalImageBitmap != null) {
                        // Posted before SetImageSpanRunnable on the same handler, so it runs
                        // first. It is skipped when decoding failed, but the span runnable is
                        // still posted with a null bitmap.
                        mHandler.post(new SaveBigPicturePath(originalImageBitmap, mImageFile));
                    }

                    mHandler.post(new SetImageSpanRunnable(originalImageBitmap, mImageFile));

                });
    }



    @Override
    public void onFocusChange(View gainFocusView, boolean b) {
        Logger.d("onFocusChange getTalkBackState:   + " + getTalkBackState());
        Logger.d("PJ --> hasFocus: " + b + " View: " + gainFocusView);
        // With TalkBack on, the content is made non-selectable each time focus changes.
        if (getTalkBackState()){
            binding.editContent.setTextIsSelectable(false);
        }
        // While voice input is active, undo and redo stay disabled whatever the history holds.
        if(!isVoicing) {
            if (gainFocusView == binding.editContent && b) {
                binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvCheck.setEnabled(true);
                binding.editBottomBarPortrait.editActivityIvCheck.setEnabled(true);
                binding.editBottomBarPhone.editActivityIvCheck.setEnabled(true);
            }
            binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvUndo.setEnabled(mCommandExecutor.isUndoable());
            binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvRedo.setEnabled(mCommandExecutor.isRedoable());
            binding.editBottomBarPortrait.editActivityIvUndo.setEnabled(mCommandExecutor.isUndoable());
            binding.editBottomBarPortrait.editActivityIvRedo.setEnabled(mCommandExecutor.isRedoable());
        } else {
            binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvUndo.setEnabled(false);
            binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvRedo.setEnabled(false);
            binding.editBottomBarPortrait.editActivityIvUndo.setEnabled(false);
            binding.editBottomBarPortrait.editActivityIvRedo.setEnabled(false);
        }
        // Focusing the title disables the check buttons and leaves image edit mode.
        if (gainFocusView == binding.noteTitle && b) {
            binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvCheck.setEnabled(false);
            binding.editBottomBarPortrait.editActivityIvCheck.setEnabled(false);
            binding.editBottomBarPhone.editActivityIvCheck.setEnabled(false);
            onImageEditCancel();
        }
    }


    @Override
    public void onCheckChanged(TodoSpan todoNoteSpan) {
        Logger.d("ZAR--->onCheckChanged");
        NotesEditText editor = binding.editContent;
        int start = editor.getText().getSpanStart(todoNoteSpan);
        int end = editor.getText().getSpanEnd(todoNoteSpan);
        // A span no longer attached to the text reports -1, and the toggle is ignored.
        if (start == -1 || end == -1) {
            return;
        }
        // The snapshot is taken before the old span is removed, so undo brings back the previous
        // checked state.
        editor.addHistory(editor.clone(editor.getText()), editor.getSelectionStart(), editor.getSelectionStart());
        todoNoteSpan.remove(editor.getText());
        TodoSpan todoNoteSpanNew = new TodoSpan(!todoNoteSpan.isChecked(), getThemeContext());
        // Replaces the span over the same range with a new one of the opposite state.
        // INCLUSIVE_EXCLUSIVE keeps text typed at the start inside the span but not text typed at
        // the end.
        todoNoteSpanNew.set(editor.getText(), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        editor.setDataChanged(true);
        // Refreshes the check and undo/redo buttons as if the editor had just gained focus, then
        // switches the note to EDIT.
        onFocusChange(editor, true);
        mNoteModeManager.setMode(NoteMode.EDIT);
    }


    public void resetTodoSpanColor() {
        NotesEditText editor = binding.editContent;
        Editable editable = editor.getText();
        int length = editor.getText().toString().length();
        TodoSpan[] todoNoteSpans = editable.getSpans(0, length, TodoSpan.class);
        if(todoNoteSpans == null || todoNoteSpans.length == 0){
            return;
        }
        Editable spannable = editor.getText();
        if (spannable == null) {
            return;
        }
        for (TodoSpan todoNoteSpan : todoNoteSpans) {
            todoNoteSpan.resetTodoColors(spannable, spannable.getSpanStart(todoNoteSpan), spannable.getSpanEnd(todoNoteSpan), getThemeContext());
        }
    }

    /**
     * Analytics type: size 0 maps to "1", 1 maps to "2", and any other value maps to "3".
     */
    private void imgSize(int sizeType, HashMap<String, String> imgLongMenu) {
        if(sizeType == 0){
            imgLongMenu.put("type", "1");
        }else if(sizeType == 1){
            imgLongMenu.put("type", "2");
        }else {
            imgLongMenu.put("type", "3");
        }
    }

    @Override
    public void onImageClicked(ImageSpan span) {
        // Opening an image is refused while a save is in progress.
        if (SaveImage.getInstance().isSaving()) {
            Toast.makeText(mContext, R.string.saving_data, Toast.LENGTH_SHORT).show();
            return;
        }
        if(span == null){
            return;
        }
        // Only images whose file exists are opened.
        if (span.isFileExist()) {
            ImageEditHelper.showImage(getActivity(), span);
            isClickedImage = true;
            hideInputMethod();
        }
    }

    @Override
    public void onImageLongClicked(ImageSpan imageSpan) {
        Logger.d("onImageLongClicked: ");
        // Without editor focus, a long click only disables the check buttons.
        if (binding.editContent.hasFocus()) {
            hideInputMethod();
            // When the helper takes the long click, the fragment enters image edit mode and
            // returns. The selection post and the check-button disabling below are then skipped.
            if (ImageEditHelper.onImageLongClicked(imageSpan, binding.editContent)) {
                mClickedImageSpan = imageSpan;
                updateBottomView(true);
                setImageBtnState();
                return;
            } else {
                if(imageSpan != null) {
                    popImageMenu(binding.editContent, imageSpan);
                    VibratorHelper.INSTANCE.doOneShot(binding.editContent.getContext());
                    int sizeType = imageSpan.getSizeType();
                    Logger.d("sizeType: " + sizeType);
                    HashMap<String, String> imgLongMenu = new HashMap<>();
                    imgSize(sizeType, imgLongMenu);
                    UeAnalyze.getInstance().onAppEvent("ZNO133", imgLongMenu);
                    Logger.d("notesBigData zno133 imgLongClick: " + imgLongMenu);
                }
            }
            // Deferred so it applies after the current touch handling. It selects the single
            // character the image span covers, and does nothing if the span has been detached.
            mHandler.post(() -> {
                int startIndex = binding.editContent.getText().getSpanStart(imageSpan);
                if (startIndex != -1) {
                    binding.editContent.setSelection(startIndex, startIndex + 1);
                }
            });
        }

        binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvCheck.setEnabled(false);
        binding.editBottomBarPortrait.editActivityIvCheck.setEnabled(false);
        binding.editBottomBarPhone.editActivityIvCheck.setEnabled(false);
    }

    @Override
    public void onImageEditCancel() {
        if (ImageEditHelper.onImageEditCancel(mClickedImageSpan, binding.editContent)) {
            hideInputMethod();
            updateBottomView(false);
        }
    }

    private void popImageMenu(NotesEditText editor, ImageSpan span) {
        // The custom selection menu is turned off while the popup shows. Dismissal turns it back
        // on.
        binding.editContent.invalidCustomSelectionActionModeCallback();
        mPicLongClickPop = new PicLongClickPop(getContext(), span.getSizeType());
        mPicLongClickPop.setOnDismissListener(() -> binding.editContent.initCustomSelectionActionModeCallback(true));
        binding.editContent.setPicLongClickPop(mPicLongClickPop);
        //show menu
        Layout layout = binding.editContent.getLayout();
        int spanStart = binding.editContent.getText().getSpanStart(span);
        int[] pos = new int[2];
        editor.getLocationInWindow(pos);
        int line = layout.getLineForOffset(spanStart);
        // Places the popup above the image's line, in window coordinates, with a 10 px gap. For
        // example, a line top of 200, an editor window y of 100 and a popup height of 80 give 200
        // + 100 - 80 - 10 = 210.
        int spanTop = layout.getLineTop(line) + pos[1] - mPicLongClickPop.getmHeight() - 10;//在span的上方显示
        Rect rect = new Rect();
        editor.getGlobalVisibleRect(rect);
        // The popup may not sit more than one popup height plus 10 px above the editor's visible
        // top. With rect.top 150 and height 80, anything below 60 is raised to 60.
        if (spanTop < (rect.top - mPicLongClickPop.getmHeight() - 10)) {
            spanTop = rect.top - mPicLongClickPop.getmHeight() - 10;
        }
        // Lines scrolled far above the window can make spanTop negative, so it is floored at 0.
        if (spanTop <= 0) {
            spanTop = 0;
        }
        int width = span.getShowWidth();
        // Centres the popup over the image. The image's left edge plus padding and the window x,
        // plus half the width difference: a 400 px image and a 200 px popup shift it right by 100.
        int x = (int) layout.getPrimaryHorizontal(spanStart) + binding.editContent.getTotalPaddingLeft() + pos[0] + (width - mPicLongClickPop.getmWidth()) / 2;
        // If the right edge would pass the screen width, the popup is pulled back with a 10 px
        // margin. On a 1080 px screen with a 200 px popup, x becomes 870.
        if ((x + mPicLongClickPop.getmWidth()) > getResources().getDisplayMetrics().widthPixels) {
            x = getResources().getDisplayMetrics().widthPixels - mPicLongClickPop.getmWidth() - 10;
        }
        mPicLongClickPop.showAtLocation(binding.editContent, Gravity.NO_GRAVITY, x, spanTop);

        int sizeType = span.getSizeType();
        HashMap<String, String> imgLongMenu = new HashMap<>();
        imgSize(sizeType, imgLongMenu);

        mPicLongClickPop.setOnPopClickListener(new PicLongClickPop.PopClickListener() {
            @Override
            public void onSaveClick() {
                saveImage(mContext, span);
                imgLongMenu.put("function", "1");
                sendEvent(imgLongMenu);
            }

            @Override
            public void onBigImgClick() {
                resizeImage(span, ImageSpan.ImageSpanSizeType.MAX);
                imgLongMenu.put("function", "3");
                sendEvent(imgLongMenu);
                saveImgSizeType();
            }

            @Override
            public void onSmallImgClick() {
                resizeImage(span, ImageSpan.ImageSpanSizeType.MIN);
                imgLongMenu.put("function", "2");
                sendEvent(imgLongMenu);
                saveImgSizeType();
            }

            @Override
            public void onOriImgClick() {
                resizeImage(span, ImageSpan.ImageSpanSizeType.DEFAULT);
                imgLongMenu.put("function", "4");
                sendEvent(imgLongMenu);
                saveImgSizeType();
            }

            @Override
            public void onDeleteClick() {
                int startIndex = editor.getText().getSpanStart(span);
                // An image occupies exactly one character, so one character is removed at the span
                // start.
                editor.getText().delete(startIndex, startIndex + 1);
                editor.requestLayout();
                // Deleting shifts the text, so open graffiti views are repositioned.
                NoteGraffitiHelper.getInstance().refreshOpenedGraffitiViewLocation();
                imgLongMenu.put("function", "5");
                sendEvent(imgLongMenu);
            }
        });

    }

    private void saveImgSizeType() {
        ConvertSpan2Json convert = new ConvertSpan2Json(binding.editContent, binding.noteTitle);
        convert.convert(false);
        // In SHOW mode the note info is not refreshed from the converted content, but the note is
        // still saved and broadcast.
        if (!(mNoteModeManager.getMode() == NoteMode.SHOW)) {
            convert.updateNoteInfo(mNoteInfo);
        }
        previewViewModel.updateNote(mNoteInfo);
        LiveDataBus.getInstance("com.syteza.notes.UPDATE_LIST_ITEM").postValue(mNoteInfo);
    }

    private void sendEvent(HashMap<String, String> imgLongMenu) {
        UeAnalyze.getInstance().onAppEvent("ZNO134", imgLongMenu);
        Logger.d("notesBigData zno134 imgLongMenu: " + imgLongMenu);
    }

    public void saveImage(Context context, ImageSpan imageSpan) {
        // Without image permissions, saving waits for the request result. A grant saves in a
        // coroutine, a denial shows a toast, and the early return prevents an immediate save.
        if(!PermissionLauncher.Companion.isPermissionsGranted(getActivity(), PermissionLauncher.Companion.getPermissionsImage())) {
            permissionLauncher.launch(PermissionLauncher.Companion.getPermissionsImage(), result -> {
                if(result.isGrantedAll()){
                    CoroutinesHelper.INSTANCE.launch(this, () -> {
                        ImageEditHelper.saveImage(getContext(), imageSpan);
                        return kotlin.Unit.INSTANCE;
                    });
                }else{
                    showToastByActivity(R.string.pls_open_permission);
                }
            });
            return;
        }

        ImageEditHelper.saveImage(getContext(), imageSpan);
    }

    private void resizeImage(ImageSpan span, ImageSpan.ImageSpanSizeType bigImg) {
        // The chosen size is stored in ConfigManager as well as on this span.
        ConfigManager.getInstance(MainApplication.getInstance())
                .setImageSpanSizeType(bigImg.getNum());
        span.setSizeType(bigImg.getNum());
        int startIndex = binding.editContent.getText().getSpanStart(span);
        // Setting the span again over its one character makes the editor pick up the new size.
        binding.editContent.getText().setSpan(span, startIndex, startIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.editContent.requestLayout();
    }

    public void updateBottomView(boolean isImageEdit) {
        View editBottomBarLand = binding.titleActivityEditLayout.editActivityBottomLl.getRoot();
        View editBottomBarPortrait = binding.editBottomBarPortrait.getRoot();
        // Image edit mode shows the image bar and hides both edit bars. Leaving it hides the image
        // bar, keeps the edit bars hidden in SHOW mode, and otherwise shows the bar for the
        // current orientation and refocuses the content.
        if (isImageEdit) {
            binding.svEditContent.setVisibility(View.VISIBLE);
            editBottomBarLand.setVisibility(View.GONE);
            editBottomBarPortrait.setVisibility(View.GONE);
            updateScaleBtn();
        } else {
            binding.svEditContent.setVisibility(View.GONE);
            if(mNoteModeManager.getMode() == NoteMode.SHOW){
                editBottomBarLand.setVisibility(View.GONE);
                editBottomBarPortrait.setVisibility(View.GONE);
            }else{
                if(com.syteza.notes.main.utils.DeviceUtils.isOrientationLand(getActivity())){
                    editBottomBarLand.setVisibility(View.VISIBLE);
                }else{
                    editBottomBarPortrait.setVisibility(View.VISIBLE);
                }
                binding.editContent.requestFocus();
            }
        }
    }

    private void setImageBtnState(){
        if (mClickedImageSpan != null) {
            // Save and scale are enabled only while the image file exists. With no clicked span,
            // the buttons keep their state.
            if (mClickedImageSpan.isFileExist()) {
                binding.titleActivityEditLayout.editActivityBottomImageLl.editActivityIvPicSave.setEnabled(true);
                binding.titleActivityEditLayout.editActivityBottomImageLl.editActivityIvPicScale.setEnabled(true);
            } else {
                binding.titleActivityEditLayout.editActivityBottomImageLl.editActivityIvPicSave.setEnabled(false);
                binding.titleActivityEditLayout.editActivityBottomImageLl.editActivityIvPicScale.setEnabled(false);
            }
        }
    }

    private void updateScaleBtn() {
        if (mClickedImageSpan != null) {
            // The scale icon follows the clicked image's scaling state.
            if (mClickedImageSpan.isScaling()) {
                binding.titleActivityEditLayout.editActivityBottomImageLl.editActivityIvPicScale.setImageDrawable(getThemeContext().getDrawable(R.drawable.drawable_zoom_in));
            } else {
                binding.titleActivityEditLayout.editActivityBottomImageLl.editActivityIvPicScale.setImageDrawable(getThemeContext().getDrawable(R.drawable.drawable_zoom_out));
            }
        }
    }

    private void removeLink() {
        mLinkManager.removeLink(binding.editContent.getText());
    }
}
