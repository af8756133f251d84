package com.syteza.notes.main.home;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.lenovo.api.stylusdraw.data.DoodleUEListener;
import com.evtatec.iink.ContentSelection;
import com.calrorix.android.data.BubbleEntity;
import com.syteza.notes.analyze.UeAnalyze;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.main.R;
import com.syteza.notes.main.common.share.Share2NoteParser;
import com.syteza.notes.main.databinding.FragmentPreviewBinding;
import com.syteza.notes.main.edit.NoteMode;
import com.syteza.notes.main.edit.NoteModeListener;
import com.syteza.notes.main.edit.NoteModeManager;
import com.syteza.notes.main.sdk.EngineImplProxy;
import com.syteza.notes.main.ui.edit.LinkManager;
import com.syteza.notes.main.ui.edit.spans.ImageSpan;
import com.syteza.notes.main.ui.edit.undoredo.CommandExecutor;
import com.syteza.notes.main.ui.edit.undoredo.NoteCommand;
import com.syteza.notes.main.ui.edit.voice.VoiceClickListener;
import com.syteza.notes.main.ui.viewmodel.GraffitiViewUtil;
import com.syteza.notes.main.ui.viewmodel.NoteGraffitiHelper;
import com.syteza.notes.main.ui.viewmodel.PopupViewUtils;
import com.syteza.notes.main.ui.viewmodel.PreviewViewModel;
import com.syteza.notes.main.ui.viewmodel.VoiceViewModel;
import com.syteza.notes.main.utils.DoublePointClickHelper;
import com.syteza.notes.main.utils.FloatingViewUtils;
import com.syteza.notes.main.utils.KeyboardChangeListener;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.main.widget.ColorAdpter;
import com.syteza.notes.main.widget.ColorGridView;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.main.widget.PicLongClickPop;
import com.syteza.notes.main.widget.tuya.SdkCustomView;
import com.syteza.notes.main.widget.tuya.SelectPopupWindow;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.PermissionLauncher;
import com.syteza.notes.utils.ResUtils;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlinx.coroutines.Job;

import zui.app.ActionDialog;
import zui.app.MessageDialog;
import zui.app.ProgressDialogX;

public class PreviewFragment extends Hilt_PreviewFragment<FragmentPreviewBinding> implements
        NoteModeListener, View.OnClickListener, NotesEditText.NoteEditImageListener,
        NotesEditText.TextChangeListener, View.OnFocusChangeListener, VoiceViewModel.StopVoiceInterface,
        GraffitiViewUtil.onCustomViewEmpty,KeyboardChangeListener.KeyboardListener, DoublePointClickHelper.DoublePointClickListener{
    /**
     * These values are compared with mPenType when stroke events are reported: 0 is the pen, 1 is
     * the highlighter.
     */
    private final int INPUT_TYPE_PEN = 0;
    private final int DEFAULT_PEN_SIZE = 0;
    private final int INPUT_TYPE_HIGHLIGHTER = 1;
    private NoteGraffitiHelper mNoteGraffitiHelper;
    private final CommandExecutor mCommandExecutor = new CommandExecutor();
    private boolean isLoadingData = false;
    private boolean isVertical = false;
    private String mId = "";
    private String dialogKey = "";
    private boolean isHideKeyboardByMode;
    private int x;
    private int y;
    private long mLastClickTime = 0;
    private boolean isCheck = false;
    private boolean isClickedImage = false;
    private boolean mShortCutsVoiceFlag = false;
    private boolean syncDeleteFromOther = false;
    private int mPenType;
    private int mPenSize;
    private int mWaterPenSize;
    private int mAutoShapePenSize;
    private PreviewViewModel previewViewModel;
    private VoiceViewModel voiceViewModel;
    private TextView switchTitle;
    private Switch switchWidget;
    private Context mContext;
    private Note mNoteInfo;
    private EngineImplProxy engineImplProxy;
    private Share2NoteParser shareParser = null;
    private LinkManager mLinkManager;
    private PopupViewUtils mPopupViewUtils;
    private Map<SdkCustomView, GraffitiViewUtil> mGraffitiViewUtilMap = new HashMap<>();
    //存储涂鸦view和它里面内容的策略集合
    private int mPenColorId = 0;
    private String mPenColor;
    private Map<Integer, Integer> penColorMap;
    private int mWaterPenColorId = 0;
    private String mWaterPenColor;
    private int mAutoShapeColorId = 0;
    private String mAutoShapeColor;
    /**
     * Starts equal to INVALID_MODE (-1).
     */
    private int mSaveNoteMode = -1;
    private int[] location = new int[2];
    private List<SdkCustomView> mCustomViews;
    private List<BubbleEntity> mEntities;
    private SdkCustomView mCustomView;
    private int lastTimeColorDisk;
    private int currentSelectColorDisk;
    private MessageDialog mNetWorkDialog;
    private int mRubberSize;
    private ImageSpan mClickedImageSpan;
    private Job linkSpanJob;
    private Intent intent = null;
    public NoteModeManager mNoteModeManager;
    private MessageDialog mAutoShapeDialog;
    private ActionDialog confirmSaveDeletedNoteDialog;
    private ShutDownReceiver mShutDownReceiver;
    private PenClickReceiver mPenClickReceiver;
    private GotoRecentsReceiver mGotoRecentsReceiver;
    private ContentObserver mAccessibilityContentObserver;
    private OnDropFinishListener mDropFinishListener;
    private PicLongClickPop mPicLongClickPop;
    /**
     * 是否是图片 拍照 插入的图片
     */
    private boolean mIsPicOrPhoto = false;
    public boolean isVoicing = false;
    private VoiceClickListener mVoiceClickListener;
    private SelectPopupWindow selectPopupWindow;
    private boolean mAutoShape = false;
    private ContentSelection mPreMenuContentSelection;
    private Rect mPreMenuRect;
    private int mFloatBarMenuFlag = 1;
    private boolean mFirstRestore = false;
    private final PermissionLauncher permissionLauncher = new PermissionLauncher(this);
    public boolean isEditActivity = false;
    private int autoShapeCheckId;
    private int autoShapeColorId;
    private int waterPenCheckId, waterPenColorId;
    private int penCheckId, penColorId;
    public boolean isfromCamera = false;
    private boolean isBackList = false;
    private final Handler graffitiReopenHandler = new Handler(Looper.getMainLooper());
    private static final int DELAY_GRAFFITI_REOPEN = 400;
    private boolean newSetPen = false;
    /**
     * Uses the calling thread's looper when it has one, otherwise the main looper. Only what == 1
     * is handled, and its obj must be a List<BubbleEntity>. Other messages are dropped.
     */
    private final Handler mHandler = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mEntities = (List<BubbleEntity>) msg.obj;
                spanEditText(mEntities);
            }
        }
    };
    private boolean needHideKeyBoard = true;

    private int currentScreenWidth = 0;
    private String currentContentId = "";
    private String currentPartId = "";
    private String selectCopy = "0";
    private String selectDelete = "0";
    private String selectCopyText = "0";
    private String selectRotate = "0";
    private String selectScale = "0";
    private String selectMove = "0";
    public interface onCustomViewEmpty {
        void setCustomViewEmpty(boolean empty);
    }

    public interface screenLockCreateFinshListener {
        void clickFinsh(boolean finished);
    }

    public onCustomViewEmpty mOnCustomViewEmpty;
    private boolean isRefreshNoteWhenSelect = false;
    private final String EDITACTIVITY = "EditActivity";
    private final String MAINACTIVITY = "MainActivity";
    private final String EMPTYACTIVITY = "EmptyActivity";
    private final int editBottomHeight = ResUtils.getDimensionPixelSize(R.dimen.dp_400);
    private boolean isConfigChanged = false;
    public boolean isNeedCursorVisible = false;
    private int mLastOrientation = 0;
    private MainViewModel mainViewModel;
    private boolean isGraffitiContentChanged = false;
    /**
     * Sets the ignore flag only when the caret is collapsed at the very end of the title, so an
     * editor action there does not create an undo step. Returns false so the default editor action
     * still runs.
     */
    private final TextView.OnEditorActionListener mEditActionListener = (view, actionId, event) -> {
        int startIndex = binding.noteTitle.getSelectionStart();
        int endIndex = binding.noteTitle.getSelectionEnd();
        if (startIndex == endIndex && endIndex >= 0 && startIndex == binding.noteTitle.length()){
            voiceViewModel.setIgnoreTitleEditorChanged(true);
        }
        return false;
    };
    private final TextWatcher mTitleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Records an undo step with a copy of the title taken before the edit. The range runs
            // from start+count to start+after, so replacing 2 characters at index 5 with 3 gives 7
            // and 8. The step is skipped while an undo or redo is being applied, so that replaying
            // a step does not record a new one. It is also skipped while the ignore flag set by
            // the editor action listener is on.
            binding.editContent.setDataChanged(true);
            if (!voiceViewModel.getIgnoreTitleEditorChanged()
                    && !binding.noteTitle.getExecutor().isUndoOrRedo) {
                mCommandExecutor.executeCommand(new NoteCommand(
                        binding.noteTitle, "edittext_title",
                        new SpannableStringBuilder(binding.noteTitle.getText()),
                        start + count, start + after));
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Logger.d("onTextChanged :: " + s + "; mNoteModeManager.getMode() = " + mNoteModeManager.getMode() + "" +
                    " isNeedCursorVisible = " + isNeedCursorVisible);
            // The camera flag is cleared once the title becomes empty in ADD mode.
            if (s.length() == 0 && mNoteModeManager.getMode() == NoteMode.ADD && isfromCamera) {
                isfromCamera = false;
            }
            // This one-shot branch runs only in ADD mode while isNeedCursorVisible is set. It
            // moves focus and a visible cursor to the body, then clears the flag so later title
            // edits leave focus alone. Outside ADD mode, body movement is turned back on.
            if (mNoteModeManager.getMode() == NoteMode.ADD && isNeedCursorVisible){
                binding.editContent.disableMovement();
                binding.editContent.setFocusable(true);
                binding.editContent.requestFocus();
                binding.editContent.setCursorVisible(true);
                if (!mNoteModeManager.getStylusPenType()) {
                    // Posted so the keyboard is requested after the focus change takes effect. It
                    // is skipped when the stylus pen type is active.
                    binding.editContent.post(PreviewFragment.this::showInputMethod);
                }
                isNeedCursorVisible = false;
            } else if (mNoteModeManager.getMode() != NoteMode.ADD) {
                binding.editContent.enableMovement();
            }
            Logger.d("movement =" + binding.editContent.getMovementMethod());
            // A single inserted newline character goes to handleEnterInput. Otherwise a title
            // longer than 200 characters goes to handleBeyondLength. Because this is an else-if, a
            // newline typed into a title already over 200 characters is not length-checked in the
            // same call.
            if (count == 1 && Utils.isNextLineChar(s.subSequence(start, start + count).toString())) {
                handleEnterInput(s.toString(), start);
            } else if (s.length() > 200){
                handleBeyondLength(s.toString(), start, count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Forwards the finished title change to the fragment-level onTextChanged.
            PreviewFragment.this.onTextChanged();
        }
    };
    private boolean isQuicktoRubber = false;
    /**
     * Returns false so the text view still receives every touch. On ACTION_UP the check button is
     * re-enabled in all three bottom bar layouts, since any of them may be the one on screen.
     */
    private final View.OnTouchListener onTextTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.edit_content) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvCheck.setEnabled(true);
                    binding.editBottomBarPortrait.editActivityIvCheck.setEnabled(true);
                    binding.editBottomBarPhone.editActivityIvCheck.setEnabled(true);
                }

            }
            return false;
        }
    };
    private DoodleUEListener mDoodleUEListener = new DoodleUEListener() {
        @Override
        public void doodleCallback(String s, HashMap hashMap) {
            if ("ZSL102".equals(s)) {
                setRubberSize(mRubberSize, hashMap);
                // Option is "1" for point erasing and "2" for line erasing. Any other rubber type
                // sends no option.
                if (mRubberType == R.id.rubber_type_point) {
                    hashMap.put("option", "1");
                } else if (mRubberType == R.id.rubber_type_line) {
                    hashMap.put("option", "2");
                }
                fingerOrPen(hashMap);
                UeAnalyze.getInstance().onAppEvent("ZSL102", hashMap);
            } else if ("ZSL103".equals(s)) {
                UeAnalyze.getInstance().onAppEvent("ZSL103", hashMap);
            } else if ("ZSL104".equals(s)) {
                fingerOrPen(hashMap);
                UeAnalyze.getInstance().onAppEvent("ZSL104", hashMap);

            } else if ("ZSL106".equals(s)) {
                fingerOrPen(hashMap);
                // The pen flag is checked first, so state is "1" when both flags are set. No state
                // is added when neither is set.
                if (FloatingViewUtils.getInstance().isPenFlag()) {
                    hashMap.put("state", "1");
                } else if (FloatingViewUtils.getInstance().isRubberFlag()) {
                    hashMap.put("state", "2");
                }
                UeAnalyze.getInstance().onAppEvent("ZSL106", hashMap);
            } else if ("ZSL107".equals(s) || "ZSL108".equals(s)) {
                // no event is sent for these
            } else if ("ZSL112".equals(s)) {
                UeAnalyze.getInstance().onAppEvent("ZSL112", hashMap);
            } else if ("ZSL101".equals(s)) {
                Long currentTime = System.currentTimeMillis();
                // ZSL101 is throttled to one event per DOODLE_UE_TIME (60000 ms, one minute).
                // doodleUeTime starts at 0, so the first stroke always reports. The colour ids are
                // filled in on first use when still 0. The sizes are read from mNoteInfo, so it
                // must be set before a stroke arrives.
                if (currentTime - doodleUeTime > DOODLE_UE_TIME) {
                    // When mPenType is neither pen nor highlighter, the event is still sent, but
                    // without colour or thickness.
                    if (mPenType == INPUT_TYPE_PEN) {
                        if (penColorId == 0) {
                            initPenColorId();
                        }
                        hashMap.put("colour", getResources().getString(penColorId));
                        setThickness(mNoteInfo.getPenSize(), hashMap);
                    } else if (mPenType == INPUT_TYPE_HIGHLIGHTER) {
                        if (waterPenColorId == 0) {
                            initWaterPenColorId();
                        }
                        hashMap.put("colour", getResources().getString(waterPenColorId));
                        setThickness(mNoteInfo.getWaterPenSize(), hashMap);
                    }
                    fingerOrPen(hashMap);
                    UeAnalyze.getInstance().onAppEvent("ZSL101", hashMap);
                    doodleUeTime = currentTime;
                }
            }
            // Every code is logged, including ZSL107 and ZSL108, which send no event.
            Logger.d("DoodleUEAnalyze s: " + s + ";  hashMap: " + hashMap);
        }
    };
    private static final int MODE_ADD = 1;
    private static final int MODE_EDIT = 2;
    private static final int MODE_SHOW = 3;
    private static final int MODE_PEN = 4;
    private boolean isClickedFinish = true;
    private static boolean colorChangeFloatOrPadSwitch = false;
    private int mRubberType;
    private long doodleUeTime;
    ProgressDialogX mLoadView;
    private boolean mModeNight;
    private static final String KEY_NOTE_MODE = "key_note_mode";
    private static final int INVALID_MODE = -1;
    private boolean mCustomEmpty = true;
    private boolean isAiNoteType = false;
    /**
     * Milliseconds between two ZSL101 reports.
     */
    private static final long DOODLE_UE_TIME = 60000;
    private static final String EMPTY_TEMP_FOLDER = "empty_graffiti";
    private boolean isChange;
    private boolean isDataPrepared;
    private boolean isPadMode;
    private screenLockCreateFinshListener screenLockCreateFinshListener;
    boolean system24Hour;

    int screenWidth;
    int screenHeight;
    int showX;
    int showY;
    private boolean importPic;
    private GridView colorPicker;
    private ColorGridView gridview;
    private ColorAdpter mColorAdapter;
    public onStopRecordVoice mOnStopVoice;
    private ViewGroup.LayoutParams layoutParams;
    private String before_text_change;
    private String before_title_change;
    private View titileDisplayView;
    private View viewClear;
    private View colorLine;
    private View colorInflater;
    private View penInflater;
    private View eraserInflater;
    private View autoShapeInflater;
    private View switchInflater;
    private LinearLayout layoutDisk;
    private ConstraintLayout layoutRubber;
    private RelativeLayout layoutSwitch;
    private RadioButton colorPickBlack;
    private RadioButton colorPickBlue;
    private RadioButton colorPickGreen;
    private RadioButton colorPickOrange;
    private RadioButton colorPickRed;
    private RadioButton colorPickYellow;
    private RadioGroup autoShapeSize;
    private RadioGroup rgAutoShapeSize;
    private RadioGroup rgPenColor;
    private RadioGroup rgPenImg;
    private RadioGroup rgPenSize;
    private RadioGroup rgRubberSize;
    private RadioGroup rgRubberType;
    private RadioButton rubberSizeExtralarge;
    private RadioButton rubberSizeLarge;
    private RadioButton rubberSizeMiddle;
    private RadioButton rubberSizeSmall;
    private CheckBox rubberTypeAll;
    private RadioButton rubberTypeLine;
    private RadioButton rubberTypePoint;
    private Drawable fluextralarge;
    private Drawable fluextrasmall;
    private Drawable flularge;
    private Drawable flumiddle;
    private Drawable flusmall;
    private RadioButton fluplaextralarge;
    private RadioButton fluplaextrasmall;
    private RadioButton fluplalarge;
    private RadioButton fluplamidlle;
    private RadioButton fluplasmall;
    private Drawable watextralarge;
    private Drawable watextrasmall;
    private Drawable watlarge;
    private Drawable watmiddle;
    private Drawable watsamll;
    private RadioButton watplaextralarge;
    private RadioButton watplaextrasmall;
    private RadioButton watplalarge;
    private RadioButton watplamiddle;
    private RadioButton watplasmall;
    /**
     * 监听软键盘的变化
     */
    private KeyboardChangeListener keyboardChangeListener;
    /**
     * Does nothing while no graffiti view is current. Otherwise it opens the graffiti views above
     * and below the current one. needOpenUpView is only logged.
     */
    private final SdkCustomView.OnContentScrollListener mOnContentScrollListener = needOpenUpView -> {
        Logger.i("onContentScrollOpenGraffitiView needOpenUpView=" + needOpenUpView);
        if (mCustomView == null) {
            Logger.i("onContentScrollOpenGraffitiView current graffiti view is null.");
            return;
        }
        Logger.i("onContentScrollOpenGraffitiView mCustomView=" + mCustomView.hashCode() + " currentPartId="
                + mCustomView.getEmptyGraffitiSpan().getPartId());
        NoteGraffitiHelper.getInstance().openUpAndDownGraffitiViewByCurrent(mCustomView.getEmptyGraffitiSpan());
    };

    // Fragments need a public no-argument constructor.
    public PreviewFragment() {
    }

    public boolean ismIsPicOrPhoto() {
        return mIsPicOrPhoto;
    }

    public void setmIsPicOrPhoto(boolean mIsPicOrPhoto) {
        this.mIsPicOrPhoto = mIsPicOrPhoto;
    }

    public interface OnDropFinishListener {
        void onDropFinish(Note note);
    }

    public interface onStopRecordVoice {
        void onStopVoice(boolean isStop);
    }


    /**
     * Saves on shutdown unless the note is only being shown. The private constructor means only
     * this fragment creates it.
     */
    public class ShutDownReceiver extends BroadcastReceiver {

        private ShutDownReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
                if (mNoteModeManager.getMode() != NoteMode.SHOW) {
                    saveData();
                }
            }
        }
    }

    /**
     * Reacts only when system dialogs close for the "recentapps" reason.
     */
    public class GotoRecentsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra("reason");
                if ("recentapps".equals(reason)) {
                    Logger.i( "GotoRecentsReceiver onReceive:: saveGraffiti");
                    // Marks the engine content as changed before saving, so the graffiti save that
                    // follows treats the content as dirty. A null engineImplProxy is still passed
                    // to the save.
                    if (engineImplProxy != null) {
                        engineImplProxy.setContentChanged(true);
                    }
                    mNoteGraffitiHelper.saveOldEmptyGraffitiSpan(
                            binding.editContent, mCustomView, engineImplProxy, true, true);
                }
            }
        }
    }
}
