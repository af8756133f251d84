package com.syteza.notes.main.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import androidx.core.content.ContextCompat;
import com.lenovo.api.stylusdraw.DoodlePaint;
import com.lenovo.api.stylusdraw.data.MenuAction;
import com.evtatec.iink.ContentSelection;
import com.syteza.notes.analyze.UeAnalyze;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.main.R;
import com.syteza.notes.main.databinding.FragmentPreviewBinding;
import com.syteza.notes.main.edit.NoteModeListener;
import com.syteza.notes.main.sdk.EngineImplProxy;
import com.syteza.notes.main.ui.viewmodel.GraffitiViewUtil;
import com.syteza.notes.main.ui.viewmodel.VoiceViewModel;
import com.syteza.notes.main.utils.ApplicationContext;
import com.syteza.notes.main.utils.DoublePointClickHelper;
import com.syteza.notes.main.utils.FloatingViewUtils;
import com.syteza.notes.main.utils.KeyboardChangeListener;
import com.syteza.notes.main.utils.KeyguardToast;
import com.syteza.notes.main.utils.NoteTaskExecutor;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.main.widget.ColorAdpter;
import com.syteza.notes.main.widget.ColorGridView;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.main.widget.tuya.SdkCustomView;
import com.syteza.notes.utils.Logger;
import dagger.hilt.android.AndroidEntryPoint;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * preview page
 */
@AndroidEntryPoint
public class PreviewFragment extends Hilt_PreviewFragment<FragmentPreviewBinding> implements NoteModeListener,
        View.OnClickListener, NotesEditText.NoteEditImageListener, NotesEditText.TextChangeListener,
        View.OnFocusChangeListener, VoiceViewModel.StopVoiceInterface, GraffitiViewUtil.onCustomViewEmpty,
        KeyboardChangeListener.KeyboardListener, DoublePointClickHelper.DoublePointClickListener {

    private String mPenColor;
    private int mPenSize;
    private int mPenType;
    private int mRubberSize;
    private int mRubberType;
    private String mAutoShapeColor;
    private int mAutoShapePenSize;
    private String mWaterPenColor;
    private int mWaterPenSize;

    private Note mNoteInfo;
    private Context mContext;
    private boolean mAutoShape;
    private SdkCustomView mCustomView;
    private EngineImplProxy engineImplProxy;

    private CheckBox rubberTypeAll;
    private Intent intent;

    private ColorAdpter mColorAdapter;
    private ColorGridView gridview;

    public boolean isEditActivity;

    private int mFloatBarMenuFlag;

    private int currentSelectColorDisk;
    private int lastTimeColorDisk;

    private View autoShapeInflater;
    private RadioGroup rgRubberType;
    private RadioGroup rgRubberSize;
    private View penInflater;

    private screenLockCreateFinshListener screenLockCreateFinshListener;

    /**
     * Analytics flags: "1" once the action has been used, otherwise null.
     */
    private String selectCopyText;
    private String selectCopy;
    private String selectDelete;
    private String selectRotate;
    private String selectScale;
    private String selectMove;
    /**
     * Handles a menu action on a handwriting selection. Every action needs engineImplProxy. Copy,
     * delete and conversion mark their analytics flag "1" for the next sendEvent.
     */
    private void selectActionClickListener(ContentSelection selection, MenuAction action, float left, float bottom) {
        switch (action) {
            case COPY:
                if (engineImplProxy != null) {
                    engineImplProxy.copyBlock(mCustomView, selection, left, bottom);
                    // Copy raises the view's mUndoCount; delete and the other actions leave it
                    // unchanged.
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
                    // Share order: report the event, then in the edit activity clear the selection
                    // and reset the pen color, save with saveData(true), and last tell the lock
                    // screen listener with false.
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
                    if (engineImplProxy.isSelection(mCustomView)) {
                        engineImplProxy.clearSelection(mCustomView);
                    }
                    // The bitmap is taken 50 ms later on NoteTaskExecutor, after the selection has
                    // been cleared above. The task reads getContext and getActivity when it runs,
                    // so the fragment may have been detached by then.
                    NoteTaskExecutor.INSTANCE.postDelayed(() -> {
                        String path = engineImplProxy.saveBitmap(getContext(), mCustomView, selection);
                        // The broadcast and toast need a live activity, but sendEvent runs on
                        // every successful save.
                        if (path != null) {
                            Logger.i("saveBitmap path:" + path);
                            //save success
                            if (getActivity() != null) {
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                File file = new File(path);
                                intent.setData(Uri.fromFile(file));
                                // The media scanner is told about the new file through the
                                // application context, which stays valid if the fragment has
                                // detached.
                                ApplicationContext.context.sendBroadcast(intent);
                                KeyguardToast.getInstance().showToastbyWindowManager(getActivity(), R.string.already_save_success);
                            }
                            sendEvent();
                        } else {
                            //save fail
                            Logger.e("saveBitmap path is null");
                        }
                    }, 50);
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
        // An empty export leaves the clipboard untouched, though the caller still sets its flag.
        if (!"".equals(copy)) {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("Label", copy);
                clipboard.setPrimaryClip(clip);
            }
        }
    }

    private void sendEvent() {
        // Keys function1 to function6 stand for copy, delete, conversion, rotate, scale and move.
        // A flag that was never set goes in as null.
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

    private Switch switchWidget;

    private void setMoreSwitchListener() {
        // Writes the current state before the listener is attached, so the preference matches the
        // switch even if it is never toggled. Attaching the listener does not fire it.
        Utils.save2SharedPreferences("finger_painting", switchWidget.isChecked() ? "1" : "0");
        switchWidget.setOnCheckedChangeListener((buttonView, isChecked) -> {
            String finger_painting = isChecked ? "1" : "0";
            Utils.save2SharedPreferences("finger_painting", finger_painting);
            engineImplProxy.onFingerScribbles(mCustomView, isChecked);
            ((FragmentPreviewBinding) binding).scrollView.setTouchGraffiti(isChecked);
        });
    }
    private Map<Integer, Integer> penColorMap;
    private RadioGroup rgPenSize;
    private RadioGroup rgPenColor;
    private int autoShapeColorId;
    private int penColorId;
    private int waterPenColorId;
    private RadioButton colorPickBlue;
    private RadioButton colorPickRed;
    private RadioButton colorPickOrange;
    private RadioButton colorPickGreen;
    private RadioButton colorPickYellow;
    private RadioButton colorPickBlack;
    private int autoShapeCheckId;
    private int penCheckId;
    private int waterPenCheckId;

    private void setColorPickerListener() {
        // ids and colors are parallel arrays: index i pairs a quick color button with its color
        // resource, e.g. R.id.color_red with R.color.color_F44336. Both must keep the same length
        // and order.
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

    /**
     * Applies a quick color button to the active tool: auto shape, pen (mPenType 0) or highlighter
     * (any other type). The view must be one of the six buttons registered above, since the map
     * lookup is unboxed to int.
     */
    private void fixColorSelect(View view) {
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
            if (mPenType == 0) {
                penCheckId = view.getId();
                penColorId = penColorMap.get(penCheckId);
                // The color is kept as a resource id in the note and as the resource's string form
                // for setPenStyle.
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
            // Only a pen or highlighter pick sets mFloatBarMenuFlag to 1; an auto shape pick
            // leaves it as it was.
            mFloatBarMenuFlag = 1;
        }
        // The disk position stays as the adapter's last selection while -1 is passed as current,
        // moving the selection off the disk grid.
        mColorAdapter.setmLastSelectColor(currentSelectColorDisk);
        mColorAdapter.freshSelectColor(-1);

    }

    /**
     * toolbar color update
     *
     * @param color
     */
    public void updateToolBarColor(int color) {
        // The argument is a color resource id, not a color value. It is resolved against mContext.
        Drawable center_color = mContext.getDrawable(R.drawable.color_center);
        if (center_color != null) {
            // Drawables loaded from one resource share state, so mutate keeps this tint from
            // showing on other users of color_center.
            center_color.mutate();
            center_color.setTint(ContextCompat.getColor(mContext, color));
        }

        Context theme = getThemeContext();
        Drawable color_select = theme.getDrawable(R.drawable.color_select);

        if (color_select != null) {
            // The theme's color_select must be a LayerDrawable with a center_color layer, or this
            // cast or the layer swap fails.
            LayerDrawable layerDrawable = (LayerDrawable) color_select;
            layerDrawable.setDrawableByLayerId(R.id.center_color, center_color);
            FloatingViewUtils.getInstance().setColorBackground(layerDrawable);
        }
    }

    private Drawable flusmall;
    private Drawable flumiddle;
    private Drawable flularge;
    private Drawable fluextrasmall;
    private Drawable fluextralarge;
    private Drawable watsamll;
    private Drawable watmiddle;
    private Drawable watlarge;
    private Drawable watextrasmall;
    private Drawable watextralarge;
    private RadioButton fluplasmall;
    private RadioButton fluplamidlle;
    private RadioButton fluplalarge;
    private RadioButton fluplaextrasmall;
    private RadioButton fluplaextralarge;
    private RadioButton watplasmall;
    private RadioButton watplamiddle;
    private RadioButton watplalarge;
    private RadioButton watplaextrasmall;
    private RadioButton watplaextralarge;

    /**
     * 0 puts the brusha icons on the five size buttons, and 1 puts the highlighter brushc icons on
     * the same buttons. Any other value changes nothing.
     */
    public void updatePenSizeCheck(int checkType) {
        if (checkType == 0) {
            updatePen(watextrasmall, watplaextrasmall, R.drawable.brusha1, R.id.pen_size_extrasmall);
            updatePen(watsamll, watplasmall, R.drawable.brusha2, R.id.pen_size_small);
            updatePen(watmiddle, watplamiddle, R.drawable.brusha3, R.id.pen_size_middle);
            updatePen(watlarge, watplalarge, R.drawable.brusha4, R.id.pen_size_large);
            updatePen(watextralarge, watplaextralarge, R.drawable.brusha5, R.id.pen_size_extralarge);
        } else if (checkType == 1) {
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
                // Sizes are stored as the checked radio button id, not a stroke width. The same id
                // is later passed back to rgPenSize.check.
                mAutoShapePenSize = checkedId;
                mNoteInfo.setAutoShapePenSize(mAutoShapePenSize);
                setPenStyle(mAutoShapeColor, mAutoShapePenSize);
            } else if (mPenType == 0) {
                mPenSize = checkedId;
                mNoteInfo.setPenSize(mPenSize);
                setPenStyle(mPenColor, mPenSize);
            } else {
                mWaterPenSize = checkedId;
                mNoteInfo.setPenSize(mWaterPenSize);
                if (mWaterPenColor != null) {
                    setHighLighterPenStyle(mWaterPenColor, mWaterPenSize);
                }
            }
        });

        RadioButton pen_img_one = (RadioButton) penInflater.findViewById(R.id.pen_img_one);
        if (pen_img_one != null) {
            pen_img_one.setOnClickListener(v -> {

                // 0 means no size has been chosen yet. Resource ids are never 0, so this defaults
                // to the middle size button.
                if(mPenSize == 0){
                    mPenSize = R.id.pen_size_middle;
                }
                // A quick button stays checked only when the color is not in R.array.penColor and
                // a button was picked before. Otherwise no quick button is shown as checked.
                if (!(ColorAdpter.getResourcesId(mContext, R.array.penColor).contains(penColorId))
                        && penCheckId != 0) {
                    rgPenColor.check(penCheckId);
                } else {
                    rgPenColor.clearCheck();
                }
                updatePenSizeCheck(0);
                // mPenType is set before rgPenSize.check because that call fires the size
                // listener, which chooses the pen or highlighter field from mPenType.
                mPenType = 0;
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
                updatePenSizeCheck(1);
                // Set before rgPenSize.check for the same reason: the size listener must see the
                // highlighter type and write mWaterPenSize.
                mPenType = 1;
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
     * Light mode only: if the pen color's string equals the theme's pen_color_black_eight, switch
     * to plain black and store it in the note. Values are compared, so any resource with the same
     * value matches. Highlighter and auto shape colors are untouched.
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

    private void updateHeightLightPen(Drawable fluextrasmall, RadioButton fluplaextrasmall, Drawable drawable, int id) {
        // Changes nothing until the pen panel is inflated, or when the size button is not in it.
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

    private void setEraserCheckedChangeListener() {
        // setting the eraser size
        rgRubberSize.setOnCheckedChangeListener((group, checkedId) -> {
            // Disabling the size group in line mode clears its check, which calls this listener
            // with -1. Returning here keeps mRubberSize at the last real size so point mode can
            // restore it.
            if (checkedId == -1) {
                return;
            }
            mRubberSize = checkedId;
            engineImplProxy.setEraserSize(mCustomView, checkedId);
        });
        // setting the eraser mode
        rgRubberType.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rubber_type_point) {
                setRadioBtnEnable(rgRubberSize, true);
                rgRubberSize.setAlpha(1.0f);
                mRubberType = R.id.rubber_type_point;
                engineImplProxy.setEraserSize(mCustomView, mRubberSize);
                // Restores the size that line mode cleared when it disabled the group. This check
                // fires the size listener again with mRubberSize.
                rgRubberSize.check(mRubberSize);
                FloatingViewUtils.getInstance().setRubberBackground(getThemeContext().getDrawable(R.drawable.rubber_pen_ischeck1));

            } else if (checkedId == R.id.rubber_type_line) {
                // Line mode greys out and clears the size group. mRubberSize is kept and still
                // passed to setEraserLineMode.
                mRubberType = R.id.rubber_type_line;
                FloatingViewUtils.getInstance().setRubberBackground(getThemeContext().getDrawable(R.drawable.rubber_pen_ischeck2));
                setRadioBtnEnable(rgRubberSize, false);
                rgRubberSize.setAlpha(0.2f);
                engineImplProxy.setEraserLineMode(mCustomView, mRubberSize);
            }
            // Any other checkedId, such as -1 from clearCheck, still writes the previous
            // mRubberType.
            if (mNoteInfo != null) {
                mNoteInfo.setRubberType(mRubberType);
            }
        });
        if (rubberTypeAll != null) {
            rubberTypeAll.setOnClickListener(v -> showDeleteSure());
        }
    }

    /**
     * Every child must be a RadioButton, since each one is cast. Disabling also clears the check,
     * which calls the group's listener with -1.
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
     * Maps the checked size button to an analytics range from "1" (small) to "4" (extra large).
     * Other ids add no "range" key.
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

    /**
     * Passing -1 or the current position keeps the history. Example: with current 2, picking 5
     * gives last 2 and current 5; picking 5 again leaves last at 2.
     */
    private void updateColorAdapteSelect(int finalI) {
        if (currentSelectColorDisk != finalI && finalI != -1) {
            lastTimeColorDisk = currentSelectColorDisk;
            currentSelectColorDisk = finalI;
        }
        gridview.setCurrentPosition(currentSelectColorDisk);
        mColorAdapter.freshSelectColor(currentSelectColorDisk);
        mColorAdapter.setmLastSelectColor(lastTimeColorDisk);
    }

    public interface onCustomViewEmpty {
        void setCustomViewEmpty(boolean isCustomEmpty);
    }

    /**
     * Called with false after a share from the edit activity.
     */
    public interface screenLockCreateFinshListener {
        void clickFinsh(boolean isFirst);
    }
}
