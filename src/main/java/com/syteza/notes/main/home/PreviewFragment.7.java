package com.syteza.notes.main.home;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import com.lenovo.api.stylusdraw.DoodlePaint;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.main.R;
import com.syteza.notes.main.databinding.FragmentPreviewBinding;
import com.syteza.notes.main.edit.NoteModeListener;
import com.syteza.notes.main.sdk.EngineImplProxy;
import com.syteza.notes.main.ui.viewmodel.GraffitiViewUtil;
import com.syteza.notes.main.ui.viewmodel.NoteGraffitiHelper;
import com.syteza.notes.main.ui.viewmodel.PopupViewUtils;
import com.syteza.notes.main.ui.viewmodel.VoiceViewModel;
import com.syteza.notes.main.utils.DoublePointClickHelper;
import com.syteza.notes.main.utils.FloatingViewUtils;
import com.syteza.notes.main.utils.KeyboardChangeListener;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.main.widget.ColorAdpter;
import com.syteza.notes.main.widget.ColorGridView;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.main.widget.tuya.SdkCustomView;
import com.syteza.notes.utils.Logger;
import java.util.Map;
import kotlin.Unit;

public class PreviewFragment extends Hilt_PreviewFragment<FragmentPreviewBinding> implements NoteModeListener, View.OnClickListener, NotesEditText.NoteEditImageListener, NotesEditText.TextChangeListener, View.OnFocusChangeListener, VoiceViewModel.StopVoiceInterface, GraffitiViewUtil.onCustomViewEmpty, KeyboardChangeListener.KeyboardListener, DoublePointClickHelper.DoublePointClickListener {

    private Context mContext;

    private PopupViewUtils mPopupViewUtils;


    private ColorGridView gridview;
    private ColorAdpter mColorAdapter;
    private int currentSelectColorDisk;
    private Note mNoteInfo;
    private int x;
    private int y;
    // 自动图形选中的颜色按钮
    private int autoShapeCheckId;
    // 笔工具
    private int penCheckId;
    // 荧光笔工具
    private int waterPenCheckId;
    // 自动图形颜色
    private int autoShapeColorId;
    // 笔工具颜色
    private int penColorId;
    // 荧光笔工具颜色
    private int waterPenColorId;
    private Map<Integer, Integer> penColorMap;
    private View colorInflater;
    private View penInflater;
    private View switchInflater;
    private View autoShapeInflater;
    private View eraserInflater;
    private RadioGroup rgPenImg;
    private RadioGroup rgPenSize;
    private RadioGroup rgPenColor;
    private RadioGroup rgAutoShapeSize;
    private CheckBox rubberTypeAll;
    private Switch switchWidget;
    private Drawable watsamll;
    private Drawable watmiddle;
    private Drawable watlarge;
    private Drawable watextralarge;
    private Drawable watextrasmall;
    private RadioButton watplasmall;
    private RadioButton watplamiddle;
    private RadioButton watplalarge;
    private RadioButton watplaextralarge;
    private RadioButton watplaextrasmall;
    private boolean isVertical;
    private int mPenType;
    private String mPenColor;
    private String mWaterPenColor;
    private int mPenColorId;
    private int mWaterPenColorId;
    private int mPenSize;
    private int mWaterPenSize;
    private int mAutoShapePenSize;
    private String mAutoShapeColor;
    private int mAutoShapeColorId;
    private boolean mAutoShape;
    // 是否选择的newSetPen
    private boolean newSetPen;
    // 悬浮球当前选中的菜单
    private int mFloatBarMenuFlag;
    // 是否切换过平板模式/浮窗模式
    private static boolean colorChangeFloatOrPadSwitch = false;
    private String currentPartId;

    //视图自定义（涂鸦，手写）
    private SdkCustomView mCustomView;
    private EngineImplProxy engineImplProxy;


    public interface onCustomViewEmpty {
        void setCustomViewEmpty(boolean isEmpty);
    }

    /**
     * 更新当前画笔（例如当前选中的是铅笔、荧光笔、橡皮...）
     */
    private void updateCurrentGraffitiTools() {
        if (null == mNoteInfo){
            Logger.w("Note is null, return");
            return;
        }
        // A colour id of 0 is not a valid resource, and getString(0) would throw. The tools stay
        // unchanged until the note has a colour.
        if (mNoteInfo.getPenColor() == 0) {
            Logger.w("getPenColor is 0, return");
            return;
        }

        if (null == engineImplProxy){
            Logger.w("engineImplProxy is null, return");
            return;
        }

        // The finger-scribble setting is only pushed once the switch view exists.
        if(null!=switchWidget){
            engineImplProxy.onFingerScribbles(mCustomView, switchWidget.isChecked());
        }
        // 当前选择的是哪个画笔
        int currentIndex = FloatingViewUtils.getInstance().getToolsCurrentChecked();
        Logger.d("updateCurrentGraffitiTools currentIndex = " + currentIndex);
        // 0 = pen; 1 = eraser; 2 = selector; 3 = autoShape
        switch (currentIndex) {
            case 0:
                // 0 selects the normal pen; any other pen type is treated as highlighter.
                if (mNoteInfo.getPenType() == 0) {
                    engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.PEN);
                    setPenStyle(getResources().getString(mNoteInfo.getPenColor()),
                            mNoteInfo.getPenSize());
                } else {
                    engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.HIGHLIGHTER);
                    setHighLighterPenStyle(getResources().getString(mNoteInfo.getWaterPenColor()),
                            mNoteInfo.getWaterPenSize());
                }
                break;
            case 1:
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
            case 2:
                engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.LASSO);
                break;
            // Auto-shape only restyles the stroke; the engine input type is left as it is. Indexes
            // outside 0 to 3 change nothing beyond the finger-scribble setting.
            case 3:
                setPenStyle(getResources().getString(mNoteInfo.getAutoShapeColor()),
                        mNoteInfo.getAutoShapePenSize());
                break;
        }
    }

    private void setPenSelect() {
        mFloatBarMenuFlag = 1;
        FloatingViewUtils.getInstance().setPenSelect(newSetPen);
        // Only pen types 0 and 1 do anything here; other values just set the menu flag and the
        // pen-select state.
        switch (mPenType) {
            case 0:
                FloatingViewUtils.getInstance().selectToolbar(R.id.toolbar_pen);
                updatePenSizeCheck(0);
                Logger.d("www---> penColorId" + penColorId + "; R.color.color_black_float: " + R.color.color_000000);
                // The dark and light adjustment runs only when a pen colour id is set.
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
                // The highlighter swaps between black and pen_color_black_eight whenever
                // mWaterPenColorId is set. Picking from the colour grid zeroes that field, so a
                // grid-picked colour is never swapped here.
                if(mWaterPenColorId!=0) {
                    if (TextUtils.equals(getResources().getString(R.color.color_000000), getResources().getString(mWaterPenColorId))) {
                        waterPenColorId = R.color.pen_color_black_eight;
                    } else if (TextUtils.equals(getResources().getString(R.color.pen_color_black_eight), getResources().getString(mWaterPenColorId))) {
                        waterPenColorId = R.color.color_000000;
                    }
                }
                updateToolBarColor(waterPenColorId);
                updatePenSizeCheck(1);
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

    /**
     * Keeps the black pen and auto-shape colours in step with dark mode, once per mode change. The
     * static flag records which branch last ran: true after light mode, false after dark mode.
     * Example: a light call sets it true; the next dark call turns black into
     * pen_color_black_eight and clears it; a second dark call finds it false and leaves the colour
     * alone. Because the flag starts false, a first dark call with no light call before it
     * converts nothing.
     */
    private void setFloatBarDarkModeOrBrightMode() {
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
        mPopupViewUtils.showDeleteSure(requireContext(), () -> {
            // Order matters: clear the engine, then save the empty graffiti span, then refresh the
            // erase-all button so it sees the empty canvas and disables itself.
            clearCanvas();
            NoteGraffitiHelper.getInstance().saveOldEmptyGraffitiSpan(((FragmentPreviewBinding) binding).editContent, mCustomView, engineImplProxy, true, true);
            updateRubberTypeAllStatus();
            // The callback is a Kotlin function type, so it has to return Unit.
            return Unit.INSTANCE;
        });
    }

    private void clearCanvas() {
        engineImplProxy.clear(mCustomView);
        mPopupViewUtils.dismissPop();
        // Reset before setPenSelect, which passes newSetPen to the floating bar.
        newSetPen = false;
        FloatingViewUtils.getInstance().setRubberCheck(false);
        setPenSelect();
    }
    private void showColor() {
        // A horizontal bar, at the top or bottom, shifts the popup 10 px right; vertical bars use
        // the raw position.
        if(FloatingViewUtils.getInstance().getViewGravity() == Gravity.TOP || FloatingViewUtils.getInstance().getViewGravity() == Gravity.BOTTOM){
            mPopupViewUtils.showColor(colorInflater, x + 10, y);
        }else{
            mPopupViewUtils.showColor(colorInflater, x, y);
        }
        // Finds the radio button key whose mapped colour matches the active tool's colour.
        // Auto-shape is checked first, then the pen, then the highlighter.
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
        // If the current colour is in the penColor grid, that cell is highlighted and the radio
        // group is cleared. Otherwise the grid selection is cleared (-1) and the matching radio
        // button is checked. Only one of the two shows a selection.
        if(((ColorAdpter.getResourcesId(mContext,R.array.penColor).contains(penColorId))&&mPenType==0&&!mAutoShape)||
                (ColorAdpter.getResourcesId(mContext,R.array.penColor).contains(waterPenColorId))&&  !mAutoShape && mPenType == 1 ||
                    (ColorAdpter.getResourcesId(mContext,R.array.penColor).contains(autoShapeColorId))&&mAutoShape){
            if(mAutoShape){
                updateColorAdapteSelect(ColorAdpter.getResourcesId(mContext,R.array.penColor).indexOf(autoShapeColorId));
            }else  {
                if(mPenType == 0) {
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
                if(mPenType == 0) {
                    rgPenColor.check(penCheckId);
                }else {
                    rgPenColor.check(waterPenCheckId);
                }
            }
        }
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Zeroing these ids switches off the black swap in setPenSelect for the colour
                // picked below.
                mAutoShapeColorId = 0;
                mPenColorId = 0;
                mWaterPenColorId = 0;
                setPenAndAutoShapeColor(position);
                updateColorAdapteSelect(position);
            }
        });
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

    /**
     * The grid item is a colour resource id. The radio group is cleared first so it and the grid
     * never both look selected. The colour and size are written to the note, and the menu flag is
     * set to 4 for auto-shape or 1 for pen.
     */
    private void setPenAndAutoShapeColor(int position) {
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
            // Written even when the pen type is neither 0 nor 1; in that case no colour changes.
            mNoteInfo.setPenType(mPenType);
            FloatingViewUtils.getInstance().setPenSelected();
            mFloatBarMenuFlag = 1;
        }
    }



    /**
     * In dark mode the two literal values are swapped for each other, and any other string is
     * returned unchanged. The match is exact and case-sensitive.
     */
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

    /**
     * Inflates new pen and auto-shape views on every call, so views looked up from an earlier
     * inflater no longer belong to the popup. Callers look them up again afterwards. LEFT and
     * RIGHT give vertical layouts; any other gravity gives the horizontal ones. The eraser and
     * switch views are not replaced here.
     */
    private void updateToolBarPop() {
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
        // This rebuilds the pen and auto-shape views only; the eraser popup keeps its existing
        // eraserInflater.
        updateToolBarPop();
        // 更改全部橡皮擦点选状态
        updateRubberTypeAllStatus();
        if(FloatingViewUtils.getInstance().getViewGravity() == Gravity.TOP || FloatingViewUtils.getInstance().getViewGravity() == Gravity.BOTTOM) {
            mPopupViewUtils.showEraser(eraserInflater, x + 10, y);
        }else{
            mPopupViewUtils.showEraser(eraserInflater, x, y);
        }
    }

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
        updateToolBarPop();
        if (autoShapeInflater != null) {
            safeSetBackground(autoShapeInflater,R.id.lll,R.drawable.popup_background);
            updateAutoShapeResources(watextrasmall,watplaextrasmall,R.drawable.brusha1,R.id.pen_size_extrasmall);
            updateAutoShapeResources(watsamll,watplasmall,R.drawable.brusha2,R.id.pen_size_small);
            updateAutoShapeResources(watmiddle,watplamiddle,R.drawable.brusha3,R.id.pen_size_middle);
            updateAutoShapeResources(watlarge,watplalarge,R.drawable.brusha4,R.id.pen_size_large);
            updateAutoShapeResources(watextralarge,watplaextralarge,R.drawable.brusha5,R.id.pen_size_extralarge);
            mPopupViewUtils.showAutoShape(autoShapeInflater, x, y ,isVertical);
            // mAutoShapePenSize holds a radio button id, not a pixel size. The check runs before
            // the listener is attached below, so showing the popup writes nothing back to the
            // note.
            rgAutoShapeSize = autoShapeInflater.findViewById(R.id.autoshape_size);
            if (null != rgAutoShapeSize) {
                rgAutoShapeSize.check(mAutoShapePenSize);
            }
        }
        setAutoShapeChangeListener();
    }

    private void setAutoShapeChangeListener() {
        if (null != rgAutoShapeSize) {
            // i is the checked button id, and it is stored as the size both here and in the note.
            rgAutoShapeSize.setOnCheckedChangeListener((group, i) -> {
                mAutoShapePenSize = i;
                mNoteInfo.setAutoShapePenSize(mAutoShapePenSize);
                setPenStyle(mAutoShapeColor, mAutoShapePenSize);
            });
        }
    }

    private void showPenWin() {
        updateToolBarPop();
        if (penInflater != null) {
            rgPenImg = penInflater.findViewById(R.id.rg_pen_img);
            rgPenSize = penInflater.findViewById(R.id.rg_pen_size);
            safeSetBackground(penInflater, R.id.lll,R.drawable.popup_background);
            safeSetBackground(penInflater, R.id.view_clear,R.color.clear_line_color);
            // Pen image backgrounds follow the bar's side, to match the layout chosen in
            // updateToolBarPop.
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
                // The listener is attached before the check calls below, so those checks can fire
                // it when the id differs from the current one.
                setPenCheckedChangeListener();
            }
            Logger.d("nowView showPenWin---> x: " + x + "; y : " + y);
            mPopupViewUtils.showPenWin(penInflater, x, y ,isVertical);

            if (mPenType == 0) {
                if (null != rgPenSize) {
                    rgPenSize.check(mPenSize);
                }
                if (null != rgPenImg) {
                    rgPenImg.check(R.id.pen_img_one);
                }
                updatePenSizeCheck(0);
            } else {
                if (null != rgPenSize) {
                    rgPenSize.check(mWaterPenSize);
                }
                if (null != rgPenImg) {
                    rgPenImg.check(R.id.pen_img_two);
                }
                updatePenSizeCheck(1);
            }
        }
    }

}
