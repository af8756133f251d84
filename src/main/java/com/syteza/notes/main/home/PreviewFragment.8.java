package com.syteza.notes.main.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.lenovo.api.stylusdraw.data.ContentRepository;
import com.lenovo.api.stylusdraw.data.MenuAction;
import com.evtatec.iink.ContentSelection;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.levoice.AINotesHelper;
import com.syteza.notes.main.R;
import com.syteza.notes.main.databinding.FragmentPreviewBinding;
import com.syteza.notes.main.edit.NoteMode;
import com.syteza.notes.main.edit.NoteModeListener;
import com.syteza.notes.main.edit.NoteModeManager;
import com.syteza.notes.main.sdk.EngineImplProxy;
import com.syteza.notes.main.ui.MainApplication;
import com.syteza.notes.main.ui.edit.LinkManager;
import com.syteza.notes.main.ui.edit.undoredo.CommandExecutor;
import com.syteza.notes.main.ui.viewmodel.GraffitiViewUtil;
import com.syteza.notes.main.ui.viewmodel.NoteGraffitiHelper;
import com.syteza.notes.main.ui.viewmodel.PreviewViewModel;
import com.syteza.notes.main.ui.viewmodel.VoiceViewModel;
import com.syteza.notes.main.utils.ApplicationContext;
import com.syteza.notes.main.utils.DoublePointClickHelper;
import com.syteza.notes.main.utils.FloatingViewUtils;
import com.syteza.notes.main.utils.ImageUtils;
import com.syteza.notes.main.utils.KeyboardChangeListener;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.main.utils.dragdrop.DragBlockHelper;
import com.syteza.notes.main.utils.dragdrop.DragChangeFragmentState;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.main.widget.tuya.SdkCustomView;
import com.syteza.notes.main.widget.tuya.SelectPopupWindow;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.SettingsUtils;
import java.util.List;
import java.util.Map;

import kotlin.Triple;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewFragment extends Hilt_PreviewFragment<FragmentPreviewBinding> implements NoteModeListener, View.OnClickListener,
        NotesEditText.NoteEditImageListener,
        NotesEditText.TextChangeListener, View.OnFocusChangeListener, VoiceViewModel.StopVoiceInterface, GraffitiViewUtil.onCustomViewEmpty, KeyboardChangeListener.KeyboardListener, DoublePointClickHelper.DoublePointClickListener {

    private static final String KEY_NOTE_MODE = "key_note_mode";

    public NoteModeManager mNoteModeManager;
    private LinkManager mLinkManager;
    private NoteGraffitiHelper mNoteGraffitiHelper;

    private SelectPopupWindow selectPopupWindow;

    private boolean isClickedFinish;
    private boolean isChange;
    private View titileDisplayView;

    private String before_title_change, before_text_change;
    private Rect mPreMenuRect;
    private MainViewModel mainViewModel;
    private PreviewViewModel previewViewModel;
    private SdkCustomView mCustomView;
    private List<SdkCustomView> mCustomViews;
    private EngineImplProxy engineImplProxy;
    private Map<SdkCustomView, GraffitiViewUtil> mGraffitiViewUtilMap;
    private Context mContext;
    private ContentSelection mPreMenuContentSelection;
    private final CommandExecutor mCommandExecutor;
    private final Handler mHandler;

    private Note mNoteInfo;
    private String mId;
    private boolean isAiNoteType;

    private boolean isDataPrepared;

    private void safeSetBackground(View rootView, int viewId, int backgroundId) {
        if (rootView == null) {
            Logger.e(rootView + " is null return.");
            return;
        }

        // A missing view is skipped without logging.
        View view = rootView.findViewById(viewId);
        if (view != null) {
            view.setBackground(getThemeContext().getResources().getDrawable(backgroundId));
        }
    }

    /**
     * If the activity has no window, the window offset stays 0 and x and y are plain screen
     * coordinates.
     */
    private void nowView(View view){
        final int[] location2 = new int[2];
        Activity activity = getActivity();
        if(activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            activity.getWindow().getDecorView().getLocationOnScreen(location2);
        }
        int viewY,viewX;
        view.getLocationOnScreen(location);
        viewX = location[0];
        viewY = location[1];
        x = viewX - location2[0];
        y = (int)viewY - location2[1];
        Logger.d("tws nowView---> x: " + x + "; y : " + y +" ;viewX:"+ viewX + " ;viewY:"+ viewY + " ;WindowX:"+ location2[0] + " ;WindowY:"+ location2[1]);
    }
    public boolean isEditActivity;

    /**
     * The content id is the note's image folder name.
     */
    public String getContentId() {
        return getNoteInfo().getImgFolder();
    }

    public interface onCustomViewEmpty {
        void setCustomViewEmpty(boolean isEmpty);
    }

    private boolean isRefreshNoteWhenSelect;

    /**
     * The engine directory is set to the note's folder before the package is created, so the
     * package and its new part live under that folder.
     */
    public static void changeDir(Note note) {
        ContentRepository.getInstance().setEngineDir(MainApplication.getEngine(), ImageUtils.getRootPathOfNote(note.getImgFolder()));
        ContentRepository.getInstance().createPart(ContentRepository.getInstance().createPackage(note.getImgFolder()));
        Logger.i("changeDir imgFolder-ContentId: " + note.getImgFolder());
    }

    /**
     * Shows the selection menu for the current custom view, or dismisses it when there is no rect,
     * no view, or the rect is out of bounds.
     */
    private void showSelectWindow(Rect rect, ContentSelection contentSelection, List<MenuAction> menuActions) {
        Logger.i("showSelectWindow rect = " + rect + " contentSelection = " + contentSelection + " list = " + menuActions);
        if (rect == null || mCustomView == null) {
            Logger.e("rect or CustomView is null");
            dismissSelectPop();
            return;
        }
        // Hide the menu when the selection starts below the usable drawing area (above the
        // division strip at the bottom) or to the right of the view, since the popup would sit off
        // the canvas.
        if (rect.top > mCustomView.getHeight() - mCustomView.divisionViewHeight
                || rect.left > mCustomView.getWidth()) {
            Logger.i("pop is beyond bottom boundary!");
            dismissSelectPop();
            return;
        }
        int[] sdkCustomViewLocation = new int[2];
        mCustomView.getLocationInWindow(sdkCustomViewLocation);

        int[] contentLocation = new int[2];
        binding.svEditContent.getLocationInWindow(contentLocation);

        int[] noteTitle = new int[2];
        binding.noteTitle.getLocationInWindow(noteTitle);

        // The selection rect is in the custom view's coordinates; adding that view's window offset
        // converts it to window coordinates for showAtLocation.
        Rect rectPop = new Rect();
        // A negative top means the selection begins above the visible part of the view, so the
        // popup is pinned no higher than the note title.
        if (rect.top < 0) {
            if (rect.top + sdkCustomViewLocation[1] < noteTitle[1]) {
                rectPop.top = noteTitle[1];
            } else {
                rectPop.top = rect.top + sdkCustomViewLocation[1];
            }
        } else {
            // Otherwise the popup sits one popup height above the selection's top edge.
            rectPop.top = rect.top + sdkCustomViewLocation[1] - (int)ApplicationContext.context.getResources().getDimension(R.dimen.select_loop_poup_height);
        }
        rectPop.bottom = rect.bottom + sdkCustomViewLocation[1];

        if (selectPopupWindow == null) {
            selectPopupWindow = new SelectPopupWindow(mContext);
            selectPopupWindow.setAnimationStyle(R.style.select_pop_style);
        }

        // The lambda reads mPreMenuContentSelection when clicked, so it acts on the latest
        // selection assigned below, but on the center of the rect from this call.
        selectPopupWindow.setActionClickListener((menuAction, nodeOrChildShape) -> selectActionClickListener(mPreMenuContentSelection,
                                menuAction, rect.left + rect.width() / 2, rect.top + rect.height() / 2));

        selectPopupWindow.updatePopMenu(menuActions);

        selectPopupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        int popWidth = selectPopupWindow.getContentView().getMeasuredWidth();
        // Center the popup on the selection, clamped to the content area. For example, a rect from
        // 100 to 300 with a view offset of 40 gives centerX 240; with popWidth 200 the left edge
        // is 140.
        int centerX = (rect.right + rect.left) / 2 + sdkCustomViewLocation[0];
        if (centerX < contentLocation[0] + popWidth / 2) {
            rectPop.left = contentLocation[0];
        } else if (centerX + popWidth / 2 > contentLocation[0] + binding.svEditContent.getWidth()) {
            rectPop.left = sdkCustomViewLocation[0] + mCustomView.getWidth() - popWidth / 2;
        } else {
            rectPop.left = centerX - popWidth / 2;
        }
        Logger.i("rectCenter: " + centerX + "; popWidth: " + popWidth + "; contentLeft: " + contentLocation[0] + "; sdkCustomViewLeft: " + sdkCustomViewLocation[0]);

        // Final clamp so the right-edge placement above can never push the popup past the
        // content's left edge.
        if (rectPop.left < contentLocation[0]) {
            rectPop.left = contentLocation[0];
        }
        mPreMenuContentSelection = contentSelection;
        // Re-showing at the same place is skipped so the popup does not dismiss and replay its
        // animation.
        if (mPreMenuRect != null && selectPopupWindow.isShowing()
                && mPreMenuRect.equals(rectPop)) {
            Logger.i("selectPopupWindow already show");
        } else {
            dismissSelectPop();
            selectPopupWindow.showAtLocation(mCustomView, Gravity.TOP | Gravity.START, rectPop.left, rectPop.top);
        }
        mPreMenuRect = rectPop;
    }

    public void setRefreshNoteWhenSelect(boolean refreshNoteWhenSelect) {
        this.isRefreshNoteWhenSelect = refreshNoteWhenSelect;
    }

    private void updateUndoRedoState() {
        if (mCustomView != null && engineImplProxy != null) {
            boolean canUndo = engineImplProxy.canUndo(mCustomView);
            boolean canRedo = engineImplProxy.canRedo(mCustomView);
            // The local undo and redo counts gate the engine's answer; with a count of zero the
            // button stays disabled whatever the engine reports.
            if (mCustomView.mUndoCount > 0) {
                FloatingViewUtils.getInstance().setBackEnable(canUndo);
            } else {
                FloatingViewUtils.getInstance().setBackEnable(false);
            }
            if (mCustomView.mRedoCount > 0) {
                FloatingViewUtils.getInstance().setNextEnable(canRedo);
            } else {
                FloatingViewUtils.getInstance().setNextEnable(false);
            }
        }
    }

    private void showData(Triple<Note, Spannable, NoteMode> value) {
        Logger.d("showData....");
        if (engineImplProxy == null) {
            Logger.w("showData, engineImplProxy is null, so init.");
            engineImplProxy = mNoteGraffitiHelper.getEngine();
        }
        Note note = value.getFirst();
        if (note != null) {
            Logger.d("showData, id: " + note.getId());
            setNoteInfo(note);
            // Read back through the getter so later steps use the fragment's stored note.
            note = getNoteInfo();
            mNoteGraffitiHelper.updateNoteInfo(note);
            // Order matters: opened parts are released, the note's package is created, then every
            // view is removed and the current custom views are attached to it.
            engineImplProxy.releaseOpenedPartList();
            engineImplProxy.createPackage(note);
            engineImplProxy.deleteViews(null);
            engineImplProxy.addViews(mCustomViews);
            getEditText().releaseExportMap();
        }
        if (note != null && note.getData().length() > 0) {
            isChange = false;
            setNoteTitleTime();
            before_title_change = (note.getTitle());
            JSONArray array;
            try {
                array = new JSONArray(mNoteInfo.getData());
                for (int i = 0; i < array.length(); i++) {
                    Object json = array.get(i);
                    if (json instanceof JSONObject) {
                        // With several text objects, only the last one's text is kept as the
                        // baseline.
                        before_text_change = ((JSONObject) json).getString("text");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Read before showSpannable so the check uses the mode in effect before the content is
        // displayed.
        boolean checkIsAddMode = mNoteModeManager.getMode() == NoteMode.ADD && mNoteModeManager.getStylusPenType();
        showSpannable(value.getSecond(), value.getThird());

        // An empty body opened in add mode with the stylus pen type switches straight to pen mode.
        if (binding.editContent.length() == 0 && checkIsAddMode) {
            mNoteModeManager.setMode(NoteMode.PEN);
        } else {
            mNoteModeManager.getStylusPenType();
        }
        fetchNoteFromShare();
        linkNoteData();
    }

    private void setNoteTitleTime(){
        String dateTime;
        if (Utils.isSystem24Hour()){
            dateTime = Utils.getYearMonthDayHourMinute(mNoteInfo.getModifiedTime());
        }else {
            dateTime = Utils.getYearMonthDayHourMinuteIn12Hour(mNoteInfo.getModifiedTime());
        }
        isClickedFinish = true;
        titileDisplayView = mNoteModeManager.getMode() == NoteMode.SHOW ? binding.titleActivityEditLayout.rlTitleShowDateLayout : binding.titleActivityEditLayout.tvTitleEditName;

        if (mNoteModeManager.getMode() == NoteMode.SHOW){
            binding.titleActivityEditLayout.rlTitleShowDateLayout.setVisibility(View.INVISIBLE);
        }else {
            binding.titleActivityEditLayout.rlTitleShowDateLayout.setVisibility(View.GONE);
        }

        if (mNoteModeManager.getMode() == NoteMode.SHOW) {
            updateTitileVisibility();
            binding.titleActivityEditLayout.tvTitleEditName.setVisibility(View.INVISIBLE);
        }

        if (Utils.isChinese()){
            // Expects a space between date and time; the date is the part before the first space.
            binding.titleActivityEditLayout.tvTitleShowDate.setText(dateTime.substring(0, dateTime.indexOf(" ")).trim());
            binding.titleActivityEditLayout.tvTitleShowTime.setText(dateTime.substring(dateTime.indexOf(" ")).trim());
        }else {
            // Splits at the last comma. With no comma the date view keeps its old text and the
            // time view gets the whole string.
            int index = dateTime.lastIndexOf(",");
            if (index != -1){
                binding.titleActivityEditLayout.tvTitleShowDate.setText(dateTime.substring(0, index).trim());
            }
            binding.titleActivityEditLayout.tvTitleShowTime.setText(dateTime.substring(index + 1).trim());
        }
    }

    public void linkNoteData() {
        final NotesEditText editText = binding.editContent;
        if (editText != null) {
            // Posted so the analysis runs after the text is set; mNoteInfo is checked inside
            // because showEmpty may clear it before the runnable runs.
            editText.post(() -> {
                if (!TextUtils.isEmpty(editText.getText().toString()) && mNoteInfo != null) {
                    mLinkManager.analyze(editText.getText().toString(), mNoteInfo.getModifiedTime(), mHandler.obtainMessage());
                }
            });
        }
    }

    public void showEmpty(boolean show) {
        binding.titleActivityEditLayout.getRoot().setVisibility(show ? View.GONE : View.VISIBLE);
        binding.noteTitle.setVisibility(show ? View.GONE : View.VISIBLE);
        binding.scrollView.setVisibility(show ? View.GONE : View.VISIBLE);
        // The empty placeholder text is shown only in landscape.
        if (show && com.syteza.notes.main.utils.DeviceUtils.isOrientationLand(getActivity())) {
            binding.emptyPreview.setVisibility(View.VISIBLE);
        } else {
            binding.emptyPreview.setVisibility(View.GONE);
        }
        binding.emptyPreview.setText(R.string.show_empty_preview_row);
        // Clearing mNoteInfo and forcing show mode leaves no note open behind the empty state.
        if (show) {
            binding.aiNoteCover.setClickable(false);
            binding.aiNoteCover.setVisibility(View.GONE);
            FloatingViewUtils.getInstance().hideFloatWindow();
            dismissPop();
            mNoteInfo = null;
            mNoteModeManager.setMode(NoteMode.SHOW);
            mainViewModel.forceUpdateIsPortraitListState(true);
        }
    }

    public void isEditActivity(boolean isEditActivity) {
        this.isEditActivity = isEditActivity;
        binding.editActivityBottomRecordVoice.isEditActivity(isEditActivity);
    }

    private boolean mAutoShape;

    /**
     * Loads a note into the preview. A null mode means show mode; a note without uuid is ignored.
     */
    public void setDataId(Note note, boolean openfromchoice, NoteMode noteMode) {
        if (mNoteGraffitiHelper != null) {
            mNoteGraffitiHelper.updateInfo(binding.scrollView, binding.editContent, engineImplProxy, mGraffitiViewUtilMap);
        }
        if (noteMode == null) {
            noteMode = NoteMode.SHOW;
        }
        if (!checkNoteNoteNull(note)) {
            Logger.e("note is null");
            return;
        }
        isAiNoteType = note.isAiNoteType();
        Logger.d("setDataId mId: " + mId + "; uuid: " + note.getUuid() + "; isAiNoteType: " + isAiNoteType + "; isRefreshNoteWhenSelect: " + isRefreshNoteWhenSelect);
        binding.noteTitle.setVisibility(isAiNoteType ? View.GONE : View.VISIBLE);
        // Reselecting the note already shown returns early unless a refresh was requested, in
        // which case the flag is consumed and the note reloads with its pen state kept.
        if (!TextUtils.isEmpty(mId) && mId.equals(note.getUuid()) && !isAiNoteType) {
            if (isRefreshNoteWhenSelect) {
                isRefreshNoteWhenSelect = false;
                updatePenStateToNote(note);
            } else {
                if(mNoteModeManager.getMode() == NoteMode.SHOW) {
                    FloatingViewUtils.getInstance().hideFloatWindow();
                }
                return;
            }
        } else {
            if (isRefreshNoteWhenSelect) {
                isRefreshNoteWhenSelect = false;
            }
            setDefaultPenStateToNote(note);
        }
        mAutoShape = false;
        // A value of 1 in the secure setting is reset to 0 whenever a note is loaded.
        int isPenEditContent = Settings.Secure.getInt(mContext.getContentResolver(), "note_edit_content", 0);
        if(isPenEditContent == 1){
            SettingsUtils.setNoteEditContent("note_edit_content", 0);
        }
        mCommandExecutor.reset();
        mNoteModeManager.setCanChangeMode(true);
        if (openfromchoice) {
            mNoteModeManager.setMode(NoteMode.ADD);
        } else {
            if(!DragBlockHelper.isDragEnd()){
                mNoteModeManager.setMode(mNoteModeManager.getMode());
            }else if(!TextUtils.equals(mId,note.getUuid()) && noteMode == NoteMode.SHOW){
                mNoteModeManager.setMode(noteMode);
            }
        }

        // A different note starts scrolled to the top.
        if (TextUtils.isEmpty(mId) || !mId.equals(note.getUuid())) {
            Logger.d("open new note, scroll to top...");
            binding.scrollView.scrollTo(0, 0);
            mId = note.getUuid();
        }
        if (mCustomView.getVisibility() == View.VISIBLE) {
            Logger.d("sdkView is Visible....");
            mCustomView.setVisibility(View.GONE);
        }
        if (mNoteGraffitiHelper != null) {
            mNoteGraffitiHelper.resetGraffitiWhenNoteChange();
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) binding.editContent.getLayoutParams();
        // AI notes are always shown read-only, with the body pushed down by dp_200 below the cover
        // and sharing hidden while recording.
        if (isAiNoteType) {
            mNoteModeManager.setMode(NoteMode.SHOW);
            binding.titleActivityEditLayout.ivTitleShowShare.setVisibility(note.getAiNoteStatus() != AINotesHelper.AI_NOTES_IS_RECORDING ? View.VISIBLE : View.GONE);
            binding.aiNoteCover.setVisibility(View.VISIBLE);
            binding.aiNoteCover.setOnClickListener(v -> AINotesHelper.startAINotesWithID(getContext(), note.getUuid()));
            previewViewModel.convertAiNoteData(note, noteMode);
            binding.titleActivityEditLayout.fullScreen.setVisibility(View.INVISIBLE);
            layoutParams.setMargins(0, mContext.getResources().getDimensionPixelOffset(R.dimen.dp_200), 0, 0);
        } else {
            binding.editContent.setHint(R.string.note_body_edit_hint);
            // The body stays invisible and the data is marked not prepared until the converted
            // note has been shown.
            isDataPrepared = false;
            binding.editContent.setVisibility(View.INVISIBLE);
            binding.aiNoteCover.setVisibility(View.GONE);
            layoutParams.setMargins(0, 0, 0, 0);
            int expectImageWidth = ImageUtils.getImageWidthLandPreview(getActivity());
            Triple<Note, Spannable, NoteMode> triple = previewViewModel.convertNoteData(note, expectImageWidth, noteMode);
            showData(triple);
        }
        // Applied after both branches so the margin set in either one takes effect.
        binding.editContent.setLayoutParams(layoutParams);
        DragChangeFragmentState.changeNoteWithDrag();
    }

    /**
     * True only when the note exists and has a non-empty uuid.
     */
    private boolean checkNoteNoteNull(Note note) {
        return note != null && !TextUtils.isEmpty(note.getUuid());
    }

    private int[] location = new int[2];
    private int x, y;
    private int penColorId;
    private int waterPenColorId;
    private int autoShapeColorId;
    private int mPenColorId;
    private int mWaterPenColorId;
    private int mAutoShapeColorId;

    /**
     * -1 means no mode was saved.
     */
    private int mSaveNoteMode = -1;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.d("onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putInt("penColorId", penColorId);
        outState.putInt("waterPenColorId", waterPenColorId);
        outState.putInt("autoShapeColorId", autoShapeColorId);
        NoteMode noteMode = mNoteModeManager.getMode();
        outState.putInt(KEY_NOTE_MODE, noteMode.getValue());
    }

    private boolean mFirstRestore;

    /**
     * Saved values go into separate fields so the current pen colors are not overwritten until the
     * restore is applied; mFirstRestore marks that a restore is pending.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Logger.d("onViewStateRestored");
        if (savedInstanceState != null) {
            mPenColorId = savedInstanceState.getInt("penColorId");
            mWaterPenColorId = savedInstanceState.getInt("waterPenColorId");
            mAutoShapeColorId = savedInstanceState.getInt("autoShapeColorId");
            mSaveNoteMode = savedInstanceState.getInt(KEY_NOTE_MODE, -1);
            mFirstRestore = true;
        }
    }

}
