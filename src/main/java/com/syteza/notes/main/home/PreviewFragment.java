/*
 * Runs the note detail screen: a title field and a rich body editor holding text, images, to-dos,
 * voice clips and handwriting canvases. The screen switches among SHOW, ADD, EDIT, PEN, T_MODE and
 * image-drag modes through a NoteModeManager, and its callback onNoteModeChanged rearranges focus,
 * keyboard, bars and the floating toolbar. A pool of SdkCustomView canvases sits over the body;
 * EngineImplProxy sends ink commands to the one held in mCustomView, while NoteGraffitiHelper
 * places canvases beside their EmptyGraffitiSpan placeholders. Notes come in through setDataId,
 * are converted by PreviewViewModel and displayed by showData, and are written back by saveData,
 * which saves canvases, turns spans into JSON with ConvertSpan2Json and inserts or updates through
 * the view model. Pen, highlighter, shape and eraser choices live in fields that are copied into
 * the Note, and broadcast receivers, LiveDataBus channels and a settings observer trigger saves or
 * refreshes from outside.
 */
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
import com.syteza.notes.main.widget.NoteTitleText;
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
import android.content.res.Configuration;
import android.text.TextUtils;
import android.widget.EditText;
import androidx.lifecycle.ViewModelProvider;
import com.lenovo.api.stylusdraw.IEditorStateListener;
import com.syteza.notes.common.utils.CommonPrefsUtils;
import com.syteza.notes.main.sdk.LenovoEngineImpl;
import com.syteza.notes.main.ui.edit.spans.EmptyGraffitiSpan;
import com.syteza.notes.main.utils.ApplicationContext;
import com.syteza.notes.main.utils.ImeUtilsKt;
import com.syteza.notes.main.utils.NoteTaskExecutor;
import com.syteza.notes.main.utils.SaveDataUtilKt;
import com.syteza.notes.main.widget.RichEditTextContentObserver;
import com.syteza.notes.utils.DeviceUtils;
import com.syteza.notes.utils.FastClickUtil;
import com.syteza.notes.utils.LiveDataBus;
import com.syteza.notes.utils.ScreenUtils;
import java.util.ArrayList;
import kotlin.Unit;
import android.view.KeyEvent;
import com.syteza.notes.main.utils.BluetoothUtils;
import com.syteza.notes.utils.DisplayUtils;
import dagger.hilt.android.AndroidEntryPoint;
import android.provider.Settings;
import android.widget.FrameLayout;
import com.lenovo.api.stylusdraw.DoodlePaint;
import com.lenovo.api.stylusdraw.view.StrokeView;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import com.bumptech.glide.Glide;
import com.syteza.notes.utils.SettingsUtils;
import java.util.Objects;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import androidx.core.content.ContextCompat;
import com.lenovo.api.stylusdraw.data.MenuAction;
import com.syteza.notes.main.utils.KeyguardToast;
import java.io.File;
import android.view.Gravity;
import android.widget.AdapterView;
import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.lenovo.api.stylusdraw.data.ContentRepository;
import com.syteza.notes.levoice.AINotesHelper;
import com.syteza.notes.main.ui.MainApplication;
import com.syteza.notes.main.utils.ImageUtils;
import com.syteza.notes.main.utils.dragdrop.DragBlockHelper;
import com.syteza.notes.main.utils.dragdrop.DragChangeFragmentState;
import kotlin.Triple;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.pm.PackageManager;
import androidx.fragment.app.FragmentActivity;
import com.lenovo.api.stylusdraw.data.DoodleUEAnalyze;
import com.syteza.notes.main.ui.edit.ImageEditHelper;
import com.syteza.notes.main.ui.edit.paragraph.Selection;
import com.syteza.notes.main.utils.DialogManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.widget.Toast;
import com.syteza.notes.main.common.global.ConfigManager;
import com.syteza.notes.main.common.global.Constants;
import com.syteza.notes.main.converter.ConvertContract;
import com.syteza.notes.main.converter.ConvertSpan2Json;
import com.syteza.notes.main.utils.CoroutinesHelper;
import com.syteza.notes.main.widget.widget.NotesListWidgetDeal;
import com.lenovo.api.stylusdraw.utils.DarkModeUtils;
import com.calrorix.android.data.bubbleAction.ActionBase;
import com.syteza.notes.main.ui.edit.spans.TodoSpan;
import com.syteza.notes.main.ui.edit.spans.helper.SaveImage;
import android.graphics.Bitmap;
import android.text.Layout;
import android.text.Spanned;
import androidx.core.content.FileProvider;
import com.syteza.notes.data.utils.DataUtil;
import com.syteza.notes.utils.VibratorHelper;
import java.io.FileNotFoundException;
import java.io.IOException;
import android.view.WindowManager;
import com.syteza.notes.main.utils.ContextHelperKt;
import com.syteza.notes.main.widget.tuya.GraffitiHelper;
import android.content.IntentFilter;
import com.syteza.notes.main.edit.EditActivity;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.view.accessibility.AccessibilityManager;
import com.evtatec.iink.PointerTool;
import com.syteza.notes.main.utils.SPUtils;
import com.syteza.notes.common.base.BaseJavaFragment;
import android.graphics.BitmapFactory;
import com.syteza.notes.main.widget.rich.SpanClickListener;
import com.syteza.notes.utils.FileHelper;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Most outside events land in this class because it implements the mode, click, image, text,
 * focus, voice-stop, canvas-empty, keyboard and two-finger-tap callbacks itself. initView and
 * initData register this instance with the views and helpers that fire those callbacks. The
 * generic base supplies the binding field typed on FragmentPreviewBinding, which every method here
 * reads.
 */
public class PreviewFragment extends Hilt_PreviewFragment<FragmentPreviewBinding> implements
        NoteModeListener, View.OnClickListener, NotesEditText.NoteEditImageListener,
        NotesEditText.TextChangeListener, View.OnFocusChangeListener, VoiceViewModel.StopVoiceInterface,
        GraffitiViewUtil.onCustomViewEmpty,KeyboardChangeListener.KeyboardListener, DoublePointClickHelper.DoublePointClickListener{
    /**
     * These are the two values stored in mPenType and in the note's pen type: 0 draws with the pen
     * and 1 with the highlighter. setPenSelect and setPenAndAutoShapeColor compare mPenType
     * against the literals 0 and 1, so these numbers must not change.
     */
    private final int INPUT_TYPE_PEN = 0;
    private final int DEFAULT_PEN_SIZE = 0;
    private final int INPUT_TYPE_HIGHLIGHTER = 1;
    /**
     * This is the shared instance from NoteGraffitiHelper.getInstance(), assigned in initData. It
     * lays canvases over their EmptyGraffitiSpan placeholders, saves their content and reports
     * which canvas becomes current. onResume, onConfigurationChanged and setDataId call updateInfo
     * again to point it back at this fragment's views and engine.
     */
    private NoteGraffitiHelper mNoteGraffitiHelper;
    /**
     * One undo/redo history serves both text fields. initView passes it to the title and the body
     * through setExecutor and labels each field with updateEditText, and the title watcher records
     * every user edit of the title into it. setDataId and mainSaveData call reset, so history
     * never carries over between notes or past a finished edit.
     */
    private final CommandExecutor mCommandExecutor = new CommandExecutor();
    /**
     * This mirrors PreviewViewModel.isLoadingData. Each time loading starts, the keyboard is
     * hidden unless the mode is ADD.
     */
    private boolean isLoadingData = false;
    /**
     * This is true when the floating toolbar is docked left or right. updateToolBarPop sets it
     * together with the matching popup layouts, and showPenWin and showAutoShape pass it on so the
     * popups use their vertical form.
     */
    private boolean isVertical = false;
    /**
     * Holds the uuid of the note most recently opened by setDataId; it is empty before the first
     * note. setDataId compares it with the incoming note to skip reloading the same note, to
     * decide whether to scroll to the top and whether a SHOW request applies. The sync observer
     * checks it against the recorded add/delete/update uuids.
     */
    private String mId = "";
    /**
     * Key of a DialogManager dialog. While that dialog is showing, a tap on the full-screen button
     * only clears this key and returns.
     */
    private String dialogKey = "";
    /**
     * Set when the keyboard button is pressed while in T_MODE. The EDIT branch of
     * onNoteModeChanged then skips showing the keyboard if the mode manager reports a T-mode exit,
     * and the flag is cleared at the end of every mode change.
     */
    private boolean isHideKeyboardByMode;
    /**
     * Position of the toolbar button tapped last, relative to the window's decor view, as computed
     * by nowView. The pen, shape, eraser, colour and switch popups are anchored at this point.
     */
    private int x;
    private int y;
    private long mLastClickTime = 0;
    /**
     * Last value reported by the floating toolbar's writing switch; a true value moves the note
     * into T_MODE.
     */
    private boolean isCheck = false;
    private boolean isClickedImage = false;
    /**
     * When true, entering ADD mode leaves the body without focus, because focusEditText then
     * receives false for it.
     */
    private boolean mShortCutsVoiceFlag = false;
    /**
     * Set when LiveDataBus reports that sync deleted the note now open. While it is set, finish,
     * back, share and mainSaveData go through confirmSaveDeletedNote instead of saving. Choosing
     * cancel in that dialog (onClick) or saving as a copy (saveDeletedNote) clears it.
     */
    private boolean syncDeleteFromOther = false;
    /**
     * mPenSize, mWaterPenSize and mAutoShapePenSize hold radio-button ids such as
     * R.id.pen_size_middle rather than widths, and the engine receives these ids directly. 0 means
     * unset: setPenStyle draws it as middle, and updatePenStateToNote leaves the note's stored
     * size untouched.
     */
    private int mPenType;
    private int mPenSize;
    private int mWaterPenSize;
    private int mAutoShapePenSize;
    /**
     * Both are scoped to this fragment through ViewModelProvider(this) in initData.
     * previewViewModel converts, saves, updates and shares notes, while voiceViewModel runs
     * recording and owns the flag that tells the title watcher to ignore a change.
     */
    private PreviewViewModel previewViewModel;
    private VoiceViewModel voiceViewModel;
    private TextView switchTitle;
    /**
     * Finger-painting switch in the 'more' popup. Its state is kept in shared preferences under
     * finger_painting as "1" or "0" and passed to the engine and the scroll view. While checked it
     * is enabled only when a stylus is connected.
     */
    private Switch switchWidget;
    /**
     * Set in initViews from requireContext(). initData builds the ink engine with it, so initViews
     * must already have run when initData starts.
     */
    private Context mContext;
    /**
     * The note on screen. showEmpty sets it to null, while getNoteInfo, initAutoShapeColor,
     * initPenStatu and the image code replace null with a fresh Note(true). Code that needs a
     * non-null note should therefore go through getNoteInfo.
     */
    private Note mNoteInfo;
    /**
     * Created together with its engine in initData and set to null in onDestroyView. initPenStatu
     * and showData fall back to the canvas's engine or the helper's engine when this is null.
     */
    private EngineImplProxy engineImplProxy;
    /**
     * Parser of the last shared intent, kept so onRequestPermissionsResult can parse again after
     * the contacts permission is granted.
     */
    private Share2NoteParser shareParser = null;
    private LinkManager mLinkManager;
    private PopupViewUtils mPopupViewUtils;
    /**
     * Passed by reference to NoteGraffitiHelper.updateInfo, so the helper and this fragment see
     * the same entries. It is cleared in onDestroyView and when the canvases are rebuilt after a
     * night-mode change.
     */
    private Map<SdkCustomView, GraffitiViewUtil> mGraffitiViewUtilMap = new HashMap<>();
    //存储涂鸦view和它里面内容的策略集合
    private int mPenColorId = 0;
    /**
     * Colour strings sent to the engine come from getResources().getString on a colour resource
     * id. mPenColor, mWaterPenColor and mAutoShapeColor are kept in step with their ids whenever a
     * colour is picked.
     */
    private String mPenColor;
    /**
     * Maps each fixed colour radio id to its colour resource id. setColorPickerListener fills it,
     * and fixColorSelect and showColor read it.
     */
    private Map<Integer, Integer> penColorMap;
    private int mWaterPenColorId = 0;
    private String mWaterPenColor;
    private int mAutoShapeColorId = 0;
    private String mAutoShapeColor;
    /**
     * Mode value read from the saved instance state, or INVALID_MODE (-1) when none was stored.
     */
    private int mSaveNoteMode = INVALID_MODE;
    /**
     * Scratch array reused by nowView for View.getLocationOnScreen.
     */
    private int[] location = new int[2];
    /**
     * Pool of MIN_CUSTOM_VIEW_NUM canvases. initSdkCustomViews creates it and showData hands it to
     * the engine with addViews; the whole pool is replaced after a night-mode change.
     */
    private List<SdkCustomView> mCustomViews;
    /**
     * Smart-link entities last delivered through mHandler. spanEditText styles them into the body,
     * and mainSaveData counts their actions for analytics.
     */
    private List<BubbleEntity> mEntities;
    /**
     * Canvas currently bound for drawing; tool settings, undo/redo and lasso selection all go to
     * it. It starts as the first canvas of the pool and changes in updateCurrentSdkCustomView and
     * onReOpenPartByNightModeChanged. releasePreSdkCustomViews sets it to null for the short time
     * the pool is rebuilt.
     */
    private SdkCustomView mCustomView;
    /**
     * Grid positions of the previously chosen colour and the current one. updateColorAdapteSelect
     * moves current into last whenever a different position is chosen.
     */
    private int lastTimeColorDisk;
    private int currentSelectColorDisk;
    /**
     * Kept so onConfigurationChanged can close and re-show the network permission dialog while it
     * is still unanswered.
     */
    private MessageDialog mNetWorkDialog;
    /**
     * Eraser size as a radio id. Point mode applies it with setEraserSize, and line mode passes it
     * to setEraserLineMode.
     */
    private int mRubberSize;
    /**
     * Image picked by a long press for the image bottom bar; the delete, save and scale buttons
     * act on it.
     */
    private ImageSpan mClickedImageSpan;
    /**
     * Cancelled in onPause and onDestroyView when still active.
     */
    private Job linkSpanJob;
    /**
     * Shared intent still waiting to become content. fetchNoteFromShare clears it once its content
     * has been inserted.
     */
    private Intent intent = null;
    public NoteModeManager mNoteModeManager;
    private MessageDialog mAutoShapeDialog;
    private ActionDialog confirmSaveDeletedNoteDialog;
    /**
     * Each receiver is held so it is registered once and unregistered later. The shutdown and
     * pen-click receivers live from initData to onDestroyView, and the recents receiver only
     * between onResume and onPause.
     */
    private ShutDownReceiver mShutDownReceiver;
    private PenClickReceiver mPenClickReceiver;
    private GotoRecentsReceiver mGotoRecentsReceiver;
    /**
     * Watches the enabled accessibility services setting to enable or disable the floating
     * toolbar's writing tool. initListener registers it and onDestroyView unregisters it.
     */
    private ContentObserver mAccessibilityContentObserver;
    private OnDropFinishListener mDropFinishListener;
    /**
     * Image long-press menu; onPause and onConfigurationChanged close it.
     */
    private PicLongClickPop mPicLongClickPop;
    /**
     * 是否是图片 拍照 插入的图片
     */
    private boolean mIsPicOrPhoto = false;
    /**
     * True while a voice recording runs. During that time undo and redo do nothing, focus changes
     * disable the undo/redo buttons, and onTextChanged stops after checking the finish button.
     */
    public boolean isVoicing = false;
    private VoiceClickListener mVoiceClickListener;
    /**
     * Menu shown over a lasso selection; showSelectWindow creates it on first use.
     */
    private SelectPopupWindow selectPopupWindow;
    /**
     * True while the shape tool is chosen. The colour and size pickers then change the shape
     * colour and size instead of the pen's.
     */
    private boolean mAutoShape = false;
    /**
     * Selection that the lasso menu's actions apply to. showSelectWindow replaces it each time the
     * engine reports a selection menu.
     */
    private ContentSelection mPreMenuContentSelection;
    /**
     * Popup position used last. If the popup is still showing at the same position, it is not
     * reopened.
     */
    private Rect mPreMenuRect;
    /**
     * Last floating-toolbar tool: 1 pen, 2 eraser, 3 lasso, 4 shape, 5 writing. When a tool is
     * tapped while its flag is already set, its popup opens; the first tap on another tool only
     * selects it. updateConfigurationUI compares the flag with FLOAT_BAR_MENU_PRE_SELECT (3) to
     * refresh a lasso box.
     */
    private int mFloatBarMenuFlag = 1;
    /**
     * Set in onViewStateRestored when a saved state was present.
     */
    private boolean mFirstRestore = false;
    private final PermissionLauncher permissionLauncher = new PermissionLauncher(this);
    /**
     * True when the host is EditActivity. It picks the theme context, toast style and camera
     * intent, hides the share button, and skips some saves in that host.
     */
    public boolean isEditActivity = false;
    /**
     * Fixed colour radio ids last chosen for the shape, highlighter and pen. showColor checks them
     * again when the active colour is not one of the grid colours.
     */
    private int autoShapeCheckId;
    private int autoShapeColorId;
    private int waterPenCheckId, waterPenColorId;
    private int penCheckId, penColorId;
    /**
     * Cleared when the title becomes empty in ADD mode.
     */
    public boolean isfromCamera = false;
    /**
     * Set by backMainList when leaving a blank new note. The next saveDataWhenIdle then only
     * broadcasts a notes change to the widget, clears this flag and saves nothing.
     */
    private boolean isBackList = false;
    /**
     * Runs onReOpenPartByNightModeChanged after a night-mode change. Pending posts are removed
     * before each new one, so only the latest change rebuilds the canvases.
     */
    private final Handler graffitiReopenHandler = new Handler(Looper.getMainLooper());
    private static final int DELAY_GRAFFITI_REOPEN = 400;
    /**
     * True when initPenStatu applied default pen settings, and false when it restored stored ones
     * or a canvas was cleared. It is passed to FloatingViewUtils.setPenSelect.
     */
    private boolean newSetPen = false;
    /**
     * Handler on the looper of the thread that constructs the fragment, or on the main looper if
     * that thread has none. LinkManager reports smart-link results through a Message obtained from
     * it. Runnables posted from background image work also land here, so they run on this looper.
     */
    private final Handler mHandler = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only Constants.ID_LINK_DATA_MESSAGE is handled. Its obj is the entity list, which is
            // kept in mEntities and styled into the body.
            if (msg.what == Constants.ID_LINK_DATA_MESSAGE) {
                mEntities = (List<BubbleEntity>) msg.obj;
                spanEditText(mEntities);
            }
        }
    };
    /**
     * onClick sets it to true for every tap. The check-list button clears it, so the keyboard
     * stays up when saveData runs right after.
     */
    private boolean needHideKeyBoard = true;

    /**
     * Screen width at the time the floating toolbar was last set up for pen mode.
     * refreshFloatPosition rebuilds the toolbar when the width has changed on a large screen.
     */
    private int currentScreenWidth = 0;
    /**
     * Content id (the note's image folder) and part id of the drawing last placed by showIn.
     * updateRubberTypeAllStatus and refreshTuYa use currentPartId.
     */
    private String currentContentId = "";
    private String currentPartId = "";
    /**
     * Analytics flags for lasso actions, each "0" or "1". sendEvent reports them as function1 to
     * function6, and mainSaveData resets them to "0" after a successful save.
     */
    private String selectCopy = "0";
    private String selectDelete = "0";
    private String selectCopyText = "0";
    private String selectRotate = "0";
    private String selectScale = "0";
    private String selectMove = "0";
    /**
     * Relays canvas emptiness to the listener registered through onCustomViewEmpty.
     */
    public interface onCustomViewEmpty {
        void setCustomViewEmpty(boolean empty);
    }

    /**
     * Lets the host EditActivity react to the finish, full-screen and back buttons with true, and
     * to sharing from a lasso selection with false.
     */
    public interface screenLockCreateFinshListener {
        void clickFinsh(boolean finished);
    }

    /**
     * Receiver of setCustomViewEmpty reports; set through onCustomViewEmpty.
     */
    public onCustomViewEmpty mOnCustomViewEmpty;
    /**
     * When true, setDataId reloads the note even if its uuid equals mId. The sync observer,
     * onConfigurationChanged and setRefreshNoteWhenSelect set it, and setDataId consumes it.
     */
    private boolean isRefreshNoteWhenSelect = false;
    private final String EDITACTIVITY = "EditActivity";
    private final String MAINACTIVITY = "MainActivity";
    private final String EMPTYACTIVITY = "EmptyActivity";
    /**
     * Bottom padding of the body when the keyboard is hidden outside pen mode, so text can scroll
     * clear of the bottom bars.
     */
    private final int editBottomHeight = ResUtils.getDimensionPixelSize(R.dimen.dp_400);
    /**
     * Set on configuration changes. The next showIn then treats the drawing as newly opened and
     * records the content and part ids again.
     */
    private boolean isConfigChanged = false;
    /**
     * When true, the next title change in ADD mode moves focus and the caret into the body, once.
     */
    public boolean isNeedCursorVisible = false;
    /**
     * Orientation seen last by onConfigurationChanged. A change resets the body's minimum height
     * and re-shows an open keyboard.
     */
    private int mLastOrientation = 0;
    /**
     * Activity-scoped view model shared with the host; it holds full-screen, orientation,
     * list-layout and edit-state values.
     */
    private MainViewModel mainViewModel;
    /**
     * Set by the canvas contentChanged callback outside SHOW mode. saveData turns it into a body
     * data change and clears it; while it is false, finish and back mark the engine changed only
     * when the body holds drawings.
     */
    private boolean isGraffitiContentChanged = false;
    /**
     * Editor action on the title. When the caret is collapsed at the title's end, the next title
     * change is ignored for undo. Returning false lets the default action run.
     */
    private final TextView.OnEditorActionListener mEditActionListener = (view, actionId, event) -> {
        int startIndex = binding.noteTitle.getSelectionStart();
        int endIndex = binding.noteTitle.getSelectionEnd();
        // startIndex == endIndex means no selection; comparing with length() means the caret is at
        // the end.
        if (startIndex == endIndex && endIndex >= 0 && startIndex == binding.noteTitle.length()){
            voiceViewModel.setIgnoreTitleEditorChanged(true);
        }
        return false;
    };
    /**
     * Title watcher. beforeTextChanged records each user edit as a NoteCommand. onTextChanged
     * moves text after a line break into the body and trims overlong titles. afterTextChanged
     * refreshes the finish button and change state through the fragment's onTextChanged.
     */
    private final TextWatcher mTitleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Any title change marks the body data as changed, so saveData also writes title-only
            // edits.
            binding.editContent.setDataChanged(true);
            // Code that sets the title raises the ignore flag first, and undo/redo sets
            // isUndoOrRedo, so neither is recorded a second time. The command keeps a copy of the
            // old text and the ends of the replaced and new ranges: typing one letter at 5 gives
            // start 5, count 0, after 1, so 5 and 6.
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
            // A title cleared in a new note also clears the came-from-camera flag.
            if (s.length() == 0 && mNoteModeManager.getMode() == NoteMode.ADD && isfromCamera) {
                isfromCamera = false;
            }
            // In ADD mode with isNeedCursorVisible set, the first title change hands focus to the
            // body and shows its caret. The keyboard is requested after the next layout unless a
            // stylus drives input. Outside ADD the body keeps its normal movement method.
            if (mNoteModeManager.getMode() == NoteMode.ADD && isNeedCursorVisible){
                binding.editContent.disableMovement();
                binding.editContent.setFocusable(true);
                binding.editContent.requestFocus();
                binding.editContent.setCursorVisible(true);
                if (!mNoteModeManager.getStylusPenType()) {
                    binding.editContent.post(PreviewFragment.this::showInputMethod);
                }
                isNeedCursorVisible = false;
            } else if (mNoteModeManager.getMode() != NoteMode.ADD) {
                binding.editContent.enableMovement();
            }
            Logger.d("movement =" + binding.editContent.getMovementMethod());
            // A single inserted line break splits the title at that point. A title longer than
            // MAX_TITLE_LENGTH is cut back by handleBeyondLength.
            if (count == 1 && Utils.isNextLineChar(s.subSequence(start, start + count).toString())) {
                handleEnterInput(s.toString(), start);
            } else if (s.length() > Constants.MAX_TITLE_LENGTH){
                handleBeyondLength(s.toString(), start, count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            PreviewFragment.this.onTextChanged();
        }
    };
    /**
     * True between a hover with the stylus button pressed and its release, so the hover listener
     * enters the eraser once and leaves it once.
     */
    private boolean isQuicktoRubber = false;
    /**
     * Lifting a finger on the body re-enables the check-list button in all three bars, undoing the
     * disable caused by title focus or an image long press. Returning false lets the editor still
     * handle the touch.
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
    /**
     * Receives ink engine usage events, adds tool details to the map and forwards chosen ones to
     * UeAnalyze. ZSL107 and ZSL108 are dropped, and any other name is only logged.
     */
    private DoodleUEListener mDoodleUEListener = new DoodleUEListener() {
        @Override
        public void doodleCallback(String s, HashMap hashMap) {
            // Eraser event: adds range from the size id, and option 1 for the point eraser or 2
            // for the line eraser.
            if ("ZSL102".equals(s)) {
                setRubberSize(mRubberSize, hashMap);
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
                // Tool-switch event: state 1 while the pen is active, 2 while the eraser is.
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
                // Stroke event, sent at most once per DOODLE_UE_TIME (60 000 ms) after the last
                // one sent. With a send at 0 s, a stroke at 30 s is dropped and one at 61 s is
                // sent. It carries the current pen or highlighter colour name and thickness; a
                // colour id of 0 is first replaced by its default.
                Long currentTime = System.currentTimeMillis();
                if (currentTime - doodleUeTime > DOODLE_UE_TIME) {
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
            Logger.d("DoodleUEAnalyze s: " + s + ";  hashMap: " + hashMap);
        }
    };
    private static final int MODE_ADD = 1;
    private static final int MODE_EDIT = 2;
    private static final int MODE_SHOW = 3;
    private static final int MODE_PEN = 4;
    private boolean isClickedFinish = true;
    /**
     * Static, so every instance shares it. setFloatBarDarkModeOrBrightMode flips it after
     * converting black pen colours, so the swap between black and dark-black happens once per move
     * between dark and light. initPenStatu sets it from the current dark-mode state.
     */
    private static boolean colorChangeFloatOrPadSwitch = false;
    /**
     * Eraser type as a radio id: R.id.rubber_type_point or R.id.rubber_type_line.
     */
    private int mRubberType;
    /**
     * Time of the last stroke event sent; see the ZSL101 branch above.
     */
    private long doodleUeTime;
    /**
     * Loading dialog shown while an image is copied. It is created once and dismissed by
     * SetImageSpanRunnable, or directly when copying fails.
     */
    ProgressDialogX mLoadView;
    /**
     * Night mode as seen at initData or at the last configuration change. A difference triggers
     * rebuilding the canvases.
     */
    private boolean mModeNight;
    private static final String KEY_NOTE_MODE = "key_note_mode";
    private static final int INVALID_MODE = -1;
    /**
     * Reported by GraffitiViewUtil through setCustomViewEmpty. saveData sets it back to true after
     * saving an existing note.
     */
    private boolean mCustomEmpty = true;
    /**
     * True for AI notes. They open in SHOW mode, hide the title, skip saving and show a voice
     * wave.
     */
    private boolean isAiNoteType = false;
    private static final long DOODLE_UE_TIME = 60000;
    private static final String EMPTY_TEMP_FOLDER = "empty_graffiti";
    /**
     * Whether title or body differs from the snapshot taken in showData; recomputed in
     * onTextChanged.
     */
    private boolean isChange;
    /**
     * setNoteInfo sets it; setDataId clears it before converting a new non-AI note.
     */
    private boolean isDataPrepared;
    /**
     * Large-screen mode as seen at initViews or at the last floating toolbar setup.
     * refreshFloatPosition rebuilds the toolbar when it no longer matches.
     */
    private boolean isPadMode;
    /**
     * Host callback set by setScreenLockCreateFinshListener.
     */
    private screenLockCreateFinshListener screenLockCreateFinshListener;
    /**
     * The 12/24-hour setting, read once in initData and used for the SHOW-mode date.
     */
    boolean system24Hour;

    /**
     * Display size from the display metrics; initToolbarClickListener and onConfigurationChanged
     * refresh it.
     */
    int screenWidth;
    int screenHeight;
    int showX;
    int showY;
    /**
     * Set once an image source has been chosen in the picture dialog.
     */
    private boolean importPic;
    /**
     * colorPicker and gridview find the same colour grid in the colour popup; mColorAdapter fills
     * it from R.array.penColor.
     */
    private GridView colorPicker;
    private ColorGridView gridview;
    private ColorAdpter mColorAdapter;
    public onStopRecordVoice mOnStopVoice;
    /**
     * Layout params of the title bar; onConfigurationChanged resets its height to dp_70.
     */
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Snapshot of body text and title at the time a note is shown, compared in onTextChanged. The
     * body snapshot is the text field of the last JSON object in the note's data.
     */
    private String before_text_change;
    private String before_title_change;
    /**
     * The title-bar element that may collide with the bars: the edit title outside SHOW mode, the
     * date block in SHOW mode. updateTitileVisibility hides it when it overlaps.
     */
    private View titileDisplayView;
    private View viewClear;
    private View colorLine;
    /**
     * Contents of the toolbar popups. The eraser, colour and switch contents are inflated once in
     * initView, while the pen and shape contents are inflated again by updateToolBarPop for the
     * dock side.
     */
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
     * The current canvas calls this while its content scrolls and neighbouring drawings may be
     * needed; NoteGraffitiHelper then opens the drawings above and below the current span. Without
     * a current canvas nothing happens.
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

    /**
     * Told after a drag that ended in the title or body has been saved, with the saved note.
     */
    public interface OnDropFinishListener {
        void onDropFinish(Note note);
    }

    /**
     * Told when voice input stops; stop() forwards its flag.
     */
    public interface onStopRecordVoice {
        void onStopVoice(boolean isStop);
    }


    /**
     * Saves the note when the device shuts down, unless it is only being viewed.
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
     * Saves the current canvas's drawing when the recents screen opens, which arrives as a
     * close-system-dialogs broadcast whose reason extra is recentapps.
     */
    public class GotoRecentsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra("reason");
                if ("recentapps".equals(reason)) {
                    Logger.i( "GotoRecentsReceiver onReceive:: saveGraffiti");
                    // Marking the engine content changed first makes saveOldEmptyGraffitiSpan
                    // write the canvas.
                    if (engineImplProxy != null) {
                        engineImplProxy.setContentChanged(true);
                    }
                    mNoteGraffitiHelper.saveOldEmptyGraffitiSpan(
                            binding.editContent, mCustomView, engineImplProxy, true, true);
                }
            }
        }
    }

    /**
     * Size of the canvas pool built by initSdkCustomViews: 3 canvases.
     */
    private static final int MIN_CUSTOM_VIEW_NUM = 3;
    /**
     * Value of mFloatBarMenuFlag for the lasso tool.
     */
    private static final int FLOAT_BAR_MENU_PRE_SELECT = 3;

    public boolean isImportPic() {
        return importPic;
    }

    public void setImportPic(boolean importPic) {
        this.importPic = importPic;
    }

    public void setClickedFinish(boolean clickedFinish) {
        isClickedFinish = clickedFinish;
    }

    public void setDialogKey(String dialogKey) {
        this.dialogKey = dialogKey;
    }

    /**
     * In EditActivity, resources resolve through the fragment's context; elsewhere they resolve
     * through the application context. Day- or night-dependent colours and drawables across the
     * class are read through this.
     */
    private Context getThemeContext() {
        return isEditActivity ? mContext : ApplicationContext.context;
    }

    /**
     * Registers per-canvas engine callbacks. Both callbacks post to the canvas's queue and update
     * the undo/redo buttons there; contentChanged also records the change and schedules a save.
     */
    private void updateStateListener(SdkCustomView sdkCustomView) {
        sdkCustomView.setEditorStateListener(new IEditorStateListener() {
            @Override
            public void partChanged() {
                Logger.d("partChanged...");
                // Switching parts cancels this canvas's pending delayed save.
                if (mNoteGraffitiHelper != null) {
                    mNoteGraffitiHelper.removeGraffitiSaveMessage(sdkCustomView);
                }
                sdkCustomView.post(() -> {
                    updateUndoRedoState();
                    checkIvUndoRedoUpdateState();
                });
            }

            @Override
            public void contentChanged() {
                Logger.d("contentChanged...");
                // Changes made while only viewing are not recorded as content changes.
                if (mNoteModeManager != null && mNoteModeManager.getMode() != NoteMode.SHOW) {
                    Logger.d("set isGraffitiContentChanged = " + isGraffitiContentChanged);
                    isGraffitiContentChanged = true;
                    if (engineImplProxy != null) {
                        engineImplProxy.setContentChanged(true);
                    }
                }
                // Rebinds the engine, schedules the canvas save 2000 ms later, then writes the
                // body right away through updateDbNoteInfo.
                sdkCustomView.post(() -> {
                    updateUndoRedoState();
                    checkIvUndoRedoUpdateState();
                    if (mNoteGraffitiHelper != null) {
                        sdkCustomView.setEngine(engineImplProxy);
                        Logger.i("contentChange to save; saveGraffiti...");
                        mNoteGraffitiHelper.saveGraffiti(sdkCustomView, engineImplProxy, 2000);
                        updateDbNoteInfo();
                    }
                });
            }
        });
    }

    /**
     * Cancel in the deleted-note dialog: forgets the deleted uuid and the flag, and broadcasts a
     * list update that only holders of the app's broadcast permission receive.
     */
    private void onClick() {
        DeviceUtils.setDeleteUuid("");
        syncDeleteFromOther = false;
        mContext.sendBroadcast(new Intent("com.syteza.notes.UPDATE_LIST"),
                "com.syteza.notes.broadcast_PERMISSION");
    }

    /**
     * Calls requestFocus when focus is true and clearFocus otherwise.
     */
    public static void focusEditText(EditText editText, boolean focus) {
        if (focus)
            editText.requestFocus();
        else
            editText.clearFocus();
    }

    /**
     * Turns focusability, touch focus and the caret on or off together.
     */
    public static void focusAbleEditText(EditText editText, boolean focus) {
        editText.setFocusable(focus);
        editText.setFocusableInTouchMode(focus);
        editText.setCursorVisible(focus);
    }

    /**
     * Creates the canvas pool: MIN_CUSTOM_VIEW_NUM invisible canvases, each as tall as three body
     * lines (a 54 px line gives 162 px) and inset by dp_2 on both sides. Each gets the engine,
     * touch listeners and the lasso menu listener, so engineImplProxy must already exist. The
     * first canvas becomes current and is handed to the scroll view.
     */
    private void initSdkCustomViews() {
        mCustomViews = new ArrayList<>();
        int line = binding.editContent.getLineHeight() * 3;
        for (int i = 0; i < MIN_CUSTOM_VIEW_NUM; i++) {
            SdkCustomView sdkCustomView = new SdkCustomView(getContext());
            sdkCustomView.setVisibility(View.INVISIBLE);
            binding.rlContainer.addView(sdkCustomView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, line));
            Logger.i("add new SdkCustomView -> " + sdkCustomView.hashCode());
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) sdkCustomView.getLayoutParams();
            layoutParams.setMarginStart(ResUtils.getDimensionPixelSize(R.dimen.dp_2));
            layoutParams.setMarginEnd(ResUtils.getDimensionPixelSize(R.dimen.dp_2));
            sdkCustomView.setLayoutParams(layoutParams);
            // The board colour is left off in test state.
            if (!FastClickUtil.isInTestState())
                sdkCustomView.setBackgroundColor(getThemeContext().getResources().getColor(R.color.graffiti_board_bg_no_alpha_color));
            sdkCustomView.setMinHeight(line);
            sdkCustomView.setMinimumHeight(line);
            sdkCustomView.setLineColor();
            sdkCustomView.edgeLineDisplay(false, false);
            sdkCustomView.setEngine(engineImplProxy);
            initGraffitiListener(sdkCustomView);
            // The engine may report the lasso menu off the main thread; in that case the popup is
            // shown through mHandler.
            engineImplProxy.addMenuItemListener(sdkCustomView, (menuActions, preMenuContentSelection, rectF) -> {
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    showSelectWindow(rectF, preMenuContentSelection, menuActions);
                } else {
                    mHandler.post(() -> showSelectWindow(rectF, preMenuContentSelection, menuActions));
                }
            });
            mCustomViews.add(sdkCustomView);
        }
        mCustomView = mCustomViews.get(0);
        mCustomView.setOnContentScrollListener(mOnContentScrollListener);
        binding.scrollView.setCustomView(mCustomView);
    }

    /**
     * Wires the screen after initViews. It builds the engine, then the helper, then the canvas
     * pool, because the pool needs the engine and the helper needs the shared map. It then sets up
     * view models, observers, receivers and bus channels, followed by host-dependent title icons
     * and listeners.
     */
    @Override
    public void initData() {
        engineImplProxy = new EngineImplProxy();
        engineImplProxy.setEngine(new LenovoEngineImpl(mContext));
        mNoteGraffitiHelper = NoteGraffitiHelper.getInstance();
        mNoteGraffitiHelper.updateInfo(binding.scrollView, binding.editContent, engineImplProxy, mGraffitiViewUtilMap);
        mNoteGraffitiHelper.setSwitchWidget(switchWidget);
        //监听切换画布
        mNoteGraffitiHelper.setNoteGraffitiViewChangedListener(customView -> {
            Logger.i("bind graffitiView change..... hashCode: " + customView.hashCode());
            // When the helper switches canvases, the new one becomes current and the body's bottom
            // padding is fitted to it when in pen mode.
            updateCurrentSdkCustomView(customView);
            if (mNoteModeManager != null) {
                updateEditBottomPadding(customView, mNoteModeManager.getMode() == NoteMode.PEN);
            }
        });
        initSdkCustomViews();
        // Taken from the activity, so full-screen and layout state are shared with the host.
        mainViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        Logger.e("PreviewFragment :: initData >> " + this.hashCode());

        system24Hour = Utils.isSystem24Hour();
        mPopupViewUtils = new PopupViewUtils();
        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        previewViewModel = viewModelProvider.get(PreviewViewModel.class);
        voiceViewModel = viewModelProvider.get(VoiceViewModel.class);
        voiceViewModel.init(requireContext(), binding);
        voiceViewModel.setStopVoice(this);
        // Starts out ignoring title changes, so the first title set while loading is not recorded
        // as a user edit.
        voiceViewModel.setIgnoreTitleEditorChanged(true);
        mVoiceClickListener = new VoiceClickListener(mContext, voiceViewModel);
        binding.editContent.setNoteEditVoiceListener(mVoiceClickListener);
        binding.editActivityBottomRecordVoice.setStopVoiceListener(voiceViewModel.getStopVoiceListener());
        // Converted notes posted by the view model are shown by showData.
        previewViewModel.getNoteInfo().observe(getViewLifecycleOwner(), this::showData);
        previewViewModel.isLoadingData().observe(getViewLifecycleOwner(), b -> {
            isLoadingData = b;
            if (b) {
                // Loading hides the keyboard, but a new note in ADD keeps it for typing.
                NoteTaskExecutor.INSTANCE.postToMainThread(() -> {
                            if (mNoteModeManager.getMode() != NoteMode.ADD) {
                                ImeUtilsKt.hideIme(this, binding.editContent);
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
        // Flags the open note when sync deleted it elsewhere, so the next save asks first.
        LiveDataBus.getInstance("com.syteza.notes.SYNC_DELETE_NOTE").observe(getViewLifecycleOwner(), data -> {
            if (mNoteInfo != null && mNoteInfo.getUuid().equals(data)) {
                syncDeleteFromOther = true;
            }
        });
        LiveDataBus.getInstance("pref_key_sync_from_create").observe(getViewLifecycleOwner(), data -> {
            // Runs once per request: the preference is cleared before the sync starts.
            if (CommonPrefsUtils.getInstance(ApplicationContext.context).getSyncFromCreate()) {
                CommonPrefsUtils.getInstance(ApplicationContext.context).setSyncFromCreate(false);
                previewViewModel.autoSync();
            }
        });
        LiveDataBus.getInstance("com.syteza.notes.SYNC_UPDATE_LIST").observe(getViewLifecycleOwner(), data -> {
            // Decides whether the next setDataId for the same note reloads it. No reload when this
            // note is absent from the recorded add/delete/update uuids; no reload but an immediate
            // save when the current canvas's span is in use; no reload while the body has focus;
            // otherwise the bus value decides. In SHOW mode the bus value is always taken.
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
        new RichEditTextContentObserver(binding.editContent, binding.noteTitle);

        // Title-bar buttons follow MainActivity layout state. A missing orientation counts as
        // portrait and missing booleans as false.
        if (getForegroundActivity().contains("MainActivity")) {
            Boolean fullScreenValue = mainViewModel.isNoteFUllScreen().getValue();
            Integer orientationValue = mainViewModel.getScreenConfiguration().getValue();
            Boolean showBothValue = mainViewModel.isMainShowBothListAndDetail().getValue();

            // A missing orientation falls back to Configuration.ORIENTATION_PORTRAIT.
            // Missing booleans count as false.
            int orientation = orientationValue == null ? Configuration.ORIENTATION_PORTRAIT : orientationValue;
            boolean isFullScreen = fullScreenValue != null && fullScreenValue;
            boolean mainShowBothListAndDetail = showBothValue != null && showBothValue;
            // In landscape with list and detail both shown, the full-screen button shows zoom-out
            // when already full screen and zoom-in otherwise. Any other layout offers back and
            // hides full screen.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (mainShowBothListAndDetail) {
                    if (isFullScreen) {
                        binding.titleActivityEditLayout.fullScreen.setImageDrawable(getThemeContext().getDrawable(R.drawable.drawable_zoom_out));
                    } else {
                        binding.titleActivityEditLayout.fullScreen.setImageDrawable(getThemeContext().getDrawable(R.drawable.drawable_zoom_in));
                    }
                } else {
                    setBackMainAutoVisible();
                    binding.titleActivityEditLayout.fullScreen.setVisibility(View.INVISIBLE);
                }
            } else {
                setBackMainAutoVisible();
                binding.titleActivityEditLayout.fullScreen.setVisibility(View.INVISIBLE);
            }
            initConfigurationObserver();
        }
        initListener();
        initAutoShapeColor();
        initHoverStateListener();
        mModeNight = DeviceUtils.isModeNight(ApplicationContext.context);
        Logger.d("mModeNight: " + mModeNight);
    }

    /**
     * Hooks one canvas to the fragment. Touches dim the lasso menu and let the floating toolbar
     * react to pen input, while the touch and new-drawing callbacks switch the current canvas or
     * select the pen. A GraffitiViewUtil for each canvas handles placement, scrolling, emptiness
     * and drags, and it is stored in the helper under that canvas.
     */
    private void initGraffitiListener(SdkCustomView sdkCustomView) {
        sdkCustomView.setSdkTouchListener((v, event) -> {
            // While the lasso menu shows, touching dims it; isSelfSelect tells whether the
            // selection belongs to mCustomView.
            if (selectPopupWindow != null && selectPopupWindow.isShowing()) {
                boolean isSelfSelect = false;
                if (engineImplProxy != null) {
                    if (engineImplProxy.isSelection(mCustomView)) {
                        isSelfSelect = true;
                    }
                }
                selectPopupWindow.setMoveAlpha(event, isSelfSelect);
            }
            FloatingViewUtils.getInstance().dealPenInWhenGraffiti(event);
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
        int line = binding.editContent.getLineHeight() * 3;
        Logger.i("setMinHeight  :" + line);
        sdkCustomView.setMinHeight(line);
        sdkCustomView.setMinimumHeight(line);
        GraffitiViewUtil graffitiViewUtil = new GraffitiViewUtil();
        graffitiViewUtil.setOnCustomViewEmpty(this);
        // The util reports where to place the canvas through showIn and which drawing was hit
        // through hitSpan.
        graffitiViewUtil.initRichScroll(binding.editContent, binding.scrollView, () -> sdkCustomView, engineImplProxy, this::getNoteInfo, (start, end, id, move, data) -> {
            showIn(start, end, id, move, data);
            return Unit.INSTANCE;
        }, event -> {
            hitSpan(event);
            return Unit.INSTANCE;
        });
        // A text drag that ends in the body saves both fields and tells mDropFinishListener, but
        // only when the save reports success.
        graffitiViewUtil.setEditDragFinishListener(binding.editContent, () -> {
            if (SaveDataUtilKt.saveEditTextData(binding.editContent, binding.noteTitle, mNoteInfo, false, true, previewViewModel.getIDataSync(), previewViewModel.getDbRepository())) {
                if (mDropFinishListener != null) {
                    mDropFinishListener.onDropFinish(mNoteInfo);
                }
            }
            return Unit.INSTANCE;
        }, this::getNoteInfo);
        // The same for a drag that ends in the title.
        graffitiViewUtil.setTitleDragFinishListener(binding.noteTitle, () -> {
            if (SaveDataUtilKt.saveEditTextData(binding.editContent, binding.noteTitle, mNoteInfo, false, true, previewViewModel.getIDataSync(), previewViewModel.getDbRepository())) {
                if (mDropFinishListener != null) {
                    mDropFinishListener.onDropFinish(mNoteInfo);
                }
            }
            return Unit.INSTANCE;
        }, this::getNoteInfo);
        mNoteGraffitiHelper.putGraffitiViewUtil(sdkCustomView, graffitiViewUtil);
        updateStateListener(sdkCustomView);
    }

    /**
     * Hides titileDisplayView when its right edge passes the left edge of the visible bottom bar
     * or share button, and shows it otherwise. The check runs 100 ms later so widths are measured:
     * a title at left 40 with width 300 ends at 340, and with the bar at left 320 the title is
     * hidden.
     */
    private void updateTitileVisibility() {
        if (titileDisplayView == null)
            return;
        new Handler().postDelayed(() -> {
            Logger.d("updateTitileVisibility editActivityBottomLl.getVisibility:" + (binding.titleActivityEditLayout.editActivityBottomLl.getRoot().getVisibility() == View.VISIBLE) + " ; text toolbar width:" + binding.titleActivityEditLayout.editActivityBottomLl.getRoot().getMeasuredWidth() + " ;width:" + (titileDisplayView.getMeasuredWidth() + titileDisplayView.getLeft()) + " ;left:" + binding.titleActivityEditLayout.editActivityBottomLl.getRoot().getLeft());
            if (binding.titleActivityEditLayout.editActivityBottomLl.getRoot().getVisibility() == View.VISIBLE && binding.titleActivityEditLayout.editActivityBottomLl.getRoot().getMeasuredWidth() > 0 && (titileDisplayView.getMeasuredWidth() + titileDisplayView.getLeft()) > binding.titleActivityEditLayout.editActivityBottomLl.getRoot().getLeft()) {
                titileDisplayView.setVisibility(View.INVISIBLE);
            } else if (binding.titleActivityEditLayout.ivTitleShowShare.getVisibility() == View.VISIBLE && binding.titleActivityEditLayout.ivTitleShowShare.getMeasuredWidth() > 0 && (titileDisplayView.getMeasuredWidth() + titileDisplayView.getLeft()) > binding.titleActivityEditLayout.ivTitleShowShare.getLeft()) {
                titileDisplayView.setVisibility(View.INVISIBLE);
            } else if (titileDisplayView.getVisibility() != View.VISIBLE) {
                titileDisplayView.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * A change in full-screen, orientation, list-and-detail or portrait-list state lays out the
     * title buttons again.
     */
    private void initConfigurationObserver() {
        mainViewModel.isNoteFUllScreen().observe(this, b -> updateConfigurationUI());
        mainViewModel.getScreenConfiguration().observe(this, integer -> updateConfigurationUI());
        mainViewModel.isMainShowBothListAndDetail().observe(this, b -> updateConfigurationUI());
        mainViewModel.isPortraitListState().observe(this, b -> updateConfigurationUI());
    }

    /**
     * When the lasso tool is active, the lasso box is refreshed after the layout change.
     */
    private void updateConfigurationUI() {
        isConfigChanged = true;
        resetBackMainAndFullScreen();
        if (engineImplProxy != null && mFloatBarMenuFlag == FLOAT_BAR_MENU_PRE_SELECT) {
            engineImplProxy.refreshBoxSelectDisplay(mCustomView, true);
        }
    }

    /**
     * Reads the state now and applies it after the title has laid out, so setBackMainAutoVisible
     * compares measured positions. Landscape with list and detail offers the full-screen toggle
     * with its zoom icon; other layouts offer back.
     */
    private void resetBackMainAndFullScreen() {
        boolean isFullScreen = Boolean.TRUE.equals(mainViewModel.isNoteFUllScreen().getValue());
        final int orientation = getResources().getConfiguration().orientation;
        boolean mainShowBothListAndDetail = ScreenUtils.isMainShowBothListAndDetail(mContext);

        binding.noteTitle.post(() -> {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (mainShowBothListAndDetail) {
                    binding.titleActivityEditLayout.backMain.setVisibility(View.INVISIBLE);
                    binding.titleActivityEditLayout.fullScreen.setVisibility(View.VISIBLE);
                    if (isFullScreen) {
                        binding.titleActivityEditLayout.fullScreen.setImageDrawable(getThemeContext().getDrawable(R.drawable.drawable_zoom_out));
                    } else {
                        binding.titleActivityEditLayout.fullScreen.setImageDrawable(getThemeContext().getDrawable(R.drawable.drawable_zoom_in));
                    }
                } else {
                    setBackMainAutoVisible();
                    binding.titleActivityEditLayout.fullScreen.setVisibility(View.INVISIBLE);
                }
            } else {
                setBackMainAutoVisible();
                binding.titleActivityEditLayout.fullScreen.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Runs before initData: mContext, pad mode and the views are set up here.
     */
    @Override
    public void initViews() {
        mContext = requireContext();
        isPadMode = ScreenUtils.isLargeScreenMode(mContext);
        initView();
    }

    public NotesEditText getEditText() {
        return binding.editContent;
    }

    public NoteTitleText getTitle() {
        return binding.noteTitle;
    }

    public void setOnDropFinishListener(OnDropFinishListener listener) {
        mDropFinishListener = listener;
    }

    /**
     * Links the title and body to the shared undo executor, the mode manager and each other. It
     * registers click handlers on all three bottom bars and the image bar, inflates the toolbar
     * popups and loads the brush icons.
     */
    private void initView() {
        mLinkManager = new LinkManager(requireContext().getApplicationContext());
        binding.editContent.setExecutor(mCommandExecutor);
        binding.noteTitle.setExecutor(mCommandExecutor);
        mNoteModeManager = new NoteModeManager();
        binding.editContent.setNoteModeManager(mNoteModeManager);
        binding.editContent.setNoteTitleText(binding.noteTitle);
        binding.noteTitle.setNoteModeManager(mNoteModeManager);
        binding.noteTitle.setNotesEditText(binding.editContent);
        binding.noteTitle.setTextChangeListener(this);
        mNoteModeManager.setNoteModeListener(this);
        binding.editContent.setNoteEditListener(this);
        binding.editContent.setTextChangeListener(this);
        binding.editContent.setOnFocusChangeListener(this);
        binding.editContent.setExecutor(mCommandExecutor);
        binding.editContent.setOnTouchListener(onTextTouchListener);
        mCommandExecutor.updateEditText(binding.editContent, "edittext_content");

        binding.titleActivityEditLayout.tvTitleEditFinish.setOnClickListener(this);
        binding.titleActivityEditLayout.ivTitleShowShare.setOnClickListener(this);
        //消费外接键盘的回车按下事件
        binding.titleActivityEditLayout.ivTitleShowShare.setOnKeyListener((v, keyCode, event) ->
                (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN));


        binding.titleActivityEditLayout.ivTitleShowShare.setVisibility(View.VISIBLE);

        //标题监听
        binding.noteTitle.addTextChangedListener(mTitleWatcher);
        binding.noteTitle.setOnEditorActionListener(mEditActionListener);
        binding.noteTitle.setOnFocusChangeListener(this);
        mCommandExecutor.updateEditText(binding.noteTitle, "edittext_title");
        setEditTitleMargin();

        // The voice button shows only on pads. In phone landscape multi-window it is hidden, and
        // every bottom-bar child except the last gets the split-window start margin.
        if (DeviceUtils.isPhoneLandMultiWindow(requireActivity())) {
            binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvVoice.setVisibility(View.GONE);
            LinearLayout bottomBar = binding.titleActivityEditLayout.editActivityBottomLl.getRoot();
            if (bottomBar != null) {
                for (int i = 0; i < bottomBar.getChildCount() - 1; i++) {
                    if (bottomBar.getChildAt(i) != null) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomBar.getChildAt(i).getLayoutParams();
                        params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.edit_bar_icon_marin_land_split_window));
                        bottomBar.getChildAt(i).setLayoutParams(params);
                    }
                }
            }
        } else if (com.syteza.notes.main.utils.DeviceUtils.isPCMode()) {
            binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvVoice.setVisibility(View.GONE);
        } else {
            if (ScreenUtils.isPad(mContext)) {
                binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvVoice.setVisibility(View.VISIBLE);
            } else {
                binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvVoice.setVisibility(View.GONE);
            }
        }

        // In landscape the full-screen toggle replaces back; its icon is zoom-out inside
        // EditActivity and zoom-in elsewhere.
        if (DeviceUtils.isOrientationLand(getActivity())) {
            binding.titleActivityEditLayout.fullScreen.setVisibility(View.VISIBLE);
            binding.titleActivityEditLayout.backMain.setVisibility(View.GONE);
            binding.titleActivityEditLayout.fullScreen.setImageResource(getForegroundActivity().contains(
                    "EditActivity") ? R.drawable.drawable_zoom_out : R.drawable.drawable_zoom_in);
        } else {
            setBackMainAutoVisible();
            binding.titleActivityEditLayout.fullScreen.setVisibility(View.INVISIBLE);
        }

        binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvUndo.setOnClickListener(this);
        binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvRedo.setOnClickListener(this);
        binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvPic.setOnClickListener(this);
        binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvCheck.setOnClickListener(this);
        binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvVoice.setOnClickListener(this);
        // The floating toolbar keeps each check-list button so it can set their state.
        FloatingViewUtils.getInstance().setBottomLlEditActivityIvCheck(
                binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvCheck
        );

        binding.editBottomBarPortrait.editActivityIvUndo.setOnClickListener(this);
        binding.editBottomBarPortrait.editActivityIvRedo.setOnClickListener(this);
        binding.editBottomBarPortrait.editActivityIvPic.setOnClickListener(this);
        binding.editBottomBarPortrait.editActivityIvCheck.setOnClickListener(this);
        binding.editBottomBarPortrait.editActivityIvVoice.setOnClickListener(this);
        FloatingViewUtils.getInstance().setPortraitEditActivityIvCheck(
                binding.editBottomBarPortrait.editActivityIvCheck
        );

        binding.editBottomBarPhone.editActivityIvPic.setOnClickListener(this);
        binding.editBottomBarPhone.editActivityIvCheck.setOnClickListener(this);
        binding.editBottomBarPhone.editActivityIvVoice.setOnClickListener(this);
        FloatingViewUtils.getInstance().setPhoneEditActivityIvCheck(
                binding.editBottomBarPhone.editActivityIvCheck
        );

        //初始化编辑页的底部菜单
        initEditBottom();

        //处理图片编辑界面
        binding.titleActivityEditLayout.editActivityBottomImageLl.editActivityIvPicScale.setOnClickListener(this);
        binding.titleActivityEditLayout.editActivityBottomImageLl.editActivityIvPicDelete.setOnClickListener(this);
        binding.titleActivityEditLayout.editActivityBottomImageLl.editActivityIvPicSave.setOnClickListener(this);

        layoutParams = binding.titleActivityEditLayout.previewTitleLayout.getLayoutParams();
        penInflater = View.inflate(getContext(), R.layout.penpop, null);
        autoShapeInflater = View.inflate(getContext(), R.layout.layout_autoshape, null);
        isVertical = false;
        eraserInflater = View.inflate(getContext(), R.layout.layout_clear, null);
        colorInflater = View.inflate(getContext(), R.layout.color_disk, null);
        switchInflater = View.inflate(getContext(), R.layout.layout_switch, null);
        switchWidget = switchInflater.findViewById(R.id.switchWidget);
        // The default "1" leaves the switch checked. A checked switch is enabled only while a
        // stylus is connected.
        if (switchWidget != null) {
            switchWidget.setChecked("1".equals(
                    Utils.getStringFromSharedPreferences(
                            "finger_painting", "1")));
            if (switchWidget.isChecked()) {
                switchWidget.setEnabled(
                        BluetoothUtils.getInstance(mContext).isPenConnect());
            }
        }

        rgPenImg = penInflater.findViewById(R.id.rg_pen_img);
        rgPenSize = penInflater.findViewById(R.id.rg_pen_size);
        autoShapeSize = autoShapeInflater.findViewById(R.id.autoshape_size);

        rgRubberSize = eraserInflater.findViewById(R.id.rg_rubber_size);
        rgRubberType = eraserInflater.findViewById(R.id.rg_rubber_type);
        layoutRubber = eraserInflater.findViewById(R.id.layout_rubber);
        rubberSizeSmall = eraserInflater.findViewById(R.id.rubber_size_small);
        rubberSizeMiddle = eraserInflater.findViewById(R.id.rubber_size_middle);
        rubberSizeLarge = eraserInflater.findViewById(R.id.rubber_size_large);
        rubberSizeExtralarge = eraserInflater.findViewById(R.id.rubber_size_extralarge);
        viewClear = eraserInflater.findViewById(R.id.view_clear);
        rubberTypePoint = eraserInflater.findViewById(R.id.rubber_type_point);
        rubberTypeLine = eraserInflater.findViewById(R.id.rubber_type_line);
        rubberTypeAll = eraserInflater.findViewById(R.id.rubber_type_all);

        colorPicker = colorInflater.findViewById(R.id.color_picker);
        rgPenColor = colorInflater.findViewById(R.id.rg_pen_color);
        layoutDisk = colorInflater.findViewById(R.id.layout_disk);
        colorLine = colorInflater.findViewById(R.id.color_line);
        colorPickBlue = colorInflater.findViewById(R.id.color_blue);
        colorPickRed = colorInflater.findViewById(R.id.color_red);
        colorPickOrange = colorInflater.findViewById(R.id.color_orange);
        colorPickYellow = colorInflater.findViewById(R.id.color_yellow);
        colorPickGreen = colorInflater.findViewById(R.id.color_green);
        colorPickBlack = colorInflater.findViewById(R.id.color_black);
        layoutSwitch = switchInflater.findViewById(R.id.layout_switch);
        switchTitle = switchInflater.findViewById(R.id.switch_title);

        fluextrasmall = getHeightLightDrawable(R.drawable.brushc1);
        flusmall = getHeightLightDrawable(R.drawable.brushc2);
        flumiddle = getHeightLightDrawable(R.drawable.brushc3);
        flularge = getHeightLightDrawable(R.drawable.brushc4);
        fluextralarge = getHeightLightDrawable(R.drawable.brushc5);
        watextrasmall = getResources().getDrawable(R.drawable.brusha1);
        watsamll = getResources().getDrawable(R.drawable.brusha2);
        watmiddle = getResources().getDrawable(R.drawable.brusha3);
        watlarge = getResources().getDrawable(R.drawable.brusha4);
        watextralarge = getResources().getDrawable(R.drawable.brusha5);

        binding.titleActivityEditLayout.fullScreen.setOnClickListener(this);
        binding.titleActivityEditLayout.backMain.setOnClickListener(this);
        binding.titleActivityEditLayout.fullScreen.setContentDescription(
                getResources().getString(R.string.cvaa_full_screen)
        );

        gridview = colorInflater.findViewById(R.id.color_picker);
        mColorAdapter = new ColorAdpter(mContext, ColorAdpter.getResourcesId(mContext, R.array.penColor));

        // Pen button. On the first press ever (first_create_doodle "0"), a stylus press checks
        // finger painting only when no stylus is connected and a finger press checks it; either
        // way the switch is enabled only with a connected stylus. Each press then inserts a
        // drawing if the body has none, enters PEN mode, logs type 6 and consumes the event.
        View.OnTouchListener penTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (Utils.getStringFromSharedPreferences(
                            "first_create_doodle", "0").equals("0")) {
                        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
                            switchWidget.setChecked(!BluetoothUtils.getInstance(mContext).isPenConnect());
                            switchWidget.setEnabled(BluetoothUtils.getInstance(mContext).isPenConnect());
                        } else {
                            switchWidget.setChecked(true);
                            switchWidget.setEnabled(BluetoothUtils.getInstance(mContext).isPenConnect());
                        }
                    }
                    Utils.save2SharedPreferences("first_create_doodle", "1");
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("type", "6");
                    focusEditText(binding.editContent, false);
                    //是否插入了空的涂鸦
                    EmptyGraffitiSpan[] graffitiSpans = binding.editContent.getText().getSpans(
                            0,
                            binding.editContent.length(),
                            EmptyGraffitiSpan.class);
                    if (graffitiSpans == null || graffitiSpans.length == 0) {
                        NoteGraffitiHelper.getInstance().onInsertNewGraffitiView();
                    }
                    mNoteModeManager.setMode(NoteMode.PEN);
                    UeAnalyze.getInstance().onAppEvent("ZNO119", hashMap);
                    return true;
                }
                return false;
            }
        };

        binding.editBottomBarPhone.editActivityIvPen.setOnTouchListener(penTouchListener);
        binding.editBottomBarPortrait.editActivityIvPen.setOnTouchListener(penTouchListener);
        binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvPen.setOnTouchListener(penTouchListener);
    }

    /**
     * Highlighter icon drawn from a PNG at dp_32 through the theme context.
     */
    private Drawable getHeightLightDrawable(int resId) {
        return DisplayUtils.png2Drawable(getThemeContext(), resId, this.getResources().getDimension(R.dimen.dp_32));
    }

    //region undo redo action
    private void noteUndo() {
        // Undo. Text modes pop the shared command history; pen mode undoes on the visible canvas
        // only when its own undo count is above 0, then closes any tool popup. Nothing happens
        // while recording voice.
        if (isVoicing) {
            return;
        }
        Logger.i("note Undo..., mode: " + mNoteModeManager.getMode());
        if (mNoteModeManager.getMode() == NoteMode.ADD || mNoteModeManager.getMode() == NoteMode.EDIT) {
            unDoClickListener();
        } else if (mNoteModeManager.getMode() == NoteMode.PEN) {
            if (mCustomView.getVisibility() == View.VISIBLE && mCustomView.mUndoCount > 0) {
                engineImplProxy.unDo(mCustomView);
                mCustomView.refreshUndoRedoCount(true);
                if (mPopupViewUtils.isPoupShow()) {
                    mPopupViewUtils.dismissPop();
                }
            }
        }
    }

    private void noteRedo() {
        // Redo, the mirror of noteUndo, using the redo count.
        if (isVoicing) {
            return;
        }
        Logger.i("note Redo...: Mode: " + mNoteModeManager.getMode());
        if (mNoteModeManager.getMode() == NoteMode.ADD || mNoteModeManager.getMode() == NoteMode.EDIT) {
            reDoClickListener();
        } else if (mNoteModeManager.getMode() == NoteMode.PEN) {
            if (mCustomView.getVisibility() == View.VISIBLE && mCustomView.mRedoCount > 0) {
                engineImplProxy.reDo(mCustomView);
                mCustomView.refreshUndoRedoCount(false);
                if (mPopupViewUtils.isPoupShow()) {
                    mPopupViewUtils.dismissPop();
                }
            }
        }
    }
    //endregion

    private void setEditTitleMargin() {
        // On pads the title gets a top margin of dp_25; elsewhere the current params are set back
        // unchanged.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.noteTitle.getLayoutParams();
        if (ScreenUtils.isPad(mContext)) {
            params.setMargins(0, mContext.getResources().getDimensionPixelOffset(R.dimen.dp_25), 0, 0);
        }
        binding.noteTitle.setLayoutParams(params);
    }

    private void initEditBottom() {
        // On a pad in landscape the picture, check, voice and pen icons show in the top bar and
        // the phone bar hides. Phones hide the portrait bar and those icons. A pad in portrait is
        // left unchanged.
        boolean isPad = ScreenUtils.isPad(mContext);
        Logger.d("isPad: " + isPad);
        if (isPad) {
            if (DeviceUtils.isOrientationLand(getActivity())) {
                setEditLayoutActionBarVisible(View.VISIBLE);
                binding.editBottomBarPhone.getRoot().setVisibility(View.GONE);
            }
        } else {
            setBottomEditBarShow(View.GONE);
            setEditLayoutActionBarVisible(View.GONE);
        }
    }

    /**
     * Shows or hides the picture, check, voice and pen icons of the top bar; undo and redo are not
     * touched.
     */
    private void setEditLayoutActionBarVisible(int visibility) {
        Logger.i("setEditLayoutActionBarVisible visible = " + visibility);
        binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvPic.setVisibility(visibility);
        binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvCheck.setVisibility(visibility);
        binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvVoice.setVisibility(visibility);
        binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvPen.setVisibility(visibility);
    } //是否旋转屏幕

    private void showEditBottomBarIsPad() {
        // Pads show the top bar in landscape and the portrait bar otherwise; other devices are
        // left unchanged.
        if (ScreenUtils.isPad(mContext)) {
            if (DeviceUtils.isOrientationLand(getActivity())) {
                binding.titleActivityEditLayout.editActivityBottomLl.getRoot().setVisibility(View.VISIBLE);
            } else {
                setBottomEditBarShow(View.VISIBLE);
            }
        }
    }

    public void hideEditBottomBarIsPad() {
        // The portrait bar hides on every device, the top bar only on pads.
        if (ScreenUtils.isPad(mContext)) {
            binding.titleActivityEditLayout.editActivityBottomLl.getRoot().setVisibility(View.GONE);
        }
        setBottomEditBarShow(View.GONE);
    }


    /**
     * Static helper. On a pad it shows the portrait layout in portrait and the landscape layout
     * otherwise; on other devices it does nothing.
     */
    public static void hideEditBottomBarLand(
            LinearLayout editBottomBarLayoutLand,
            LinearLayout editBottomBarLayout,
            Context context) {
        if (ScreenUtils.isPad(context)) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                editBottomBarLayoutLand.setVisibility(View.GONE);
                editBottomBarLayout.setVisibility(View.VISIBLE);
            } else {
                editBottomBarLayout.setVisibility(View.GONE);
                editBottomBarLayoutLand.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showEditBottomBarFloat() {
        // Shows the phone bar; pads keep their own bars.
        if (!ScreenUtils.isPad(mContext)) {
            binding.editBottomBarPhone.getRoot().setVisibility(View.VISIBLE);
        }
    }


    public void showBottomBarFloat() {
        // On phones with stylus input, the floating toolbar is shown instead of the phone bar.
        if (!ScreenUtils.isPad(mContext)) {
            if (mNoteModeManager.getStylusPenType()) {
                setFloatViewUtils(ScreenUtils.isPad(mContext));
            } else {
                binding.editBottomBarPhone.getRoot().setVisibility(View.VISIBLE);
            }
        }
    }


    public void hideEditBottomBarFloat() {
        binding.editBottomBarPhone.getRoot().setVisibility(View.GONE);
    }


    private void initListener() {

        // Test aid, active only when FastClickUtil.isShowTestBtn: tapping the title text shows a
        // background sample image and clears the canvas backgrounds. When the scroll view already
        // has a background, the tap hides the sample instead.
        binding.titleActivityEditLayout.tvTitleEditName.setOnClickListener(view -> {
            if (binding.scrollView != null && FastClickUtil.isShowTestBtn()) {
                if (binding.scrollView.getBackground() != null) {
                    binding.graffiti.setVisibility(View.GONE);
                } else {
                    binding.graffiti.setVisibility(View.VISIBLE);
                    if (mContext != null && ScreenUtils.isHorizontalScreen(mContext)) {
                        binding.graffiti.setImageResource(R.drawable.graffiti_background);
                    } else {
                        binding.graffiti.setImageResource(R.drawable.graffit_vertical_background);
                    }
                    if (mCustomViews != null) {
                        for (SdkCustomView mCustomView1 : mCustomViews) {
                            mCustomView1.setBackground(null);
                        }
                    }
                }
            }
        });

        keyboardChangeListener = KeyboardChangeListener.create(getActivity());
        keyboardChangeListener.setKeyboardListener(this);
        // Accessibility changes alter whether writing is possible. When writing is not possible,
        // the writing tool is also unchecked.
        mAccessibilityContentObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                if (FloatingViewUtils.getInstance().isCreatFloatWindow()) {
                    if (Utils.isWritingEnable(mContext)) {
                        FloatingViewUtils.getInstance().setWritingEnable(true);
                    } else {
                        FloatingViewUtils.getInstance().setWritingChecked(false);
                        FloatingViewUtils.getInstance().setWritingEnable(false);
                    }
                }
            }
        };
        mContext.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("enabled_accessibility_services"), false, mAccessibilityContentObserver);
    }

    private void initAutoShapeColor() {
        // Makes sure a note exists, then takes its shape colour; a 0 colour gets the dark- or
        // light-mode black default.
        if (mNoteInfo == null) {
            setNoteInfo(new Note(true));
        }
        autoShapeColorId = mNoteInfo.getAutoShapeColor();
        initAutoShapeColorId();
        mAutoShapeColor = getResources().getString(autoShapeColorId);
    }

    private void initAutoShapeColorId() {
        if (autoShapeColorId == 0) {
            if (Utils.getDarkModeStatus(mContext)){
                autoShapeColorId = R.color.pen_color_black_eight;
            } else {
                autoShapeColorId = R.color.color_000000;
            }
        }
    }

    /**
     * Placement callback from GraffitiViewUtil. When the content id is unchanged and no
     * configuration change happened, only a new part id is recorded; otherwise both ids are
     * recorded again and isConfigChanged is cleared. The canvas is then positioned. Exceptions are
     * logged, and the stylus-dependent switch state is refreshed either way.
     */
    public void showIn(int top, int height, Boolean newOpen, EmptyGraffitiSpan span, int type) {
        try {
            long startTime = System.currentTimeMillis();
            Logger.d("showIn.mPenColor: " + mPenColor + " ,mPenSize: " + mPenSize);
            if (!isConfigChanged &&
                    currentContentId != null && currentContentId.equals(getContentId())) {
                if (currentPartId == null || !currentPartId.equals(span.getPartId())) {
                    Logger.i("openPart--------- contentId: " + getContentId() + "; partId: " + span.getPartId());
                    currentPartId = span.getPartId();
                }
            } else {
                Logger.i("openPart::::::: contentId: " + getContentId() + "; partId: " + span.getPartId());
                isConfigChanged = false;
                currentContentId = getContentId();
                currentPartId = span.getPartId();
            }

            Logger.i("openParConsume:: " + (System.currentTimeMillis() - startTime));
            showNewPosition(top, height, newOpen, span, type);
            Logger.d("contentID: " + getContentId() + "; partId: " + span.getPartId());
        } catch (Exception e) {
            Logger.e("exception: " + e.getMessage());
        }
        updateBluetoothStatus();
    }

    /**
     * Places the canvas opened for the span's part at the span: its height as given, top margin
     * top, and bottom margin the rest of the container. In a 2000 px container with top 300 and
     * height 500, the bottom margin is 1200. The span remembers the height.
     */
    private void showNewPosition(int top, int height, Boolean newOpen, EmptyGraffitiSpan span, int type) {
        Logger.d("showNewPosition showIn   top :" + top + "  height:" + height + " partId " + span.getPartId());
        SdkCustomView customView = engineImplProxy.getOpenedViewById(span.getPartId());
        customView.setEmptyGraffitiSpan(span);
        customView.edgeLineDisplay(false,false);
        mNoteGraffitiHelper.updateGraffitiUtilInfo(span, customView);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) customView.getLayoutParams();
        layoutParams.height = height;
        layoutParams.setMargins(0, top, 0, binding.rlContainer.getHeight() - top - height);
        customView.setLayoutParams(layoutParams);
        span.setCustomViewHeight(height);
        customView.setVisibility(View.VISIBLE);
    }

    private StrokeView getStrokeView() {
        return mCustomView.getDoodleInputView() != null
                && mCustomView.getDoodleInputView().getStrokeView() != null
                ? mCustomView.getDoodleInputView().getStrokeView()
                : null;
    }


    private Note getNoteInfo() {
        // Returns the note, creating a blank Note(true) when there is none, so it never returns
        // null.
        if (mNoteInfo == null) {
            Logger.d("new Note");
            setNoteInfo(new Note(true));
        }
        return mNoteInfo;
    }

    private void setNoteInfo(Note note) {
        // Every note stored through here marks the data as prepared.
        isDataPrepared = true;
        this.mNoteInfo = note;
    }


    /**
     * Sets pen, highlighter, shape and eraser state for pen mode. A note without a pen colour, or
     * one whose current drawing came from an OTA upgrade, gets defaults: black pen, middle sizes,
     * point eraser at middle size. OTA markers are then cleared and the defaults written into the
     * note, so later calls restore instead. Other notes get their stored tools restored and black
     * colours fitted to the current mode.
     */
    private void initPenStatu() {
        Logger.d("initPenStatu engineImplProxy: " + engineImplProxy);
        if (mNoteInfo == null) {
            Logger.d("initPenStatu mNoteInfo is null ");
            setNoteInfo(new Note(true));
        }

        // Falls back first to the canvas's engine, then to the helper's.
        if (engineImplProxy == null) {
            Logger.w("engineImplProxy is null");
            engineImplProxy = mCustomView.getEngine();
            if (engineImplProxy == null) {
                engineImplProxy = mNoteGraffitiHelper.getEngine();
            }
        }

        boolean isUpdateFromFota = false;
        if (mCustomView != null) {
            EmptyGraffitiSpan span = mCustomView.getEmptyGraffitiSpan();
            if (span != null && span.isMemoDataGraffiti() == Constants.OTA_DATA_TYPE) {
                Logger.i("Current note data is from ota upgrade");
                isUpdateFromFota = true;
            }
        }

        // Default branch. newSetPen tells the floating toolbar that the settings were just
        // created.
        if (mNoteInfo.getPenColor() == 0 || isUpdateFromFota) {
            mFloatBarMenuFlag = 1;
            newSetPen = true;
            penColorId = 0;
            mPenColorId = 0;
            mWaterPenColorId = 0;
            mAutoShapeColorId = 0;

            initPenColorId();
            mPenColor = getResources().getString(penColorId);
            mPenSize = R.id.pen_size_middle;

            waterPenColorId = mNoteInfo.getWaterPenColor();
            initWaterPenColorId();
            mWaterPenColor = getResources().getString(waterPenColorId);
            mWaterPenSize = R.id.pen_size_middle;

            initAutoShapeColor();
            mAutoShapePenSize = R.id.pen_size_middle;

            mPenType = mNoteInfo.getPenType();

            if (mPenType == INPUT_TYPE_PEN) {
                mPenType = INPUT_TYPE_PEN;
            }

            mRubberType = R.id.rubber_type_point;
            mRubberSize = R.id.rubber_size_middle;

            FloatingViewUtils.getInstance().setRubberBackground(getThemeContext().getResources().getDrawable(R.drawable.rubber_pen_ischeck1));
            Logger.d("initPenStatu.mPenColor: " + mPenColor + " ,mPenSize: " + mPenSize);
            engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.PEN);
            setPenStyle(mPenColor, mPenSize);

            //清除from ota update的所有EmptyGraffitiSpan
            for (EmptyGraffitiSpan span : binding.editContent.getText().getSpans(0, binding.editContent.getText().length(), EmptyGraffitiSpan.class)) {
                if (span.isMemoDataGraffiti() == Constants.OTA_DATA_TYPE) {
                    span.setIsMemoDataGraffiti(Constants.DEFAULT_DATA_TYPE);
                }
            }

            // Shape forming starts off for the default pen.
            engineImplProxy.oneStrokeForming(mCustomView, false);

            mNoteInfo.setRubberType(mRubberType);
            mNoteInfo.setRubberSize(mRubberSize);

            mNoteInfo.setPenSize(mPenSize);
            mNoteInfo.setWaterPenSize(mWaterPenSize);
            mNoteInfo.setAutoShapePenSize(mAutoShapePenSize);

            mNoteInfo.setPenColor(penColorId);
            mNoteInfo.setWaterPenColor(waterPenColorId);
            mNoteInfo.setAutoShapeColor(autoShapeColorId);


        } else {
            // Restore branch: takes pen type, eraser type and size, and the three sizes from the
            // note, then selects the pen tool.
            newSetPen = false;

            mPenType = mNoteInfo.getPenType();
            mRubberType = (int) mNoteInfo.getRubberType();

            mRubberSize = (int) mNoteInfo.getRubberSize();

            if (mRubberType == R.id.rubber_type_point) {
                FloatingViewUtils.getInstance().setRubberBackground(getThemeContext().getResources().getDrawable(R.drawable.rubber_pen_ischeck1));
            } else {
                FloatingViewUtils.getInstance().setRubberBackground(getThemeContext().getResources().getDrawable(R.drawable.rubber_pen_ischeck2));
            }

            mPenSize = mNoteInfo.getPenSize();

            mWaterPenSize = mNoteInfo.getWaterPenSize();

            mAutoShapePenSize = mNoteInfo.getAutoShapePenSize();

            FloatingViewUtils.getInstance().selectToolbar(R.id.toolbar_pen);
            mAutoShape = false;

            initAutoShapeColor();
            initPenColorIdAndWaterPenId();

            // Lets setFloatBarDarkModeOrBrightMode convert black pen colours for the current mode.
            if (Utils.getDarkModeStatus(mContext)) {
                colorChangeFloatOrPadSwitch = true;
            }else {
                colorChangeFloatOrPadSwitch = false;
            }

            setFloatBarDarkModeOrBrightMode();
            if (mPenType == INPUT_TYPE_PEN) {
                if (mNoteInfo.getPenColor() != 0) {
                    penColorId = mNoteInfo.getPenColor();
                    mPenColor = getResources().getString(penColorId);
                }

                // An unset size draws as middle.
                if (mPenSize == 0) {
                    mPenSize = R.id.pen_size_middle;
                }

                Logger.d("initPenStatu.mPenColor: " + mPenColor + " ,mPenSize: " + mPenSize);

                engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.PEN);

                setPenStyle(mPenColor, mPenSize);
            } else {
                if (mNoteInfo.getWaterPenColor() != 0) {
                    waterPenColorId = mNoteInfo.getWaterPenColor();
                    mWaterPenColor = getResources().getString(waterPenColorId);
                }

                engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.HIGHLIGHTER);

                setHighLighterPenStyle(mWaterPenColor, mWaterPenSize);

            }
        }
    }

    private void initWaterPenColorId() {
        // An unset highlighter colour falls back to R.color.color_FF9800.
        if (waterPenColorId == 0) {
            waterPenColorId = R.color.color_FF9800;
        }
    }

    private void initPenColorId() {
        // An unset pen colour falls back to R.color.pen_color_black_eight in dark mode and
        // R.color.color_000000 otherwise.
        if (penColorId == 0) {
            if (Utils.getDarkModeStatus(mContext)) {
                penColorId = R.color.pen_color_black_eight;
            } else {
                penColorId = R.color.color_000000;
            }
        }
    }

    private void initPenColorIdAndWaterPenId() {
        // When either id is unset, both are reloaded from the note together with their colour
        // strings.
        if (penColorId == 0 || waterPenColorId == 0) {
            penColorId = mNoteInfo.getPenColor();
            waterPenColorId = mNoteInfo.getWaterPenColor();
            mPenColor = getResources().getString(penColorId);
            mWaterPenColor = getResources().getString(waterPenColorId);
        }
    }

    /**
     * tool_bar menu click listener
     */
    private void initToolbarClickListener() {
        // Records the display size and registers the floating toolbar callbacks; setFloatViewUtils
        // calls it each time the toolbar is set up. Each tool callback applies its tool to the
        // engine, stores the choice in the note, and opens, closes or only selects its popup
        // according to mFloatBarMenuFlag. The pen, shape, eraser and colour callbacks also close
        // the lasso menu.
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        FloatingViewUtils.getInstance().setOnItemClickListener(new FloatingViewUtils.OnToolbarListener() {
            // Pen tap: reapplies the pen or highlighter style and colour and stores them. An open
            // popup closes; a second tap on an already selected pen with isCanShow opens the pen
            // popup; any other tap only selects.
            @Override
            public void onPenClickListener(View view, boolean isCanShow) {
                view.setContentDescription(getResources().getString(R.string.cvaa_pen));
                FloatingViewUtils.getInstance().selectToolbar(R.id.toolbar_pen);
                mAutoShape = false;
                Logger.i("onPenClickListener." + "mPenColor: " + mPenColor + " ,mPenSize: " + mPenSize);
                if (mPenType == INPUT_TYPE_PEN) {
                    mPenColor = getResources().getString(penColorId);
                    setPenStyle(mPenColor, mPenSize);
                    engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.PEN);
                    mNoteInfo.setPenColor(penColorId);
                    mNoteInfo.setPenSize(mPenSize);
                    updateToolBarColor(penColorId);
                } else {
                    mWaterPenColor = getResources().getString(waterPenColorId);
                    setPenStyle(mWaterPenColor, mWaterPenSize);
                    setHighLighterPenStyle(mWaterPenColor, mWaterPenSize);
                    engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.HIGHLIGHTER);
                    mNoteInfo.setWaterPenColor(waterPenColorId);
                    // A highlighter with no size gets middle before it is stored.
                    if (mWaterPenSize == 0)
                        mWaterPenSize = R.id.pen_size_middle;
                    mNoteInfo.setWaterPenSize(mWaterPenSize);
                    updateToolBarColor(waterPenColorId);
                }
                mNoteInfo.setPenType(mPenType);
                nowView(view);
                if (mPopupViewUtils.isPoupShow()) {
                    mPopupViewUtils.dismissPop();
                    mFloatBarMenuFlag = 1;
                } else if (mFloatBarMenuFlag == 1 && isCanShow) {
                    showPenWin();
                } else {
                    mFloatBarMenuFlag = 1;
                }
                dismissSelectPop();
            }

            // Shape tap: shows the guide until it has been seen once, applies shape colour and
            // size, and toggles its popup using flag 4.
            @Override
            public void onAutoShapeClickListener(View view, boolean isCanShow) {
                view.setContentDescription(getResources().getString(R.string.cvaa_pen_shape));
                FloatingViewUtils.getInstance().selectToolbar(R.id.autoshape);
                String dialogFlag = Utils.getStringFromSharedPreferences("auto_shape_dialog_flag", "0");
                if ("0".equals(dialogFlag))
                    showAutoShapeGuideMessageDialog();
                nowView(view);
                mAutoShapeColor = getResources().getString(autoShapeColorId);
                Logger.i("onAutoShapeClickListener." + "mAutoShapeColor: " + mAutoShapeColor
                        + " ,mAutoShapePenSize: " + mAutoShapePenSize);
                setPenStyle(mAutoShapeColor, mAutoShapePenSize);
                if (mPopupViewUtils.isPoupShow()) {
                    mPopupViewUtils.dismissPop();
                    mFloatBarMenuFlag = 4;
                } else if (mFloatBarMenuFlag == 4 && isCanShow) {
                    showAutoShape();
                } else {
                    mFloatBarMenuFlag = 4;
                }
                mAutoShape = true;
                updateToolBarColor(autoShapeColorId);
                dismissSelectPop();
            }

            // Eraser tap: switches to the eraser with the stored size and type, and toggles its
            // popup using flag 2.
            @Override
            public void onRubberClickListener(View view, boolean isCanShow) {
                Logger.i("rubber click");
                view.setContentDescription(getResources().getString(R.string.cvaa_rubber));
                FloatingViewUtils.getInstance().selectToolbar(R.id.toolbar_rubber);
                engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.ERASER);
                engineImplProxy.setEraserSize(mCustomView, mRubberSize);
                rgRubberType.check(mRubberType);
                // Point mode checks the stored size; line mode passes it to setEraserLineMode
                // instead.
                if (mRubberType == R.id.rubber_type_point) {
                    rgRubberSize.check(mRubberSize);
                } else {
                    engineImplProxy.setEraserLineMode(mCustomView, mRubberSize);
                }
                nowView(view);
                if (mPopupViewUtils.isPoupShow()) {
                    mPopupViewUtils.dismissPop();
                    mFloatBarMenuFlag = 2;
                } else if (mFloatBarMenuFlag == 2 && isCanShow) {
                    showEraser();
                } else {
                    mFloatBarMenuFlag = 2;
                }
                dismissSelectPop();
            }

            // More tap: re-checks whether finger painting may be switched, then toggles the switch
            // popup.
            @Override
            public void onMoreClickListener(View view) {
                Logger.i("more click");
                if (Objects.nonNull(switchWidget) && switchWidget.isChecked()) {
                    if (BluetoothUtils.getInstance(mContext).isPenConnect()) {
                        switchWidget.setEnabled(true);
                    } else {
                        switchWidget.setEnabled(false);
                    }
                }
                nowView(view);
                if (mPopupViewUtils.isSwitchPoupShow()) {
                    mPopupViewUtils.dismissPop();
                } else {
                    showSwitch();
                }

            }

            // Colour tap: marks the colour button checked and toggles the colour popup.
            @Override
            public void onColorClickListener(View view) {
                Logger.i("color click");
                view.setContentDescription(getResources().getString(R.string.cvaa_show_more_color));
                ((CheckBox) view).setChecked(true);
                nowView(view);
                if (mPopupViewUtils.isColorPoupShow()) {
                    mPopupViewUtils.dismissPop();
                } else {
                    showColor();
                }
                dismissSelectPop();
            }

            // Undo and redo on the current canvas, adjusting its local counts, then closing
            // popups.
            @Override
            public void onBackClickListener(View view) {
                Logger.i("undo click: " + engineImplProxy.canUndo(mCustomView));
                engineImplProxy.unDo(mCustomView);
                mCustomView.refreshUndoRedoCount(true);
                dismissPop();
            }

            @Override
            public void onNextClickListener(View view) {
                Logger.i("redo click: " + engineImplProxy.canRedo(mCustomView));
                engineImplProxy.reDo(mCustomView);
                mCustomView.refreshUndoRedoCount(false);
                dismissPop();
            }

            // Lasso tap: selects with flag 3; the lasso has no popup of its own.
            @Override
            public void onLoopClickListener(View view) {
                Logger.i("Loop click");
                view.setContentDescription(getResources().getString(R.string.cvaa_lasso));
                FloatingViewUtils.getInstance().selectToolbar(R.id.select_loop);

                mFloatBarMenuFlag = 3;
                engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.LASSO);
                if (mPopupViewUtils.isPoupShow())
                    mPopupViewUtils.dismissPop();
            }

            // Writing tap: only closes popups; the switch itself reports through
            // onWritingChangeListener.
            @Override
            public void onWritingListener(View view) {
                Logger.i("writing click");
                view.setContentDescription(getResources().getString(R.string.cvaa_pen_write));
                dismissPop();
            }

            // Keyboard tap: leaves pen mode for EDIT. Repeated fast taps are ignored. Both fields
            // are re-enabled, the canvas span is saved and the floating toolbar is removed before
            // the mode changes, and the caret is then placed after the canvas.
            @Override
            public void onKeyboardListener(View view) {
                Logger.i("keyboard click");
                if (FastClickUtil.isFastClickKeyboard()) {
                    return;
                }
                if (mPopupViewUtils.isPoupShow()) {
                    mPopupViewUtils.dismissPop();
                }
                if (!binding.noteTitle.isEnabled()) {
                    binding.noteTitle.setEnabled(true);
                }
                if (!binding.editContent.isEnabled()) {
                    binding.editContent.setEnabled(true);
                }
                view.setContentDescription(getResources().getString(R.string.cvaa_show_keyboard));
                mNoteModeManager.setCanChangeMode(true);
                mNoteGraffitiHelper.saveOldEmptyGraffitiSpan(binding.editContent, mCustomView, engineImplProxy, true, true);
                FloatingViewUtils.getInstance().unInit();

                dismissPop();
                showEditBottomBarIsPad();
                showEditBottomBarFloat();
                if (!ScreenUtils.isPad(mContext)) {
                    setBottomEditBarShow(View.GONE);
                }

                // Leaving T_MODE this way keeps the keyboard hidden during the following EDIT.
                if (mNoteModeManager.getMode() == NoteMode.T_MODE)
                    isHideKeyboardByMode = true;
                mNoteModeManager.setMode(NoteMode.EDIT);
                getEditText().onInsertEditTextView(mCustomView);

            }

            // Shape toggle: stores shape colour and size, switches to pen input and turns
            // one-stroke shaping on or off.
            @Override
            public void onAutoShapeChangeListener(View view, boolean autoShape) {
                Logger.i("auto shape change mNoteInfo isn't null " + (mNoteInfo != null));
                if (mNoteInfo != null) {
                    initAutoShapeColor();
                    mNoteInfo.setAutoShapeColor(autoShapeColorId);
                    mNoteInfo.setAutoShapePenSize(mAutoShapePenSize);

                    engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.PEN);
                    engineImplProxy.oneStrokeForming(mCustomView, autoShape);
                }
            }

            // Writing switch: turning it on enters T_MODE and stores note_edit_content 1 together
            // with the toolbar's rect as text; turning it off moves from T_MODE back to PEN and
            // stores 0.
            @Override
            public void onWritingChangeListener(View view, boolean isChecked) {
                Logger.i("onWritingChangeListener isChecked: " + isChecked + ";  isCheck: " + isCheck);
                isCheck = isChecked;
                if (isCheck) {
                    if (mNoteModeManager.getMode() != NoteMode.T_MODE)
                        mNoteModeManager.setMode(NoteMode.T_MODE);
                    if (getContext() != null) {
                        SettingsUtils.setNoteEditContent("note_edit_content", 1);
                        Rect rect = FloatingViewUtils.getInstance().getFloatViewRect();
                        Logger.d("onWritingChangeListener rect: " + rect.flattenToString());
                        SettingsUtils.setNoteFloatViewLocation("note_float_view_location", rect.flattenToString());
                    }
                    mFloatBarMenuFlag = 5;
                } else {
                    if (mNoteModeManager.getMode() == NoteMode.T_MODE) {
                        mNoteModeManager.setCanChangeMode(true);
                        mNoteModeManager.setMode(NoteMode.PEN);
                    }
                    if (getContext() != null)
                        SettingsUtils.setNoteEditContent("note_edit_content", 0);
                }
            }
        });
        // Any touch on the toolbar closes tool popups; selectLoop does nothing here.
        FloatingViewUtils.getInstance().setOnTouchClickListener(new FloatingViewUtils.OnTouchCallBack() {
            @Override
            public void onToolbarTouch() {
                mPopupViewUtils.dismissPop();
            }

            @Override
            public void selectLoop() {

            }
        });

        // The popup listeners are attached after the toolbar callbacks.
        setPenCheckedChangeListener();
        setEraserCheckedChangeListener();
        setColorPickerListener();
        setMoreSwitchListener();
    }

    /**
     * Puts the thickness level (1 to 5) matching the selected pen size id into the map.
     */
    private void setThickness(int currentSelectThicknessId, HashMap<String, String> contentMap) {
        // Any other id, including 0 for an unset size, adds no thickness key.
        if (currentSelectThicknessId == R.id.pen_size_extrasmall) {
            contentMap.put("thickness", "1");
        } else if (currentSelectThicknessId == R.id.pen_size_small) {
            contentMap.put("thickness", "2");
        } else if (currentSelectThicknessId == R.id.pen_size_middle) {
            contentMap.put("thickness", "3");
        } else if (currentSelectThicknessId == R.id.pen_size_large) {
            contentMap.put("thickness", "4");
        } else if (currentSelectThicknessId == R.id.pen_size_extralarge) {
            contentMap.put("thickness", "5");
        }
    }

    private void showAutoShapeGuideMessageDialog() {
        // Guide for the shape tool. Dismissing it or pressing its button stores
        // auto_shape_dialog_flag "1", and the shape tool calls this only while that flag is "0". A
        // guide already showing, a detached fragment or a missing guide view returns early.
        if (mAutoShapeDialog != null && mAutoShapeDialog.isShowing()) {
            Logger.i("AutoShapeDialog is showing, return");
            return;
        }
        if (getActivity() == null) {
            Logger.w("getActivity is null, return");
            return;
        }
        boolean darkMode = DeviceUtils.isModeNight(ApplicationContext.context);
        View rootView = getAutoShapeGuideView(darkMode);
        if (rootView == null) {
            Logger.w("autoShapeGuideView is null, return");
            return;
        }
        MessageDialog.Builder builder = null;
        if (darkMode) {
            builder = new MessageDialog.Builder(getActivity(), R.style.Theme_Zui_MessageDialog_Dark);
        } else {
            builder = new MessageDialog.Builder(getActivity());
        }
        builder.setView(rootView)
                .setCancelable(true)
                .setOnDismissListener(dialog -> {
                    Utils.save2SharedPreferences("auto_shape_dialog_flag", "1");
                })
                .setNegativeButton(getString(R.string.memo_data_tips_dialog_button), (dialog, which) -> {
                    Logger.i("set auto_shape_dialog_flag is 1");
                    Utils.save2SharedPreferences("auto_shape_dialog_flag", "1");
                    dialog.dismiss();
                });
        mAutoShapeDialog = builder.show();
    }

    /**
     * Builds the guide view with theme colours and an animated GIF loaded through Glide in its day
     * or night form. Returns null when the image view is absent.
     */
    private View getAutoShapeGuideView(boolean isDarkMode) {
        View rootView = View.inflate(getActivity(), R.layout.layout_auto_shape_guide, null);
        ImageView guideImageView = (ImageView) rootView.findViewById(R.id.iv_auto_shape_guide);
        TextView guideTitleView = (TextView) rootView.findViewById(R.id.tv_auto_shape_guide_title);
        TextView guideSummaryView = (TextView) rootView.findViewById(R.id.tv_auto_shape_guide_summary);
        if (guideTitleView != null) {
            guideTitleView.setTextColor(getThemeContext().getResources().getColor(R.color.guide_pages_title));
        }
        if (guideSummaryView != null) {
            guideSummaryView.setTextColor(getThemeContext().getResources().getColor(R.color.guide_pages_content));
        }
        if (guideImageView != null) {
            if (isDarkMode) {
                Glide.with(this).asGif().load(R.drawable.auto_shape_guide_dark).into(guideImageView);
            } else {
                Glide.with(this).asGif().load(R.drawable.auto_shape_guide_light).into(guideImageView);
            }
            return rootView;
        } else {
            return null;
        }
    }
    /**
     * Runs a lasso menu action on the selection. COPY raises the canvas undo count so undo becomes
     * available; SHARE shares the picture, clears the selection and resets pen colour in
     * EditActivity, saves and tells the host; SAVE writes a bitmap after SAVE_SELECTION_DELAYED;
     * CONVERSION copies the recognised text. Copy, delete and conversion set their analytics
     * flags.
     */
    private void selectActionClickListener(ContentSelection selection, MenuAction action, float left, float bottom) {
        switch (action) {
            case COPY:
                if (engineImplProxy != null) {
                    engineImplProxy.copyBlock(mCustomView, selection, left, bottom);
                    mCustomView.mUndoCount++;
                    selectCopy = "1";
                }
                break;
            case DELETE:
                if (engineImplProxy != null) {
                    engineImplProxy.deleteBlock(mCustomView, selection);
                    selectDelete = "1";
                }
                break;
            case SHARE:
                if (engineImplProxy != null && mContext != null) {
                    engineImplProxy.sharePictures(mContext, mCustomView, selection);
                    sendEvent();
                    if (isEditActivity) {
                        if (engineImplProxy.isSelection(mCustomView)) {
                            engineImplProxy.clearSelection(mCustomView);
                        }
                        resetPenColor();
                    }
                    saveData(true);
                    if (isEditActivity && screenLockCreateFinshListener != null) {
                        screenLockCreateFinshListener.clickFinsh(false);
                    }
                }
                break;
            case SAVE:
                if (engineImplProxy != null) {
                    // The selection is cleared before the delayed bitmap save.
                    if (engineImplProxy.isSelection(mCustomView)) {
                        engineImplProxy.clearSelection(mCustomView);
                    }
                    NoteTaskExecutor.INSTANCE.postDelayed(() -> {
                        String path = engineImplProxy.saveBitmap(getContext(), mCustomView, selection);
                        if (path != null) {
                            Logger.i("saveBitmap path:" + path);
                            //save success
                            if (getActivity() != null) {
                                // On success a media-scan broadcast makes the file visible to
                                // gallery apps, and a toast confirms it.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                File file = new File(path);
                                intent.setData(Uri.fromFile(file));
                                ApplicationContext.context.sendBroadcast(intent);
                                KeyguardToast.getInstance().showToastbyWindowManager(getActivity(), R.string.already_save_success);
                            }
                            sendEvent();
                        } else {
                            //save fail
                            Logger.e("saveBitmap path is null");
                        }
                    }, Constants.SAVE_SELECTION_DELAYED);
                }
                break;
            case CONVERSION:
                if (engineImplProxy != null) {
                    String copy = engineImplProxy.exportString(mCustomView, selection);
                    //save to clipboard
                    selectCopyText(copy);
                    selectCopyText = "1";
                }
                break;
        }
    }

    private void selectCopyText(String copy) {
        Logger.d("selectCopyText: " + copy);
        // Empty text is not copied to the clipboard.
        if (!"".equals(copy)) {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("Label", copy);
                clipboard.setPrimaryClip(clip);
            }
        }
    }

    /**
     * Reports which lasso actions were used during this edit.
     */
    private void sendEvent() {
        HashMap<String, String> selectionMap = new HashMap<>();
        selectionMap.put("function1", selectCopy);
        selectionMap.put("function2", selectDelete);
        selectionMap.put("function3", selectCopyText);
        selectionMap.put("function4", selectRotate);
        selectionMap.put("function5", selectScale);
        selectionMap.put("function6", selectMove);
        UeAnalyze.getInstance().onAppEvent("ZSL108", selectionMap);
        Logger.d("UeAnalyze ZSL108 selectionMap: " + selectionMap);
    }

    private void setMoreSwitchListener() {
        // Stores the switch's current state first; every later change goes to preferences, the
        // engine and the scroll view.
        Utils.save2SharedPreferences("finger_painting", switchWidget.isChecked() ? "1" : "0");
        switchWidget.setOnCheckedChangeListener((buttonView, isChecked) -> {
            String finger_painting = isChecked ? "1" : "0";
            Utils.save2SharedPreferences("finger_painting", finger_painting);
            engineImplProxy.onFingerScribbles(mCustomView, isChecked);
            binding.scrollView.setTouchGraffiti(isChecked);
        });
    }

    private void setColorPickerListener() {
        // ids and colors pair by index, so both arrays must keep the same length and order.
        int[] ids = new int[]{
                R.id.color_blue, R.id.color_red,
                R.id.color_orange, R.id.color_yellow,
                R.id.color_green, R.id.color_black
        };
        int[] colors = new int[]{
                R.color.color_0E98FF, R.color.color_F44336,
                R.color.color_FF9800, R.color.color_FFFF33,
                R.color.color_127215, R.color.color_000000
        };
        penColorMap = new HashMap<>();
        for (int i = 0; i < ids.length; i++) {
            penColorMap.put(ids[i], colors[i]);
        }
        colorPickBlue.setOnClickListener(this::fixColorSelect);
        colorPickRed.setOnClickListener(this::fixColorSelect);
        colorPickOrange.setOnClickListener(this::fixColorSelect);
        colorPickYellow.setOnClickListener(this::fixColorSelect);
        colorPickGreen.setOnClickListener(this::fixColorSelect);
        colorPickBlack.setOnClickListener(this::fixColorSelect);
    }

    private void fixColorSelect(View view) {
        // A fixed colour button applies its colour to the shape tool when mAutoShape is set,
        // otherwise to the pen or highlighter. The colour is stored in the note, the toolbar
        // tinted and the button checked. The grid is then redrawn with no selection.
        if (mAutoShape) {
            autoShapeCheckId = view.getId();
            autoShapeColorId = penColorMap.get(autoShapeCheckId);
            mAutoShapeColor = getResources().getString(autoShapeColorId);
            setPenStyle(mAutoShapeColor, mAutoShapePenSize);
            mNoteInfo.setAutoShapeColor(autoShapeColorId);
            mNoteInfo.setAutoShapePenSize(mAutoShapePenSize);
            updateToolBarColor(autoShapeColorId);
            rgPenColor.check(autoShapeCheckId);
            FloatingViewUtils.getInstance().selectToolbar(R.id.autoshape);
        } else {
            if (mPenType == INPUT_TYPE_PEN) {
                penCheckId = view.getId();
                penColorId = penColorMap.get(penCheckId);
                mPenColor = getResources().getString(penColorId);
                setPenStyle(mPenColor, mPenSize);
                engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.PEN);
                mNoteInfo.setPenColor(penColorId);
                mNoteInfo.setPenSize(mPenSize);
                updateToolBarColor(penColorId);
                rgPenColor.check(penCheckId);
            } else {
                waterPenCheckId = view.getId();
                waterPenColorId = penColorMap.get(waterPenCheckId);
                mWaterPenColor = getResources().getString(waterPenColorId);
                setHighLighterPenStyle(mWaterPenColor, mWaterPenSize);
                engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.HIGHLIGHTER);
                mNoteInfo.setWaterPenColor(waterPenColorId);
                mNoteInfo.setWaterPenSize(mWaterPenSize);
                updateToolBarColor(waterPenColorId);
                rgPenColor.check(waterPenCheckId);
            }
            mNoteInfo.setPenType(mPenType);
            FloatingViewUtils.getInstance().setPenSelected();
            mFloatBarMenuFlag = 1;
        }
        mColorAdapter.setmLastSelectColor(currentSelectColorDisk);
        mColorAdapter.freshSelectColor(-1);

    }

    /**
     * toolbar color update
     *
     * @param color
     */
    public void updateToolBarColor(int color) {
        // Tints a mutated copy of the colour centre, so the shared drawable keeps its original
        // tint. The copy is put into the color_select layers, and the result becomes the floating
        // toolbar's colour button.
        Drawable center_color = mContext.getDrawable(R.drawable.color_center);
        if (center_color != null) {
            center_color.mutate();
            center_color.setTint(ContextCompat.getColor(mContext, color));
        }

        Context theme = getThemeContext();
        Drawable color_select = theme.getDrawable(R.drawable.color_select);

        if (color_select != null) {
            LayerDrawable layerDrawable = (LayerDrawable) color_select;
            layerDrawable.setDrawableByLayerId(R.id.center_color, center_color);
            FloatingViewUtils.getInstance().setColorBackground(layerDrawable);
        }
    }

    /**
     * Reloads the five size icons in the pen popup: brusha icons for the pen, PNG-scaled brushc
     * icons for the highlighter.
     */
    public void updatePenSizeCheck(int checkType) {
        if (checkType == INPUT_TYPE_PEN) {
            updatePen(watextrasmall, watplaextrasmall, R.drawable.brusha1, R.id.pen_size_extrasmall);
            updatePen(watsamll, watplasmall, R.drawable.brusha2, R.id.pen_size_small);
            updatePen(watmiddle, watplamiddle, R.drawable.brusha3, R.id.pen_size_middle);
            updatePen(watlarge, watplalarge, R.drawable.brusha4, R.id.pen_size_large);
            updatePen(watextralarge, watplaextralarge, R.drawable.brusha5, R.id.pen_size_extralarge);
        } else if (checkType == INPUT_TYPE_HIGHLIGHTER) {
            updateHeightLightPen(fluextrasmall, fluplaextrasmall,
                    getHeightLightDrawable(R.drawable.brushc1), R.id.pen_size_extrasmall);
            updateHeightLightPen(flusmall, fluplasmall,
                    getHeightLightDrawable(R.drawable.brushc2), R.id.pen_size_small);
            updateHeightLightPen(flumiddle, fluplamidlle,
                    getHeightLightDrawable(R.drawable.brushc3), R.id.pen_size_middle);
            updateHeightLightPen(flularge, fluplalarge,
                    getHeightLightDrawable(R.drawable.brushc4), R.id.pen_size_large);
            updateHeightLightPen(fluextralarge, fluplaextralarge,
                    getHeightLightDrawable(R.drawable.brushc5), R.id.pen_size_extralarge);
        }

    }

    private void setPenCheckedChangeListener() {
        // setting the pen size
        rgPenSize.setOnCheckedChangeListener((group, checkedId) -> {
            if (mAutoShape) {
                mAutoShapePenSize = checkedId;
                mNoteInfo.setAutoShapePenSize(mAutoShapePenSize);
                setPenStyle(mAutoShapeColor, mAutoShapePenSize);
            } else if (mPenType == INPUT_TYPE_PEN) {
                mPenSize = checkedId;
                mNoteInfo.setPenSize(mPenSize);
                setPenStyle(mPenColor, mPenSize);
            } else {
                mWaterPenSize = checkedId;
                mNoteInfo.setWaterPenSize(mWaterPenSize);
                if (mWaterPenColor != null) {
                    setHighLighterPenStyle(mWaterPenColor, mWaterPenSize);
                }
            }
        });

        // Pen icon: switches to the pen, with middle size if unset. When the pen colour is not a
        // grid colour and a fixed button was used, that button is checked; otherwise the fixed
        // buttons are cleared. Colour, size and type go into the note and the engine.
        RadioButton pen_img_one = (RadioButton) penInflater.findViewById(R.id.pen_img_one);
        if (pen_img_one != null) {
            pen_img_one.setOnClickListener(v -> {

                if(mPenSize == 0){
                    mPenSize = R.id.pen_size_middle;
                }
                if (!(ColorAdpter.getResourcesId(mContext, R.array.penColor).contains(penColorId))
                        && penCheckId != 0) {
                    rgPenColor.check(penCheckId);
                } else {
                    rgPenColor.clearCheck();
                }
                updatePenSizeCheck(INPUT_TYPE_PEN);
                mPenType = INPUT_TYPE_PEN;
                rgPenSize.check(mPenSize);
                mPenColor = getResources().getString(penColorId);
                mNoteInfo.setPenColor(penColorId);
                mNoteInfo.setPenSize(mPenSize);
                mNoteInfo.setPenType(mPenType);
                updateToolBarColor(penColorId);
                FloatingViewUtils.getInstance().selectToolbar(R.id.toolbar_pen);
                engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.PEN);
                setPenStyle(mPenColor, mPenSize);
                FloatingViewUtils.getInstance().setPenBackground(getThemeContext().getDrawable(R.drawable.pen_ischeck_toolbar));
            });

        }

        // Highlighter icon: the same steps for the highlighter.
        RadioButton pen_img_two = (RadioButton) penInflater.findViewById(R.id.pen_img_two);
        if (pen_img_two != null) {
            pen_img_two.setOnClickListener(v -> {
                if(mWaterPenSize == 0){
                    mWaterPenSize = R.id.pen_size_middle;
                }

                if (!(ColorAdpter.getResourcesId(mContext, R.array.penColor).contains(waterPenColorId))
                        && waterPenCheckId != 0) {
                    rgPenColor.check(waterPenCheckId);
                } else {
                    rgPenColor.clearCheck();
                }
                updatePenSizeCheck(INPUT_TYPE_HIGHLIGHTER);
                mPenType = INPUT_TYPE_HIGHLIGHTER;
                rgPenSize.check(mWaterPenSize);
                mWaterPenColor = getThemeContext().getResources().getString(waterPenColorId);
                updateToolBarColor(waterPenColorId);
                mNoteInfo.setWaterPenColor(waterPenColorId);
                mNoteInfo.setWaterPenSize(mWaterPenSize);
                mNoteInfo.setPenType(mPenType);
                FloatingViewUtils.getInstance().selectToolbar(R.id.toolbar_pen);
                engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.HIGHLIGHTER);
                setHighLighterPenStyle(mWaterPenColor, mWaterPenSize);
                FloatingViewUtils.getInstance().setPenBackground(getThemeContext().getDrawable(R.drawable.marker_pen_ischeck_toolbar));
            });
        }
    }

    /**
     * In system light mode, a pen colour equal to the dark-black variant is reset to black and
     * stored in the note.
     */
    public void resetPenColor() {
        if (!Utils.getSystemDarkModeStatus(ApplicationContext.context)) {
            String penBlackResources = getThemeContext().getResources().getString(R.color.pen_color_black_eight);
            String penColor = getResources().getString(penColorId);
            if (TextUtils.equals(penBlackResources, penColor)) {
                penColorId = R.color.color_000000;// black
                if (mNoteInfo != null) {
                    Logger.d("if is light mode,reset pencolor to black");
                    mNoteInfo.setPenColor(penColorId);
                }
            }
        }
    }

    /**
     * Sets the radio background and left icon of size button id in the pen popup. Nothing happens
     * without the popup or the button.
     */
    private void updateHeightLightPen(Drawable fluextrasmall, RadioButton fluplaextrasmall, Drawable drawable, int id) {
        if (penInflater == null) {
            return;
        }
        RadioButton pen_size_extrasmall = (RadioButton) penInflater.findViewById(id);
        if (pen_size_extrasmall == null) {
            return;
        }
        pen_size_extrasmall.setBackground(getThemeContext().getResources().getDrawable(R.drawable.radio_pen_ischeck));
        pen_size_extrasmall.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    private void updatePen(Drawable old_drawable, RadioButton ols_radio, int newDrawableId, int redio_id) {
        Context theme = getThemeContext();
        Drawable drawable = theme.getResources().getDrawable(newDrawableId);
        if (penInflater == null) {
            return;
        }
        RadioButton pen_size_extrasmall = (RadioButton) penInflater.findViewById(redio_id);
        if (pen_size_extrasmall == null) {
            return;
        }
        pen_size_extrasmall.setBackground(getThemeContext().getResources().getDrawable(R.drawable.radio_pen_ischeck));
        pen_size_extrasmall.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * Same as updatePen, for the shape popup.
     */
    private void updateAutoShapeResources(Drawable old_drawable, RadioButton ols_radio, int newDrawableId, int redio_id) {
        Context theme = getThemeContext();
        Drawable drawable = theme.getResources().getDrawable(newDrawableId);
        if (autoShapeInflater == null) {
            return;
        }
        RadioButton pen_size_extrasmall = (RadioButton) autoShapeInflater.findViewById(redio_id);
        if (pen_size_extrasmall == null) {
            return;
        }
        pen_size_extrasmall.setBackground(getThemeContext().getResources().getDrawable(R.drawable.radio_pen_ischeck));
        pen_size_extrasmall.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * Eraser popup listeners for size, point or line mode, and clear-all.
     */
    private void setEraserCheckedChangeListener() {
        // setting the eraser size
        rgRubberSize.setOnCheckedChangeListener((group, checkedId) -> {
            // An id equal to Constants.CLEAR_CHECK_ID is ignored, so it never replaces mRubberSize
            // or reaches the engine.
            if (checkedId == Constants.CLEAR_CHECK_ID) {
                return;
            }
            mRubberSize = checkedId;
            engineImplProxy.setEraserSize(mCustomView, checkedId);
        });
        // setting the eraser mode
        rgRubberType.setOnCheckedChangeListener((group, checkedId) -> {
            // Point mode re-enables the sizes at full opacity. Line mode disables them at 0.2
            // opacity and erases whole strokes. The type is stored in the note.
            if (checkedId == R.id.rubber_type_point) {
                setRadioBtnEnable(rgRubberSize, true);
                rgRubberSize.setAlpha(1.0f);
                mRubberType = R.id.rubber_type_point;
                engineImplProxy.setEraserSize(mCustomView, mRubberSize);
                rgRubberSize.check(mRubberSize);
                FloatingViewUtils.getInstance().setRubberBackground(getThemeContext().getDrawable(R.drawable.rubber_pen_ischeck1));

            } else if (checkedId == R.id.rubber_type_line) {
                mRubberType = R.id.rubber_type_line;
                FloatingViewUtils.getInstance().setRubberBackground(getThemeContext().getDrawable(R.drawable.rubber_pen_ischeck2));
                setRadioBtnEnable(rgRubberSize, false);
                rgRubberSize.setAlpha(0.2f);
                engineImplProxy.setEraserLineMode(mCustomView, mRubberSize);
            }
            if (mNoteInfo != null) {
                mNoteInfo.setRubberType(mRubberType);
            }
        });
        if (rubberTypeAll != null) {
            rubberTypeAll.setOnClickListener(v -> showDeleteSure());
        }
    }

    /**
     * Enables or disables each button, and clears the check when disabling.
     */
    private void setRadioBtnEnable(RadioGroup radioGroup, boolean isEnable) {
        if (radioGroup == null) {
            return;
        }
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
            if (radioButton != null && radioButton.isEnabled() != isEnable) {
                radioButton.setEnabled(isEnable);
            }
        }
        if (!isEnable) {
            radioGroup.clearCheck();
        }
    }

    /**
     * Eraser size ids map to range 1 to 4; other ids add nothing.
     */
    private void setRubberSize(int checkId, HashMap<String, String> params) {
        if (checkId == R.id.rubber_size_small) {
            params.put("range", "1");
        } else if (checkId == R.id.rubber_size_middle) {
            params.put("range", "2");
        } else if (checkId == R.id.rubber_size_large) {
            params.put("range", "3");
        } else if (checkId == R.id.rubber_size_extralarge) {
            params.put("range", "4");
        }
    }

    private void updateColorAdapteSelect(int finalI) {
        // Moves the grid selection to finalI and keeps the previous one as last. With current 2,
        // tapping 5 gives last 2 and current 5; tapping 5 again, or passing -1, changes nothing.
        // The grid is redrawn either way.
        if (currentSelectColorDisk != finalI && finalI != -1) {
            lastTimeColorDisk = currentSelectColorDisk;
            currentSelectColorDisk = finalI;
        }
        gridview.setCurrentPosition(currentSelectColorDisk);
        mColorAdapter.freshSelectColor(currentSelectColorDisk);
        mColorAdapter.setmLastSelectColor(lastTimeColorDisk);
    }

    /**
     * 更新当前画笔（例如当前选中的是铅笔、荧光笔、橡皮...）
     */
    private void updateCurrentGraffitiTools() {
        // Applies the note's stored tool to the newly current canvas. Nothing happens without a
        // note, with pen colour 0 (defaults never set), or without an engine.
        if (null == mNoteInfo){
            Logger.w("Note is null, return");
            return;
        }
        if (mNoteInfo.getPenColor() == 0) {
            Logger.w("getPenColor is 0, return");
            return;
        }

        if (null == engineImplProxy){
            Logger.w("engineImplProxy is null, return");
            return;
        }

        if(null!=switchWidget){
            engineImplProxy.onFingerScribbles(mCustomView, switchWidget.isChecked());
        }
        // 当前选择的是哪个画笔
        int currentIndex = FloatingViewUtils.getInstance().getToolsCurrentChecked();
        // The index comes from the floating toolbar; each Constants.GRAFFITI_TOOL_* value selects
        // pen, eraser, lasso or shape.
        Logger.d("updateCurrentGraffitiTools currentIndex = " + currentIndex);
        // 0 = pen; 1 = eraser; 2 = selector; 3 = autoShape
        switch (currentIndex) {
            case Constants.GRAFFITI_TOOL_PEN:
                if (mNoteInfo.getPenType() == INPUT_TYPE_PEN) {
                    engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.PEN);
                    setPenStyle(getResources().getString(mNoteInfo.getPenColor()),
                            mNoteInfo.getPenSize());
                } else {
                    engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.HIGHLIGHTER);
                    setHighLighterPenStyle(getResources().getString(mNoteInfo.getWaterPenColor()),
                            mNoteInfo.getWaterPenSize());
                }
                break;
            case Constants.GRAFFITI_TOOL_RUBBER:
                // 橡皮划分整笔还是像素
                if (mNoteInfo.getRubberType() == R.id.rubber_type_point) {
                    // 像素
                    FloatingViewUtils.getInstance().setRubberBackground(getThemeContext()
                            .getDrawable(R.drawable.rubber_pen_ischeck1));
                } else {
                    // 整笔
                    FloatingViewUtils.getInstance().setRubberBackground(getThemeContext()
                            .getDrawable(R.drawable.rubber_pen_ischeck2));
                }
                engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.ERASER);
                break;
            case Constants.GRAFFITI_TOOL_LOOP:
                engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.LASSO);
                break;
            case Constants.GRAFFITI_TOOL_AUTOSHAPE:
                setPenStyle(getResources().getString(mNoteInfo.getAutoShapeColor()),
                        mNoteInfo.getAutoShapePenSize());
                break;
        }
    }

    private void setPenSelect() {
        // Selects the pen tool in the toolbar and engine with flag 1, for pen type 0 or
        // highlighter 1, and turns one-stroke shaping off.
        mFloatBarMenuFlag = 1;
        FloatingViewUtils.getInstance().setPenSelect(newSetPen);
        switch (mPenType) {
            case 0:
                FloatingViewUtils.getInstance().selectToolbar(R.id.toolbar_pen);
                updatePenSizeCheck(INPUT_TYPE_PEN);
                Logger.d("www---> penColorId" + penColorId + "; R.color.color_black_float: " + R.color.color_000000);
                // Once a pen colour exists, black pen and shape colours are converted for the
                // current mode.
                if (penColorId != 0){
                    setFloatBarDarkModeOrBrightMode();
                }
                updateToolBarColor(penColorId);
                mPenColor = getResources().getString(penColorId);
                if (engineImplProxy != null) {
                    setPenStyle(mPenColor, mPenSize);
                }
                FloatingViewUtils.getInstance().setPenBackground(getThemeContext().getResources().getDrawable(R.drawable.pen_ischeck_toolbar));
                if (engineImplProxy != null) {
                    engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.PEN);
                    engineImplProxy.oneStrokeForming(mCustomView, false);
                }
                break;
            case 1:
                FloatingViewUtils.getInstance().selectToolbar(R.id.toolbar_pen);
                // When a highlighter colour is already stored, black and dark-black are swapped
                // into waterPenColorId.
                if(mWaterPenColorId!=0) {
                    if (TextUtils.equals(getResources().getString(R.color.color_000000), getResources().getString(mWaterPenColorId))) {
                        waterPenColorId = R.color.pen_color_black_eight;
                    } else if (TextUtils.equals(getResources().getString(R.color.pen_color_black_eight), getResources().getString(mWaterPenColorId))) {
                        waterPenColorId = R.color.color_000000;
                    }
                }
                updateToolBarColor(waterPenColorId);
                updatePenSizeCheck(INPUT_TYPE_HIGHLIGHTER);
                FloatingViewUtils.getInstance().setPenBackground(getThemeContext().getResources().getDrawable(R.drawable.marker_pen_ischeck_toolbar));

                mWaterPenColor = getResources().getString(waterPenColorId);
                setHighLighterPenStyle(mWaterPenColor, mWaterPenSize);
                if (engineImplProxy != null) {
                    engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.HIGHLIGHTER);
                    engineImplProxy.oneStrokeForming(mCustomView, false);
                }
                break;
        }
    }

    private void setFloatBarDarkModeOrBrightMode() {
        // Keeps black pen and shape colours right for the mode. In dark mode with the switch true,
        // black becomes dark-black and the switch turns false; in light mode with the switch
        // false, dark-black becomes black and the switch turns true. Going dark and back therefore
        // converts once in each direction.
        if(Utils.getDarkModeStatus(mContext)) {//是否为黑夜模式
            //判断如果当前是黑夜模式，且当前颜色是黑色，且颜色需要被更改
            if(TextUtils.equals(getThemeContext().getResources().getString(R.color.color_000000), getResources().getString(penColorId)) && colorChangeFloatOrPadSwitch){
                penColorId = R.color.pen_color_black_eight;
                mNoteInfo.setPenColor(R.color.pen_color_black_eight);

            }
            if(TextUtils.equals(getThemeContext().getResources().getString(R.color.color_000000),getResources().getString(autoShapeColorId)) && colorChangeFloatOrPadSwitch){
                autoShapeColorId = R.color.pen_color_black_eight;
                mNoteInfo.setAutoShapeColor(R.color.pen_color_black_eight);

            }
            colorChangeFloatOrPadSwitch = false;
        }else {
            //正常非黑夜模式
            if(TextUtils.equals(getThemeContext().getResources().getString(R.color.pen_color_black_eight), getResources().getString(penColorId)) && !colorChangeFloatOrPadSwitch){
                penColorId = R.color.color_000000;
                mNoteInfo.setPenColor(R.color.color_000000);
            }
            if(TextUtils.equals(getThemeContext().getResources().getString(R.color.pen_color_black_eight),getResources().getString(autoShapeColorId)) && !colorChangeFloatOrPadSwitch){
                autoShapeColorId = R.color.color_000000;
                mNoteInfo.setAutoShapeColor(R.color.color_000000);
            }
            colorChangeFloatOrPadSwitch = true;
        }
    }

    private void showDeleteSure() {
        // A confirmed clear-all erases the canvas, saves its span and updates the clear-all state.
        mPopupViewUtils.showDeleteSure(requireContext(), () -> {
            clearCanvas();
            NoteGraffitiHelper.getInstance().saveOldEmptyGraffitiSpan(binding.editContent, mCustomView, engineImplProxy, true, true);
            updateRubberTypeAllStatus();
            return Unit.INSTANCE;
        });
    }

    private void clearCanvas() {
        // Clears the canvas, closes popups and returns to the pen.
        engineImplProxy.clear(mCustomView);
        mPopupViewUtils.dismissPop();
        newSetPen = false;
        FloatingViewUtils.getInstance().setRubberCheck(false);
        setPenSelect();
    }
    private void showColor() {
        // Opens the colour popup 10 px right of the button when docked top or bottom. The loop
        // finds the fixed button of the active colour. A colour from R.array.penColor is marked in
        // the grid and the fixed buttons are cleared; any other colour unmarks the grid and checks
        // its fixed button.
        if(FloatingViewUtils.getInstance().getViewGravity() == Gravity.TOP || FloatingViewUtils.getInstance().getViewGravity() == Gravity.BOTTOM){
            mPopupViewUtils.showColor(colorInflater, x + 10, y);
        }else{
            mPopupViewUtils.showColor(colorInflater, x, y);
        }
        for (int key:penColorMap.keySet()
             ) {
            getResources().getString(penColorMap.get(key));
            if(mAutoShape&&autoShapeColorId==penColorMap.get(key)){
                autoShapeCheckId = key ;
                autoShapeColorId = penColorMap.get(key);
                mAutoShapeColor  = getResources().getString(autoShapeColorId);
            }else if (!mAutoShape&&mPenType==0&&penColorId==penColorMap.get(key)){
                    penCheckId = key ;
                    penColorId = penColorMap.get(key);
                    mPenColor  = getResources().getString(penColorId);
            }else if(mPenType==1&&waterPenColorId==penColorMap.get(key)){
                    waterPenCheckId = key ;
                    waterPenColorId = penColorMap.get(key);
                    mWaterPenColor  = getResources().getString(waterPenColorId);
                }
        }
        gridview.setAdapter(mColorAdapter);
        if(((ColorAdpter.getResourcesId(mContext,R.array.penColor).contains(penColorId))&&mPenType==0&&!mAutoShape)||
                (ColorAdpter.getResourcesId(mContext,R.array.penColor).contains(waterPenColorId))&&  !mAutoShape && mPenType == INPUT_TYPE_HIGHLIGHTER ||
                    (ColorAdpter.getResourcesId(mContext,R.array.penColor).contains(autoShapeColorId))&&mAutoShape){
            if(mAutoShape){
                updateColorAdapteSelect(ColorAdpter.getResourcesId(mContext,R.array.penColor).indexOf(autoShapeColorId));
            }else  {
                if(mPenType == INPUT_TYPE_PEN) {
                    updateColorAdapteSelect(ColorAdpter.getResourcesId(mContext,R.array.penColor).indexOf(penColorId));
                }else {
                    updateColorAdapteSelect(ColorAdpter.getResourcesId(mContext,R.array.penColor).indexOf(waterPenColorId));
                }
            }
            rgPenColor.clearCheck();

        } else {
            mColorAdapter.setmLastSelectColor(currentSelectColorDisk);
            mColorAdapter.freshSelectColor(-1);
            if (mAutoShape) {
                rgPenColor.check(autoShapeCheckId);
            } else {
                if(mPenType == INPUT_TYPE_PEN) {
                    rgPenColor.check(penCheckId);
                }else {
                    rgPenColor.check(waterPenCheckId);
                }
            }
        }
        // A grid tap resets the restored colour ids, applies the colour and moves the grid
        // selection.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                mAutoShapeColorId = 0;
                mPenColorId = 0;
                mWaterPenColorId = 0;
                setPenAndAutoShapeColor(position);
                updateColorAdapteSelect(position);
            }
        });
        // Keyboard focus in the grid moves the highlight with it.
        gridview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                gridview.setCurrentPosition(position);
                ((ColorAdpter) gridview.getAdapter()).freshSelectColor(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    private void setPenAndAutoShapeColor(int position) {
        // Applies the colour at grid position to the shape tool, or to the pen or highlighter. The
        // fixed buttons are cleared, and the colour is stored and tinted into the toolbar.
        rgPenColor.clearCheck();
        updateToolBarColor((int) mColorAdapter.getItem(position));
        if (mAutoShape) {
            autoShapeColorId = (int) mColorAdapter.getItem(position);
            mNoteInfo.setAutoShapeColor(autoShapeColorId);
            mNoteInfo.setAutoShapePenSize(mAutoShapePenSize);
            mAutoShapeColor = getResources().getString((int) mColorAdapter.getItem(position));
            setPenStyle(mAutoShapeColor, mAutoShapePenSize);
            FloatingViewUtils.getInstance().selectToolbar(R.id.autoshape);
            mFloatBarMenuFlag = 4;
        } else {
            if(mPenType==0) {
                penColorId = (int) mColorAdapter.getItem(position);
                mNoteInfo.setPenColor(penColorId);
                mNoteInfo.setPenSize(mPenSize);
                mPenColor = getResources().getString((int) mColorAdapter.getItem(position));
                setPenStyle(mPenColor, mPenSize);
                engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.PEN);
            }else if(mPenType==1){
                waterPenColorId = (int) mColorAdapter.getItem(position);
                mNoteInfo.setWaterPenColor(waterPenColorId);
                mNoteInfo.setWaterPenSize(mWaterPenSize);
                mWaterPenColor = getResources().getString((int) mColorAdapter.getItem(position));
                setHighLighterPenStyle(mWaterPenColor, mWaterPenSize);
                engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.HIGHLIGHTER);
            }
            mNoteInfo.setPenType(mPenType);
            FloatingViewUtils.getInstance().setPenSelected();
            mFloatBarMenuFlag = 1;
        }
    }



    private String setPenColor(String penColor) {
        Logger.d("penColor: " + penColor);
        if (Utils.getDarkModeStatus(mContext)) {//黑夜模式下的特殊处理
            if ("#fffefffe".equals(penColor)) {
                return "#ff000000";
            } else if ("#ff000000".equals(penColor)) {
                return "#fffefffe";
            }
        }
        return penColor;
    }

    private void updateToolBarPop() {
        // Picks popup layouts for the dock side: vertical for left and right, horizontal
        // otherwise. Inflating again makes new views, so showPenWin and showAutoShape look up
        // their groups and attach listeners again.
        int viewGravity = FloatingViewUtils.getInstance().getViewGravity();
        switch (viewGravity) {
            case Gravity.LEFT:
                autoShapeInflater = View.inflate(getContext(), R.layout.layout_autoshape_vertical, null);
                isVertical = true;
                penInflater = View.inflate(getContext(), R.layout.penpop_vertical_end, null);
                break;
            case Gravity.RIGHT:
                autoShapeInflater = View.inflate(getContext(), R.layout.layout_autoshape_vertical, null);
                isVertical = true;
                penInflater = View.inflate(getContext(), R.layout.penpop_vertical_start, null);
                break;
            default:
                penInflater = View.inflate(getContext(), R.layout.penpop, null);
                autoShapeInflater = View.inflate(getContext(), R.layout.layout_autoshape, null);
                isVertical = false;
        }
    }

    private void showEraser() {
        // Updates the clear-all state, then opens the eraser popup, shifted 10 px when docked top
        // or bottom.
        updateToolBarPop();
        // 更改全部橡皮擦点选状态
        updateRubberTypeAllStatus();
        if(FloatingViewUtils.getInstance().getViewGravity() == Gravity.TOP || FloatingViewUtils.getInstance().getViewGravity() == Gravity.BOTTOM) {
            mPopupViewUtils.showEraser(eraserInflater, x + 10, y);
        }else{
            mPopupViewUtils.showEraser(eraserInflater, x, y);
        }
    }

    /**
     * While the current part is empty, clear-all is dimmed to 0.2 and disabled.
     */
    private void updateRubberTypeAllStatus() {
        //更改全部橡皮擦点选状态
        if (engineImplProxy.isEmpty(mCustomView, currentPartId)) {
            rubberTypeAll.setAlpha(.2f);
            rubberTypeAll.setEnabled(false);
            rubberTypeAll.setClickable(false);
        }else {
            rubberTypeAll.setAlpha(1.0f);
            rubberTypeAll.setEnabled(true);
            rubberTypeAll.setClickable(true);
        }
    }

    private void showSwitch() {
        updateToolBarPop();
        mPopupViewUtils.showSwitch(switchInflater, x, y);
    }

    private void showAutoShape() {
        // Builds the shape popup for the dock side, reloads its icons, shows it and checks the
        // stored size.
        updateToolBarPop();
        if (autoShapeInflater != null) {
            safeSetBackground(autoShapeInflater,R.id.lll,R.drawable.popup_background);
            updateAutoShapeResources(watextrasmall,watplaextrasmall,R.drawable.brusha1,R.id.pen_size_extrasmall);
            updateAutoShapeResources(watsamll,watplasmall,R.drawable.brusha2,R.id.pen_size_small);
            updateAutoShapeResources(watmiddle,watplamiddle,R.drawable.brusha3,R.id.pen_size_middle);
            updateAutoShapeResources(watlarge,watplalarge,R.drawable.brusha4,R.id.pen_size_large);
            updateAutoShapeResources(watextralarge,watplaextralarge,R.drawable.brusha5,R.id.pen_size_extralarge);
            mPopupViewUtils.showAutoShape(autoShapeInflater, x, y ,isVertical);
            rgAutoShapeSize = autoShapeInflater.findViewById(R.id.autoshape_size);
            if (null != rgAutoShapeSize) {
                rgAutoShapeSize.check(mAutoShapePenSize);
            }
        }
        setAutoShapeChangeListener();
    }

    /**
     * The size listener must be attached again after each new inflation.
     */
    private void setAutoShapeChangeListener() {
        if (null != rgAutoShapeSize) {
            rgAutoShapeSize.setOnCheckedChangeListener((group, i) -> {
                mAutoShapePenSize = i;
                mNoteInfo.setAutoShapePenSize(mAutoShapePenSize);
                setPenStyle(mAutoShapeColor, mAutoShapePenSize);
            });
        }
    }

    private void showPenWin() {
        // Builds the pen popup for the dock side with dock-specific icons, attaches the size and
        // icon listeners again, shows it, and checks the current type's size and icon.
        updateToolBarPop();
        if (penInflater != null) {
            rgPenImg = penInflater.findViewById(R.id.rg_pen_img);
            rgPenSize = penInflater.findViewById(R.id.rg_pen_size);
            safeSetBackground(penInflater, R.id.lll,R.drawable.popup_background);
            safeSetBackground(penInflater, R.id.view_clear,R.color.clear_line_color);
            if(FloatingViewUtils.getInstance().getViewGravity() == Gravity.LEFT){
                safeSetBackground(penInflater, R.id.pen_img_one,R.drawable.pen1_ischeck_left);
                safeSetBackground(penInflater, R.id.pen_img_two,R.drawable.pen2_ischeck_left);
            }else if(FloatingViewUtils.getInstance().getViewGravity() == Gravity.RIGHT){
                safeSetBackground(penInflater, R.id.pen_img_one,R.drawable.pen1_ischeck_right);
                safeSetBackground(penInflater, R.id.pen_img_two,R.drawable.pen2_ischeck_right);
            }else{
                safeSetBackground(penInflater, R.id.pen_img_one,R.drawable.pen1_ischeck);
                safeSetBackground(penInflater, R.id.pen_img_two,R.drawable.pen2_ischeck);
            }
            if (null != rgPenSize) {
                setPenCheckedChangeListener();
            }
            Logger.d("nowView showPenWin---> x: " + x + "; y : " + y);
            mPopupViewUtils.showPenWin(penInflater, x, y ,isVertical);

            if (mPenType == INPUT_TYPE_PEN) {
                if (null != rgPenSize) {
                    rgPenSize.check(mPenSize);
                }
                if (null != rgPenImg) {
                    rgPenImg.check(R.id.pen_img_one);
                }
                updatePenSizeCheck(INPUT_TYPE_PEN);
            } else {
                if (null != rgPenSize) {
                    rgPenSize.check(mWaterPenSize);
                }
                if (null != rgPenImg) {
                    rgPenImg.check(R.id.pen_img_two);
                }
                updatePenSizeCheck(INPUT_TYPE_HIGHLIGHTER);
            }
        }
    }

    private void safeSetBackground(View rootView, int viewId, int backgroundId) {
        // Sets the background of viewId inside rootView through the theme context; views that are
        // missing are skipped.
        if (rootView == null) {
            Logger.e(rootView + " is null return.");
            return;
        }

        View view = rootView.findViewById(viewId);
        if (view != null) {
            view.setBackground(getThemeContext().getResources().getDrawable(backgroundId));
        }
    }

    private void nowView(View view){
        // Records the tapped view's position relative to the window's decor view. A view at (500,
        // 1200) on screen with the decor at (0, 80) gives x 500 and y 1120. Without a window the
        // decor offset stays 0.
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
        y = viewY - location2[1];
        Logger.d("tws nowView---> x: " + x + "; y : " + y +" ;viewX:"+ viewX + " ;viewY:"+ viewY + " ;WindowX:"+ location2[0] + " ;WindowY:"+ location2[1]);
    }

    public String getContentId() {
        // The note's image folder serves as the engine's content id.
        return getNoteInfo().getImgFolder();
    }

    /**
     * Static: points the shared engine at the note's folder and creates its package and a part.
     */
    public static void changeDir(Note note) {
        ContentRepository.getInstance().setEngineDir(MainApplication.getEngine(), ImageUtils.getRootPathOfNote(note.getImgFolder()));
        ContentRepository.getInstance().createPart(ContentRepository.getInstance().createPackage(note.getImgFolder()));
        Logger.i("changeDir imgFolder-ContentId: " + note.getImgFolder());
    }

    /**
     * Places the lasso menu above the selection. A null rect or canvas, or a selection starting
     * below the canvas's usable height or right of its width, closes the menu. The top is the
     * selection top in window coordinates minus the menu height; the left centres the menu on the
     * selection within the content. Actions use the stored selection.
     */
    private void showSelectWindow(Rect rect, ContentSelection contentSelection, List<MenuAction> menuActions) {
        Logger.i("showSelectWindow rect = " + rect + " contentSelection = " + contentSelection + " list = " + menuActions);
        if (rect == null || mCustomView == null) {
            Logger.e("rect or CustomView is null");
            dismissSelectPop();
            return;
        }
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

        Rect rectPop = new Rect();
        // A selection starting above the canvas pins the menu no higher than the title.
        if (rect.top < 0) {
            if (rect.top + sdkCustomViewLocation[1] < noteTitle[1]) {
                rectPop.top = noteTitle[1];
            } else {
                rectPop.top = rect.top + sdkCustomViewLocation[1];
            }
        } else {
            rectPop.top = rect.top + sdkCustomViewLocation[1] - (int)ApplicationContext.context.getResources().getDimension(R.dimen.select_loop_poup_height);
        }
        rectPop.bottom = rect.bottom + sdkCustomViewLocation[1];

        if (selectPopupWindow == null) {
            selectPopupWindow = new SelectPopupWindow(mContext);
            selectPopupWindow.setAnimationStyle(R.style.select_pop_style);
        }

        selectPopupWindow.setActionClickListener((menuAction, nodeOrChildShape) -> selectActionClickListener(mPreMenuContentSelection,
                                menuAction, rect.left + rect.width() / 2, rect.top + rect.height() / 2));

        selectPopupWindow.updatePopMenu(menuActions);

        selectPopupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        int popWidth = selectPopupWindow.getContentView().getMeasuredWidth();
        // Centering example: with popWidth 300 and the content left at 100, a centre of 200 is
        // under 250, so the menu starts at 100. A centre past the right edge aligns the menu to
        // the canvas's right side.
        int centerX = (rect.right + rect.left) / 2 + sdkCustomViewLocation[0];
        if (centerX < contentLocation[0] + popWidth / 2) {
            rectPop.left = contentLocation[0];
        } else if (centerX + popWidth / 2 > contentLocation[0] + binding.svEditContent.getWidth()) {
            rectPop.left = sdkCustomViewLocation[0] + mCustomView.getWidth() - popWidth;
        } else {
            rectPop.left = centerX - popWidth / 2;
        }
        Logger.i("rectCenter: " + centerX + "; popWidth: " + popWidth + "; contentLeft: " + contentLocation[0] + "; sdkCustomViewLeft: " + sdkCustomViewLocation[0]);

        if (rectPop.left < contentLocation[0]) {
            rectPop.left = contentLocation[0];
        }
        mPreMenuContentSelection = contentSelection;
        // When the same position is still showing, the popup is not reopened.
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

    /**
     * Enables toolbar undo/redo only when the canvas's own count is positive and the engine
     * agrees.
     */
    private void updateUndoRedoState() {
        if (mCustomView != null && engineImplProxy != null) {
            boolean canUndo = engineImplProxy.canUndo(mCustomView);
            boolean canRedo = engineImplProxy.canRedo(mCustomView);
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

    /**
     * Shows a converted note given as note, body spannable and mode. A non-null note resets the
     * engine's opened parts, package and canvas list. Non-empty data records the title and body
     * snapshot. The mode is read before showSpannable changes it, so an empty new note in stylus
     * ADD moves to PEN. Shared content and smart links follow.
     */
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
            note = getNoteInfo();
            mNoteGraffitiHelper.updateNoteInfo(note);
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
                // Each JSON object overwrites the body snapshot, so the last object's text wins.
                for (int i = 0; i < array.length(); i++) {
                    Object json = array.get(i);
                    if (json instanceof JSONObject) {
                        before_text_change = ((JSONObject) json).getString("text");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        boolean checkIsAddMode = mNoteModeManager.getMode() == NoteMode.ADD && mNoteModeManager.getStylusPenType();
        showSpannable(value.getSecond(), value.getThird());

        if (binding.editContent.length() == 0 && checkIsAddMode) {
            mNoteModeManager.setMode(NoteMode.PEN);
        } else {
            mNoteModeManager.getStylusPenType();
        }
        fetchNoteFromShare();
        linkNoteData();
    }

    /**
     * Splits the modification time into date and time: Chinese text at the first space, other
     * languages at the last comma. Without a comma the whole text becomes the time. In SHOW mode
     * the date block becomes the title display and the edit title hides.
     */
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
            binding.titleActivityEditLayout.tvTitleShowDate.setText(dateTime.substring(0, dateTime.indexOf(" ")).trim());
            binding.titleActivityEditLayout.tvTitleShowTime.setText(dateTime.substring(dateTime.indexOf(" ")).trim());
        }else {
            int index = dateTime.lastIndexOf(",");
            if (index != -1){
                binding.titleActivityEditLayout.tvTitleShowDate.setText(dateTime.substring(0, index).trim());
            }
            binding.titleActivityEditLayout.tvTitleShowTime.setText(dateTime.substring(index + 1).trim());
        }
    }

    public void linkNoteData() {
        // After layout, a non-empty body is analysed for smart links; results come back through
        // mHandler.
        final NotesEditText editText = binding.editContent;
        if (editText != null) {
            editText.post(() -> {
                if (!TextUtils.isEmpty(editText.getText().toString()) && mNoteInfo != null) {
                    mLinkManager.analyze(editText.getText().toString(), mNoteInfo.getModifiedTime(), mHandler.obtainMessage());
                }
            });
        }
    }

    /**
     * Shows or hides the empty state. The title bar, title and body hide, and the hint appears
     * only in landscape. Showing also clears the note, hides the toolbar and enters SHOW.
     */
    public void showEmpty(boolean show) {
        binding.titleActivityEditLayout.getRoot().setVisibility(show ? View.GONE : View.VISIBLE);
        binding.noteTitle.setVisibility(show ? View.GONE : View.VISIBLE);
        binding.scrollView.setVisibility(show ? View.GONE : View.VISIBLE);
        if (show && com.syteza.notes.main.utils.DeviceUtils.isOrientationLand(getActivity())) {
            binding.emptyPreview.setVisibility(View.VISIBLE);
        } else {
            binding.emptyPreview.setVisibility(View.GONE);
        }
        binding.emptyPreview.setText(R.string.show_empty_preview_row);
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

    /**
     * Opens a note. A null mode means SHOW; a null note or empty uuid does nothing. The same
     * non-AI note returns early unless a refresh is pending, in which case the current pen state
     * is first written into it. A different note takes its pen state as defaults. History resets,
     * the mode is picked, and the note is converted: AI notes through the view model's AI path,
     * others synchronously into showData.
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
        // The same note is reloaded only when a refresh is pending.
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
        int isPenEditContent = Settings.Secure.getInt(mContext.getContentResolver(), "note_edit_content", 0);
        if(isPenEditContent == 1){
            SettingsUtils.setNoteEditContent("note_edit_content", 0);
        }
        mCommandExecutor.reset();
        mNoteModeManager.setCanChangeMode(true);
        if (openfromchoice) {
            mNoteModeManager.setMode(NoteMode.ADD);
        } else {
            // Without openfromchoice, an unfinished drag keeps the current mode, and a different
            // note requested in SHOW enters SHOW. mId still holds the previous uuid at this point.
            if(!DragBlockHelper.isDragEnd()){
                mNoteModeManager.setMode(mNoteModeManager.getMode());
            }else if(!TextUtils.equals(mId,note.getUuid()) && noteMode == NoteMode.SHOW){
                mNoteModeManager.setMode(noteMode);
            }
        }

        // A different note scrolls to the top.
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
        // AI notes open in SHOW mode, hide share while recording, show a cover that opens the AI
        // note by uuid, and push the body down by dp_200.
        if (isAiNoteType) {
            mNoteModeManager.setMode(NoteMode.SHOW);
            binding.titleActivityEditLayout.ivTitleShowShare.setVisibility(note.getAiNoteStatus() != AINotesHelper.AI_NOTES_IS_RECORDING ? View.VISIBLE : View.GONE);
            binding.aiNoteCover.setVisibility(View.VISIBLE);
            binding.aiNoteCover.setOnClickListener(v -> AINotesHelper.startAINotesWithID(getContext(), note.getUuid()));
            previewViewModel.convertAiNoteData(note, noteMode);
            binding.titleActivityEditLayout.fullScreen.setVisibility(View.INVISIBLE);
            layoutParams.setMargins(0, mContext.getResources().getDimensionPixelOffset(R.dimen.dp_200), 0, 0);
        } else {
            // The body stays hidden until showSpannable makes it visible.
            binding.editContent.setHint(R.string.note_body_edit_hint);
            isDataPrepared = false;
            binding.editContent.setVisibility(View.INVISIBLE);
            binding.aiNoteCover.setVisibility(View.GONE);
            layoutParams.setMargins(0, 0, 0, 0);
            int expectImageWidth = ImageUtils.getImageWidthLandPreview(getActivity());
            Triple<Note, Spannable, NoteMode> triple = previewViewModel.convertNoteData(note, expectImageWidth, noteMode);
            showData(triple);
        }
        binding.editContent.setLayoutParams(layoutParams);
        DragChangeFragmentState.changeNoteWithDrag();
    }

    private boolean checkNoteNoteNull(Note note) {
        return note != null && !TextUtils.isEmpty(note.getUuid());
    }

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

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Logger.d("onViewStateRestored");
        if (savedInstanceState != null) {
            mPenColorId = savedInstanceState.getInt("penColorId");
            mWaterPenColorId = savedInstanceState.getInt("waterPenColorId");
            mAutoShapeColorId = savedInstanceState.getInt("autoShapeColorId");
            mSaveNoteMode = savedInstanceState.getInt(KEY_NOTE_MODE, INVALID_MODE);
            mFirstRestore = true;
        }
    }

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
        if (ScreenUtils.isPad(mContext)) {
            hideEditBottomBarFloat();
        }
        DoublePointClickHelper.getInstance().setDoublePointClickListener(this);
        Logger.d("isCreatFloatWindow: " + FloatingViewUtils.getInstance().isCreatFloatWindow());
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

        if (mCustomView.getVisibility() == View.GONE) {
            dismissSelectPop();
        }

        updateTitileVisibility();

        if (mNoteModeManager != null && mNoteModeManager.getMode() == NoteMode.SHOW) {
            binding.editContent.clearFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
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
        if (!binding.editContent.isEnabled()) {
            binding.editContent.setEnabled(true);
        }
        hideInputMethod();
        unregisterGotoRecentsReceiver();

        if (!isPadMode && isVoicing) {
            stopVoice();
        }
    }

    /**
     * Stops and saves only while actually recording; the voicing flags are cleared either way.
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
        if (mNoteModeManager != null) {
            mNoteModeManager.setMode(NoteMode.SHOW);
        }
        super.onDestroyView();
        DoublePointClickHelper.getInstance().setDoublePointClickListener(null);
        if (engineImplProxy != null) {
            engineImplProxy.releaseOpenedPartList();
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

    public void setIntentFromShare(Intent intent) {
        this.intent = intent;
    }

    /**
     * Inserts shared content at the start of the body. A vCard needs the contacts permission,
     * requested when missing; other types are parsed directly, and images are inserted as
     * pictures. The intent is cleared once data was inserted, so later calls do not insert it
     * again.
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
                    // The canvas is detached from the scroll view before the image goes in.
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
     * Splits the title at the line break at start: the text before stays the title. With the title
     * focused, the rest (trimmed) goes to the start of the body and the caret follows it. 'List',
     * a break, then 'milk' gives title 'List' and 'milk' in the body.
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
     * Stores graffiti_state "2" in PEN mode and "1" otherwise, unless the EditActivity flag is
     * set.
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
     * Cuts an insertion back so the title holds 200 characters. remainLength is how many inserted
     * characters still fit: a 195-character title with 10 pasted is 205 long, 200 - 195 = 5, so
     * characters 200 to 204 are deleted. If the cut would fall inside a surrogate pair, it moves
     * one character earlier. Errors are logged.
     */
    private void handleBeyondLength(String source, int start, int count) {
        try {
            int MAX_TITLE_COUNT = 200;
            StringBuilder stringBuilder = new StringBuilder(source);
            int remainLength = MAX_TITLE_COUNT - (source.length() - count);
            String deleteString = source.subSequence(start, start + count).toString();

            if (remainLength > 0 &&
                    Character.isHighSurrogate(deleteString.charAt(remainLength - 1))
                    && Character.isLowSurrogate(deleteString.charAt(remainLength))) {
                stringBuilder.delete(start + remainLength - 1, start + count);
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
        // Request code 1 parses the shared contact again once granted and inserts the result.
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
        if (FastClickUtil.isFastClick()) {
            return;
        }
        needHideKeyBoard = true;
        mLastClickTime = System.currentTimeMillis();
        int id = v.getId();
        Map<String, String> map = new HashMap<>();
        // Check list: records history unless the cursor borders a voice clip or image, turns the
        // line into a to-do, refreshes and marks it changed. Outside EditActivity it then saves
        // with the keyboard kept up.
        if (id == R.id.edit_activity_iv_check) {
            map.put("type", "4");
            Selection selection = new Selection(binding.editContent);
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
            // Pictures are allowed while the text, without object characters and blanks, is under
            // 20000 characters and fewer than 10 images exist.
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
            // Image bar buttons: delete, save or scale the chosen image.
            ImageEditHelper.deleteImageSpan(mClickedImageSpan, binding.editContent);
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
            // Voice is limited by the same 20000-character check.
            String text = binding.editContent.getText()
                    .toString().replaceAll("\uFFFC", "").trim();
            if (Utils.replaceBlank(text).length() < 20000) {
                map.put("type", "5");
                addVoiceRecord();
            } else {
                showToastByActivity(R.string.text_too_long_can_not_add_voice);
                addFailType(new HashMap<>(), "type", "1");
            }
        } else if (id == R.id.iv_title_show_share) {
            // Share: AI notes share directly. Others need under 20000 characters, stop recording,
            // and save first, or ask first when the note was deleted elsewhere.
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
                    voiceViewModel.stopVoice(() -> mVoiceClickListener);
                    isVoicing = false;
                    DeviceUtils.setIsVoicing(isVoicing);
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
            // Finish: moves the caret to 0. In EditActivity the host handles it; otherwise the
            // note is saved and returns to SHOW.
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
            // Full screen: ignored while the keyed dialog shows. In EditActivity the host handles
            // it; elsewhere full screen toggles after focus is refreshed.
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
                resetFocus();
                boolean full = mainViewModel.isNoteFUllScreen().getValue();
                mainViewModel.updateIsNoteFUllScreen(!full);
            }
        } else if (id == R.id.back_main) {
            // Back: in pen mode without a recorded drawing change, a note with drawings is still
            // marked changed so it is saved.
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
     * EditActivity shows a window-manager toast; other hosts show the plain toast.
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
     * Refocuses the body and keeps the caret start, only when the body already has focus.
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
     * True when leaving a blank, never-finished note in MainActivity while other notes exist.
     */
    public boolean isBackFromNewNote() {
        return binding.noteTitle.getText().toString().isEmpty()
                && binding.editContent.getText().toString().isEmpty()
                && !isClickedFinish
                && getActivity() != null
                && getActivity() instanceof MainActivity
                && ((MainActivity) getActivity()).getDataCount() > 0;
    }
    /**
     * Returns to the list. Voice stops, the toolbar and popups close, and the note saves unless it
     * was deleted elsewhere. In EditActivity empty data is not saved and the host is told; in
     * MainActivity the note goes to SHOW, full screen turns off and the portrait list is forced.
     */
    public void backMainList() {
        if (isBackFromNewNote()) {
            isBackList = true;
            ((MainActivity) getActivity()).setOriginPos();
        }

        Logger.d( "backMainList...");
        voiceViewModel.stopVoice(() -> {
            return mVoiceClickListener;
        });
        isVoicing = false;
        DeviceUtils.setIsVoicing(false);
        if (!binding.editContent.isEnabled()) {
            binding.editContent.setEnabled(true);
        }
        hideEditBottomBarFloat();

        FloatingViewUtils.getInstance().unInit();
        dismissPop();
        //判断是否退出编辑页
        if (getForegroundActivity().contains("EditActivity")) {
            if (mNoteInfo.getData().equals("[]") || mNoteInfo.getData().isEmpty()) {
                Logger.d("saveData -----************--- null");
            } else {
                if (syncDeleteFromOther) {
                    confirmSaveDeletedNote();
                } else {
                    saveData();
                }
            }
            if (screenLockCreateFinshListener != null) {
                screenLockCreateFinshListener.clickFinsh(true);
            }
        } else {
            if (syncDeleteFromOther) {
                confirmSaveDeletedNote();
            } else {
                saveData();
            }
            if (mNoteModeManager != null) {
                mNoteModeManager.setMode(NoteMode.SHOW);
            }
            mainViewModel.updateIsNoteFUllScreen(false);
            mainViewModel.forceUpdateIsPortraitListState(true);
        }
    }


    /**
     * Adds the failure type to addMap and reports it as ZNO132.
     */
    private void addFailType(HashMap<String,String> addMap,String errorType,String value){
        addMap.put(errorType,value);
        UeAnalyze.getInstance().onAppEvent("ZNO132",addMap);
        Logger.d("notesBigData zno132 addMap: "+addMap);
    }

    public void dispatchTouchEvent(MotionEvent ev) {
        // The voice recording view gets the first chance at the event; other events go to the
        // two-finger tap helper.
        if (binding.editActivityBottomRecordVoice.getVisibility() == View.VISIBLE) {
            if (binding.editActivityBottomRecordVoice.dispatchVoiceEvent(ev)) {
                Logger.i("event in recordVoice.");
                return;
            }
        }
        //双指来回滑动
        DoublePointClickHelper.getInstance().onTouchEvent(ev);
    }

    /**
     * Hardware keyboard detection, the specific implementation function
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Ctrl+Z undoes and Ctrl+Alt+Z redoes on key down; other keys return false.
        Logger.d( "dispatchKeyEvent  event: " + event);
        //CTRL+Z撤销
        if ( event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_Z && event.isCtrlPressed() && ! event.isAltPressed() ) {
            noteUndo();
            return true;
            //CTRL+ALT+Z 重做
        } else if ( event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_Z && event.isCtrlPressed() && event.isAltPressed() ) {
            noteRedo();
            return true;
        }
        return false;
    }

    /**
     * Text undo; marks data changed, resets drag colouring and moves canvases back to their spans.
     */
    private void unDoClickListener() {
        Logger.d("unDoClickListener");
        mCommandExecutor.undoLastCommand();
        binding.editContent.setDataChanged(true);
        binding.editContent.resetDragColorText();
        onTextChanged();
        mNoteGraffitiHelper.refreshOpenedGraffitiViewLocation();
    }

    /**
     * Text redo; reopens drawings now on screen and moves canvases back to their spans.
     */
    private void reDoClickListener() {
        Logger.d("reDoClickListener");
        mCommandExecutor.redoLastUndoedCommand();
        binding.editContent.setDataChanged(true);
        onTextChanged();
        mNoteGraffitiHelper.openLocalVisibleGraffitiSpan();
        mNoteGraffitiHelper.refreshOpenedGraffitiViewLocation();
    }

    private void appendComma(StringBuffer sb) {
        sb.append( "," );
    }

    /**
     * Network prompt shown before recording. Agreeing stores CTA_PASS and starts recording; Back
     * dismisses the prompt.
     */
    public void showNetworkPremissionDialog() {
        if (getActivity() == null) {
            return;
        }
        ConfigManager manager = new ConfigManager(getActivity());
        MessageDialog.Builder builder;
        if (DeviceUtils.isModeNight(ApplicationContext.context)) {
            builder = new MessageDialog.Builder(getActivity(), R.style.Theme_Zui_MessageDialog_Dark);
        } else {
            builder = new MessageDialog.Builder(getActivity());
        }
        builder.setMessageDialogType(0).setCancelable(false).setTitle(R.string.permission_group_1_title_2)
                .setMessage(R.string.permission_group_1_text_1).setPositiveButton(R.string.permissionAgree, (dialog, which) -> {
                    manager.setCtaDialogShow(ConfigManager.CTA_PASS);
                    startVoiceRecord();
                }).setNegativeButton(R.string.permissionDisagree, (dialog, which) -> {

                });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        mNetWorkDialog = builder.show();
    }

    /**
     * Recording needs a network unless isRegionRow. The body is disabled while recording, and the
     * callback stores the updated note.
     */
    public void startVoiceRecord() {
        Logger.d( "voiceNote- addMainVoiceRecord... ");
        if (!isConnected(ApplicationContext.context) && !com.syteza.notes.main.utils.DeviceUtils.isRegionRow()) {
            showToastByActivity(R.string.sync_error_network_not_available);
            return;
        }
        isVoicing = true;
        voiceViewModel.addVoice(requireActivity(), this::getNoteInfo, () -> mVoiceClickListener, binding.editContent, noteINfo -> {
            mNoteInfo = noteINfo;
            return Unit.INSTANCE;
        });
        DeviceUtils.setIsVoicing(true);
        binding.editContent.setEnabled(false);
    }

    /**
     * Asks for the audio permission first. Then, without isRegionRow or a stored CTA_PASS, the
     * network prompt appears; otherwise recording starts.
     */
    public void addVoiceRecord() {
        Logger.d( "voiceNote- addVoiceRecord... ");
        if (getActivity() != null && !PermissionLauncher.Companion.isPermissionsGranted(getActivity(), PermissionLauncher.Companion.getPermissionsRecordAudio())) {
            permissionLauncher.launch(PermissionLauncher.Companion.getPermissionsRecordAudio(), result -> {
                //processResult
                if (result.isGrantedAll()) {
                    ConfigManager configManager = ConfigManager.getInstance(requireActivity());
                    int ctaDialogShow = -1;
                    if (configManager != null) {
                        ctaDialogShow = configManager.getCtaDialogShow();
                    }
                    if (com.syteza.notes.main.utils.DeviceUtils.isRegionRow() || ctaDialogShow == ConfigManager.CTA_PASS) {
                        startVoiceRecord();
                    } else {
                        showNetworkPremissionDialog();
                    }
                } else {
                    showToastByActivity(R.string.voice_record_permission_denied);
                }
            });
        } else {
            if (getActivity() != null && !com.syteza.notes.main.utils.DeviceUtils.isRegionRow() && ConfigManager.getInstance(getActivity()).getCtaDialogShow() != ConfigManager.CTA_PASS) {
                showNetworkPremissionDialog();
            } else {
                startVoiceRecord();
            }
        }
    }


    /**
     * True only for an active network that reports connected.
     */
    private boolean isConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return (networkInfo != null && networkInfo.isConnected());
    }

    private NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null || context.getSystemService(Context.CONNECTIVITY_SERVICE) == null) {
            return null;
        }
        return ((ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
    }



    /**
     * 插入图片弹窗
     */
    private void showPicDialog() {
        // Take or pick a picture. The tag includes this fragment's hash, so the listener belongs
        // to this instance. Choices are refused when the text exceeds MAX_CHARACTER_NUMBER, and on
        // phones mIsPicOrPhoto marks the insertion.
        final String[] showPicItems = {getString(R.string.img_take_pictures),
                getString(R.string.img_select_pictures)};
        String index_tag = this.hashCode() + DialogManager.Companion.getDIALOG_TYPE_PICTURE();

        DialogManager.Companion.getInstance().addDialogListener(index_tag,
                new DialogManager.DialogListener() {
                    @Override
                    public void onNegativeClick() {
                        binding.editContent.requestFocus();
                    }

                    @Override
                    public void onCancelListener() {
                        focusEditText(binding.editContent, true);
                    }

                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onOptionItemsClick(String[] arrList, ActionDialog actionDialog, int i) {
                        if (Utils.replaceBlank(binding.editContent.getText().toString().
                                replaceAll("\ufffc", "").trim()).length() > Constants.MAX_CHARACTER_NUMBER) {
                            Logger.v("add pic from camera error: 文本过长");
                            Toast.makeText(mContext,
                                    R.string.can_not_add_images,
                                    Toast.LENGTH_SHORT).show();
                            HashMap<String,String> addMap = new HashMap<>();
                            addFailType(addMap,"type","2");
                            return;
                        }

                        if (getString(R.string.img_take_pictures).equals(showPicItems[i])) {
                            addImageFromCamera();
                        } else if (getString(R.string.img_select_pictures).equals(showPicItems[i])) {
                            addImageFromPic();
                        }
                        importPic = true;

                        if (!ScreenUtils.isPad(mContext)) {
                            mIsPicOrPhoto = true;
                        }
                    }
                });
        DialogManager.Companion.getInstance().
                startActionDialogActivity(getString(R.string.cancel),
                        showPicItems, index_tag, mContext);
    }

    /**
     * keyBack
     */
    public void keyBack() {
        // Back key: stops voice, re-enables the body and saves.
        voiceViewModel.stopVoice(()->{
            return mVoiceClickListener;
        });
        isVoicing=false;
        DeviceUtils.setIsVoicing(false);
        if (!binding.editContent.isEnabled()) {
            binding.editContent.setEnabled(true);
        }
        saveData();
    }

    /**
     * Needs the image permission, then opens the picker.
     */
    private void addImageFromPic() {
        FragmentActivity mActivity = getActivity();
        if (mActivity == null) {
            return;
        }
        if (!PermissionLauncher.Companion.isPermissionsGranted(mActivity, PermissionLauncher.Companion.getPermissionsImage())) {
            permissionLauncher.launch(PermissionLauncher.Companion.getPermissionsImage(), result -> {
                if (result.isGrantedAll()) {
                    doPick();
                } else {
                    showToastByActivity(R.string.pls_open_permission);
                }
            });
        } else {
            doPick();
        }
    }

    /**
     * Opens the system picker; the result arrives in onActivityResult with REQUEST_ALBUM_CODE.
     */
    private void doPick() {
        try {
            //调用Android系统自带的一个图库
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            if (getActivity() != null) {
                getActivity().startActivityForResult(intent, Constants.REQUEST_ALBUM_CODE);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, R.string.no_application_response,
                    Toast.LENGTH_SHORT).show();
            Logger.e("addImageFromPic :: " + e.getMessage());

        }

    }


    /**
     * Needs the camera permission; on denial the message depends on which permission was refused.
     */
    private void addImageFromCamera() {
        if (!PermissionLauncher.Companion.isPermissionsGranted(getActivity(),
                PermissionLauncher.Companion.getPermissionsCamera())) {
            permissionLauncher.launch(PermissionLauncher.Companion.getPermissionsCamera(), result -> {
                if (result.isGrantedAll()) {
                    addImageFromCameraIfPrepared();
                } else {
                    //proccessResult
                    if (result.getNotGrantedPermission().equals("no_operation")) {
                        showToastByActivity(R.string.pls_camera_permission);

                    } else if (result.getNotGrantedPermission().equals("android.permission.WRITE_EXTERNAL_STORAGE")
                            || result.getNotGrantedPermission().equals("android.permission.READ_INPUT_STATE")
                    ) {
                        showToastByActivity(R.string.pls_open_permission);
                    } else if (result.getNotGrantedPermission().equals("android.permission.CAMERA")
                    ) {
                        showToastByActivity(R.string.pls_camera_permission);

                    } else {
                        showToastByActivity(R.string.pls_camera_permission);
                    }
                }
            });

        } else {
            addImageFromCameraIfPrepared();
        }
    }

    /**
     * Background save used while editing. It is skipped for the back-to-list case (widget
     * broadcast only), for AI notes, and for text at or over MAX_CHARACTER_NUMBER. It saves when
     * the body has images, to-dos or text. Note fields change only outside SHOW after a finished
     * drag, pen mode also writes the visible canvas, and outside SHOW the list scrolls to the top.
     */
    public void saveDataWhenIdle() {
        if (isBackList) {
            isBackList = false;
            NotesListWidgetDeal.sendNotesChangedBroadcast(ApplicationContext.context);
            return;
        }
        if (isAiNoteType) {
            Logger.d("is AiNote Type, not save");
            return;
        }
        Logger.d("saveDataWhenIdle");
        if (Utils.replaceBlank(binding.editContent.getText().toString().replaceAll("\ufffc", "").trim()).length() >= Constants.MAX_CHARACTER_NUMBER) {
            return;
        }
        CoroutinesHelper.INSTANCE.launch(()->{
            if (mNoteInfo == null) {
                return;
            }
            ConvertSpan2Json convert = new ConvertSpan2Json(binding.editContent, binding.noteTitle);
            convert.convert(false);
            Long dataId = mNoteInfo.getId();
            Logger.d("dataId: " + dataId);
            if (convert.containsImage() || convert.containsTodoSpan() || !binding.editContent.getText().toString().trim().isEmpty()) {
                if (mNoteModeManager.getMode() != NoteMode.SHOW && DragBlockHelper.isDragEnd()) {
                    convert.updateNoteInfo(mNoteInfo);
                }
                if (dataId == null) {
                    previewViewModel.saveNote(mNoteInfo);
                } else {
                    previewViewModel.updateNote(mNoteInfo, true);
                }
                if (mNoteModeManager.getMode() == NoteMode.PEN && mCustomView != null
                        && mCustomView.getVisibility() == View.VISIBLE && engineImplProxy != null) {
                    engineImplProxy.setContentChanged(true);
                    engineImplProxy.saveFile(mCustomView);
                }
                //如果是自动保存，则发送广播使得列表项滚动到顶部
                if (mNoteModeManager.getMode() != NoteMode.SHOW) {
                    CoroutinesHelper.INSTANCE.launchUIThread(() -> {
                        mContext.sendBroadcast(new Intent("com.syteza.notes.SCROLL_LIST_TO_HEAD"));
                    });
                }
            }
        });

    }

    /**
     * Finish and return to SHOW.
     */
    public void mainSaveData() {
        mainSaveData(true);
    }


    public void mainSaveData(boolean backToShow) {
        // Drawings count as changed when any exist but no change was recorded. Voice stops, and a
        // deleted note asks first. A successful save resets the lasso flags, optionally enters
        // SHOW, and 500 ms later reports ZNO114. History, image size type and image editing always
        // reset.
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

                // ZNO114: status1 for images, status2 for to-dos (each JSON object overwrites it,
                // nested image entries set "0"), status3 for voice, status4 for ink. status5 joins
                // entity actions 21, 22, 3 and 9 as 1 to 4 with commas, so 21 then 9 gives "1,4".
                // status6 marks AI notes.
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

                        try {
                            JSONArray array = new JSONArray(mNoteInfo.getData());
                            for (int i = 0; i < array.length(); i++) {
                                Object o = array.get(i);
                                if (o instanceof JSONObject) {
                                    int type = ((JSONObject) o).getInt("type");
                                    if (type == ConvertContract.TYPE_TODO) {
                                        hashMap.put("status2", "1");
                                    } else {
                                        hashMap.put("status2", "0");
                                    }
                                } else if (o instanceof JSONArray) {
                                    JSONArray data = (JSONArray) o;
                                    for (int j = 0; j < data.length(); j++) {
                                        int type = data.getJSONObject(j).getInt("type");
                                        if (type == ConvertContract.TYPE_IMAGE) {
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
        ConfigManager.getInstance(MainApplication.getInstance())
                .setImageSpanSizeType(ImageSpan.ImageSpanSizeType.type2Num(ImageSpan.ImageSpanSizeType.DEFAULT));
        mCommandExecutor.reset();
        mCustomView.clearUndoRedoCount();
        onImageEditCancel();
    }

    /**
     * Quiet save after canvas changes. Converts the spans, stores them when changed, inserts a new
     * note outside EditActivity or updates a changed one, and posts the list item.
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

    /**
     * Full save. Returns false with no note or engine, for AI notes, for over-long text and for
     * empty notes. It writes the visible canvas, converts spans and copies the pen state. It then
     * inserts or updates the note, posts the list item, syncs when asked and changed, clears the
     * changed flag, broadcasts list changes outside SHOW and may hide the keyboard.
     */
    public boolean saveData(boolean isBackgroundSync) {

        if (mNoteInfo == null) {
            return false;
        }
        mPenColorId = 0;
        mWaterPenColorId = 0;
        mAutoShapeColorId = 0;
        if (engineImplProxy == null) {
            return false;
        }
        if( !binding.editContent.isEnabled()) {
            binding.editContent.setEnabled(true);
        }
        if (isAiNoteType) {
            return false;
        }
        int dataLength = Utils.replaceBlank(binding.editContent.getText().toString()
                .replaceAll("\uFFFC", "").trim()).length();
        if (dataLength > Constants.MAX_CHARACTER_NUMBER) {
            showToastByActivity(R.string.note_too_long);
            HashMap<String, String> failType = new HashMap<>();
            addFailType(failType, "type", "3");

            return false;
        }

        // A visible canvas is written back into its span before conversion; a recorded drawing
        // change becomes a body data change.
        if (mCustomView.getVisibility() == View.VISIBLE) {
            Logger.i("graffiti content changed, save graffiti span...");
            if (engineImplProxy.isSelection(mCustomView)) {
                engineImplProxy.clearSelection(mCustomView);
            }

            mNoteGraffitiHelper.saveOldEmptyGraffitiSpan(binding.editContent, mCustomView, engineImplProxy, true, false);

            if (isGraffitiContentChanged) {
                getEditText().setDataChanged(true);
                binding.editContent.requestLayout();
                isGraffitiContentChanged = false;
            }
        }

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

        // Both blank at this point means only to-dos remain, because isPreviewNotEmpty passed; the
        // method returns true without writing.
        if (binding.noteTitle.getText().toString().trim().isEmpty() && binding.editContent.getText().toString().trim().isEmpty()) {
            return true;
        }
        boolean isDataChanged = getEditText().isDataChanged();
        boolean isSpanSizeChanged = getEditText().isSpanSizeChanged();
        if ((mNoteModeManager.getMode() != NoteMode.SHOW && isDataChanged) || isSpanSizeChanged) {
            Logger.d("isDataChanged = " + isDataChanged + ", spanSizeChanged = " + isSpanSizeChanged);
            convertSpan2Json.updateNoteInfo(mNoteInfo, isDataChanged);
        }
        if (id == null) {
            previewViewModel.saveNote(mNoteInfo);
        } else {
            Logger.d("mCustomEmpty: " + mCustomEmpty);
            if (!mCustomEmpty) {
                mCustomEmpty = true;
            }
            if (isDataChanged || isSpanSizeChanged) {
                previewViewModel.updateNote(mNoteInfo);
            }
        }
        LiveDataBus.getInstance("com.syteza.notes.UPDATE_LIST_ITEM").postValue(mNoteInfo);
        if (isBackgroundSync && isDataChanged) {
            Logger.i("saveData autoSync start.");
            previewViewModel.autoSync();
        }
        binding.editContent.setDataChanged(false);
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
     * Copies colours, type and eraser state into note; the sizes only when set.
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
     * Colours come from note, filled with defaults when 0. Sizes become unset, the type pen, and
     * the eraser point at middle size.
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
        mPenType = INPUT_TYPE_PEN;
        mRubberType = R.id.rubber_type_point;
        mRubberSize = R.id.rubber_size_middle;
    }

    /**
     * Not empty when text or title has visible characters, or when blank text holds to-dos.
     */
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
     * Back with unsaved body changes asks for confirmation; returns true when it handled the
     * press.
     */
    public boolean handleBackPressed() {
        if (mNoteInfo != null && !mNoteInfo.isAiNoteType() && binding.editContent.isDataChanged()) {
            Logger.d("handleBackPressed, uuid: " + mNoteInfo.getUuid());
            confirmSaveLongNote();
            return true;
        }
        return false;
    }

    /**
     * Confirming finishes the activity without saving; cancel keeps editing.
     */
    private void confirmSaveLongNote() {
        new ActionDialog.Builder(mContext)
                .setMessageTitle(R.string.confirm_not_save_notes)
                .setPositiveButton(R.string.ok, (dialog1, which) -> requireActivity().finish())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Sends colour and size to the canvas, with size 0 drawn as middle. In night mode black and
     * the dark-black variant go through DarkModeUtils.invertColorARGB.
     */
    private void setPenStyle(String color, int penSize) {
        if (engineImplProxy != null) {
            if (penSize == 0) {
                penSize = R.id.pen_size_middle;
            }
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

    /**
     * Highlighter version with the same night-mode inversion; the size is passed unchanged.
     */
    private void setHighLighterPenStyle(String color, int penSize) {
        if (engineImplProxy != null) {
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

    /**
     * The dialog is built once and shown again on later calls.
     */
    public void confirmSaveDeletedNote() {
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
     * Saves a note that was deleted elsewhere as a new one. A new Note(true) is stored, images are
     * copied into its folder in the background, then it is saved through EDIT mode and returned to
     * SHOW. The progress dialog stays at least 800 ms: a 300 ms save waits 500 ms more.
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
                    mHandler.postDelayed(saveImageDialog::dismiss, 800 - saveTime);
                }
                mContext.sendBroadcast(new Intent("com.syteza.notes.UPDATE_LIST"), "com.syteza.notes.broadcast_PERMISSION");
                syncDeleteFromOther = false;
            });
        });

    }

    /**
     * Copies each image of the body into folder; errors are logged.
     */
    private void saveDeletedImages(String folder) {
        Editable editable = binding.editContent.getText();
        int length = binding.editContent.length();
        ImageSpan[] spans = editable.getSpans(0, length, ImageSpan.class);
        if (spans != null && spans.length > 0) {
            try {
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

    /**
     * Camera capture uses the secure capture action in EditActivity. The file path is stored under
     * key_take_picture_file so onActivityResult can find it, and the output URI comes from
     * FileProvider with the package name plus .fileprovider.
     */
    private void addImageFromCameraIfPrepared() {
        hideInputMethod();
        Intent takePictureIntent;
        if (isEditActivity) {
            takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE_SECURE);
        } else {
            takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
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
            if (!Utils.save2SharedPreferences("key_take_picture_file", imageFile.getAbsolutePath())) {
                Logger.w("Utils.save2SharedPreferences not saved");
            } else {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        mContext != null ? FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", imageFile) : null);
                if (getActivity() != null) {
                    getActivity().startActivityForResult(takePictureIntent, Constants.REQUEST_CAMERA_CODE);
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

    /**
     * Shows the loader, then on an IO thread ensures a note and folder, copies the image and
     * decodes it to the maximum width. If decoded, SaveBigPicturePath is posted before
     * SetImageSpanRunnable on mHandler, so the file rewrite runs first.
     */
    private void insertImageIfPrepared(Uri uri) {
        if (mLoadView == null) {
            mLoadView = new ProgressDialogX(mContext);
            mLoadView.setMessage(R.string.loading);
        }

        mLoadView.show();
        CoroutinesHelper.INSTANCE.launchIOThread(() -> {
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
                        mHandler.post(new SaveBigPicturePath(originalImageBitmap, mImageFile));
                    }

                    mHandler.post(new SetImageSpanRunnable(originalImageBitmap, mImageFile));

                });
    }



    @Override
    public void onFocusChange(View gainFocusView, boolean b) {
        Logger.d("onFocusChange getTalkBackState:   + " + getTalkBackState());
        Logger.d("PJ --> hasFocus: " + b + " View: " + gainFocusView);
        if (getTalkBackState()){
            binding.editContent.setTextIsSelectable(false);
        }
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
        if (start == -1 || end == -1) {
            return;
        }
        editor.addHistory(editor.clone(editor.getText()), editor.getSelectionStart(), editor.getSelectionStart());
        todoNoteSpan.remove(editor.getText());
        TodoSpan todoNoteSpanNew = new TodoSpan(!todoNoteSpan.isChecked(), getThemeContext());
        todoNoteSpanNew.set(editor.getText(), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        editor.setDataChanged(true);
        onFocusChange(editor, true);
        mNoteModeManager.setMode(NoteMode.EDIT);
    }


    /**
     * Recolours every to-do with the theme context.
     */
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
     * Size type 0 maps to "1", 1 to "2", anything else to "3".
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
        if (SaveImage.getInstance().isSaving()) {
            Toast.makeText(mContext, R.string.saving_data, Toast.LENGTH_SHORT).show();
            return;
        }
        if(span == null){
            return;
        }
        if (span.isFileExist()) {
            ImageEditHelper.showImage(getActivity(), span);
            isClickedImage = true;
            hideInputMethod();
        }
    }

    @Override
    public void onImageLongClicked(ImageSpan imageSpan) {
        Logger.d("onImageLongClicked: ");
        if (binding.editContent.hasFocus()) {
            hideInputMethod();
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

    /**
     * Menu placement: the top is the line top minus menu height minus 10, not higher than the
     * editor's visible top minus the same, and not below 0. A line top of 400 in an editor at
     * window top 100 with a 120 px menu gives 370. The left centres on the image, clamped to
     * screen width minus 10.
     */
    private void popImageMenu(NotesEditText editor, ImageSpan span) {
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
        int spanTop = layout.getLineTop(line) + pos[1] - mPicLongClickPop.getmHeight() - 10;//在span的上方显示
        Rect rect = new Rect();
        editor.getGlobalVisibleRect(rect);
        if (spanTop < (rect.top - mPicLongClickPop.getmHeight() - 10)) {
            spanTop = rect.top - mPicLongClickPop.getmHeight() - 10;
        }
        if (spanTop <= 0) {
            spanTop = 0;
        }
        int width = span.getShowWidth();
        int x = (int) layout.getPrimaryHorizontal(spanStart) + binding.editContent.getTotalPaddingLeft() + pos[0] + (width - mPicLongClickPop.getmWidth()) / 2;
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
                editor.getText().delete(startIndex, startIndex + 1);
                editor.requestLayout();
                NoteGraffitiHelper.getInstance().refreshOpenedGraffitiViewLocation();
                imgLongMenu.put("function", "5");
                sendEvent(imgLongMenu);
            }
        });

    }

    /**
     * Saves the resized image's size after conversion and posts the list item.
     */
    private void saveImgSizeType() {
        ConvertSpan2Json convert = new ConvertSpan2Json(binding.editContent, binding.noteTitle);
        convert.convert(false);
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

    /**
     * Needs the image permission; once granted, saving runs in a coroutine.
     */
    public void saveImage(Context context, ImageSpan imageSpan) {
        if(!PermissionLauncher.Companion.isPermissionsGranted(getActivity(), PermissionLauncher.Companion.getPermissionsImage())) {
            permissionLauncher.launch(PermissionLauncher.Companion.getPermissionsImage(), result -> {
                if(result.isGrantedAll()){
                    CoroutinesHelper.INSTANCE.launch(this, () -> {
                        ImageEditHelper.saveImage(getContext(), imageSpan);
                    });
                }else{
                    showToastByActivity(R.string.pls_open_permission);
                }
            });
            return;
        }

        ImageEditHelper.saveImage(getContext(), imageSpan);
    }

    /**
     * Stores the size type for later images too; setting the span again makes the body lay it out
     * anew.
     */
    private void resizeImage(ImageSpan span, ImageSpan.ImageSpanSizeType bigImg) {
        ConfigManager.getInstance(MainApplication.getInstance())
                .setImageSpanSizeType(bigImg.getNum());
        span.setSizeType(bigImg.getNum());
        int startIndex = binding.editContent.getText().getSpanStart(span);
        binding.editContent.getText().setSpan(span, startIndex, startIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.editContent.requestLayout();
    }

    /**
     * Image editing shows the image bar and hides both bottom bars. Ending it restores the bar for
     * the orientation outside SHOW and refocuses the body.
     */
    public void updateBottomView(boolean isImageEdit) {
        View editBottomBarLand = binding.titleActivityEditLayout.editActivityBottomLl.getRoot();
        View editBottomBarPortrait = binding.editBottomBarPortrait.getRoot();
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

    /**
     * Save and scale are enabled only when the image file exists.
     */
    private void setImageBtnState(){
        if (mClickedImageSpan != null) {
            if (mClickedImageSpan.isFileExist()) {
                binding.titleActivityEditLayout.editActivityBottomImageLl.editActivityIvPicSave.setEnabled(true);
                binding.titleActivityEditLayout.editActivityBottomImageLl.editActivityIvPicScale.setEnabled(true);
            } else {
                binding.titleActivityEditLayout.editActivityBottomImageLl.editActivityIvPicSave.setEnabled(false);
                binding.titleActivityEditLayout.editActivityBottomImageLl.editActivityIvPicScale.setEnabled(false);
            }
        }
    }

    /**
     * The scale icon shows zoom-in while scaling and zoom-out otherwise.
     */
    private void updateScaleBtn() {
        if (mClickedImageSpan != null) {
            if (mClickedImageSpan.isScaling()) {
                binding.titleActivityEditLayout.editActivityBottomImageLl.editActivityIvPicScale.setImageDrawable(getThemeContext().getDrawable(R.drawable.drawable_zoom_in));
            } else {
                binding.titleActivityEditLayout.editActivityBottomImageLl.editActivityIvPicScale.setImageDrawable(getThemeContext().getDrawable(R.drawable.drawable_zoom_out));
            }
        }
    }

    /**
     * Removes smart links before editing.
     */
    private void removeLink() {
        mLinkManager.removeLink(binding.editContent.getText());
    }


    /**
     * Applies the new mode to the screen. It stores graffiti_state, sets keyboard flags and
     * unchecks writing after leaving T-mode, then configures focus, bars, toolbar and canvas for
     * each mode. It ends with edge lines, undo/redo icons and title buttons.
     */
    @Override
    public void onNoteModeChanged() {
        if(getActivity() == null){
            return;
        }
        boolean isLargeScreen = ScreenUtils.isLargeScreenMode(getActivity());
        Logger.i("onNoteModeChanged :: " + mNoteModeManager.getMode());
        if (mNoteModeManager.getMode() != NoteMode.PEN) {
            Utils.save2SharedPreferences("graffiti_state", "1");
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
                // Typing ADD: focuses the body, shows the keyboard, hides toolbar and canvas, and
                // shows the bar for the orientation.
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
                // EDIT coming from PEN saves the canvas span first.
                if (mNoteModeManager.isPenToEdit()) {
                    if (mNoteGraffitiHelper != null) {
                        mNoteGraffitiHelper.saveOldEmptyGraffitiSpan(binding.editContent, mCustomView, engineImplProxy, true, true);
                    }
                }
                //Focus
                focusAbleEditText(binding.editContent,true);
                focusAbleEditText(binding.noteTitle,true);
                if (!binding.noteTitle.hasFocus() && !binding.editContent.hasFocus()) {
                    focusEditText(binding.noteTitle, true);
                    focusEditText(binding.editContent, true);
                }

                binding.editContent.enableMovement();
                if (binding.editContent.length() == 0) {
                    binding.editContent.setSelection(0);
                }

                Logger.d("ZAR--->isClickedFinish: "+isClickedFinish);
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

                // The keyboard is skipped after a toolbar long press or a T-mode exit that came
                // from the keyboard button.
                if (!FloatingViewUtils.getInstance().getIsPerformLongClick()) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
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
                    currentScreenWidth = screenWidth;
                    initPenStatu();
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
                // SHOW without a note stops here, leaving the remaining steps undone.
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
                        binding.titleActivityEditLayout.tvTitleShowDate.setText(noteDate.substring(0, noteDate.indexOf(" ")).trim());
                        binding.titleActivityEditLayout.tvTitleShowTime.setText(noteDate.substring(noteDate.indexOf(" ")).trim());
                    } else {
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

        isHideKeyboardByMode = false;//模式切换后重置

        mNoteGraffitiHelper.checkGraffitiViewEdgeLineIsHideIfNeed(mNoteModeManager.getMode());

        changeTitleEditUndoRedoImg();
        if (!isEditActivity) {
            resetBackMainAndFullScreen();
        }
    }

    /**
     * SHOW adds FLAG_ALT_FOCUSABLE_IM to the window, and every other mode clears it.
     */
    public void setKeyboardEnableByMode() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (mNoteModeManager.getMode() == NoteMode.SHOW) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    /**
     * In pen mode with an auto-growing canvas the body has no padding. Otherwise the bottom
     * padding becomes editBottomHeight, unless it already is or the keyboard is up.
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

    /**
     * Closes tool popups, the shape guide (marking it seen) and the lasso menu.
     */
    private void dismissPop(){
        //点击模式切换的时候收起包括画笔、橡皮等在内的所有弹框
        if(mPopupViewUtils.isPoupShow()){
            mPopupViewUtils.dismissPop();
        }

        if(mAutoShapeDialog != null && mAutoShapeDialog.isShowing()){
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

    /**
     * Sets up the floating toolbar for pen mode: shows it, enables writing outside EditActivity
     * and registers tool callbacks. After layout its colours follow the note's or the restored
     * ids.
     */
    public void setFloatViewUtils(boolean isPadMode) {
        this.isPadMode = isPadMode;
        if(getActivity() == null) {
            return;
        }
        FloatingViewUtils.getInstance().init(getActivity());
        updateUndoRedoState();
        FloatingViewUtils.getInstance().showFloatingWindow();

        FloatingViewUtils.getInstance().setShowWrite(!getForegroundActivity().contains("EditActivity"));
        FloatingViewUtils.getInstance().setWriteVisibility(FloatingViewUtils.getInstance().isShowWrite() ? View.VISIBLE : View.GONE);
        if (!FloatingViewUtils.getInstance().isShowWrite()) {
            SettingsUtils.setNoteEditContent("note_edit_content", 0);
        } else {
            FloatingViewUtils.getInstance().setWritingEnable(Utils.isWritingEnable(getActivity()));
        }
        initToolbarClickListener();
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
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            setBottomEditBarShow((!isPreview && !mNoteModeManager.getMode().equals(NoteMode.PEN) && !isVoiceOn && ScreenUtils.isPad(mContext))?View.VISIBLE:View.GONE);
        } else {
            //底部栏增加限制（非批注模式下显示）
            if (!mNoteModeManager.getMode().equals(NoteMode.PEN)) {
                binding.titleActivityEditLayout.editActivityBottomLl.getRoot().setVisibility((!isPreview && !isVoiceOn) ? View.VISIBLE : View.GONE);
            }
        }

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
        // Hides the keyboard using the body's window token.
        ContextHelperKt.hideInputMethod(getContext(), getEditText().getWindowToken());
    }

    private void showInputMethod() {
        // Shows the keyboard for the title when it has focus, otherwise for the body.
        if(binding.noteTitle != null && binding.noteTitle.hasFocus()) {
            ContextHelperKt.showInputMethod(getContext(), binding.noteTitle);
        } else {
            ContextHelperKt.showInputMethod(getContext(), getEditText());
        }
    }

    @Override
    public void onTextChanged() {
        checkTitleEditFinishState();
        if (isVoicing) {
            return;
        }
        checkIvUndoRedoUpdateState();
        Editable content = binding.editContent.getText();
        String title = binding.noteTitle.getText().toString();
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
        // PEN mode with a visible canvas uses the canvas counts and engine; other modes use the
        // text history.
        boolean isUndo = false;
        boolean isRedo = false;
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

        binding.editBottomBarPortrait.editActivityIvUndo.setEnabled(isUndo);
        binding.editBottomBarPortrait.editActivityIvRedo.setEnabled(isRedo);
    }

    @Override
    public String getNoteInfoUUID() {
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

    /**
     * Registered once; onPause unregisters it.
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

    /**
     * Registered once in initData; onDestroyView unregisters it.
     */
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
        // Bus-triggered save outside SHOW; the observer follows the fragment's lifecycle.
        LiveDataBus.getInstance("com.syteza.notes.SAVE_DATA")
                .observe(this, o -> {
                    if (mNoteModeManager != null && mNoteModeManager.getMode() != NoteMode.SHOW) {
                        saveData();
                    }
                });
    }

    private void registerPenClickReceiver() {
        // Listens for the stylus button click broadcast; PenClickReceiver toggles the eraser on a
        // single short press.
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
        // Voice stopped: re-enables the body, informs mOnStopVoice and saves outside EditActivity.
        // Writing becomes available again when the toolbar exists and writing is possible.
        binding.editContent.setEnabled(true);
        if (mOnStopVoice != null) {
            Logger.d("stop ===> " + isStop);
            mOnStopVoice.onStopVoice(isStop);
        }
        isVoicing = false;
        if (!isEditActivity) {
            saveData();
        }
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
        // Stores the emptiness and forwards it.
        mCustomEmpty = empty;
        if (mOnCustomViewEmpty != null) {
            mOnCustomViewEmpty.setCustomViewEmpty(empty);
        }
    }

    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        // Records the keyboard height. Outside pen mode, padding is 0 with the keyboard and
        // editBottomHeight without it.
        Logger.i("onKeyboardChange isShow: " + isShow);
        if (isShow && ImeUtilsKt.hasIme(binding.editContent)) {
            binding.editContent.setImeHeight(ImeUtilsKt.getImeHeight(binding.editContent));
        }
        if (null == mNoteModeManager || mNoteModeManager.getMode() == NoteMode.PEN) return;
        binding.editContent.setPadding(0, 0, 0, isShow ? 0 : editBottomHeight);
    }

    @Override
    public void onSingleClick() {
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
        // After a day/night change, a visible canvas reopens its part and grows or shrinks by 1 px
        // so it lays out again.
        if (mModeNight != modeNight) {
            if (mCustomView.getVisibility() == View.VISIBLE) {
                ViewGroup.LayoutParams layoutParams = mCustomView.getLayoutParams();
                //涂鸦高度按亮暗模式 +1 / -1 像素，使其重新布局
                if (modeNight) {
                    layoutParams.height = mCustomView.getHeight() + 1;
                } else {
                    layoutParams.height = mCustomView.getHeight() - 1;
                }
                engineImplProxy.openPart(mCustomView, getContentId(), currentPartId);
                mCustomView.setLayoutParams(layoutParams);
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
            if (mNetWorkDialog != null && mNetWorkDialog.isShowing() && ConfigManager.getInstance(getActivity()).getCtaDialogShow() != ConfigManager.CTA_PASS) {
                mNetWorkDialog.dismiss();
                mNetWorkDialog = null;
                showNetworkPremissionDialog();
            }
        }

        dismissSelectPop();
        this.isConfigChanged = true;
        Logger.d("PreviewFragment onConfigurationChanged newConfig ");
        boolean modeNight = DeviceUtils.isModeNight(ApplicationContext.context);
        // A hidden canvas during a night change marks the note for reload on next selection.
        if (mModeNight != modeNight && mCustomView.getVisibility() == View.GONE) {
            isRefreshNoteWhenSelect = true;
        }
        if (mNoteGraffitiHelper != null && mModeNight != modeNight) {
            boolean isInEditScreenOff = (getActivity() instanceof EditActivity) && ((EditActivity) getActivity()).isScreenOff();
            Logger.i("mode night config change start reCreate and reOpen graffiti: isInEditScreenOff = " + isInEditScreenOff);
            // Canvas rebuilding waits 400 ms and is skipped while EditActivity reports the screen
            // off.
            if (!isInEditScreenOff) {
                graffitiReopenHandler.removeCallbacksAndMessages(null);
                graffitiReopenHandler.postDelayed(this::onReOpenPartByNightModeChanged, 400);
            }
        }

        if (null != mPicLongClickPop) {
            mPicLongClickPop.mPopupMenu.dismiss();
            mPicLongClickPop.dismiss();
        }

        mModeNight = modeNight;
        if (mAutoShapeDialog != null && mAutoShapeDialog.isShowing()) {
            mAutoShapeDialog.dismiss();
            showAutoShapeGuideMessageDialog();
        }

        for (SdkCustomView v : engineImplProxy.getOpenedViewMap().values()) {
            if (v != null && v.getVisibility() == View.VISIBLE) {
                v.notifyConfigurationChanged();
            }
        }
        if (null != layoutParams) {
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.dp_70);
        }
        mPopupViewUtils.dismissPop();
        mVoiceClickListener.dismissVoicePop();
        screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        FloatingViewUtils.getInstance().setContext(getActivity());
        refreshFloatPosition();
        if (null == titileDisplayView && binding.titleActivityEditLayout.tvTitleEditName != null) {
            titileDisplayView = binding.titleActivityEditLayout.tvTitleEditName;
        }
        setDarkModeOrBrightMode();
        initEditBottom();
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

        // Rotation hides and re-shows an open keyboard after the body adapts its minimum height.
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

        // The body is at least as tall as the scroll view.
        binding.scrollView.post(() -> binding.editContent.setMinimumHeight(binding.scrollView.getHeight()));
    }

    private void setScrollViewMargin() {
        // Start and end margins from the current resources.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.scrollView.getLayoutParams();
        params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.notes_horizontal_margin));
        params.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.notes_horizontal_margin_end));
        binding.scrollView.setLayoutParams(params);
    }

    private void setTitlePadding() {
        // Horizontal title padding follows the body margin.
        int paddingHorizontal = getResources().getDimensionPixelSize(R.dimen.notes_horizontal_margin);
        binding.noteTitle.setPadding(paddingHorizontal, binding.noteTitle.getPaddingTop(), paddingHorizontal,
                binding.noteTitle.getPaddingBottom());
    }

    /**
     * Rebuilds the floating toolbar when large-screen mode changed, or when the width changed on a
     * large screen. Otherwise a pad updates position and a phone updates width. Without a toolbar
     * only the mode is recorded.
     */
    public void refreshFloatPosition() {
        //大屏和小屏样式不一样，需要单独控制
        boolean largeOriLand = getActivity() != null ? ScreenUtils.isLargeScreenMode(getActivity()) : false;
        //悬浮窗重置
        if (FloatingViewUtils.getInstance().isCreatFloatWindow()) {
            FloatingViewUtils.getInstance().setContext(getActivity());
            Logger.d("onConfigurationChanged largeScreenMode:" + largeOriLand + " ;isPadMode:" + this.isPadMode
                    + "  screenWidth " + screenWidth + " currentScreenWidth:" + this.currentScreenWidth);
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

    private void changeTitleEditUndoRedoImg() {
        // T_MODE hides the undo/redo icons; other modes show them with fresh drawables.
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

    private void setDarkModeOrBrightMode() {
        // Recolours fields, bars, popups and canvases with the theme context after a day/night
        // change.
        resetTodoSpanColor();
        resetVoiceLayoutColor();
        binding.svEditContent.setBackgroundColor(getThemeContext().getResources().getColor(R.color.edit_activity_background));
        binding.emptyPreview.setTextColor(getThemeContext().getResources().getColor(R.color.empty_preview));
        binding.titleActivityEditLayout.getRoot().setBackgroundColor(getThemeContext().getResources().getColor(R.color.edit_activity_background));
        if (!isEditActivity) {
            binding.titleActivityEditLayout.fullScreen.setImageDrawable(getThemeContext().getDrawable(
                    Boolean.TRUE.equals(mainViewModel.isNoteFUllScreen().getValue()) ? R.drawable.drawable_zoom_out : R.drawable.drawable_zoom_in));
        }
        binding.titleActivityEditLayout.backMain.setImageDrawable(getThemeContext().getDrawable(R.drawable.ic_ab_back_zui));
        binding.titleActivityEditLayout.tvTitleShowDate.setTextColor(getThemeContext().getResources().getColor(R.color.title_text_black_color));
        binding.titleActivityEditLayout.tvTitleShowTime.setTextColor(getThemeContext().getResources().getColor(R.color.edit_activity_tv_date_text_color));
        binding.titleActivityEditLayout.ivTitleShowShare.setImageDrawable(getThemeContext().getDrawable(R.drawable.icon_share_note));
        binding.titleActivityEditLayout.tvTitleEditName.setTextColor(getThemeContext().getResources().getColor(R.color.title_text_black_color));
        checkTitleEditFinishState();
        binding.titleActivityEditLayout.editActivityBottomLl.getRoot().setBackgroundColor(getThemeContext().getResources().getColor(R.color.edit_activity_background));
        changeTitleEditUndoRedoImg();
        binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvPic.setImageDrawable(getThemeContext().getDrawable(R.drawable.iv_edit_activity_pic));
        binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvCheck.setImageDrawable(getThemeContext().getDrawable(R.drawable.iv_edit_activity_radio));
        binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvVoice.setImageDrawable(getThemeContext().getDrawable(R.drawable.iv_edit_activity_voice));
        binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvPen.setImageDrawable(getThemeContext().getDrawable(R.drawable.ic_graffiti));

        binding.noteTitle.setBackgroundColor(getThemeContext().getResources().getColor(R.color.edit_activity_background));
        binding.noteTitle.setTextColor(getThemeContext().getResources().getColor(R.color.edit_title_text_color));
        binding.noteTitle.setHintTextColor(getThemeContext().getResources().getColor(R.color.note_hint_text_color));
        binding.noteTitle.setHighlightColor(getThemeContext().getResources().getColor(R.color.text_selection_zui));
        binding.aiNoteVoiceDuration.setTextColor(getThemeContext().getResources().getColor(R.color.item_title_text_color));
        binding.aiNoteDividerLine.setBackgroundColor(getThemeContext().getResources().getColor(R.color.list_item_line));
        binding.aiNoteTitle.setTextColor(getThemeContext().getResources().getColor(R.color.item_title_text_color));
        if (isAiNoteType) {
            if (mNoteInfo != null) dealAiVoiceImage(mNoteInfo.getAiNotesVoicePicture());
        }
        binding.editContent.setTextColor(getThemeContext().getResources().getColor(R.color.edit_content_text_color));
        binding.editContent.setHintTextColor(getThemeContext().getResources().getColor(R.color.note_hint_text_color));
        binding.editContent.setHighlightColor(getThemeContext().getResources().getColor(R.color.text_selection_zui));

        binding.editBottomBarPhone.getRoot().setBackgroundColor(getThemeContext().getResources().getColor(R.color.edit_activity_background));
        binding.editBottomBarPhone.editActivityIvPic.setImageDrawable(getThemeContext().getDrawable(R.drawable.iv_edit_activity_pic));
        binding.editBottomBarPhone.editActivityIvCheck.setImageDrawable(getThemeContext().getDrawable(R.drawable.iv_edit_activity_radio));
        binding.editBottomBarPhone.editActivityIvVoice.setImageDrawable(getThemeContext().getDrawable(R.drawable.iv_edit_activity_voice));
        binding.editBottomBarPhone.editActivityIvPen.setImageDrawable(getThemeContext().getDrawable(R.drawable.ic_graffiti));

        binding.editBottomBarPortrait.getRoot().setBackgroundColor(getThemeContext().getResources().getColor(R.color.edit_activity_background));
        binding.editBottomBarPortrait.editActivityIvUndo.setImageDrawable(getThemeContext().getDrawable(R.drawable.drawable_undo));
        binding.editBottomBarPortrait.editActivityIvRedo.setImageDrawable(getThemeContext().getDrawable(R.drawable.drawable_redo));
        binding.editBottomBarPortrait.editActivityIvPic.setImageDrawable(getThemeContext().getDrawable(R.drawable.iv_edit_activity_pic));
        binding.editBottomBarPortrait.editActivityIvCheck.setImageDrawable(getThemeContext().getDrawable(R.drawable.iv_edit_activity_radio));
        binding.editBottomBarPortrait.editActivityIvVoice.setImageDrawable(getThemeContext().getDrawable(R.drawable.iv_edit_activity_voice));
        binding.editBottomBarPortrait.editActivityIvPen.setImageDrawable(getThemeContext().getDrawable(R.drawable.ic_graffiti));

        layoutRubber.setBackground(getResources().getDrawable(R.drawable.popup_background));
        rubberSizeSmall.setBackground(getResources().getDrawable(R.drawable.rubber_very_small_size_check));
        rubberSizeMiddle.setBackground(getResources().getDrawable(R.drawable.rubber_small_size_check));
        rubberSizeLarge.setBackground(getResources().getDrawable(R.drawable.rubber_middle_size_check));
        rubberSizeExtralarge.setBackground(getResources().getDrawable(R.drawable.rubber_big_size_check));
        viewClear.setBackground(getResources().getDrawable(R.color.clear_line_color));
        rubberTypePoint.setBackground(getResources().getDrawable(R.drawable.rubber_pen_ischeck1));
        rubberTypeLine.setBackground(getResources().getDrawable(R.drawable.rubber_pen_ischeck2));
        rubberTypeAll.setBackground(getResources().getDrawable(R.drawable.rubber3));
        layoutRubber.setBackground(getThemeContext().getResources().getDrawable(R.drawable.popup_background));
        rubberSizeSmall.setBackground(getThemeContext().getResources().getDrawable(R.drawable.rubber_very_small_size_check));
        rubberSizeMiddle.setBackground(getThemeContext().getResources().getDrawable(R.drawable.rubber_small_size_check));
        rubberSizeLarge.setBackground(getThemeContext().getResources().getDrawable(R.drawable.rubber_middle_size_check));
        rubberSizeExtralarge.setBackground(getThemeContext().getResources().getDrawable(R.drawable.rubber_big_size_check));
        viewClear.setBackground(getThemeContext().getResources().getDrawable(R.color.clear_line_color));
        rubberTypePoint.setBackground(getThemeContext().getResources().getDrawable(R.drawable.rubber_pen_ischeck1));
        rubberTypeLine.setBackground(getThemeContext().getResources().getDrawable(R.drawable.rubber_pen_ischeck2));
        rubberTypeAll.setBackground(getThemeContext().getResources().getDrawable(R.drawable.rubber3));

        layoutDisk.setBackground(getResources().getDrawable(R.drawable.popup_background));
        colorLine.setBackground(getResources().getDrawable(R.color.clear_line_color));
        layoutDisk.setBackground(getThemeContext().getResources().getDrawable(R.drawable.popup_background));
        colorLine.setBackground(getThemeContext().getResources().getDrawable(R.color.clear_line_color));

        layoutSwitch.setBackground(getResources().getDrawable(R.drawable.popup_background));
        switchTitle.setTextColor(getResources().getColor(R.color.voice_view_text));
        layoutSwitch.setBackground(getThemeContext().getResources().getDrawable(R.drawable.popup_background));
        switchTitle.setTextColor(getThemeContext().getResources().getColor(R.color.voice_view_text));

        for (SdkCustomView customView : mCustomViews) {
            if (!FastClickUtil.isInTestState()) {
                customView.setBackgroundColor(getThemeContext().getResources().getColor(R.color.graffiti_board_bg_no_alpha_color));
            }
        }
    }

    private void updateFloatToolState() {
        // After canvases are rebuilt, reapplies toolbar colours and the active pen or shape style
        // from the note.
        if (mCustomView == null) {
            Logger.e("customView is null.") ;
            return;
        }
        if (mNoteInfo != null) {
            if (penColorId != 0) {
                setFloatBarDarkModeOrBrightMode();
            }

            mCustomView.post(() -> {
                if (mNoteInfo != null) {
                    FloatingViewUtils.getInstance().setDarkModeOrBrightMode(mNoteInfo.getPenType(), mNoteInfo.getPenColor(),
                            mNoteInfo.getWaterPenColor(), mNoteInfo.getAutoShapeColor(), mFloatBarMenuFlag, (int) mNoteInfo.getRubberType());
                }
            });
            if (mNoteInfo.getPenColor() != 0 && mNoteInfo.getWaterPenColor() != 0 && mNoteInfo.getAutoShapeColor() != 0) {
                if (penColorId != 0) {
                    if (mFloatBarMenuFlag == 4 && mAutoShape) {   // 自动图形
                        updateToolBarColor(autoShapeColorId);
                        mAutoShapeColor = getResources().getString(autoShapeColorId);
                        mCustomView.post(() -> setPenStyle(mAutoShapeColor, mAutoShapePenSize));
                    } else if (mFloatBarMenuFlag == 1) {  // 钢笔
                        mCustomView.post(() -> setPenSelect());
                    }
                }
            }
        } else {
            mCustomView.post(() -> FloatingViewUtils.getInstance().setDarkModeOrBrightMode(mPenType, mPenColorId,
                    mWaterPenColorId, mAutoShapeColorId, mFloatBarMenuFlag, mRubberType));
        }
    }


    public void emptyPreview(boolean show) {
        // Shows or hides only the empty-preview text.
        binding.emptyPreview.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void addContentData(String result) {
        // Appends text to the body.
        binding.editContent.append(result);
    }

    /**
     * @return talkback状态
     */
    public static boolean getTalkBackState() {
        // True when touch exploration is on.
        AccessibilityManager mAccessibilityManager = (AccessibilityManager) Utils.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (mAccessibilityManager != null) {
            return mAccessibilityManager.isTouchExplorationEnabled();
        }

        return false;
    }

    // 获取前台Activity名称
    @SuppressLint("MissingPermission")
    public String getForegroundActivity() {
        // 如果 getActivity() 返回 null，说明 Fragment 未绑定到 Activity，返回默认值
        if (getActivity() == null) {
            return "EmptyActivity";
        }

        // Names the top activity of the first running task. A detached fragment gives
        // EmptyActivity, and a null top activity gives EditActivity or MainActivity by
        // isEditActivity.
        @SuppressLint("WrongConstant")
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // 获取当前正在运行的任务
            List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
            if (runningTasks != null && runningTasks.size() > 0) {
                // 获取前台Activity
                ComponentName componentName = runningTasks.get(0).topActivity;
                if (componentName == null) {
                    Logger.d("componentName is null");
                    return isEditActivity ? "EditActivity" : "MainActivity";
                }

                Logger.d("componentName: " + componentName.getClassName());
                return componentName.getClassName();
            }
        }

        return "EmptyActivity";
    }

    /**
     * 打开 或者 关闭 橡皮擦
     */
    public void brushShortcuts() {
        // Toggles between eraser and pen using the toolbar's eraser flag.
        isEnterRubber(!FloatingViewUtils.getInstance().isRubberFlag());
    }

    // 在橡皮擦和笔之间切换
    private void isEnterRubber(boolean isEnterRubber) {
        // Entering the eraser needs the pen active; leaving needs the eraser active. Each switch
        // applies stored settings, selects the tool when the engine confirms it, closes popups and
        // reports ZSL106.
        HashMap<String, String> hashMap = new HashMap<>();
        fingerOrPen(hashMap);
        Logger.d("engineImplProxy: " + engineImplProxy);
        if (isEnterRubber) {
            Logger.d("penFlag: " + FloatingViewUtils.getInstance().isPenFlag() + ";  rubberFlag: " + FloatingViewUtils.getInstance().isRubberFlag());
            if (!FloatingViewUtils.getInstance().isPenFlag() || FloatingViewUtils.getInstance().isRubberFlag()) {
                return;
            }
            mFloatBarMenuFlag = 2;
            if (mRubberType == R.id.rubber_type_point) {
                setRadioBtnEnable(rgRubberSize, true);
                rgRubberSize.setAlpha(1.0f);
                mRubberType = R.id.rubber_type_point;
                engineImplProxy.setEraserSize(mCustomView, mRubberSize);
                rgRubberSize.check(mRubberSize);
                FloatingViewUtils.getInstance().setRubberBackground(getThemeContext().getDrawable(R.drawable.rubber_pen_ischeck1));
            } else if (mRubberType == R.id.rubber_type_line) {
                FloatingViewUtils.getInstance().setRubberBackground(getThemeContext().getDrawable(R.drawable.rubber_pen_ischeck2));
                setRadioBtnEnable(rgRubberSize, false);
                rgRubberSize.setAlpha(0.2f);
                engineImplProxy.setEraserLineMode(mCustomView, mRubberSize);
            }
            engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.ERASER);
            Logger.d("enterRubbergetDoodleType: " + engineImplProxy.getDoodleType(mCustomView));
            if (engineImplProxy.getDoodleType(mCustomView) == PointerTool.ERASER) {
                FloatingViewUtils.getInstance().selectToolbar(R.id.toolbar_rubber);
                setEraserCheckedChangeListener();
            }

            hashMap.put("state", "2");
        } else {
            Logger.d("penFlag: " + FloatingViewUtils.getInstance().isPenFlag() + ";  rubberFlag: " + FloatingViewUtils.getInstance().isRubberFlag());
            if (!FloatingViewUtils.getInstance().isRubberFlag() || FloatingViewUtils.getInstance().isPenFlag()) {
                return;
            }
            mFloatBarMenuFlag = 1;
            if (mPenType == INPUT_TYPE_PEN) {
                engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.PEN);
                mPenColor = getResources().getString(penColorId);
                setPenStyle(mPenColor, mPenSize);
                mNoteInfo.setPenColor(penColorId);
                mNoteInfo.setPenSize(mPenSize);
                updateToolBarColor(penColorId);
            } else {
                engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.HIGHLIGHTER);
                mWaterPenColor = getResources().getString(waterPenColorId);
                setPenStyle(mWaterPenColor, mWaterPenSize);
                setHighLighterPenStyle(mWaterPenColor, mWaterPenSize);
                mNoteInfo.setWaterPenColor(waterPenColorId);
                if (mWaterPenSize == 0) mWaterPenSize = R.id.pen_size_middle;
                mNoteInfo.setWaterPenSize(mWaterPenSize);
                updateToolBarColor(waterPenColorId);
            }
            Logger.d("enterPen getDoodleType : " + engineImplProxy.getDoodleType(mCustomView));
            if (engineImplProxy.getDoodleType(mCustomView) == PointerTool.PEN || engineImplProxy.getDoodleType(mCustomView) == PointerTool.HIGHLIGHTER) {
                FloatingViewUtils.getInstance().selectToolbar(R.id.toolbar_pen);
                setPenCheckedChangeListener();
            }

            hashMap.put("state", "1");
        }

        if (mPopupViewUtils.isPoupShow()) {
            mPopupViewUtils.dismissPop();
        }

        UeAnalyze.getInstance().onAppEvent("ZSL106", hashMap);
        Logger.d("UeAnalyze ZSL106 switchRubber: " + hashMap);
    }

    private void fingerOrPen(HashMap<String, String> hashMap) {
        // Stylus input gives trigger "2" with the stored pen_sn (default "sn") and a fixed name;
        // finger input gives "1" with "NA".
        boolean isStylus = mNoteModeManager.getStylusPenType();
        String sn;
        String name;
        if (!isStylus) {
            sn = "NA";
            name = "NA";
            hashMap.put("trigger", "1");
            hashMap.put("sn", sn);
            hashMap.put("name", name);
        } else {
            sn = (String) SPUtils.get(ApplicationContext.context, "pen_sn", "sn");
            name = "Example Stylus";
            hashMap.put("trigger", "2");
            hashMap.put("sn", sn);
            hashMap.put("name", name);
        }
    }

    private void setBottomEditBarShow(int visual) {
        // Sets visibility of the portrait bar only.
        Logger.i("setBottomEditBarShow:: " + visual);

        binding.editBottomBarPortrait.getRoot().setVisibility(visual);
    }

    public void setScreenLockCreateFinshListener(screenLockCreateFinshListener screenLockCreateFinshListener) {
        this.screenLockCreateFinshListener = screenLockCreateFinshListener;
    }

    // 若结束悬停，则回复笔模式
    private void initHoverStateListener(){
        // Hovering with the stylus button pressed enters the eraser; a hover without it, or
        // leaving hover, returns to the pen.
        if(mCustomView!= null){
            mCustomView.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent motionEvent) {
                    int action = motionEvent.getAction();
                    int buttonState = motionEvent.getButtonState();
                    Logger.d("motionEvent.getAction(): " + action + "; motionEvent.getButtonState(): " + buttonState);
                    switch (action) {
                        case MotionEvent.ACTION_HOVER_MOVE:
                            if (buttonState == MotionEvent.BUTTON_STYLUS_PRIMARY && !isQuicktoRubber) { // 按下笔按钮 进入橡皮擦模式
                                isQuicktoRubber = true;
                                isEnterRubber(true);
                            } else if (buttonState == 0 && isQuicktoRubber) {
                                isQuicktoRubber = false;
                                isEnterRubber(false);
                            }
                            break;
                        case MotionEvent.ACTION_HOVER_EXIT:
                            if (buttonState == 0 && isQuicktoRubber) {
                                isQuicktoRubber = false;
                                isEnterRubber(false);
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
    }

    void checkTitleEditFinishState() {
        // Finish is enabled unless title and body are blank with no to-do, and dims to 0.4 when
        // disabled. The text colour follows the EditActivity screen-off state.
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
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == Constants.REQUEST_CAMERA_CODE) {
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
                    boolean isLand = com.syteza.notes.main.utils.DeviceUtils.isOrientationLand(getActivity());
                    if (isLand) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        bottomLayoutPor.setVisibility(View.VISIBLE);
                    }
                } else if (requestCode == Constants.REQUEST_ALBUM_CODE) {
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
        // Shows the edge lines of the canvas for partId and hands it to the container.
        if (graffitiPartId == null) {
            Logger.e("partId must not be null!!!");
            return;
        }
        SdkCustomView sdkCustomView = engineImplProxy.getOpenedViewById(graffitiPartId);
        if (sdkCustomView == null) {
            Logger.e("hit span sdkCustomView is null...");
            return;
        }
        sdkCustomView.edgeLineDisplay(true, true);
        binding.rlContainer.setCustomView(sdkCustomView);
    }

    private void releasePreSdkCustomViews() {
        // Detaches and removes every pooled canvas. The engine re-creates the note's package
        // before its available views are cleared.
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
        // Rebuilds canvases after a night change. It remembers the current part and opened parts,
        // reopens those still present in the body and restores offsets, and in PEN mode rebinds
        // the current one.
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
                if (emptyGraffitiSpan != null && emptyGraffitiSpan.getGraffitiContentOffsetY() != 0) {
                    Logger.i("offsetY = " + emptyGraffitiSpan.getGraffitiContentOffsetY() + " hashcode = " + sdkCustomView.hashCode());
                    sdkCustomView.clamView(emptyGraffitiSpan.getGraffitiContentOffsetY());
                }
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
        // Lets the container intercept touches.
        if (binding != null && binding.rlContainer != null) {
            binding.rlContainer.setIsInterceptTouchEvent(intercept);
        }
    }

    private void updateCurrentSdkCustomView(final SdkCustomView sdkCustomView) {
        // Switches the current canvas, saving the previous one's span first in PEN mode. It then
        // re-attaches hover and scroll listeners and applies the stored tool.
        if (sdkCustomView == null) {
            Logger.i("updateCurrentView sdkCustomView is null.");
            return;
        }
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
        // True outside SHOW.
        if (mNoteModeManager == null) return false;
        if (mNoteModeManager.getMode() != NoteMode.SHOW) {
            return true;
        }
        return false;
    }

    public boolean hasNoteChanged() {
        // Outside SHOW: changed text or sizes, a focused body or changed drawings.
        if (mNoteModeManager.getMode() != NoteMode.SHOW) {
            boolean textChanged = getEditText().isDataChanged();
            boolean textSizeChanged = getEditText().isSpanSizeChanged();
            if (textChanged || textSizeChanged || getEditText().isFocused() || isGraffitiContentChanged) {
                return true;
            }
        }
        return false;
    }

    private void setBackMainAutoVisible() {
        // Hides back when it overlaps the visible top bar.
        int backMainRight = binding.titleActivityEditLayout.backMain.getRight();
        int unDoLeft = binding.titleActivityEditLayout.editActivityBottomLl.getRoot().getLeft();
        Logger.d("backMainRight = " + backMainRight + " unDoLeft = " + unDoLeft);
        if (backMainRight > unDoLeft && binding.titleActivityEditLayout.editActivityBottomLl.getRoot().getVisibility() == View.VISIBLE) {
            binding.titleActivityEditLayout.backMain.setVisibility(View.INVISIBLE);
        } else {
            binding.titleActivityEditLayout.backMain.setVisibility(View.VISIBLE);
        }
    }

    boolean endEditing() {
        // Clicks finish when visible; returns whether it did.
        if (getView() != null) {
            View finishView = getView().findViewById(R.id.tv_title_edit_finish);
            if (finishView.getVisibility() == View.VISIBLE) {
                finishView.performClick();
                return true;
            }
        }
        return false;
    }

    /**
     * Pen button broadcast: a single short press toggles the eraser when this fragment's activity
     * is in front.
     */
    public class PenClickReceiver extends BroadcastReceiver {

        private PenClickReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getExtras() != null) {
                boolean isLongClick = (Boolean) intent.getExtras().get("lenovo.intent.extra.LENOVO_LONGLICK_STATE");
                int keyTimesState = (int) intent.getExtras().get("lenovo.intent.extra.DEVICE_KEYTIMES_STATE");
                Logger.d("PenClickReceiver intent.getAction: " + intent.getAction() + ";  isLongClick: " + isLongClick + ";  keyTimesState: " + keyTimesState);
                if ("lenovo.intent.action.INPUT_DEVICE_CLICK_STATE_CHANGED".equals(intent.getAction())) {
                    if (!isLongClick && (keyTimesState == 1)
                            && (getActivity() != null)
                            && (getForegroundActivity().contains(getActivity().getLocalClassName()))) {
                        brushShortcuts();
                    }
                }
            }
        }
    }

    /**
     * Rewrites the saved file with the decoded bitmap as JPEG at quality 100 when the decoded one
     * is narrower than the file.
     */
    private class SaveBigPicturePath implements Runnable {
        private final Bitmap bitmap;
        private File file;

        private SaveBigPicturePath(Bitmap bitmap, File file) {
            this.bitmap = bitmap;
            this.file = file;
        }

        @Override
        public void run() {
            Bitmap originBitmap = BitmapFactory.decodeFile(file.getPath());
            if (originBitmap != null) {
                Logger.e("SaveBigPicturePath bitmap " + bitmap);
                Logger.i("SaveBigPicturePath bitmap width = " + bitmap.getWidth() + " ,originBitmap width = " + originBitmap.getWidth());
                if (bitmap.getWidth() < originBitmap.getWidth()) {
                    try {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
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

    /**
     * Inserts the decoded image at the caret on the UI thread: it replaces a selection, appends
     * when there is no caret, or goes through insertImageSpan.
     */
    private class SetImageSpanRunnable implements Runnable {

        private final Bitmap bitmap;
        private File file;

        private SetImageSpanRunnable(Bitmap bitmap, File file) {
            this.bitmap = bitmap;
            this.file = file;
        }

        @Override
        public void run() {
            mLoadView.dismiss();
            if (ImageUtils.checkBitmap(bitmap)) {
                if (mNoteInfo == null) {
                    Logger.w("mNoteInfo is null");
                    setNoteInfo(new Note(true));
                }
                ImageSpan imageSpan = new ImageSpan(bitmap);
                imageSpan.setSizeType(ConfigManager.getInstance(MainApplication.getInstance().getApplicationContext()).getImageSpanSizeType());
                imageSpan.setPath(mNoteInfo.getImgFolder(), file.getName());
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("\uFFFC\n");
                spannableStringBuilder.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Selection selection = new Selection(binding.editContent);
                Editable editable = binding.editContent.getEditableText();
                if (editable == null) {
                    return;
                }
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
                    if (endOfLineWidth <= imageSpan.getShowWidth()) {
                        forceNewLine = true;
                    } else if (selectionEnd == selectLineStart) {
                        ImageSpan[] imageSpansAfterCursor = editable.getSpans(selectionEnd, selectionEnd + 1, ImageSpan.class);
                        if (imageSpansAfterCursor.length > 0
                                && imageSpansAfterCursor[0].getShowHeight() > imageSpan.getShowHeight()) {
                            forceNewLine = true;
                        }
                    } else {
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
                    if (lengthInThisLine == 1
                            && Utils.isNextLineChar(editable.subSequence(selectLineStart, selectLineEnd).toString())) {
                        newSelectionStart = selectLineStart;
                    } else if (newSelectionStart != selectLineStart) {
                        editable.insert(newSelectionStart, "\n");
                        newSelectionStart++;
                    }
                } else {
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

    /**
     * Shows the loaded note: its title, the body the view model converted, then the mode it opens
     * in. Neither field counts the text set here as the user's change.
     */
    private void showSpannable(Spannable spannable, NoteMode noteMode) {
        // The ignore flags keep this load out of history.
        voiceViewModel.setIgnoreTitleEditorChanged(true);
        binding.noteTitle.setText(mNoteInfo == null ? "" : mNoteInfo.getTitle());
        voiceViewModel.setIgnoreTitleEditorChanged(false);
        binding.editContent.ignoreTextChanged = true;
        binding.editContent.setText(spannable);
        binding.editContent.ignoreTextChanged = false;
        binding.editContent.setDataChanged(false);
        binding.editContent.setVisibility(View.VISIBLE); // hidden by setDataId until the note is shown
        binding.editContent.post(mNoteGraffitiHelper::openLocalVisibleGraffitiSpan); // drawings in view open once laid out
        if (noteMode != null && mNoteModeManager.getMode() != NoteMode.ADD) { // a new note stays open for typing
            mNoteModeManager.setMode(noteMode);
        }
    }

    /**
     * The smart links found in the body (mHandler) are set on it in show mode.
     */
    private void spanEditText(List<BubbleEntity> entities) {
        // Skipped without an activity, without entities or outside SHOW.
        if (getActivity() == null || entities == null || mNoteModeManager.getMode() != NoteMode.SHOW) {
            return;
        }
        mLinkManager.setOnSpanTextListener(spannableString -> {
            binding.editContent.ignoreTextChanged = true;
            binding.editContent.setText(spannableString);
            binding.editContent.ignoreTextChanged = false;
            binding.editContent.setDataChanged(false);
        });
        mLinkManager.spanText(getActivity(), binding.editContent.getText(), entities);
    }

    /**
     * Draws the AI note's voice wave from its stored volumes (numbers separated by commas).
     */
    private void dealAiVoiceImage(String picture) {
        // Brackets are stripped; a bad number stops drawing.
        if (TextUtils.isEmpty(picture)) {
            return;
        }
        String[] parts = picture.replace("[", "").replace("]", "").split(",");
        float[] volumes = new float[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                volumes[i] = Float.parseFloat(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            Logger.e("dealAiVoiceImage: " + e.getMessage());
            return;
        }
        binding.aiNoteVoicePicture.setDataAndShow(volumes);
    }

    /**
     * The finger-painting switch is usable only while a stylus is connected; checked again when
     * the pen connects or leaves.
     */
    public void updateBluetoothStatus() {
        // Only a checked switch is updated.
        if (switchWidget != null && switchWidget.isChecked()) {
            switchWidget.setEnabled(BluetoothUtils.getInstance(mContext).isPenConnect());
        }
    }
}
