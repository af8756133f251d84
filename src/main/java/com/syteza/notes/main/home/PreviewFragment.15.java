package com.syteza.notes.main.home;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.lenovo.api.stylusdraw.DoodlePaint;
import com.evtatec.iink.PointerTool;
import com.syteza.notes.analyze.UeAnalyze;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.main.R;
import com.syteza.notes.main.databinding.FragmentPreviewBinding;
import com.syteza.notes.main.edit.NoteModeListener;
import com.syteza.notes.main.edit.NoteModeManager;
import com.syteza.notes.main.sdk.EngineImplProxy;
import com.syteza.notes.main.ui.viewmodel.GraffitiViewUtil;
import com.syteza.notes.main.ui.viewmodel.PopupViewUtils;
import com.syteza.notes.main.ui.viewmodel.VoiceViewModel;
import com.syteza.notes.main.utils.ApplicationContext;
import com.syteza.notes.main.utils.DoublePointClickHelper;
import com.syteza.notes.main.utils.FloatingViewUtils;
import com.syteza.notes.main.utils.KeyboardChangeListener;
import com.syteza.notes.main.utils.SPUtils;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.main.widget.tuya.SdkCustomView;
import com.syteza.notes.utils.FastClickUtil;
import com.syteza.notes.utils.Logger;
import dagger.hilt.android.AndroidEntryPoint;
import com.syteza.notes.common.base.BaseJavaFragment;

import java.util.HashMap;
import java.util.List;

@AndroidEntryPoint
public class PreviewFragment extends BaseJavaFragment<FragmentPreviewBinding> implements
        NoteModeListener, View.OnClickListener, NotesEditText.NoteEditImageListener, NotesEditText.TextChangeListener,
        View.OnFocusChangeListener, VoiceViewModel.StopVoiceInterface, GraffitiViewUtil.onCustomViewEmpty, KeyboardChangeListener.KeyboardListener,DoublePointClickHelper.DoublePointClickListener {

    public boolean isEditActivity = false;

    private MainViewModel mainViewModel;

    private Context mContext;

    private int autoShapeColorId;
    private View colorLine;
    private EngineImplProxy engineImplProxy;
    private LinearLayout layoutDisk;
    private ConstraintLayout layoutRubber;
    private RelativeLayout layoutSwitch;
    private String mAutoShapeColor;
    private int mAutoShapePenSize;
    private SdkCustomView mCustomView;
    private List<SdkCustomView> mCustomViews;
    private Note mNoteInfo;
    public NoteModeManager mNoteModeManager;
    private String mPenColor;
    private int mPenSize;
    private int mPenType;
    private PopupViewUtils mPopupViewUtils;
    private int mRubberSize;
    private int mRubberType;
    private String mWaterPenColor;
    private int mWaterPenSize;
    private int penColorId;
    private RadioGroup rgRubberSize;
    private RadioButton rubberSizeExtralarge;
    private RadioButton rubberSizeLarge;
    private RadioButton rubberSizeMiddle;
    private RadioButton rubberSizeSmall;
    private CheckBox rubberTypeAll;
    private RadioButton rubberTypeLine;
    private RadioButton rubberTypePoint;
    private TextView switchTitle;
    private View viewClear;
    private int waterPenColorId;
    private int mPenColorId;
    private int mWaterPenColorId;
    private int mAutoShapeColorId;
    private boolean mAutoShape;
    private int mFloatBarMenuFlag;
    private boolean isAiNoteType;

    /**
     * Receives whether the drawing board has become empty.
     */
    public interface onCustomViewEmpty {
        void setCustomViewEmpty(boolean isEmpty);
    }

    /**
     * Receives whether screen-lock note creation has finished.
     */
    public interface screenLockCreateFinshListener {
        void clickFinsh(boolean isFinsh);
    }

    /**
     * Re-reads every colour and drawable from the theme context so the views follow the current
     * light or dark mode. It must run after the rubber, disk and switch popup views and
     * mCustomViews are set up.
     */
    private void setDarkModeOrBrightMode() {
        resetTodoSpanColor();
        resetVoiceLayoutColor();
        binding.svEditContent.setBackgroundColor(getThemeContext().getResources().getColor(R.color.edit_activity_background));
        binding.emptyPreview.setTextColor(getThemeContext().getResources().getColor(R.color.empty_preview));
        binding.titleActivityEditLayout.getRoot().setBackgroundColor(getThemeContext().getResources().getColor(R.color.edit_activity_background));
        // Only the non-edit host shows the full-screen toggle. A null LiveData value counts as not
        // full screen and shows the zoom-in icon.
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
        // The AI voice picture is redrawn only for AI notes with a loaded note.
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
            // Drawing-board backgrounds are left untouched in test state.
            if (!FastClickUtil.isInTestState()) {
                customView.setBackgroundColor(getThemeContext().getResources().getColor(R.color.graffiti_board_bg_no_alpha_color));
            }
        }
    }

    /**
     * Syncs the floating tool bar with the current note, or with the fragment's own tool fields
     * when no note is loaded. Nothing happens until mCustomView exists.
     */
    private void updateFloatToolState() {
        if (mCustomView == null) {
            Logger.e("customView is null.") ;
            return;
        }
        if (mNoteInfo != null) {
            if (penColorId != 0) {
                setFloatBarDarkModeOrBrightMode();
            }

            // The note is checked again inside the posted task because it can be cleared before
            // the task runs on the UI thread.
            mCustomView.post(() -> {
                if (mNoteInfo != null) {
                    FloatingViewUtils.getInstance().setDarkModeOrBrightMode(mNoteInfo.getPenType(), mNoteInfo.getPenColor(),
                            mNoteInfo.getWaterPenColor(), mNoteInfo.getAutoShapeColor(), mFloatBarMenuFlag, (int) mNoteInfo.getRubberType());
                }
            });
            // A colour of 0 counts as unset. The tool colour is reapplied only when the pen,
            // highlighter and auto-shape colours are all set.
            if (mNoteInfo.getPenColor() != 0 && mNoteInfo.getWaterPenColor() != 0 && mNoteInfo.getAutoShapeColor() != 0) {
                if (penColorId != 0) {
                    // Flag 4 with mAutoShape set restores auto-shape colour and size. Flag 1
                    // restores the pen. The eraser sets flag 2, which reapplies nothing here.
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
        binding.emptyPreview.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void addContentData(String result) {
        // Text is added at the end of the content, not at the cursor.
        binding.editContent.append(result);
    }

    /**
     * @return talkback状态
     */
    public static boolean getTalkBackState() {
        // Touch exploration being enabled is taken as TalkBack being on. The result is false when
        // the accessibility service cannot be obtained.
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
            // A fragment with no host activity reports "EmptyActivity" without querying the
            // system.
            return "EmptyActivity";
        }

        @SuppressLint("WrongConstant")
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // 获取当前正在运行的任务
            List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
            // Only the top task is requested. An empty or null task list falls through to
            // "EmptyActivity".
            if (runningTasks != null && runningTasks.size() > 0) {
                // 获取前台Activity
                ComponentName componentName = runningTasks.get(0).topActivity;
                if (componentName == null) {
                    Logger.d("componentName is null");
                    // When the system gives no top activity, the name is chosen from
                    // isEditActivity.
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
        // Toggles between eraser and pen based on the current rubber flag. isEnterRubber ignores
        // the request when the flags do not match the expected state.
        isEnterRubber(!FloatingViewUtils.getInstance().isRubberFlag());
    }

    // 在橡皮擦和笔之间切换
    private void isEnterRubber(boolean isEnterRubber) {
        HashMap<String, String> hashMap = new HashMap<>();
        fingerOrPen(hashMap);
        Logger.d("engineImplProxy: " + engineImplProxy);
        if (isEnterRubber) {
            Logger.d("penFlag: " + FloatingViewUtils.getInstance().isPenFlag() + ";  rubberFlag: " + FloatingViewUtils.getInstance().isRubberFlag());
            // Entering the eraser needs the pen active and the rubber inactive. A repeated request
            // returns here, before the popup is dismissed and before any analytics event is sent.
            if (!FloatingViewUtils.getInstance().isPenFlag() || FloatingViewUtils.getInstance().isRubberFlag()) {
                return;
            }
            mFloatBarMenuFlag = 2;
            // mRubberType holds a view id. Point mode enables the size group, and line mode
            // disables it and dims it to 0.2 alpha. Any other value sets no eraser size or mode
            // and only switches the input type below.
            if (mRubberType == R.id.rubber_type_point) {
                setRadioBtnEnable(rgRubberSize, true);
                rgRubberSize.setAlpha(1.0f);
                mRubberType = R.id.rubber_type_point;
                engineImplProxy.setEraserSize(mCustomView, mRubberSize);
                // mRubberSize goes to the engine and also to RadioGroup.check(), so it must be the
                // id of a button inside rgRubberSize.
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
            // The toolbar selection and eraser listeners change only when the engine reports the
            // eraser is now the active tool.
            if (engineImplProxy.getDoodleType(mCustomView) == PointerTool.ERASER) {
                FloatingViewUtils.getInstance().selectToolbar(R.id.toolbar_rubber);
                setEraserCheckedChangeListener();
            }

            hashMap.put("state", "2");
        } else {
            Logger.d("penFlag: " + FloatingViewUtils.getInstance().isPenFlag() + ";  rubberFlag: " + FloatingViewUtils.getInstance().isRubberFlag());
            // This mirrors the check above: leaving the eraser needs the rubber active and the pen
            // inactive.
            if (!FloatingViewUtils.getInstance().isRubberFlag() || FloatingViewUtils.getInstance().isPenFlag()) {
                return;
            }
            mFloatBarMenuFlag = 1;
            // A pen type of 0 selects the pen. Any other value selects the highlighter with its
            // own colour and size.
            if (mPenType == 0) {
                engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.PEN);
                // penColorId and waterPenColorId are resource ids resolved to colour strings here.
                // The ids themselves are what get stored on the note.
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
                // A highlighter size of 0 is stored on the note as R.id.pen_size_middle. The style
                // calls above have already run with the earlier value.
                if (mWaterPenSize == 0) mWaterPenSize = R.id.pen_size_middle;
                mNoteInfo.setWaterPenSize(mWaterPenSize);
                updateToolBarColor(waterPenColorId);
            }
            Logger.d("enterPen getDoodleType : " + engineImplProxy.getDoodleType(mCustomView));
            // Pen and highlighter both map to the pen toolbar entry. Other engine tools leave the
            // toolbar unchanged.
            if (engineImplProxy.getDoodleType(mCustomView) == PointerTool.PEN || engineImplProxy.getDoodleType(mCustomView) == PointerTool.HIGHLIGHTER) {
                FloatingViewUtils.getInstance().selectToolbar(R.id.toolbar_pen);
                setPenCheckedChangeListener();
            }

            hashMap.put("state", "1");
        }

        // An open tool popup is closed after every switch that gets past the state checks.
        if (mPopupViewUtils.isPoupShow()) {
            mPopupViewUtils.dismissPop();
        }

        // The event carries trigger, sn and name from fingerOrPen plus state: "2" for entering the
        // eraser, "1" for returning to the pen.
        UeAnalyze.getInstance().onAppEvent("ZSL106", hashMap);
        Logger.d("UeAnalyze ZSL106 switchRubber: " + hashMap);
    }

    /**
     * Fills the analytics map. Without a stylus, trigger is "1" and sn and name are "NA". With a
     * stylus, trigger is "2" and sn comes from preferences, defaulting to "sn" when none is saved.
     */
    private void fingerOrPen(HashMap<String, String> hashMap) {
        boolean percent = mNoteModeManager.getStylusPenType();
        String sn;
        String name;
        if (!percent) {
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
        Logger.i("setBottomEditBarShow:: " + visual);

        // Only the portrait bottom bar is changed. visual must be a View visibility constant.
        binding.editBottomBarPortrait.getRoot().setVisibility(visual);
    }

    private screenLockCreateFinshListener screenLockCreateFinshListener;

    public void setScreenLockCreateFinshListener(screenLockCreateFinshListener screenLockCreateFinshListener) {
        this.screenLockCreateFinshListener = screenLockCreateFinshListener;
    }
    private boolean isQuicktoRubber;

    // 若结束悬停，则回复笔模式
    private void initHoverStateListener(){
        if(mCustomView!= null){
            mCustomView.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent motionEvent) {
                    int action = motionEvent.getAction();
                    int i = motionEvent.getButtonState();
                    Logger.d("motionEvent.getAction(): " + action + "; motionEvent.getButtonState(): " + i);
                    switch (action) {
                        case MotionEvent.ACTION_HOVER_MOVE:
                            // A held stylus primary button during hover switches to the eraser
                            // once. isQuicktoRubber stops each later HOVER_MOVE from switching
                            // again, and it marks that only an eraser entered this way is switched
                            // back when the button is released.
                            if (i == MotionEvent.BUTTON_STYLUS_PRIMARY && !isQuicktoRubber) { // 按下笔按钮 进入橡皮擦模式
                                isQuicktoRubber = true;
                                isEnterRubber(true);
                            } else if (i == 0 && isQuicktoRubber) {
                                isQuicktoRubber = false;
                                isEnterRubber(false);
                            }
                            break;
                        case MotionEvent.ACTION_HOVER_EXIT:
                            // Lifting the stylus out of range with the button already released
                            // also restores the pen. If the button is still held on exit, the
                            // eraser stays on until a later hover with no buttons.
                            if (i == 0 && isQuicktoRubber) {
                                isQuicktoRubber = false;
                                isEnterRubber(false);
                            }
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the hover event unconsumed, so the view's own hover
                    // handling still runs.
                    return false;
                }
            });
        }
    }
}
