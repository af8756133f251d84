/*
 * Builds and manages a drawing toolbar that is added straight to the activity's window through
 * WindowManager. On large screens it is docked, draggable and snaps to an edge; otherwise it is a
 * full-width strip at the bottom. init inflates the layout, wires the tool checkboxes to an
 * OnToolbarListener, and keeps one tool checked at a time. showFloatingWindow, updateViewPosition
 * and hideFloatWindow attach, place and detach the view through the shared layoutParams, and each
 * placement is saved to settings. A drag listener collapses the bar to a handle, moves it with the
 * finger and picks a new edge on release. Callers must run getInstance, then init, before show or
 * any styling call.
 */
package com.syteza.notes.main.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.syteza.notes.analyze.UeAnalyze;
import com.syteza.notes.main.R;
import com.syteza.notes.main.common.global.Constants;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.NavigationBarUtils;
import com.syteza.notes.utils.ResUtils;
import com.syteza.notes.utils.ScreenUtils;
import com.syteza.notes.utils.SettingsUtils;
import com.syteza.notes.utils.SystemProps;

import java.util.HashMap;

import zui.util.CommonUtils;

public class FloatingViewUtils {
    private LayoutInflater layoutInflater;
    private Activity context;
    /**
     * Holds two instances. sInstance is created eagerly and lasts for the process.
     * sInstanceEditActivity is created on demand by getInstance and dropped again once
     * isEditActivity is false.
     */
    private static class InstanceHolder {
        private final static FloatingViewUtils sInstance = new FloatingViewUtils();
        private static FloatingViewUtils sInstanceEditActivity = null;
    }

    /**
     * Compared with the inputType argument of setDarkModeOrBrightMode to choose the pen icon and
     * which color tints the color swatch.
     */
    private static final int INPUT_TYPE_PEN = 0;

    private static final int INPUT_TYPE_HIGHLIGHTER = 1;

    /**
     * Static, so it affects every caller: it picks which instance getInstance returns and which
     * context getThemeContext uses. It must be set before getInstance is called.
     */
    public static boolean isEditActivity = false;
    /**
     * longSide and shortSide come from the floatview_normal_width and floatview_normal_height
     * dimens in init. Position math uses them as the toolbar's long and short extent in pixels.
     */
    private int longSide;
    private int shortSide;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Width of the drag handle in pixels. During a drag it is halved to center the handle under
     * the finger.
     */
    private int dragViewWidth;
    /**
     * Horizontal screen offset of the activity's decor view, sampled on ACTION_DOWN. It is
     * subtracted so window x values and edge detection use window-relative coordinates rather than
     * raw screen ones.
     */
    private int magrinScreenLeft;

    /**
     * Night-mode state seen at init or at the last listener re-notification.
     * setDarkModeOrBrightMode compares it with the current mode to decide whether to replay the
     * checked tool to the listener.
     */
    private boolean mModeNight;

    /**
     * Mirrors whether pen or rubber was last chosen through selectToolbar. onWritingChange clears
     * both flags when writing is turned on.
     */
    private boolean penFlag = false;
    /**
     * True when the bottom full-width layout is used. False when the docked, draggable layout is
     * used. It is set on each initView and steers positioning, touch handling and backgrounds.
     */
    private boolean floatWindowView = false;

    private boolean rubberFlag = false;
    /**
     * Set false in init and hideFloatWindow. isCreatFloatWindow also counts a hidden but inflated
     * view as created only while this is true.
     */
    private boolean visibilityFlag = false;

    private boolean isScreenOffEditActivity = false;
    /**
     * Reports the stored flag only on pad products; every other device gets false whatever
     * setShowWrite stored.
     */
    public boolean isShowWrite() {
        if (CommonUtils.isPadProduct()) {
            return isShowWrite;
        } else {
            return false;
        }
    }

    /**
     * In an edit activity, drawables load from the activity, which carries its theme. Otherwise
     * they load from the application context.
     */
    private Context getThemeContext(){
        return isEditActivity ? context : ApplicationContext.context;
    }

    public void setShowWrite(boolean showWrite) {
        isShowWrite = showWrite;
    }

    private boolean isShowWrite = true;

    /**
     * Callbacks for toolbar actions. switchCheckState is true for a user tap or a touch cancelled
     * while writing, and false when setDarkModeOrBrightMode replays the current tool after a theme
     * change.
     */
    public interface OnToolbarListener {

        void onPenClickListener(View v, boolean switchCheckState);

        void onRubberClickListener(View v, boolean switchCheckState);

        void onMoreClickListener(View v);

        void onBackClickListener(View v);

        void onNextClickListener(View v);

        void onWritingListener(View v);

        void onKeyboardListener(View v);

        void onColorClickListener(View v);

        void onAutoShapeClickListener(View v, boolean switchCheckState);

        void onWritingChangeListener(View v, boolean isChecked);

        void onAutoShapeChangeListener(View v, boolean isChecked);

        void onLoopClickListener(View v);
    }

    /**
     * Pins the window to x = 0 with the given pixel width. It pushes the change to WindowManager
     * only while attached; otherwise the values wait in layoutParams for the next addView.
     */
    public void updateToolbarWidth(int width) {
        if (windowManager == null || showFloatView == null || layoutParams == null) {
            return;
        }
        layoutParams.x = 0;
        layoutParams.width = width;
        if (floatView.isAttachedToWindow()) {
            windowManager.updateViewLayout(floatView, layoutParams);
        }
    }


    /**
     * Chooses the docked layout only when the screen is in large-screen mode, the
     * ScreenUtils.getScreenMin check passes, and screenWidth exceeds 605dp in pixels. For example,
     * at density 2.0 dpToInt is 1210, so a 1600-pixel-wide screen can dock and a 1080-pixel-wide
     * one gets the bottom-strip layout.
     */
    private void initView(@NonNull Context appContext) {
        layoutInflater = LayoutInflater.from(appContext);
        if (ScreenUtils.isLargeScreenMode(appContext) &&
                ScreenUtils.getScreenMin(appContext, screenWidth) &&
                (screenWidth > dpToInt)) {
            //状态栏模式
            floatView = layoutInflater.inflate(R.layout.layout_toolbar, null);
            floatWindowView = false;
        } else {
            //悬浮窗模式
            floatView = layoutInflater.inflate(R.layout.layout_toolbar_float_window, null);
            floatWindowView = true;
        }
        Logger.d("initView floatWindowView = " + floatWindowView);
        if (floatView == null) {
            Logger.e("showFloatingWindow floatView is null");
            return;
        }
        // The docked layout gets its rounded background on the inner toolbar. The bottom-strip
        // layout gets it on the root view. setDarkModeOrBrightMode keeps this split when it
        // reloads backgrounds.
        toolbar = floatView.findViewById(R.id.note_toolbar);
        if (!floatWindowView) {
            if (toolbar != null) {
                toolbar.setBackground(getThemeContext().getDrawable(R.drawable.note_toolbar_shape));
            }
        }else {
            floatView.setBackground(getThemeContext().getResources()
                    .getDrawable(R.drawable.note_toolbar_shape_phone));
        }
        dragView = floatView.findViewById(R.id.note_toolbar_drag_view);
        penBtn = floatView.findViewById(R.id.toolbar_pen);
        rubberBtn = floatView.findViewById(R.id.toolbar_rubber);
        selectLoopBtn = floatView.findViewById(R.id.select_loop);
        autoShapeBtn = floatView.findViewById(R.id.autoshape);
        writingBtn = floatView.findViewById(R.id.writing);
        noteColor = floatView.findViewById(R.id.color_normal);
        back = floatView.findViewById(R.id.note_back);
        // Undo and redo begin dimmed and disabled. Callers enable them once there is history to
        // move through.
        setBackEnable(false);
        next = floatView.findViewById(R.id.note_next);
        setNextEnable(false);
        keyboard = floatView.findViewById(R.id.note_keyboard);
        noteMore = floatView.findViewById(R.id.note_more);
        colorLeftDivider = floatView.findViewById(R.id.divider_color_left);
        colorRightDivider = floatView.findViewById(R.id.divider_color_right);
        nextRightDivider = floatView.findViewById(R.id.divider_next_right);
        // The order of this array sets the indexes returned by getToolsCurrentChecked: 0 pen, 1
        // rubber, 2 select loop, 3 auto shape, 4 writing.
        mToolsCheckbox = new CheckBox[]{penBtn, rubberBtn, selectLoopBtn, autoShapeBtn, writingBtn};
    }

    private FloatingViewUtils() {
    }

    /**
     * Because this depends on the static isEditActivity, one caller can get different objects over
     * time. Leaving edit mode discards the edit instance, so the next edit session starts with a
     * fresh, uninitialized one.
     */
    public static FloatingViewUtils getInstance() {
        Logger.i("getInstance isEditActivity " + isEditActivity);
        if (isEditActivity) {
            if (InstanceHolder.sInstanceEditActivity == null) {
                InstanceHolder.sInstanceEditActivity = new FloatingViewUtils();
            }
            return InstanceHolder.sInstanceEditActivity;
        } else {
            if (InstanceHolder.sInstanceEditActivity != null) {
                InstanceHolder.sInstanceEditActivity = null;
            }
            return InstanceHolder.sInstance;
        }
    }

    /**
     * The context is always replaced, but the views are built only when windowManager is null.
     * That is true on the first call and again after unInit. Repeated init calls therefore keep
     * the existing views, listeners and layoutParams.
     */
    public void init(Activity context) {
        this.context = context;
        if (windowManager != null) {
            return;
        }

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Converts the 605dp threshold to pixels for this display, for the layout choice in
        // initView.
        dpToInt = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_FLOATINGVIEW_WIDTH, context.getResources().getDisplayMetrics());;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        mModeNight = com.syteza.notes.utils.DeviceUtils.isModeNight(context);
        Logger.i("FloatingViewUtils screenWidth = " + screenWidth + " ,screenHeight = " + screenHeight + " dpToInt = " + dpToInt);

        // These dimens must be read before initView and showFloatingWindow, which use them to
        // center and offset the toolbar.
        longSide = getDimension(R.dimen.floatview_normal_width);
        shortSide = getDimension(R.dimen.floatview_normal_height);
        dragViewWidth = getDimension(R.dimen.floatview_drag_width);

        visibilityFlag = false;
        initView(context);
        // Order matters: initData and initListener reach into the checkboxes that initView just
        // looked up. Running them first would dereference null views.
        initData();
        initListener();
    }

    private int dpToInt;
    /**
     * Each tool forwards its tap to the listener. While writing is checked, an ACTION_CANCEL on a
     * tool is also handled as a tap: the callback fires and returning true consumes the event. Any
     * other touch returns false, so normal click handling goes on.
     */
    private void initListener(){
        penBtn.setOnClickListener(view -> {
            if (listener != null) {
                listener.onPenClickListener(view, true);
            }
        });
        penBtn.setOnTouchListener((view, motionEvent) -> {
            if (listener != null && isWritingChecked() && motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                listener.onPenClickListener(view, true);
                return true;
            }
            return false;
        });
        autoShapeBtn.setOnClickListener(view -> {
            if (listener != null) {
                listener.onAutoShapeClickListener(view, true);
            }
        });
        autoShapeBtn.setOnTouchListener((view, motionEvent) -> {
            if (listener != null && isWritingChecked() && motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                listener.onAutoShapeClickListener(view, true);
                return true;
            }
            return false;
        });
        rubberBtn.setOnClickListener(view -> {
            if (listener != null) {
                listener.onRubberClickListener(view, true);
            }
        });
        rubberBtn.setOnTouchListener((view, motionEvent) -> {
            if (listener != null && isWritingChecked() && motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                listener.onRubberClickListener(view, true);
                return true;
            }
            return false;
        });
        noteMore.setOnClickListener(view -> {
            if (listener != null) {
                listener.onMoreClickListener(view);
            }
        });
        noteMore.setOnTouchListener((view, motionEvent) -> {
            if (listener != null && isWritingChecked() && motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                listener.onMoreClickListener(view);
                return true;
            }
            return false;
        });
        noteColor.setOnClickListener(view -> {
            if (listener != null) {
                listener.onColorClickListener(view);
            }
        });
        back.setOnClickListener(view -> {
            if (listener != null) {
                listener.onBackClickListener(view);
            }
        });
        back.setOnTouchListener((view, motionEvent) -> {
            if (listener != null && isWritingChecked() && motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                listener.onBackClickListener(view);
                return true;
            }
            return false;
        });
        next.setOnClickListener(view -> {
            if (listener != null) {
                listener.onNextClickListener(view);
            }
        });
        next.setOnTouchListener((view, motionEvent) -> {
            if (listener != null && isWritingChecked() && motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                listener.onNextClickListener(view);
                return true;
            }
            return false;
        });
        selectLoopBtn.setOnClickListener(view -> {
            if (listener != null) {
                listener.onLoopClickListener(view);
            }
        });
        selectLoopBtn.setOnTouchListener((view, motionEvent) -> {
            if (listener != null && isWritingChecked() && motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                listener.onLoopClickListener(view);
                return true;
            }
            return false;
        });
        writingBtn.setOnClickListener(view -> {
            Logger.d("writingBtn onClick");
            if (listener != null) {
                listener.onWritingListener(view);
            }
        });
        // The writing button handles a cancelled touch differently from the other tools. It calls
        // onWritingChange with false directly, without changing the checkbox, so the fallback to
        // pen can run.
        writingBtn.setOnTouchListener((view, motionEvent) -> {
            if (isWritingChecked() && motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                onWritingChange((CompoundButton) view, false);
                return true;
            }
            return false;
        });
        keyboard.setOnClickListener(view -> {
            if (listener != null) {
                listener.onKeyboardListener(view);
            }
        });
        // setChecked calls from selectToolbar, onWritingChange and setDarkModeOrBrightMode fire
        // this listener as well as user taps. Any programmatic uncheck of auto shape is therefore
        // reported.
        autoShapeBtn.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (listener != null) {
                listener.onAutoShapeChangeListener(compoundButton, isChecked);
            }
        });
        writingBtn.setOnCheckedChangeListener(this::onWritingChange);
    }

    /**
     * Keeps writing exclusive. Turning it on unchecks the other four tools and clears both flags.
     * Turning it off with no other tool checked asks the listener to select pen. Nothing happens
     * when no listener is set, including the unchecking.
     */
    private void onWritingChange(CompoundButton compoundButton, boolean isChecked) {
        Logger.d("writingBtn onCheckedChanged isChecked: " + isChecked);
        if (listener != null) {
            listener.onWritingChangeListener(compoundButton, isChecked);
            if (isChecked) {
                penBtn.setChecked(false);
                rubberBtn.setChecked(false);
                selectLoopBtn.setChecked(false);
                autoShapeBtn.setChecked(false);
                this.penFlag = false;
                this.rubberFlag = false;
            } else {
                if (!penBtn.isChecked() && !rubberBtn.isChecked()
                        && !selectLoopBtn.isChecked() && !autoShapeBtn.isChecked()) {
                    listener.onPenClickListener(penBtn, true);
                }
            }
        }
    }

    /**
     * Enables or disables the writing checkbox from Utils.isWritingEnable for the current context.
     */
    private void initData() {
        setWritingEnable(Utils.isWritingEnable(context));
    }

    /*
     * dragView          悬浮球所在布局
     * noteColor         颜色所在checkbox
     * back              撤销
     * next              还原
     * noteMore          更多按钮
     * toolbar           工具栏
     */

    private int screenHeight;
    private int screenWidth;
    /**
     * Alpha applied while a pen event is over the toolbar, so content beneath stays partly
     * visible.
     */
    private static final float FLOAT_VIEW_TRANSPARENT = 0.3f;
    private CheckBox[] mToolsCheckbox;
    private CheckBox penBtn;
    /**
     * Pixel gap between the toolbar and the top or bottom edge, used in the placement math.
     */
    private static final int TOOLBAR_GAP = 50;
    private LinearLayout toolbar;
    private View dragView;
    private View floatView;
    /**
     * Screen edge the docked toolbar is attached to, as a Gravity constant (LEFT, RIGHT, TOP or
     * BOTTOM). Zero means not yet chosen, and updateViewPosition then leaves the coordinates
     * unchanged.
     */
    private int direction;
    private static final float DEFAULT_FLOATINGVIEW_WIDTH = 605;     // 605dp
    private CheckBox rubberBtn;
    private CheckBox noteColor;
    private CheckBox selectLoopBtn;
    private CheckBox autoShapeBtn;
    private CheckBox writingBtn;
    private OnToolbarListener listener;
    private ImageView back;
    private ImageView next;
    private ImageView keyboard;
    private ImageView noteMore;
    private View colorLeftDivider;
    private View colorRightDivider;
    private View nextRightDivider;
    /**
     * Stored copy of the edge last applied in positioning, exposed to callers through
     * getViewGravity.
     */
    private int viewGravity;

    /**
     * Dims a control by setting its background alpha to 153 of 255, about 60 percent, and
     * disabling it. Re-enabling restores full alpha 255. The view must already have a background.
     */
    public void setEnable(View view, boolean enable) {
        if (view == null) {
            return;
        }
        if (enable) {
            view.getBackground().setAlpha(255);
        } else {
            view.getBackground().setAlpha(153);
        }
        view.setEnabled(enable);
    }
    private static final int WRITE_ENABLE = 255;
    private static final int WRITE_DISABLE = 153;

    /**
     * Only stored and returned here, for other code to read.
     */
    private boolean mIsPerformLongClick;

    /**
     * Swaps the activity without rebuilding. Views already inflated keep the context they were
     * created with.
     */
    public void setContext(Activity context) {
        this.context = context;
    }

    /**
     * Resource dimensions are floats in pixels; the cast truncates, so 120.7 becomes 120.
     */
    private int getDimension(int id) {
        return (int) context.getResources().getDimension(id);
    }

    /**
     * Fed with pen events while drawing. Up or cancel restores full opacity. Any other action
     * fades the toolbar to 0.3 only while the raw screen point is inside it. For example, a move
     * at (500, 900) over a toolbar spanning 400 to 1600 in x and 850 to 950 in y fades it.
     */
    public void dealPenInWhenGraffiti(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            changeFloatAlpha(false);
        } else {
            boolean isInFloatView = checkInFloatView((int) event.getRawX(), (int) event.getRawY());
            changeFloatAlpha(isInFloatView);
        }
    }

    private boolean checkInFloatView(int x, int y) {
        if (floatView != null) {
            // Compares raw screen coordinates with the view's on-screen bounds, so both use the
            // same origin.
            return getFloatViewRect().contains(x, y);
        }
        return false;
    }

    /**
     * 获取悬浮球Rect
     */
    public Rect getFloatViewRect() {
        // Returns an empty rect at 0,0 when no view exists. Otherwise it returns screen
        // coordinates. A view at (680, 1400) measuring 1200 by 100 yields left 680, top 1400,
        // right 1880, bottom 1500.
        Rect rect = new Rect();
        if (floatView != null) {
            int[] location = new int[2];
            floatView.getLocationOnScreen(location);
            rect.left = location[0];
            rect.top = location[1];
            rect.right = rect.left + floatView.getWidth();
            rect.bottom = rect.top + floatView.getHeight();
        }
        return rect;
    }

    /**
     * 改变悬浮窗透明度。
     *
     * @param isInFloatView true表示减小透明度，可以俯视到页面最下方视图， false恢复为原先透明度
     */
    private void changeFloatAlpha(boolean isInFloatView) {
        if (floatView != null) {
            float alpha = isInFloatView ? FLOAT_VIEW_TRANSPARENT : 1f;
            // Skips the update when the alpha already matches, so a stream of move events does not
            // reset the same value or log on every event.
            if (floatView.getAlpha() != alpha) {
                Logger.i("setAlpha: " + alpha + "; isInFloatView: " + isInFloatView);
                floatView.setAlpha(alpha);
            }
        }
    }

    private WindowManager windowManager;
    private View showFloatView;

    /**
     * When the view still has a parent, showing only makes it visible again; hideFloatWindow
     * leaves it GONE when it cannot be removed. Otherwise it builds new layoutParams, places the
     * view and adds it to the activity's window.
     */
    public void showFloatingWindow() {
        if (floatView == null) {
            return;
        }
        // Setting showFloatView first matters: updateViewPosition reads it through getFloatView
        // and would return early if it were still null.
        showFloatView = floatView;
        if (floatView.getParent() != null) {
            if (floatView.getVisibility() == View.GONE) {
                floatView.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (floatView.isAttachedToWindow()) {
            Logger.e("floatView isAttachedToWindow");
            windowManager.removeView(floatView);
        }
        // Only the docked layout can be dragged. The bottom strip has its touch listener cleared,
        // which also drops any listener left from an earlier layout.
        if (!floatWindowView) {
            floatView.setOnTouchListener(new FloatingOnTouchListener());
        } else {
            floatView.setOnTouchListener(null);
        }
        layoutParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION ties the window to the activity's token. A BadTokenException from an
        // activity that is no longer valid is caught below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        }

        updateToolbarParams(!floatWindowView);

        // Not focusable, so key input stays with the activity. Not touch modal, so touches outside
        // the toolbar reach the page. No layout limits, so the coordinates may extend past the
        // screen edges.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.format = PixelFormat.RGBA_8888;
        updateViewPosition(false);
        // The bottom strip is always horizontal and bottom-aligned, so it is reset here in case
        // the toolbar was last laid out vertically.
        if (floatWindowView) {
            if (toolbar.getOrientation() != LinearLayout.HORIZONTAL) {
                toolbar.setOrientation(LinearLayout.HORIZONTAL);
            }
            setViewGravity(Gravity.BOTTOM);
        }
        try {
            windowManager.addView(floatView, layoutParams);
        } catch (IllegalStateException | WindowManager.BadTokenException e) {
            Logger.e("exception: " + e.getMessage());
        }
        Logger.d("showFloatingWindow addView");
    }

    /**
     * True is passed for the docked layout. It is placed from the top-left corner, centered
     * horizontally: with screenWidth 2560 and longSide 1200, x is 680. y sits TOOLBAR_GAP pixels
     * above the navigation bar and is reduced by the status bar height. The bottom edge is the
     * default direction. False gives a full-width strip anchored at the bottom.
     */
    private void updateToolbarParams(boolean isFloating) {
        if (isFloating) {
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.x = (screenWidth - longSide) / 2;
            layoutParams.y = screenHeight - shortSide - TOOLBAR_GAP - ScreenUtils.getNavigationBarHeight(context)
                    - ScreenUtils.setStatusBarHeight(context);
            setViewGravity(Gravity.BOTTOM);
            if (direction == 0) {
                direction = Gravity.BOTTOM;
            }
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Clearing windowManager lets the next init rebuild views and listeners from scratch, for
     * example for a new activity.
     */
    public void unInit() {
        hideFloatWindow();
        context = null;
        windowManager = null;
    }

    /**
     * Removes the view at once while attached. Otherwise it only hides it, and the next
     * showFloatingWindow makes it visible again. Clearing showFloatView marks the toolbar as not
     * shown.
     */
    public void hideFloatWindow() {
        if (showFloatView != null) {
            if (floatView != null) {
                if (floatView.isAttachedToWindow()) {
                    windowManager.removeViewImmediate(floatView);
                } else {
                    floatView.setVisibility(View.GONE);
                }
            }

            showFloatView = null;
        }
        if (visibilityFlag) {
            visibilityFlag = false;
        }
        Logger.d("hideFloatWindow");
    }

    /**
     * True only when there is a WindowManager and layoutParams, and the view is either shown or
     * (inflated with visibilityFlag set). The selection and styling methods use this to return
     * early before the toolbar exists.
     */
    public boolean isCreatFloatWindow() {
        return !(windowManager == null
                || (showFloatView == null && (floatView == null || !visibilityFlag))
                || layoutParams == null);
    }

    /**
     * Replaces the pen click handler from initListener; the ACTION_CANCEL touch handler stays in
     * place.
     */
    public void setPenClickListener(View.OnClickListener listener) {
        if (penBtn == null) {
            Logger.e("setPenClickListener pen is null");
            return;
        }
        penBtn.setOnClickListener(listener);
    }

    /**
     * Keeps exactly one tool checked. The ordering matters: the target is checked before writing
     * is unchecked, so the onWritingChange that fires sees a checked tool and skips its fallback
     * to pen. An id outside the five tools changes nothing.
     */
    public void selectToolbar(int id) {
        if(!isCreatFloatWindow()){
            Logger.i("selectToolbar isCreatFloatWindow is false,return!");
            return;
        }
        if (id == R.id.toolbar_pen) {
            penBtn.setChecked(true);
            rubberBtn.setChecked(false);
            selectLoopBtn.setChecked(false);
            autoShapeBtn.setChecked(false);
            writingBtn.setChecked(false);
            penFlag = true;
            rubberFlag = false;
        } else if (id == R.id.toolbar_rubber) {
            penBtn.setChecked(false);
            rubberBtn.setChecked(true);
            selectLoopBtn.setChecked(false);
            autoShapeBtn.setChecked(false);
            writingBtn.setChecked(false);
            penFlag = false;
            rubberFlag = true;
        } else if (id == R.id.select_loop) {
            penBtn.setChecked(false);
            rubberBtn.setChecked(false);
            selectLoopBtn.setChecked(true);
            autoShapeBtn.setChecked(false);
            writingBtn.setChecked(false);
            penFlag = false;
            rubberFlag = false;
        } else if (id == R.id.autoshape) {
            penBtn.setChecked(false);
            rubberBtn.setChecked(false);
            selectLoopBtn.setChecked(false);
            autoShapeBtn.setChecked(true);
            writingBtn.setChecked(false);
            penFlag = false;
            rubberFlag = false;
        } else if (id == R.id.writing) {
            penBtn.setChecked(false);
            rubberBtn.setChecked(false);
            selectLoopBtn.setChecked(false);
            autoShapeBtn.setChecked(false);
            writingBtn.setChecked(true);
            penFlag = false;
            rubberFlag = false;
        }

    }

    /**
     * Compares the id only and ignores the checkbox state: true for auto shape, false for every
     * other id.
     */
    public boolean getSelectToolbar(int id){
        return id == R.id.autoshape;
    }

    public void setPenSelected() {
        if (penBtn != null) {
            selectToolbar(R.id.toolbar_pen);
        }
    }

    /**
     * Disabling only stops user taps; setWritingChecked and selectToolbar can still change the
     * state.
     */
    public void setWritingEnable(boolean enable) {
        if (writingBtn != null) {
            writingBtn.setEnabled(enable);
        }
    }

    public void setWritingChecked(boolean state) {
        if (writingBtn != null) {
            writingBtn.setChecked(state);
        }
    }

    public boolean isWritingChecked() {
        if (writingBtn != null) {
            return writingBtn.isChecked();
        }
        return false;
    }

    public void setColorBackground(LayerDrawable drawable) {
        if (noteColor != null) {
            noteColor.setBackground(drawable);
        }
    }

    public void setRubberBackground(Drawable drawable) {
        if (rubberBtn != null) {
            rubberBtn.setBackground(drawable);
        }
    }

    /**
     * Intentionally does nothing; callers may invoke it freely.
     */
    public void updateView() {
    }

    /**
     * Only acts when hasPenColor is true. It restores the default color swatch and unchecks pen,
     * rubber and select loop; auto shape and writing keep their state.
     */
    public void setPenSelect(boolean hasPenColor) {
        if(!isCreatFloatWindow()){
            Logger.i("setPenSelect isCreatFloatWindow is false,return!");
            return;
        }
        if (hasPenColor) {
            if (noteColor != null) {
                noteColor.setBackground(ApplicationContext.context.getDrawable(R.drawable.color_ischeck_toolbar));
            }
            if (penBtn != null) {
                penBtn.setChecked(false);
            }
            if (rubberBtn != null) {
                rubberBtn.setChecked(false);
            }
            if (selectLoopBtn != null) {
                selectLoopBtn.setChecked(false);
            }
        }
    }

    public void setPenBackground(Drawable drawable) {
        if (penBtn != null) {
            penBtn.setBackground(drawable);
        }
    }

    public void setRubberCheck(boolean b) {
        if (rubberBtn != null) {
            rubberBtn.setChecked(b);
        }
    }

    public void setBackEnable(boolean backEnable){
        if (back != null) {
            setEnable(back, backEnable);
        }
    }

    public void setNextEnable(boolean nextEnable){
        if (next != null){
            setEnable(next, nextEnable);
        }
    }

    public void setWriteVisibility(int visibility) {
        if (writingBtn != null) {
            writingBtn.setVisibility(visibility);
        }
    }

    /**
     * Screen size is re-read on every call so rotation is honored, even though the bottom strip
     * returns right after. Each edge sets coordinates, orientation and gravity and reports the
     * position ("3" left, "4" right, "1" top, "2" bottom). Finally the on-screen rect is saved to
     * settings, including when direction is still 0.
     */
    public void updateViewPosition(boolean isRefresh) {
        View view = getFloatView();
        if (view == null) {
            Logger.e("getFloatView is null");
            return;
        }
        WindowManager.LayoutParams lp = layoutParams;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        if (floatWindowView) {
            return;
        }
        HashMap<String, String> eventInfo = new HashMap<>();
        switch (direction) {
            case Gravity.LEFT: {
                // Left edge: 50 pixels in and vertically centered. With screenHeight 1600 and
                // longSide 1200, y is 200.
                lp.x = 50;
                lp.y = (screenHeight - longSide) / 2;
                updateViewOrientation(LinearLayout.VERTICAL);
                setViewGravity(Gravity.LEFT);
                eventInfo.put("position", "3");
                sendEvent(eventInfo);

            }
            break;
            case Gravity.RIGHT: {
                // Right edge: the short side is the width when vertical, so x leaves 50 pixels at
                // the right. With screenWidth 2560 and shortSide 100, x is 2410.
                lp.x = screenWidth - shortSide - 50;
                lp.y = (screenHeight - longSide) / 2;
                updateViewOrientation(LinearLayout.VERTICAL);
                toolbar.setOrientation(LinearLayout.VERTICAL);
                setViewGravity(Gravity.RIGHT);
                eventInfo.put("position", "4");
                sendEvent(eventInfo);
            }
            break;
            case Gravity.TOP: {
                lp.x = (screenWidth - longSide) / 2;
                lp.y = TOOLBAR_GAP;
                updateViewOrientation(LinearLayout.HORIZONTAL);
                setViewGravity(Gravity.TOP);
                eventInfo.put("position", "1");
                sendEvent(eventInfo);
            }
            break;
            case Gravity.BOTTOM: {
                lp.x = (screenWidth - longSide) / 2;
                // Bottom edge: the toolbar height, the navigation bar, the status bar and 10dp are
                // subtracted from the screen height. In PC mode the navigation bar height is added
                // back twice.
                lp.y = screenHeight - shortSide - NavigationBarUtils.getNavigationBarBottom(context)
                        - ScreenUtils.getStatusBarHeight(context)
                        - ResUtils.getDimensionPixelSize(R.dimen.dp_10);
                if (SystemProps.isPCMode()) {
                    lp.y += NavigationBarUtils.getNavigationBarBottom(context) * 2;
                    Logger.i("enter computer layoutParams.y = " + lp.y);
                }
                updateViewOrientation(LinearLayout.HORIZONTAL);
                setViewGravity(Gravity.BOTTOM);
                eventInfo.put("position", "2");
                sendEvent(eventInfo);
            }
            break;
        }
        // Only a refresh pushes the new params to an attached view. On first show, addView applies
        // them instead.
        if (isRefresh && view.isAttachedToWindow()) {
            windowManager.updateViewLayout(view, lp);
        }
        Rect r = getFloatViewRect();
        Logger.d("updateViewPosition rect: " + r.flattenToString());
        SettingsUtils.setNoteFloatViewLocation(NOTE_FLOAT_VIEW_LOCATION, r.flattenToString());
    }

    /**
     * Vertical uses the floatview_normal_height dimen as the toolbar width and
     * floatview_normal_width as its height, with dividers dp_20 wide and dp_1 tall. Horizontal
     * swaps all four values. The orientation is applied after the sizes.
     */
    private void updateViewOrientation(int viewOrientation) {
        int toolbarShort = (int) this.context.getResources().getDimension(R.dimen.floatview_normal_width);
        int toolbarLong = (int) this.context.getResources().getDimension(R.dimen.floatview_normal_height);
        int dividerShort = (int) this.context.getResources().getDimension(R.dimen.dp_1);
        int dividerLong = (int) this.context.getResources().getDimension(R.dimen.dp_20);
        if (viewOrientation == LinearLayout.VERTICAL) {
            updateToolbarSize(toolbarLong, toolbarShort, dividerLong, dividerShort);
        } else {
            updateToolbarSize(toolbarShort, toolbarLong, dividerShort, dividerLong);
        }

        toolbar.setOrientation(viewOrientation);
    }

    private void updateToolbarSize(int toolbarWidth, int toolbarHeight, int dividerWidth, int dividerHeight) {
        setViewSize(toolbar, toolbarWidth, toolbarHeight);
        setViewSize(colorLeftDivider, dividerWidth, dividerHeight);
        setViewSize(colorRightDivider, dividerWidth, dividerHeight);
        setViewSize(nextRightDivider, dividerWidth, dividerHeight);
    }

    /**
     * The view must already have layout params from its parent; only width and height are changed
     * before reassigning them.
     */
    private void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Reports the new toolbar edge to the analytics service with the position map built in
     * updateViewPosition.
     */
    private void sendEvent(HashMap<String, String> eventInfo) {
        UeAnalyze.getInstance().onAppEvent("ZSL107", eventInfo);
        Logger.d("UeAnalyze ZSL107 floatBall: " + eventInfo);
    }

    /**
     * Only picks an edge while none is set: top when scrolled to the top, otherwise bottom. An
     * edge chosen by dragging is never overridden here.
     */
    public void updateDirection(boolean isScollTop) {
        if (direction == 0) {
            if (isScollTop) {
                direction = Gravity.TOP;
            } else {
                direction = Gravity.BOTTOM;
            }
        }
    }

    /**
     * Non-null only between showFloatingWindow and hideFloatWindow, even though floatView stays
     * inflated.
     */
    public View getFloatView() {
        return showFloatView;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Uses the window params as the toolbar bounds. A raw point strictly inside them, with neither
     * coordinate negative, sets alpha to 0.5.
     */
    private void setFloatViewAlpha(float rawX, float rawY) {
        Logger.d("setFloatViewAlpha x:" + rawX + " ;y:" + rawY);
        if (rawX < 0 || rawY < 0) return;
        if (getFloatView() == null) {
            Logger.e("setFloatViewAlpha getFloatView() is null");
            return;
        }
        if (layoutParams != null) {
            if (rawX > layoutParams.x && rawX < layoutParams.x + layoutParams.width
                    && rawY > layoutParams.y && rawY < layoutParams.y + layoutParams.height) {
                Logger.d("setFloatViewAlpha setAlpha 0.5f");
                floatView.setAlpha(0.5f);
            }
        }
    }

    public int getViewGravity() {
        return viewGravity;
    }

    public void setViewGravity(int viewGravity) {
        this.viewGravity = viewGravity;
    }

    /**
     * Told about each drag step of the docked toolbar.
     */
    private OnTouchCallBack onTouchCallBack;

    /**
     * 回调传递MotionEvent事件
     */
    public interface OnTouchCallBack {
        /**
         * 悬浮球触摸
         */
        public void onToolbarTouch();

        /**
         * select loop事件消耗
         */
        public void selectLoop();
    }

    public void setOnTouchClickListener(OnTouchCallBack onToolbarTouch) {
        onTouchCallBack = onToolbarTouch;
    }

    /**
     * Drag handler for the docked toolbar. On down, the toolbar collapses to the drag handle
     * centered under the finger. Moves shift the window by the finger's delta. On up or cancel, it
     * snaps to the nearest edge and the full toolbar is restored.
     */
    private class FloatingOnTouchListener implements View.OnTouchListener {
        private boolean isScroll;
        private int x;
        private int y;

        private int startX;
        private int startY;
        /**
         * Reset on each down and set on release when the finger moved at least one pixel. It is
         * the return value, so a moved gesture is consumed and a plain tap is not.
         */
        private boolean isMoved = false;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // 记录按下刹那手指位于屏幕的x坐标
                    x = (int) event.getRawX();
                    // 记录按下刹那手指位于屏幕的y坐标
                    y = (int) event.getRawY();
                    int[] decorLocation = new int[2];
                    if (context != null && context.getWindow() != null
                            && context.getWindow().getDecorView() != null) {
                        context.getWindow().getDecorView().getLocationOnScreen(decorLocation);
                        magrinScreenLeft = decorLocation[0];
                        isMoved = false;
                        isScroll = false;
                        startX = (int) event.getRawX();
                        startY = (int) event.getRawY();

                        toolbar.setVisibility(View.GONE);
                        dragView.setVisibility(View.VISIBLE);

                        // Centers the handle under the finger. With raw x 1000, dragViewWidth 100
                        // and a window offset 0, x is 950. y also subtracts the status bar height
                        // so it is relative to the window's content.
                        layoutParams.x = startX - dragViewWidth / 2 - magrinScreenLeft;
                        layoutParams.y = startY - ScreenUtils.getStatusBarHeight(context) - dragViewWidth / 2;
                        windowManager.updateViewLayout(view, layoutParams);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    int newEndX = (int) event.getRawX();
                    int newEndY = (int) event.getRawY();
                    if (Math.abs(startX - newEndX) >= 1 || Math.abs(startY - newEndY) >= 1) {
                        isMoved = true;
                    }
                    autoView(view);
                    dragView.setVisibility(View.GONE);
                    toolbar.setVisibility(View.VISIBLE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 手指移动的时候计算悬浮球移动的距离
                    int movedX = (int) event.getRawX();
                    int movedY = (int) event.getRawY();
                    // Deltas are measured from the previous move event, not from the down point,
                    // so x and y must be updated each time.
                    int dx = movedX - x;
                    int dy = movedY - y;
                    // 更新悬浮球控件坐标
                    x = movedX;
                    y = movedY;
                    layoutParams.x += dx;
                    layoutParams.y += dy;
                    if (onTouchCallBack != null) {
                        onTouchCallBack.onToolbarTouch();
                    }
                    windowManager.updateViewLayout(view, layoutParams);  //更新悬浮球控件位置

                    isScroll = true;
                    break;
            }
            return isMoved;
        }

        /**
         * The drop point is made window-relative before ScreenUtils.getDirection picks an edge.
         * Then updateViewPosition(true) recomputes coordinates and orientation, applies them and
         * saves the new location.
         */
        private void autoView(View view) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            Logger.d("Float location[0] =====> " + location[0]);
            Logger.d("Float location[1] =====> " + location[1]);
            direction = ScreenUtils.getDirection(context, location[0] - magrinScreenLeft, location[1]);
            Logger.d("Float direction =====> " + direction);
            updateViewPosition(true);
        }
    }

    /**
     * Settings key under which updateViewPosition stores the flattened on-screen rect.
     */
    private static final String NOTE_FLOAT_VIEW_LOCATION = "note_float_view_location";
    public boolean isPenFlag() {
        return penFlag;
    }

    public boolean isRubberFlag() {
        return rubberFlag;
    }

    /**
     * Both conditions are needed: the static edit-activity flag and this instance's screen-off
     * flag.
     */
    public boolean isScreenOffEditActivity() {
        return isEditActivity && isScreenOffEditActivity;
    }
    public void setIsPerformLongClick(boolean isPerformLongClick) {
        this.mIsPerformLongClick = isPerformLongClick;
    }
    public boolean getIsPerformLongClick() {
        return mIsPerformLongClick;
    }
    public void setOnItemClickListener(OnToolbarListener listener) {
        this.listener = listener;
    }

    /**
     * Reloads every toolbar drawable through getThemeContext, so the current theme's resources are
     * used. It then checks exactly the tool given by checkedTool, tints the color swatch, and
     * replays that tool to the listener when night mode has changed or in the edit activity.
     */
    public void setDarkModeOrBrightMode(int inputType, @ColorRes int penColor, int highlighterPenColor,
                                        int autoShapeColor, int checkedTool, int rubberType) {
        if(!isCreatFloatWindow()){
            Logger.d("setDarkModeOrBrightMode isCreatFloatWindow is false,return!");
            return;
        }
        if (!floatWindowView){
            if (floatView != null) {
                floatView.setBackground(null);
            }
            toolbar.setBackground(getThemeContext().getResources()
                    .getDrawable(R.drawable.note_toolbar_shape));
        }else {
            if (toolbar != null) {
                toolbar.setBackground(null);
            }
            floatView.setBackground(getThemeContext().getResources()
                    .getDrawable(R.drawable.note_toolbar_shape_phone));
        }
        if (inputType == INPUT_TYPE_PEN) {
            penBtn.setBackground(getThemeContext().getResources()
                    .getDrawable(R.drawable.pen_ischeck_toolbar));
        } else {
            penBtn.setBackground(getThemeContext().getResources()
                    .getDrawable(R.drawable.marker_pen_ischeck_toolbar));
        }
        if (rubberType == R.id.rubber_type_point){
            setRubberBackground(getThemeContext()
                    .getResources()
                    .getDrawable(R.drawable.rubber_pen_ischeck1));
        }else {
            setRubberBackground(getThemeContext()
                    .getResources()
                    .getDrawable(R.drawable.rubber_pen_ischeck2));
        }
        selectLoopBtn.setBackground(getThemeContext().getResources()
                .getDrawable(R.drawable.select_ischeck_toolbar));
        autoShapeBtn.setBackground(getThemeContext().getResources()
                .getDrawable(R.drawable.autoshape_ischeck_toolbar));
        writingBtn.setBackground(getThemeContext().getResources()
                .getDrawable(R.drawable.writing_ischeck_toolbar));
        noteColor.setBackground(getThemeContext().getResources()
                .getDrawable(R.drawable.color_ischeck_toolbar));
        back.setBackground(getThemeContext().getResources()
                .getDrawable(R.drawable.drawable_graffiti_undo));
        next.setBackground(getThemeContext().getResources()
                .getDrawable(R.drawable.drawable_graffiti_redo));
        keyboard.setBackground(getThemeContext().getResources()
                .getDrawable(R.drawable.keyboard_ischeck_toolbar));
        noteMore.setBackground(getThemeContext().getResources().getDrawable(R.drawable.more));
        dragView.setBackground(getThemeContext().getResources().getDrawable(R.drawable.ic_floatview));
        floatView.postInvalidate();
        // checkedTool: 1 pen, 2 rubber, 3 select loop, 4 auto shape, 5 writing
        penBtn.setChecked(checkedTool == Constants.FLOAT_PEN);
        rubberBtn.setChecked(checkedTool == Constants.FLOAT_RUBBER);
        selectLoopBtn.setChecked(checkedTool == Constants.FLOAT_SELECT_LOOP);
        autoShapeBtn.setChecked(checkedTool == Constants.FLOAT_AUTO_SHAPE);
        writingBtn.setChecked(checkedTool == Constants.FLOAT_FREE_WRITE);
        noteColor.setChecked(noteColor.isChecked());
        // Auto shape color wins when auto shape is checked, then the pen or highlighter color by
        // inputType. A color of 0 is skipped, so with checkedTool pen, inputType 0 and penColor 0
        // the swatch keeps its reset look.
        if (checkedTool == Constants.FLOAT_AUTO_SHAPE && autoShapeColor != 0) {
            updateToolBarColor(autoShapeColor);
        } else if (inputType == INPUT_TYPE_PEN && penColor != 0) {
            updateToolBarColor(penColor);
        } else if (inputType == INPUT_TYPE_HIGHLIGHTER && highlighterPenColor != 0) {
            updateToolBarColor(highlighterPenColor);
        }
        boolean modeNight = com.syteza.notes.utils.DeviceUtils.isModeNight(context);
        // switchCheckState is false here, so the listener can tell a replay from a user tap.
        // mModeNight is updated only after a replay, so a missed change is caught on the next
        // call.
        if (listener != null && (mModeNight != modeNight || isEditActivity)) {
            switch (checkedTool) {
                case Constants.FLOAT_PEN:
                    listener.onPenClickListener(penBtn, false);
                    break;
                case Constants.FLOAT_RUBBER:
                    listener.onRubberClickListener(rubberBtn, false);
                    break;
                case Constants.FLOAT_SELECT_LOOP:
                    listener.onLoopClickListener(selectLoopBtn);
                    break;
                case Constants.FLOAT_AUTO_SHAPE:
                    listener.onAutoShapeClickListener(autoShapeBtn, false);
                    break;
                case Constants.FLOAT_FREE_WRITE:
                    listener.onWritingListener(writingBtn);
                    break;
                default:
                    break;
            }
            mModeNight = modeNight;
        }
    }

    /**
     * The color_center drawable is mutated before tinting so the tint does not affect other users
     * of that resource. It replaces the center_color layer of color_select, which must be a
     * LayerDrawable.
     */
    private void updateToolBarColor(@ColorRes int color) {
        Drawable dialogNavigatorDrawable = context.getDrawable(R.drawable.color_center);
        if (dialogNavigatorDrawable != null) {
            dialogNavigatorDrawable.mutate();
            dialogNavigatorDrawable.setTint(ContextCompat.getColor(context, color));
            Drawable drawable = getThemeContext().getDrawable(R.drawable.color_select);
            if (drawable != null) {
                LayerDrawable bgD = (LayerDrawable) drawable;
                bgD.setDrawableByLayerId(R.id.center_color, dialogNavigatorDrawable);
                setColorBackground(bgD);
            }
        }
    }

    /**
     * These ImageView slots are only stored and returned here, for other screens to share.
     */
    private ImageView mBottomLlEditActivityIvCheck;

    public void setBottomLlEditActivityIvCheck(ImageView check) {
        mBottomLlEditActivityIvCheck = check;
    }

    public ImageView getBottomLlEditActivityIvCheck() {
        return mBottomLlEditActivityIvCheck;
    }

    private ImageView mPortraitEditActivityIvCheck;

    public void setPortraitEditActivityIvCheck(ImageView check) {
        mPortraitEditActivityIvCheck = check;
    }

    public ImageView getPortraitEditActivityIvCheck() {
        return mPortraitEditActivityIvCheck;
    }

    private ImageView mPhoneEditActivityIvCheck;

    public void setPhoneEditActivityIvCheck(ImageView check) {
        mPhoneEditActivityIvCheck = check;
    }

    public ImageView getPhoneEditActivityIvCheck() {
        return mPhoneEditActivityIvCheck;
    }
    /**
     * Returns the index in mToolsCheckbox of the first checked tool: 0 pen, 1 rubber, 2 select
     * loop, 3 auto shape, 4 writing. Returns -1 before init or when none is checked.
     */
    public int getToolsCurrentChecked() {
        if (mToolsCheckbox != null && mToolsCheckbox.length > 0) {
            for (int i = 0; i < mToolsCheckbox.length; i++) {
                CheckBox toolcheck = mToolsCheckbox[i];
                if (toolcheck.isChecked()) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setScreenOffEditActivity(boolean isScreenOffEditActivity) {
        this.isScreenOffEditActivity = isScreenOffEditActivity;
    }
}
