package com.syteza.notes.main.home;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lenovo.api.stylusdraw.DoodlePaint;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.main.R;
import com.syteza.notes.main.databinding.FragmentPreviewBinding;
import com.syteza.notes.main.edit.NoteMode;
import com.syteza.notes.main.edit.NoteModeListener;
import com.syteza.notes.main.edit.NoteModeManager;
import com.syteza.notes.main.sdk.EngineImplProxy;
import com.syteza.notes.main.ui.viewmodel.GraffitiViewUtil;
import com.syteza.notes.main.ui.viewmodel.NoteGraffitiHelper;
import com.syteza.notes.main.ui.viewmodel.PopupViewUtils;
import com.syteza.notes.main.ui.viewmodel.VoiceViewModel;
import com.syteza.notes.main.utils.ApplicationContext;
import com.syteza.notes.main.utils.BluetoothUtils;
import com.syteza.notes.main.utils.DoublePointClickHelper;
import com.syteza.notes.main.utils.FloatingViewUtils;
import com.syteza.notes.main.utils.KeyboardChangeListener;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.main.widget.tuya.SdkCustomView;
import com.syteza.notes.utils.DeviceUtils;
import com.syteza.notes.utils.FastClickUtil;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.ScreenUtils;
import com.syteza.notes.utils.SettingsUtils;
import java.util.HashMap;
import java.util.Objects;
import zui.app.MessageDialog;

public class PreviewFragment extends Hilt_PreviewFragment<FragmentPreviewBinding>
        implements NoteModeListener, View.OnClickListener, NotesEditText.NoteEditImageListener,
        NotesEditText.TextChangeListener, View.OnFocusChangeListener, VoiceViewModel.StopVoiceInterface,
        GraffitiViewUtil.onCustomViewEmpty, KeyboardChangeListener.KeyboardListener,
        DoublePointClickHelper.DoublePointClickListener {
    private int autoShapeColorId;
    private EngineImplProxy engineImplProxy;
    private boolean isHideKeyboardByMode;
    private String mAutoShapeColor;
    private MessageDialog mAutoShapeDialog;
    private int mAutoShapePenSize;
    private Context mContext;
    private SdkCustomView mCustomView;
    private NoteGraffitiHelper mNoteGraffitiHelper;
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
    private RadioGroup rgRubberType;
    int screenHeight;
    int screenWidth;
    private Switch switchWidget;
    private int waterPenColorId;
    private boolean isCheck;
    private boolean mAutoShape;
    private int mFloatBarMenuFlag;

    public interface onCustomViewEmpty {
        void setCustomViewEmpty(boolean empty);
    }

    /**
     * tool_bar menu click listener
     */
    private void initToolbarClickListener() {
        // The screen size is captured once, when the toolbar listeners are set up.
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        FloatingViewUtils.getInstance().setOnItemClickListener(new FloatingViewUtils.OnToolbarListener() {
            @Override
            public void onPenClickListener(View view, boolean isCanShow) {
                view.setContentDescription(getResources().getString(R.string.cvaa_pen));
                FloatingViewUtils.getInstance().selectToolbar(R.id.toolbar_pen);
                mAutoShape = false;
                Logger.i("onPenClickListener." + "mPenColor: " + mPenColor + " ,mPenSize: " + mPenSize);
                // Pen type 0 is the normal pen. Any other value is treated as the highlighter.
                if (mPenType == 0) {
                    mPenColor = getResources().getString(penColorId);
                    setPenStyle(mPenColor, mPenSize);
                    engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.PEN);
                    mNoteInfo.setPenColor(penColorId);
                    mNoteInfo.setPenSize(mPenSize);
                    updateToolBarColor(penColorId);
                } else {
                    mWaterPenColor = getResources().getString(waterPenColorId);
                    setPenStyle(mWaterPenColor, mWaterPenSize);
                    // The highlighter gets both the shared pen style and its own highlighter
                    // style.
                    setHighLighterPenStyle(mWaterPenColor, mWaterPenSize);
                    engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.HIGHLIGHTER);
                    mNoteInfo.setWaterPenColor(waterPenColorId);
                    // A zero size counts as unset, so the highlighter falls back to the middle
                    // size id before it is saved to the note. Sizes are stored as view ids, not
                    // pixel widths.
                    if (mWaterPenSize == 0)
                        mWaterPenSize = R.id.pen_size_middle;
                    mNoteInfo.setWaterPenSize(mWaterPenSize);
                    updateToolBarColor(waterPenColorId);
                }
                mNoteInfo.setPenType(mPenType);
                nowView(view);
                if (mPopupViewUtils.isPoupShow()) {
                    mPopupViewUtils.dismissPop();
                    // Flag values name the last tool tapped: 1 pen, 2 eraser, 3 lasso, 4 auto
                    // shape, 5 writing. A tap on a new tool only selects it. A second tap on the
                    // same tool opens its settings popup, and only when isCanShow is true. If a
                    // popup is already open, the tap closes it instead.
                    mFloatBarMenuFlag = 1;
                } else if (mFloatBarMenuFlag == 1 && isCanShow) {
                    showPenWin();
                } else {
                    mFloatBarMenuFlag = 1;
                }
                dismissSelectPop();
            }

            @Override
            public void onAutoShapeClickListener(View view, boolean isCanShow) {
                view.setContentDescription(getResources().getString(R.string.cvaa_pen_shape));
                FloatingViewUtils.getInstance().selectToolbar(R.id.autoshape);
                String dialogFlag = Utils.getStringFromSharedPreferences("auto_shape_dialog_flag", "0");
                // The default "0" means the guide has not been seen yet. The dialog writes "1"
                // once it closes, so later taps skip it.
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

            @Override
            public void onRubberClickListener(View view, boolean isCanShow) {
                Logger.i("rubber click");
                view.setContentDescription(getResources().getString(R.string.cvaa_rubber));
                FloatingViewUtils.getInstance().selectToolbar(R.id.toolbar_rubber);
                engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.ERASER);
                engineImplProxy.setEraserSize(mCustomView, mRubberSize);
                rgRubberType.check(mRubberType);
                // The point eraser restores the checked size button, so mRubberSize holds a radio
                // button id here. Any other eraser type passes that same value to line mode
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

            @Override
            public void onMoreClickListener(View view) {
                Logger.i("more click");
                // The switch is only re-evaluated while it is on. It stays usable only while a
                // stylus is connected over Bluetooth.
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

            @Override
            public void onBackClickListener(View view) {
                Logger.i("undo click: " + engineImplProxy.canUndo(mCustomView));
                engineImplProxy.unDo(mCustomView);
                // true marks an undo and false a redo, so the undo and redo counters move in
                // opposite directions.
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

            @Override
            public void onLoopClickListener(View view) {
                Logger.i("Loop click");
                view.setContentDescription(getResources().getString(R.string.cvaa_lasso));
                FloatingViewUtils.getInstance().selectToolbar(R.id.select_loop);

                mFloatBarMenuFlag = 3;
                // The lasso has no settings popup, so it records its flag directly and only closes
                // any open popup.
                engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.LASSO);
                if (mPopupViewUtils.isPoupShow())
                    mPopupViewUtils.dismissPop();
            }

            @Override
            public void onWritingListener(View view) {
                Logger.i("writing click");
                view.setContentDescription(getResources().getString(R.string.cvaa_pen_write));
                dismissPop();
            }

            @Override
            public void onKeyboardListener(View view) {
                Logger.i("keyboard click");
                // Repeated taps within the fast-click window are ignored. A double switch to edit
                // mode would otherwise re-run the graffiti save and the toolbar teardown.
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
                // The graffiti span is saved before the floating toolbar is torn down, while the
                // custom view still holds the strokes.
                mNoteGraffitiHelper.saveOldEmptyGraffitiSpan(binding.editContent, mCustomView, engineImplProxy, true, true);
                FloatingViewUtils.getInstance().unInit();

                dismissPop();
                showEditBottomBarIsPad();
                showEditBottomBarFloat();
                if (!ScreenUtils.isPad(mContext)) {
                    // Phones hide the bottom edit bar. Pads keep it.
                    setBottomEditBarShow(View.GONE);
                }

                // The writing mode has to be recorded before setMode(EDIT) overwrites it.
                // isHideKeyboardByMode relies on it.
                if (mNoteModeManager.getMode() == NoteMode.T_MODE)
                    isHideKeyboardByMode = true;
                mNoteModeManager.setMode(NoteMode.EDIT);
                getEditText().onInsertEditTextView(mCustomView);

            }

            @Override
            public void onAutoShapeChangeListener(View view, boolean autoShape) {
                Logger.i("auto shape change mNoteInfo isn't null " + (mNoteInfo != null));
                // Without a loaded note nothing is applied, not even the engine's one-stroke
                // forming setting.
                if (mNoteInfo != null) {
                    initAutoShapeColor();
                    mNoteInfo.setAutoShapeColor(autoShapeColorId);
                    mNoteInfo.setAutoShapePenSize(mAutoShapePenSize);

                    engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.PEN);
                    engineImplProxy.oneStrokeForming(mCustomView, autoShape);
                }
            }

            @Override
            public void onWritingChangeListener(View view, boolean isChecked) {
                Logger.i("onWritingChangeListener isChecked: " + isChecked + ";  isCheck: " + isCheck);
                isCheck = isChecked;
                if (isCheck) {
                    // Writing mode is entered only when not already active, so the mode listener
                    // does not fire twice.
                    if (mNoteModeManager.getMode() != NoteMode.T_MODE)
                        mNoteModeManager.setMode(NoteMode.T_MODE);
                    if (getContext() != null) {
                        SettingsUtils.setNoteEditContent("note_edit_content", 1);
                        // The toolbar position is saved as a flattened Rect string, for example "0
                        // 100 400 180", so it can be restored later.
                        Rect rect = FloatingViewUtils.getInstance().getFloatViewRect();
                        Logger.d("onWritingChangeListener rect: " + rect.flattenToString());
                        SettingsUtils.setNoteFloatViewLocation("note_float_view_location", rect.flattenToString());
                    }
                    mFloatBarMenuFlag = 5;
                } else {
                    // Pen mode is restored only when leaving writing mode. Any other current mode
                    // is left as it is. Mode changes are re-allowed first so the switch to PEN is
                    // accepted.
                    if (mNoteModeManager.getMode() == NoteMode.T_MODE) {
                        mNoteModeManager.setCanChangeMode(true);
                        mNoteModeManager.setMode(NoteMode.PEN);
                    }
                    if (getContext() != null)
                        SettingsUtils.setNoteEditContent("note_edit_content", 0);
                }
            }
        });
        FloatingViewUtils.getInstance().setOnTouchClickListener(new FloatingViewUtils.OnTouchCallBack() {
            @Override
            public void onToolbarTouch() {
                mPopupViewUtils.dismissPop();
            }

            @Override
            public void selectLoop() {

            }
        });

        setPenCheckedChangeListener();
        setEraserCheckedChangeListener();
        setColorPickerListener();
        setMoreSwitchListener();
    }

    /**
     * Puts the thickness level (1 to 5) matching the selected pen size id into the map.
     */
    private void setThickness(int currentSelectThicknessId, HashMap<String, String> contentMap) {
        // Maps the five pen size ids to levels 1 to 5. An id that matches none of them leaves the
        // map untouched, with no "thickness" entry.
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
        // Prevents stacking a second guide dialog on top of one that is still showing.
        if (mAutoShapeDialog != null && mAutoShapeDialog.isShowing()) {
            Logger.i("AutoShapeDialog is showing, return");
            return;
        }
        // The builder needs a live activity. After the fragment detaches no dialog is built and
        // the flag stays "0", so the guide shows again on a later tap.
        if (getActivity() == null) {
            Logger.w("getActivity is null, return");
            return;
        }
        boolean darkMode = DeviceUtils.isModeNight(ApplicationContext.context);
        View rootView = getAutoShapeGuideView(darkMode);
        // Null means the guide layout has no image view, and then no dialog is shown.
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
        // The flag is also written in the dismiss listener. That way a back press or an outside
        // tap, allowed by setCancelable(true), still marks the guide as seen.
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

    private View getAutoShapeGuideView(boolean isDarkMode) {
        // The guide GIF follows the night-mode flag, while the text colors come from the theme
        // context.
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
        // Only a missing image view makes the view unusable. A missing title or summary just skips
        // its color.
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

}
