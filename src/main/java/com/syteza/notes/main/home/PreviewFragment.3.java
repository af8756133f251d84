package com.syteza.notes.main.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.syteza.notes.analyze.UeAnalyze;
import com.syteza.notes.main.R;
import com.syteza.notes.main.databinding.FragmentPreviewBinding;
import com.syteza.notes.main.edit.NoteMode;
import com.syteza.notes.main.edit.NoteModeListener;
import com.syteza.notes.main.edit.NoteModeManager;
import com.syteza.notes.main.sdk.EngineImplProxy;
import com.syteza.notes.main.ui.edit.LinkManager;
import com.syteza.notes.main.ui.edit.spans.EmptyGraffitiSpan;
import com.syteza.notes.main.ui.edit.undoredo.CommandExecutor;
import com.syteza.notes.main.ui.viewmodel.GraffitiViewUtil;
import com.syteza.notes.main.ui.viewmodel.NoteGraffitiHelper;
import com.syteza.notes.main.ui.viewmodel.PopupViewUtils;
import com.syteza.notes.main.ui.viewmodel.VoiceViewModel;
import com.syteza.notes.main.utils.BluetoothUtils;
import com.syteza.notes.main.utils.DeviceUtils;
import com.syteza.notes.main.utils.DoublePointClickHelper;
import com.syteza.notes.main.utils.FloatingViewUtils;
import com.syteza.notes.main.utils.KeyboardChangeListener;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.main.widget.ColorAdpter;
import com.syteza.notes.main.widget.ColorGridView;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.main.widget.tuya.SdkCustomView;
import com.syteza.notes.utils.DisplayUtils;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.ScreenUtils;
import dagger.hilt.android.AndroidEntryPoint;
import java.util.HashMap;

/**
 * Note screen that wires the title and content editors to one shared undo executor and one mode
 * manager, the phone, portrait and landscape bottom bars, and the pen, eraser, color and switch
 * popups.
 */
@AndroidEntryPoint
public class PreviewFragment extends Hilt_PreviewFragment<FragmentPreviewBinding> implements NoteModeListener,
        View.OnClickListener, NotesEditText.NoteEditImageListener, NotesEditText.TextChangeListener,
        View.OnFocusChangeListener, VoiceViewModel.StopVoiceInterface, GraffitiViewUtil.onCustomViewEmpty,
        KeyboardChangeListener.KeyboardListener, DoublePointClickHelper.DoublePointClickListener {
    private Context mContext;
    private SdkCustomView mCustomView;
    private PopupViewUtils mPopupViewUtils;
    private LinkManager mLinkManager;
    public NoteModeManager mNoteModeManager;
    private EngineImplProxy engineImplProxy;
    public boolean isVoicing;
    private boolean isVertical;
    private ViewGroup.LayoutParams layoutParams;
    private View penInflater;
    private View autoShapeInflater;
    private View eraserInflater;
    private View colorInflater;
    private View switchInflater;
    private Switch switchWidget;
    private RadioGroup rgPenImg;
    private RadioGroup rgPenSize;
    private RadioGroup autoShapeSize;
    private RadioGroup rgRubberSize;
    private RadioGroup rgRubberType;
    private ConstraintLayout layoutRubber;
    private RadioButton rubberSizeSmall;
    private RadioButton rubberSizeMiddle;
    private RadioButton rubberSizeLarge;
    private RadioButton rubberSizeExtralarge;
    private View viewClear;
    private RadioButton rubberTypePoint;
    private RadioButton rubberTypeLine;
    private CheckBox rubberTypeAll;

    private GridView colorPicker;
    private RadioGroup rgPenColor;
    private LinearLayout layoutDisk;
    private View colorLine;
    private RadioButton colorPickBlue;
    private RadioButton colorPickRed;
    private RadioButton colorPickOrange;
    private RadioButton colorPickYellow;
    private RadioButton colorPickGreen;
    private RadioButton colorPickBlack;
    private RelativeLayout layoutSwitch;
    private TextView switchTitle;
    private Drawable fluextrasmall;
    private Drawable flusmall;
    private Drawable flumiddle;
    private Drawable flularge;
    private Drawable fluextralarge;
    private Drawable watextrasmall;
    private Drawable watsamll;
    private Drawable watmiddle;
    private Drawable watlarge;
    private Drawable watextralarge;
    private ColorAdpter mColorAdapter;
    private ColorGridView gridview;
    private final CommandExecutor mCommandExecutor;
    private final TextView.OnEditorActionListener mEditActionListener;
    private final TextWatcher mTitleWatcher;
    private final View.OnTouchListener onTextTouchListener;

    public interface onCustomViewEmpty {
        void setCustomViewEmpty(boolean isEmpty);
    }

    /**
     * Needs binding and mContext set before it runs, since ScreenUtils.isPad(mContext) and the
     * bottom-bar setup read them. The executor and mode manager are attached to both editors
     * before any listener can fire.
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
        // The title and content editors are registered with the executor under separate keys, so
        // each keeps its own undo target.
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

        // The branch order matters: landscape split window wins over PC mode, and only after both
        // fail does the pad check decide whether voice is shown.
        if (DeviceUtils.isPhoneLandMultiWindow(requireActivity())) {
            binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvVoice.setVisibility(View.GONE);
            LinearLayout bottomBar = binding.titleActivityEditLayout.editActivityBottomLl.getRoot();
            if (bottomBar != null) {
                // The loop stops one short, so the last child of the bar keeps its original start
                // margin.
                for (int i = 0; i < bottomBar.getChildCount() - 1; i++) {
                    if (bottomBar.getChildAt(i) != null) {
                        // This cast holds because every child of a LinearLayout carries
                        // LinearLayout.LayoutParams.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomBar.getChildAt(i).getLayoutParams();
                        params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.edit_bar_icon_marin_land_split_window));
                        bottomBar.getChildAt(i).setLayoutParams(params);
                    }
                }
            }
        } else if (DeviceUtils.isPCMode()) {
            binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvVoice.setVisibility(View.GONE);
        } else {
            // Outside split window and PC mode, voice input is shown on pads only.
            if (ScreenUtils.isPad(mContext)) {
                binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvVoice.setVisibility(View.VISIBLE);
            } else {
                binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvVoice.setVisibility(View.GONE);
            }
        }

        // Landscape shows the full-screen toggle and hides back. Portrait uses INVISIBLE so the
        // toggle still reserves its space.
        if (DeviceUtils.isOrientationLand(getActivity())) {
            binding.titleActivityEditLayout.fullScreen.setVisibility(View.VISIBLE);
            binding.titleActivityEditLayout.backMain.setVisibility(View.GONE);
            // The icon depends on whether the foreground activity name contains "EditActivity",
            // not on this fragment's own state.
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
        // The popup contents are inflated with no parent, so they stay detached until a popup
        // shows them.
        penInflater = View.inflate(getContext(), R.layout.penpop, null);
        autoShapeInflater = View.inflate(getContext(), R.layout.layout_autoshape, null);
        isVertical = false;
        eraserInflater = View.inflate(getContext(), R.layout.layout_clear, null);
        colorInflater = View.inflate(getContext(), R.layout.color_disk, null);
        switchInflater = View.inflate(getContext(), R.layout.layout_switch, null);
        switchWidget = switchInflater.findViewById(R.id.switchWidget);
        // A missing preference counts as "1", so the switch starts checked. Only a checked switch
        // is tied to pen connection for enabling; an unchecked one keeps its default enabled
        // state.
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

        // The first five brush drawables go through the theme-aware loader at dp_32. The other
        // five are loaded unscaled from resources.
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

        // This is the same view as colorPicker, since both come from R.id.color_picker.
        gridview = colorInflater.findViewById(R.id.color_picker);
        mColorAdapter = new ColorAdpter(mContext, ColorAdpter.getResourcesId(mContext, R.array.penColor));

        View.OnTouchListener penTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is consumed. Move and up events return false and pass through.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // This block runs once, because "first_create_doodle" is set to "1" right
                    // after it. A stylus touch checks the switch only when no pen is connected,
                    // and a finger touch always checks it. Either way, the switch is enabled only
                    // while a pen is connected.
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
                    // Focus leaves the content editor before the mode switches to PEN.
                    focusEditText(binding.editContent, false);
                    //是否插入了空的涂鸦
                    EmptyGraffitiSpan[] graffitiSpans = binding.editContent.getText().getSpans(
                            0,
                            binding.editContent.length() - 1,
                            EmptyGraffitiSpan.class);
                    // A new graffiti view is inserted only when the content holds no
                    // EmptyGraffitiSpan, so repeated pen taps don't stack empty placeholders.
                    if (graffitiSpans == null || graffitiSpans.length == 0) {
                        NoteGraffitiHelper.getInstance().onInsertNewGraffitiView();
                    }
                    // The mode changes after any graffiti view is inserted, so PEN mode starts
                    // with a canvas present.
                    mNoteModeManager.setMode(NoteMode.PEN);
                    UeAnalyze.getInstance().onAppEvent("ZNO119", hashMap);
                    return true;
                }
                return false;
            }
        };

        // All three pen buttons share one listener, so the first-use switch logic runs once no
        // matter which bar is used.
        binding.editBottomBarPhone.editActivityIvPen.setOnTouchListener(penTouchListener);
        binding.editBottomBarPortrait.editActivityIvPen.setOnTouchListener(penTouchListener);
        binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvPen.setOnTouchListener(penTouchListener);
    }

    /**
     * Scales the image to the dp_32 dimension using the themed context, so the result follows the
     * current theme.
     */
    private Drawable getHeightLightDrawable(int resId) {
        return DisplayUtils.png2Drawable(getThemeContext(), resId, this.getResources().getDimension(R.dimen.dp_32));
    }

    //region undo redo action
    private void noteUndo() {
        if (isVoicing) {
            return;
        }
        Logger.i("note Undo..., mode: " + mNoteModeManager.getMode());
        if (mNoteModeManager.getMode() == NoteMode.ADD || mNoteModeManager.getMode() == NoteMode.EDIT) {
            unDoClickListener();
        } else if (mNoteModeManager.getMode() == NoteMode.PEN) {
            if (mCustomView.getVisibility() == View.VISIBLE && mCustomView.mUndoCount > 0) {
                engineImplProxy.unDo(mCustomView);
                // true marks this refresh as an undo; noteRedo passes false.
                mCustomView.refreshUndoRedoCount(true);
                // An open pen popup is closed after the canvas changes.
                if (mPopupViewUtils.isPoupShow()) {
                    mPopupViewUtils.dismissPop();
                }
            }
        }
    }

    /**
     * Mirrors noteUndo: skipped while voicing, text redo in ADD and EDIT, and canvas redo in PEN
     * only with a visible view and a positive redo count.
     */
    private void noteRedo() {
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
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.noteTitle.getLayoutParams();
        if (ScreenUtils.isPad(mContext)) {
            params.setMargins(0, mContext.getResources().getDimensionPixelOffset(R.dimen.dp_25), 0, 0);
        }
        binding.noteTitle.setLayoutParams(params);
    }

    /**
     * Pad in landscape shows the action-bar icons and hides the phone bar. Pad in portrait changes
     * nothing here. Non-pad hides both the bottom edit bar and the action-bar icons.
     */
    private void initEditBottom() {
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
     * Only picture, check, voice and pen are toggled. Undo and redo keep their visibility.
     */
    private void setEditLayoutActionBarVisible(int visibility) {
        Logger.i("setEditLayoutActionBarVisible visible = " + visibility);
        binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvPic.setVisibility(visibility);
        binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvCheck.setVisibility(visibility);
        binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvVoice.setVisibility(visibility);
        binding.titleActivityEditLayout.editActivityBottomLl.editActivityIvPen.setVisibility(visibility);
    }
}
