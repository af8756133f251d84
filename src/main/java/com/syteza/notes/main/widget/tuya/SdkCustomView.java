/*
 * Hosts a stylus drawing area inside a scrolling note editor. It extends the doodle drag/scale
 * base view and keeps its scroll and size state in an EmptyGraffitiSpan. Touch events pass through
 * dispatchTouchEvent, which blocks stylus input while the keyboard is up and ends a stroke when a
 * second finger lands. It also grows the view while drawing near its bottom, turns multi-finger or
 * scroll-mode moves into content scrolling offered first to a nested-scrolling parent, and keeps
 * undo and redo counters. Edge-line drag callbacks and size or configuration changes resize the
 * view within mGraffitiMaxHeight and rewrite the span's offsets, which clamView applies to the
 * doodle input view. A span and an engine should be attached before touch handling, because
 * several paths read them without a null check.
 */
package com.syteza.notes.main.widget.tuya;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.NestedScrollingChild3;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

import com.lenovo.api.stylusdraw.DoodleInputView;
import com.lenovo.api.stylusdraw.IEditorStateListener;
import com.lenovo.api.stylusdraw.view.DoodleDragScaleView;
import com.lenovo.api.stylusdraw.view.EditorView;
import com.evtatec.iink.Renderer;
import com.syteza.notes.main.R;
import com.syteza.notes.main.edit.NoteMode;
import com.syteza.notes.main.sdk.EngineImplProxy;
import com.syteza.notes.main.ui.edit.spans.EmptyGraffitiSpan;
import com.syteza.notes.main.ui.viewmodel.NoteGraffitiHelper;
import com.syteza.notes.main.utils.ContextHelperKt;
import com.syteza.notes.main.utils.FloatingViewUtils;
import com.syteza.notes.main.utils.ImeUtilsKt;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.utils.FastClickUtil;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.ScreenUtils;

import java.lang.ref.WeakReference;

public class SdkCustomView extends DoodleDragScaleView implements NestedScrollingChild3 {
    /**
     * Tolerance for float offset comparisons in isInTop and isInBottom, so a difference under 0.01
     * px counts as equal.
     */
    private static final float FLOAT_ACCURACY_DIFF = 0.01F;

    /**
     * Fraction of the screen height added per auto-increase step in graffitiAutoIncrease, and the
     * fraction of the view height used as the bottom threshold in isInBottom; for example, a 2000
     * px screen gives a 1100 px growth step.
     */
    private static final float GRAFFITI_ADD_FACTOR = 0.55F;
    /**
     * Span that stores this view's content offset, top-line offset, bottom-increase offset,
     * content height and edge-line flags; most span accessors below fall back to 0 or no-op when
     * it is null, but isInTop, scrollToContentTop/Bottom and contentScroll's logging read it
     * directly.
     */
    private EmptyGraffitiSpan emptyGraffitiSpan;

    private CreateNewGraffitiListener mCreateNewGraffitiListener;

    private TouchCurrentCustomViewListener mTouchCurrentCustomViewListener;

    /**
     * Starts from a dimension resource, is replaced from NoteGraffitiHelper's calculation on each
     * size change, and is raised by updateHeightByDiff; it caps auto-increase growth and the
     * heights set in onSizeChanged.
     */
    private int mGraffitiMaxHeight =
            getContext().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.default_sdk_custom_view_height);

    /**
     * Set by setVisibility(VISIBLE) and consumed by the next onDraw, which then flips viewPrepared
     * to true.
     */
    private boolean isStartShow;

    /**
     * False after any visibility change until a frame has been drawn, so isViewPrepared reports
     * whether the view has drawn since it was last shown.
     */
    private boolean viewPrepared;

    /**
     * 是否保存过
     */
    private boolean mHasSaved = false;
    /**
     * 是否不更新view的高度
     */
    private boolean mIsNotUpdateHeight = false;

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL in dispatchTouchEvent;
     * isCanSaveGraffiti returns its negation so saving waits for the gesture to end.
     */
    private boolean isPainting;

    /**
     * Screen size snapshot taken in setGraffitiMaxHeight; notifyConfigurationChanged compares it
     * with the current screen size to detect a height-only change.
     */
    private int mScreenHeight = 0;
    private int mScreenWidth = 0;
    /**
     * Whether the view sat at its maximum height before the latest change; when true,
     * updateHeightBySizeChanged and notifyConfigurationChanged snap the height to the new maximum
     * instead of scaling it.
     */
    private boolean mIsTriggerMaxHeight = false;

    /**
     * Extra observer invoked from onTouch before the superclass handles the event;
     * addOnTouchListener replaces it rather than adding a second one.
     */
    OnTouchListener mOnTouchListener;

    /**
     * Helper that dispatches nested scrolling to the parent.
     */
    private NestedScrollingChildHelper childHelper;

    /**
     * Reused consumed array for dispatchNestedPreScroll, zeroed before each call so stale values
     * from the previous move are not read.
     */
    private final int[] scrollConsume = new int[2];

    /**
     * Receives how far the parent moved this view during a nested pre-scroll; its y is subtracted
     * from preEventY so the next delta is measured from the view's new position.
     */
    private final int[] scrollOffset = new int[2];

    /**
     * Last y of the tracked scroll pointer, biased by 0.5 so the later int cast rounds to the
     * nearest pixel.
     */
    private float preEventY;

    /**
     * Pointer id captured at ACTION_DOWN; scroll deltas follow this pointer even after others go
     * down, via findPointerIndex.
     */
    private int scrollPointerId;

    /**
     * 画笔自动增高相关变量
     */

    private static final int START_INCREASE_DISTANCE = 80; // 开始绘制时距离底部最小距离

    /**
     * Lowest point (largest y) reached by the current stroke, seeded at ACTION_DOWN from the
     * bottom of the doodle content box and raised by each later move.
     */
    private int mMinTempValue = 0;

    /**
     * Set when the span's location type is -2 (in updateEdgeLineState and onSizeChanged); enables
     * graffitiAutoIncrease, hides the bottom edge line, and selects the box-border branch of
     * isInBottom.
     */
    private boolean isAutoIncrease;

    /**
     * Screen height cached lazily on first auto-increase and refreshed in onSizeChanged when the
     * width changes.
     */
    private int windowHeight;

    /**
     * Set on ACTION_POINTER_DOWN and cleared on ACTION_UP or ACTION_CANCEL; while set,
     * graffitiAutoIncrease does nothing.
     */
    private boolean mIsMultiFingerTouch = false;

    /**
     * Consumed by the next handleActionDownCountEvent, which adds back the undo count that
     * handleDoubleFingerEvent removed.
     */
    private boolean mIsDoubleFingerTouch = false;  //第二指落下后为true
    /**
     * Becomes true once a single-pointer move strays more than 8 px on either axis from the down
     * point; reset on UP or CANCEL.
     */
    private boolean isMove;
    private float mLastX;
    private float mLastY;
    private long mLastDownTime;
    /**
     * Copy of the most recent single-pointer, non-terminal event; when a second finger lands it is
     * rewritten to UP or CANCEL and replayed to the doodle input view to close the first finger's
     * stroke.
     */
    private MotionEvent mLastMotionEvent;
    /**
     * Whether ACTION_DOWN landed strictly between the top and bottom division strips;
     * auto-increase runs only for such gestures, and a down outside starts an edge-line drag.
     */
    private boolean mIsDownInDrawGraffitiArea = false;
    /**
     * Cached edge-line state; edgeLineDisplay returns early when asked for the same pair again,
     * and resetLineDisplay clears it to force the next update through.
     */
    private boolean mIsTopDisplay = false;
    private boolean mIsBottomDisplay = false;
    /**
     * Guards the UP/CANCEL branch of graffitiScroll so stopNestedScroll runs once per started
     * gesture.
     */
    private boolean isStartNestScroll;
    /**
     * Y of the previous event, used to get the vertical direction while the top line is being
     * dragged.
     */
    private float lastEventY;
    /**
     * Set at ACTION_DOWN when the superclass getDirection reports 21 for the touch; enables the
     * top-limit check on later moves.
     */
    private boolean topLineIsDragging;
    private EdgeLinesDragListener mEdgeLinesDragListener;
    /**
     * Set whenever this class resizes itself on purpose; the next onSizeChanged clears it and
     * skips its recalculation once.
     */
    private boolean isAdjustHeight;
    /**
     * Set when the bottom line is dragged while the view is below its maximum height; it stops
     * resetOffsetYWhenShowAllContent, switches isInBottom to its content-height branch, and is
     * cleared once the height reaches the maximum.
     */
    private boolean isDragBottomLine = false;
    /**
     * Layout top remembered by onLayout between passes after an orientation or size change; 0
     * means nothing is recorded yet.
     */
    private int mLastTop = 0;
    private boolean isOrientationOrSizeChanged = false;
    /**
     * Down time of the gesture for which the top content was last saved, so saveGraffitiTop runs
     * once per gesture while scrolling at the top.
     */
    private long eventDownTime;

    /**
     * If the second finger lands more than 160 ms after the first down and the first finger has
     * moved, its stroke ends with UP and is kept; otherwise it is cancelled.
     */
    private static final long DOUBLE_FINGER_INTERVAL_TIME = 160L;
    /**
     * Delay before re-reading the content box after a size change, so the doodle view can lay out
     * at its new size first.
     */
    private static final long DELAY_UPDATE_BOX_BORDER_SIZE_TIME = 200;

    /**
     * Observer called for every event that reaches the drawing path; blocked keyboard events,
     * stylus events in T mode, three-finger events and handled scroll events never reach it.
     */
    private View.OnTouchListener sdkTouchListener;
    /**
     * Remembers that a stylus ACTION_DOWN was swallowed while the keyboard showed, so
     * graffitiImeShow can turn the next move into a down.
     */
    private boolean isDownImeShow;
    /**
     * Y of the latest ACTION_DOWN; it is passed to NoteGraffitiHelper.fingerTouch with later
     * events of the gesture.
     */
    private float downY;
    /**
     * Bound to the calling thread's looper, or the main looper when that thread has none;
     * onSizeChanged clears its queue before posting the delayed content-height refresh.
     */
    private Handler mHandler = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
    /**
     * Set by setIsCurSdkCustomView; checkHeightForBottomLine shows the bottom line automatically
     * only for the current view.
     */
    private boolean isCurrentView = false;

    /**
     * Marks the new span as in use; passing null detaches the span without changing the old one's
     * flag, which unUsingForSpan handles.
     */
    public void setEmptyGraffitiSpan(EmptyGraffitiSpan emptyGraffitiSpan) {
        this.emptyGraffitiSpan = emptyGraffitiSpan;
        if (emptyGraffitiSpan != null) {
            emptyGraffitiSpan.setInUsing(true);
        }
    }

    /**
     * Counts of undo and redo steps for this view, moved in dispatchTouchEvent,
     * handleActionDownCountEvent, handleDoubleFingerEvent and refreshUndoRedoCount.
     */
    public int mUndoCount = 0;
    public int mRedoCount = 0;

    public EmptyGraffitiSpan getEmptyGraffitiSpan() {
        return emptyGraffitiSpan;
    }

    /**
     * Holds the engine weakly, so getEngine returns null before setEngine is called or once the
     * engine has been collected.
     */
    WeakReference<EngineImplProxy> engineImplProxyWeakReference = new WeakReference<>(null);
    private OnContentScrollListener mOnContentScrollListener;

    /**
     * Passes null attributes to the superclass; both constructors finish with init.
     */
    public SdkCustomView(Context context) {
        super(context, null);

        init();
    }

    public SdkCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Creates the helper that all NestedScrollingChild3 methods at the end of the class delegate
     * to.
     */
    private void init() {
        childHelper = new NestedScrollingChildHelper(this);

        // Nested Scrolling is enabled by default
        childHelper.setNestedScrollingEnabled(true);
    }

    /**
     * Any visibility change resets viewPrepared; only VISIBLE arms isStartShow, so onDraw marks
     * the view prepared after it is shown.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        Logger.d("setVisibility:: " + visibility);
        viewPrepared = false;
        isStartShow = visibility == View.VISIBLE;
    }

    public boolean isViewPrepared() {
        return viewPrepared;
    }


    /**
     * Filters in a fixed order: keyboard blocking, stylus in T mode, three or more pointers,
     * top-line limit, then double-finger, auto-increase and scroll handling, and only then
     * counters and the superclass. Returning false early keeps the event from the doodle view;
     * moving a filter later would let strokes start for events that should be ignored.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Logger.i("dispatchTouchEvent.....action: " + ev.getActionMasked() + " hashCode: " + hashCode());

        // Only the first pointer's tool type decides whether the gesture counts as stylus input.
        int toolType = ev.getToolType(0);
        boolean stylusPen = toolType == MotionEvent.TOOL_TYPE_STYLUS;

        // 这里是处理：输入法已经显示了，无法通知到 doodleInputView 让他停止画笔
        if (graffitiImeShow(ev, stylusPen)) return true;

        // In T mode stylus events are returned unhandled so they never reach the drawing view.
        if (NoteGraffitiHelper.getInstance().getEditText().getMode() == NoteMode.T_MODE && stylusPen) {
            return false;
        } else {

            // Marks the gesture as multi-finger so auto-increase stays off until UP or CANCEL.
            if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                mIsMultiFingerTouch = true;
            }
            // Events with three or more pointers are consumed and dropped.
            if (ev.getPointerCount() >= 3) {
                return true;
            }
            // Re-arms the superclass's top and bottom drag flags for the new gesture and decides
            // whether it starts on the top line or inside the drawing area.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                isTopDrag = true;
                isBottomDrag = true;
                topLineIsDragging = getDirection(ev) == 21;
                mIsDownInDrawGraffitiArea = isDownInDrawGraffitiArea(ev);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && topLineIsDragging) {
                float dy = ev.getY() - lastEventY;
                if (!isTopDrag && dy > 0) {
                    isTopDrag = true;
                } else if (dy < 0) {
                    if (mEdgeLinesDragListener != null && mEdgeLinesDragListener.isTopLineInTopLimit()) {
                        isTopDrag = false;
                        Logger.i("consume move, return false.");
                        return false;
                    }
                }
            }
            lastEventY = ev.getY();
            // Runs before the counters and the superclass so the first finger's stroke is closed
            // before the second finger is processed.
            handleDoubleFingerEvent(ev);

            if (isAutoIncrease && !FastClickUtil.isInTestState()) {
                graffitiAutoIncrease(ev);
            }

            NoteGraffitiHelper.getInstance().fingerTouch(ev, downY);

            // A true result means the event was used as a scroll, so it is returned unhandled and
            // never drawn.
            if (graffitiScroll(ev)) {
                return false;
            }

            if (sdkTouchListener != null) {
                sdkTouchListener.onTouch(this, ev);
            }

            // At ACTION_DOWN: hides the keyboard, makes this the current view, counts an undo step
            // and, when the down is outside the drawing area, starts dragging the top line if y is
            // within the top strip, else the bottom line.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downY = ev.getY();

                ContextHelperKt.hideInputMethod(getContext(), NoteGraffitiHelper.getInstance().getEditText().getWindowToken());

                if (mTouchCurrentCustomViewListener != null) {
                    mTouchCurrentCustomViewListener.updateCurrentView(this);
                }
                handleActionDownCountEvent();
                isPainting = true;
                if (!mIsDownInDrawGraffitiArea && mEdgeLinesDragListener != null) {
                    boolean isTopLine = ev.getY() <= divisionViewHeight;
                    mEdgeLinesDragListener.onStartDragLine(isTopLine);
                }
            } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                int type = FloatingViewUtils.getInstance().getToolsCurrentChecked();
                isPainting = false;

                mIsMultiFingerTouch = false;
                mIsDownInDrawGraffitiArea = false;
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    mHasSaved = false;
                }
                if (ev.getAction() == MotionEvent.ACTION_CANCEL && type != 3) {
                    mUndoCount--;
                }
                if (type == 3) {
                    mUndoCount++;
                }
                if (mEdgeLinesDragListener != null) {
                    mEdgeLinesDragListener.onTouchUpOrCancel();
                }
                if (isDownImeShow) isDownImeShow = false;
            }

            // An IllegalStateException from the superclass is logged and the event reported as
            // unhandled.
            boolean result = false;
            try {
                result = super.dispatchTouchEvent(ev);
            } catch (IllegalStateException e) {
                Logger.e("action: " + ev.getActionMasked() + "dispatchTouchEvent exception: " + e.getMessage());
            }

            return result;
        }
    }

    /**
     * Returns true to swallow every stylus event while the keyboard is showing, remembering a
     * swallowed down. Once the keyboard is gone, the first move after that down is rewritten to
     * ACTION_DOWN so the doodle view sees a proper stroke start.
     */
    private boolean graffitiImeShow(MotionEvent ev, boolean stylusPen) {
        if (!(stylusPen && ImeUtilsKt.hasIme(this))) {
            if (isDownImeShow && ev.getAction() == MotionEvent.ACTION_MOVE) {
                isDownImeShow = false;
                Logger.i("ime show hide, trans action down.");
                ev.setAction(MotionEvent.ACTION_DOWN);
            }
            return false;
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Logger.i("ime showing, block event.");
            isDownImeShow = true;
        }
        return true;
    }

    /**
     * Shrinks the view to the helper-calculated maximum when it is taller and returns the
     * difference; a height of 1500 against a maximum of 1200 sets 1200 and returns 300, while a
     * zero or negative result means nothing changed. isAdjustHeight makes the next onSizeChanged
     * skip its recalculation.
     */
    public int resumeViewHeight() {
        int defaultMaxHeight = NoteGraffitiHelper.getInstance().calculateGraffitiMaxHeight();
        int diffHeight = getHeight() - defaultMaxHeight;
        if (diffHeight > 0) {
            setGraffitiMaxHeight(defaultMaxHeight);
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            Logger.w("setDefaultMaxHeight: " + defaultMaxHeight);
            if (layoutParams != null) {
                layoutParams.height = defaultMaxHeight;
                setLayoutParams(layoutParams);
                isAdjustHeight = true;
            }
        }
        return diffHeight;
    }

    /**
     * filter special case, otherwise will add 1
     * add 1 when one painting or roughly finished
     */
    private void handleActionDownCountEvent() {
        // Only PEN mode counts. A pending double-finger touch adds back the step removed when the
        // second finger landed and leaves redo alone. Tool 2 without a selection and tool 4 count
        // nothing, and any other down starts a new step, which also clears redo. getEngine must be
        // non-null here.
        if (NoteGraffitiHelper.getInstance().getEditText().getMode() != NoteMode.PEN) {
            Logger.d("handleDownEvent : current mode not PEN, return");
            return;
        }
        boolean selection = getEngine().isSelection(this);
        int type = FloatingViewUtils.getInstance().getToolsCurrentChecked();
        if (mIsDoubleFingerTouch) {
            mUndoCount++;
            mIsDoubleFingerTouch = false;
        } else if (type == 2 && !selection) {
            Logger.d("handleDownEvent : graffiti tool type is selector and is selection false, so return.");
        } else if (type == 4) {
            Logger.d("handleDownEvent : graffiti tool type is wright, so return.");
        } else {
            mUndoCount++;
            mRedoCount = 0;
        }
    }

    /**
     * When a second pointer lands, the cached single-pointer event is replayed to the doodle input
     * view as UP or CANCEL so the first finger's stroke ends before scrolling; for a down at 1000
     * ms, a 20 px move and a second finger at 1200 ms, 200 > 160 gives UP, and a second finger at
     * 1100 ms gives CANCEL.
     */
    private void handleDoubleFingerEvent(MotionEvent motionEvent) {
        Logger.i("handleDoubleFingerEvent");
        if (motionEvent.getPointerCount() == 2 && motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            DoodleInputView doodleInputView = getDoodleInputView();
            if (doodleInputView != null) {
                if (isMove && motionEvent.getEventTime() - mLastDownTime > DOUBLE_FINGER_INTERVAL_TIME) {
                    mLastMotionEvent.setAction(MotionEvent.ACTION_UP);
                } else {
                    Logger.w("graffiti cancel event for double point down in a short time!");
                    mLastMotionEvent.setAction(MotionEvent.ACTION_CANCEL);
                }
                mUndoCount--;
                mIsDoubleFingerTouch = true;

                doodleInputView.dispatchTouchEvent(mLastMotionEvent);
            }
        } else if (motionEvent.getPointerCount() == 1) {
            // Only non-terminal events are cached, so the replayed event always describes a stroke
            // still in progress.
            if (motionEvent.getAction() != MotionEvent.ACTION_CANCEL && motionEvent.getAction() != MotionEvent.ACTION_UP) {
                mLastMotionEvent = MotionEvent.obtain(motionEvent);
            }
        }

        // Uses getAction, so pointer actions that carry an index fall to default and leave the
        // tracking untouched.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = motionEvent.getX();
                mLastY = motionEvent.getY();
                mLastDownTime = motionEvent.getDownTime();
                break;
            case MotionEvent.ACTION_MOVE:
                float disX = Math.abs(mLastX - motionEvent.getX());
                float disY = Math.abs(mLastY - motionEvent.getY());
                if (disX > 8 || disY > 8) {
                    isMove = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isMove = false;
                break;
            default:
        }
    }

    /**
     * True only when the graffiti_state preference is "2", finger_painting is "0" and the first
     * pointer is not a stylus; with both preferences missing, the "1" defaults make it false.
     */
    private boolean supportSingleFingerScroll(MotionEvent ev) {
        if ("2".equals(Utils.getStringFromSharedPreferences("graffiti_state", "1")) &&
            "0".equals(Utils.getStringFromSharedPreferences("finger_painting", "1")) && ev.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS) {
            return true;
        }
        return false;
    }

    /**
     * Returns false for ACTION_DOWN, which prevents the parent from intercepting and starts a
     * vertical nested scroll so the down can still start a stroke. UP or CANCEL ends the nested
     * scroll, and a tap outside PEN mode has its trace cancelled. Any other event with two or more
     * pointers, or in a scroll mode, is consumed as scrolling.
     */
    private boolean graffitiScroll(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
            scrollPointerId = ev.getPointerId(0);
            preEventY = ev.getY(ev.getActionIndex()) + 0.5f;
            isStartNestScroll = true;
            startNestedScroll(View.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
        } else if ((MotionEvent.ACTION_UP == ev.getAction() || MotionEvent.ACTION_CANCEL == ev.getAction()) && isStartNestScroll) {
            isStartNestScroll = false;
            stopNestedScroll(ViewCompat.TYPE_TOUCH);
            if (MotionEvent.ACTION_UP == ev.getAction() && NoteGraffitiHelper.getInstance().getEditText().getMode() != NoteMode.PEN) {
                DoodleInputView doodleInputView = getDoodleInputView();
                if (doodleInputView != null) {
                    Logger.w("click graffiti view, remove pre trace.");
                    MotionEvent cancelEv = MotionEvent.obtain(ev);
                    cancelEv.setAction(MotionEvent.ACTION_CANCEL);
                    doodleInputView.dispatchTouchEvent(cancelEv);
                }
            }
        } else if (ev.getPointerCount() >= 2 || "1".equals(Utils.getStringFromSharedPreferences("graffiti_state", "1")) || supportSingleFingerScroll(ev)){
            // Cancels any stroke the scrolling fingers started before moving the content.
            int curPointerIndex;
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                DoodleInputView doodleInputView = getDoodleInputView();
                if (doodleInputView != null) {
                    Logger.w("graffiti scroll, tow point down, remove pre trace.");
                    MotionEvent cancelEv = MotionEvent.obtain(ev);
                    cancelEv.setAction(MotionEvent.ACTION_CANCEL);
                    doodleInputView.dispatchTouchEvent(cancelEv);
                }

                curPointerIndex = ev.findPointerIndex(scrollPointerId);

                if (curPointerIndex < 0) {
                    Logger.e("error process scroll, pointer index for id: " + scrollPointerId + " not found!");
                    return true;
                }
                float touchY = ev.getY(curPointerIndex) + 0.5f;
                float tempY = preEventY - touchY;
                Logger.d("preEventY: " + preEventY + "; touchY: " + touchY + "; tempY: " + tempY);
                // Sub-pixel deltas are pushed to plus or minus 1 so the int cast below does not
                // drop them; 0.4 becomes 1 and -0.7 becomes -1, while 2.6 is later cast to 2.
                if (tempY > 0 && tempY < 1) {
                    tempY = 1f;
                } else if (tempY < 0 && tempY > -1) {
                    tempY = -1f;
                }
                scrollConsume[0] = 0;
                scrollConsume[1] = 0;
                // Dispatch up to the nested parent first
                if (!dispatchNestedPreScroll(0, (int) tempY, scrollConsume, scrollOffset, ViewCompat.TYPE_TOUCH)) {
                    contentScroll(tempY, ev.getDownTime());
                }
                // Scrolling clears any active selection in the engine.
                if (getEngine().isSelection(this)) {
                    getEngine().clearSelection(this);
                }

                preEventY = touchY - scrollOffset[1];
            }
            // Every event on this branch is reported as handled, including non-move events, so
            // none of them reaches the drawing path.
            return true;
        }
        return false;
    }

    /**
     * Moves one step between undo and redo; an empty source stack makes it a no-op, so neither
     * count drops below zero here.
     */
    public void refreshUndoRedoCount(boolean isUndo) {
        if (isUndo) {
            if (mUndoCount > 0) {
                mUndoCount--;
                mRedoCount++;
            }
        } else {
            if (mRedoCount > 0) {
                mUndoCount++;
                mRedoCount--;
            }
        }
    }

    public void clearUndoRedoCount() {
        mUndoCount = 0;
        mRedoCount = 0;
    }

    /**
     * Clears the cached line flags so the next edgeLineDisplay call is not skipped as unchanged.
     */
    public void resetLineDisplay() {
        mIsTopDisplay = false;
        mIsBottomDisplay = false;
    }

    /**
     * A down time of -1 never matches, so this overload does not save the top content.
     */
    public void contentScroll(float diffY) {
        contentScroll(diffY, -1L);
    }

    public void contentScroll(float diffY, long eventDownTime) {
        DoodleInputView doodleInputView = getDoodleInputView();
        if (NoteGraffitiHelper.getInstance().isNullOrClose(doodleInputView)) {
            return;
        }
        // 同一次按下在顶部滚动时只保存一次顶部内容
        if (mEdgeLinesDragListener != null && eventDownTime != -1L && isInTop() && eventDownTime != this.eventDownTime) {
            Logger.d("contentScroll in top, save top bitmap!");
            this.eventDownTime = eventDownTime;
            mEdgeLinesDragListener.saveGraffitiTop(this);
        }
        float calculateY = getGraffitiContentOffsetYFromSpan() + diffY;
        float topLineOffsetY = getGraffitiTopLineOffsetYFromSpan();
        if (calculateY < topLineOffsetY) {
            setGraffitiContentOffsetYForSpan(getGraffitiTopLineOffsetYFromSpan(), diffY == 0);
            Logger.i("scroll to top.");
        } else {
            setGraffitiContentOffsetYForSpan(calculateY, diffY == 0);
        }
        Logger.d("contentScroll offsetY::: " + getGraffitiContentOffsetYFromSpan());
        clamView(getGraffitiContentOffsetYFromSpan());
        float diffBottomY = getBottomIncreaseOffsetYFromSpan() - diffY;
        float graffitiContentHeight = updateGraffitiContentHeightForSpan();
        Logger.d("contentScroll sdkCustomView=" + emptyGraffitiSpan.getPartId() + " diffY=" + diffY + " contentOffsetY="
                + getGraffitiContentOffsetYFromSpan() + " calculateY=" + calculateY + " bottomIncreaseOffsetY="
                + getBottomIncreaseOffsetYFromSpan() + " diffBottomY=" + diffBottomY + " graffitiContentHeight="
                + graffitiContentHeight + " contentHeight=" + contentHeight);
        if (mOnContentScrollListener != null) {
            float contentOffsetY = getGraffitiContentOffsetYFromSpan();
            float halfContentHeight = graffitiContentHeight / 2;
            // Past half the content height the listener gets false and below it true; with content
            // 800, an offset of 500 gives false, 300 gives true, and exactly 400 sends nothing.
            if (contentOffsetY > halfContentHeight) {
                mOnContentScrollListener.onContentScrollOpenGraffitiView(false);
            } else if (getGraffitiContentOffsetYFromSpan() < halfContentHeight) {
                mOnContentScrollListener.onContentScrollOpenGraffitiView(true);
            }
        }
        Logger.i("diffBottomY: " + diffBottomY);
        setBottomIncreaseOffsetYForSpan(diffBottomY, diffY == 0);
    }

    /**
     * 画笔自动增高实现
     */
    private void graffitiAutoIncrease(MotionEvent ev) {
        // Runs only for single-finger gestures that started in the drawing area. A move counts
        // only within 80 px of the bottom strip, while UP is always checked. Growth starts when
        // the lowest point is within half a window of the view's bottom. With window 2000, height
        // 1200, max 3000 and lowest y 1150, 50 < 1000, so the height becomes 1200 + 1100 = 2300.
        // At maximum height the bottom-increase offset grows instead.
        if (!mIsMultiFingerTouch && mIsDownInDrawGraffitiArea) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                DoodleInputView doodleInputView = getDoodleInputView();

                if (NoteGraffitiHelper.getInstance().isNullOrClose(doodleInputView)) {
                    return;
                }

                // Seeds the lowest point from the bottom edge of the existing content box, so
                // growth also considers earlier strokes.
                @SuppressWarnings("unchecked") Pair<Integer, Integer> pair = getDoodleInputView().getBoxBorder();
                if (pair != null && pair.second != null) {
                    mMinTempValue = pair.second;
                    Logger.d("ACTION_DOWN second = " + mMinTempValue + " , downY = "
                            + ev.getY() + " , height = " + getHeight() + " , divisionViewHeight = " + divisionViewHeight);
                }
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                    || ev.getActionMasked() == MotionEvent.ACTION_UP) {
                // Distance from the touch to the top of the bottom division strip.
                int diff = (int) (getHeight() - divisionViewHeight - ev.getY());
                if (ev.getY() > mMinTempValue) {
                    mMinTempValue = (int) ev.getY();
                }

                if (diff > START_INCREASE_DISTANCE && ev.getAction() != MotionEvent.ACTION_UP) {
                    return;
                }

                if (windowHeight == 0) {
                    windowHeight = ScreenUtils.getScreenHeight(getContext());
                }
                // Integer division halves the window height before the comparison.
                if (getHeight() - mMinTempValue < windowHeight / 2) {
                    int increaseDistance = (int) (windowHeight * GRAFFITI_ADD_FACTOR);
                    if (getHeight() < mGraffitiMaxHeight) {
                        // 高度自动增高时，吸附状态禁止高度增加
                        if (mIsBottomDisplay) {
                            return;
                        }
                        int newHeight = getHeight() + increaseDistance;
                        if (newHeight > mGraffitiMaxHeight) {
                            newHeight = mGraffitiMaxHeight;
                        }
                        Logger.d("view increase newHeight = " + newHeight);
                        ViewGroup.LayoutParams layoutParams = getLayoutParams();
                        layoutParams.height = newHeight;
                        setLayoutParams(layoutParams);
                        if (mEdgeLinesDragListener != null) {
                            mEdgeLinesDragListener.onUpdateGraffitiSpanSize(getEmptyGraffitiSpan(), newHeight);
                        }
                    } else {
                        float newIncreaseOffsetY = getBottomIncreaseOffsetYFromSpan() + increaseDistance;
                        Logger.d("canvas increase newIncreaseOffsetY = " + newIncreaseOffsetY);
                        setBottomIncreaseOffsetYForSpan(newIncreaseOffsetY, false);
                    }
                }
            }
        }
    }

    /**
     * Strictly between the two strips, so a down exactly on a strip edge counts as outside; always
     * false without a span.
     */
    private boolean isDownInDrawGraffitiArea(MotionEvent ev) {
        boolean isDownInDrawGraffitiArea = false;
        if (emptyGraffitiSpan != null) {
            float downY = ev.getY();
            if (downY > divisionViewHeight && downY < getHeight() - divisionViewHeight) {
                isDownInDrawGraffitiArea = true;
            }
        }
        return isDownInDrawGraffitiArea;
    }

    /**
     * In test state both lines are forced on and nothing is cached. Auto-increase hides the bottom
     * line. The superclass always gets the request before the unchanged check. Showing any line
     * stores both flags in the span as 1 or 0, while hiding both recomputes the content height and
     * leaves the stored flags as they were.
     */
    @Override
    public void edgeLineDisplay(boolean isTopDisplay, boolean isBottomDisplay) {
        if (FastClickUtil.isInTestState()) {
            super.edgeLineDisplay(true, true);
            return;
        }

        if (isAutoIncrease) {
            isBottomDisplay = false;
        }
        super.edgeLineDisplay(isTopDisplay, isBottomDisplay);
        if (mIsTopDisplay == isTopDisplay && mIsBottomDisplay == isBottomDisplay) {
            return;
        }

        mIsTopDisplay = isTopDisplay;
        mIsBottomDisplay = isBottomDisplay;
        Logger.i("edgeLineDisplay - isTopDisplay: " + isTopDisplay + " isBottomDisplay = " + isBottomDisplay);
        if (emptyGraffitiSpan != null) {
            if (isTopDisplay || isBottomDisplay) {//显示显示线才需要更新
                //save state into span
                Logger.d("edgeLineDisplay : save state into emptyGraffitiSpan");
                emptyGraffitiSpan.setIsTopLineDisplay(isTopDisplay ? 1 : 0);
                emptyGraffitiSpan.setIsBottomLineDisplay(isBottomDisplay ? 1 : 0);
            } else {
                updateGraffitiContentHeightForSpan();
            }
        }


    }


    /**
     * 更新批注内容高度
     *
     * @return
     */
    private float updateGraffitiContentHeightForSpan() {
        // Reads the content box from the doodle view and stores content offset plus its second
        // value; all three branches evaluate to that sum, so offset 200 and second 600 store 800.
        // Only a positive result is stored, and 0 is returned when the doodle view is null or
        // closed.
        float graffitiContentHeight = 0;
        DoodleInputView doodleInputView = getDoodleInputView();
        if (NoteGraffitiHelper.getInstance().isNullOrClose(doodleInputView)) {
            return graffitiContentHeight;
        }

        @SuppressWarnings("unchecked")
        Pair<Integer, Integer> pair = doodleInputView.getBoxBorder();
        float first = pair.first;
        float second = pair.second;
        Logger.d("first = " + first + ", second = " + second + ", getGraffitiContentOffsetYFromSpan = " + getGraffitiContentOffsetYFromSpan());

        if (first >= 0) {
            graffitiContentHeight = getGraffitiContentOffsetYFromSpan() + second;
        } else {
            if (second < 0) {
                graffitiContentHeight = getGraffitiContentOffsetYFromSpan() - Math.abs(second);
            } else {
                graffitiContentHeight = getGraffitiContentOffsetYFromSpan() + second;
            }
        }

        if (graffitiContentHeight > 0) {
            Logger.d("set content height for span ====== " + graffitiContentHeight);
            emptyGraffitiSpan.setGraffitiContentHeight(graffitiContentHeight);
        }

        return graffitiContentHeight;
    }

    /**
     * Returns 0 when no span is attached, like the other span getters.
     */
    private float getGraffitiContentOffsetYFromSpan() {
        return (emptyGraffitiSpan == null) ? 0 : emptyGraffitiSpan.getGraffitiContentOffsetY();
    }

    /**
     * After the superclass moves the top line, reports the new height, truncated to int, so the
     * host resizes the span.
     */
    @Override
    protected void dragTop(float height, float offsetY, float dy) {
        Logger.i("dragTop::: height: " + height + "; offsetY: " + offsetY + "; dy: " + dy);
        super.dragTop(height, offsetY, dy);
        if (mEdgeLinesDragListener != null) {
            mEdgeLinesDragListener.onUpdateGraffitiSpanSize(getEmptyGraffitiSpan(), (int) height);
        }
    }

    /**
     * Also records a bottom-line drag through draggedBottomLine after reporting the new height.
     */
    @Override
    protected void dragBottom(float height, float offsetY, float dy) {
        Logger.i("dragBottom:::::: offsetY: " + offsetY + "; height: " + height + "; dy: " + dy);
        super.dragBottom(height, offsetY, dy);
        if (mEdgeLinesDragListener != null) {
            mEdgeLinesDragListener.onUpdateGraffitiSpanSize(getEmptyGraffitiSpan(), (int) height);
        }
        draggedBottomLine();
    }

    /**
     * updateBottomIncreaseOffsetY must run before the content offset is overwritten, because it
     * reads the old offset to find the change. At maximum height the bottom offset follows the
     * move; both the content and top-line offsets then take the new value.
     */
    @Override
    protected void upwardOffset(float offsetY, float dy) {//上滑管理
        Logger.i("upwardOffset: " + offsetY + "; dy: " + dy);
        super.upwardOffset(offsetY, dy);
        if (getHeight() >= mGraffitiMaxHeight) {
            updateBottomIncreaseOffsetY(offsetY);
        }
        setGraffitiContentOffsetYForSpan(offsetY, false);//update offsetY
        Logger.d("topLineOffsetY: " + getGraffitiTopLineOffsetYFromSpan());
        setGraffitiTopLineOffsetYForSpan(offsetY, false);
        if (mEdgeLinesDragListener != null) {
            mEdgeLinesDragListener.onDragTopLine(dy);
        }
    }

    /**
     * Same ordering as upwardOffset, but the bottom offset is always updated and the top-line
     * offset is left unchanged.
     */
    @Override
    protected void downwardOffset(float offsetY, float dy) {
        Logger.i("downwardOffset: " + offsetY + "; dy: " + dy);
        super.downwardOffset(offsetY, dy);
        updateBottomIncreaseOffsetY(offsetY);
        setGraffitiContentOffsetYForSpan(offsetY, false);//update offsetY
        draggedBottomLine();
        if (mEdgeLinesDragListener != null) {
            mEdgeLinesDragListener.onDragBottomLine(dy);
        }
    }

    /**
     * Lets the helper reposition the opened drawing view after the superclass has placed it.
     */
    @Override
    public void showPosition(int w, int h) {
        super.showPosition(w, h);
        NoteGraffitiHelper.getInstance().refreshOpenedGraffitiViewLocation();
    }

    /**
     * The extra listener's return value is ignored; only the superclass result decides whether the
     * touch is consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mOnTouchListener != null) {
            mOnTouchListener.onTouch(v, event);
        }
        return super.onTouch(v, event);
    }

    public boolean isPainting() {
        return isPainting;
    }

    public void setHasSaved(boolean mHasSaved) {
        this.mHasSaved = mHasSaved;
    }

    /**
     * Makes the next onSizeChanged skip the width-change recalculation; onSizeChanged resets it to
     * false afterwards.
     */
    public void setIsNotUpdateHeight(boolean isNotUpdateHeight) {
        this.mIsNotUpdateHeight = isNotUpdateHeight;
    }

    public void addOnTouchListener(OnTouchListener listener) {
        this.mOnTouchListener = listener;
    }

    public void setEngine(EngineImplProxy engine) {
        engineImplProxyWeakReference = new WeakReference<>(engine);
    }

    public EngineImplProxy getEngine() {
        return engineImplProxyWeakReference.get();
    }

    /**
     * Forwards the offset to the doodle view's clampView; does nothing when that view is null or
     * closed.
     */
    public void clamView(float offsetY) {
        DoodleInputView doodleInputView = getDoodleInputView();
        if (NoteGraffitiHelper.getInstance().isNullOrClose(doodleInputView)) {
            return;
        }
        doodleInputView.clampView(offsetY);
    }

    /**
     * Adds diffH to the layout height and raises both maximum values when the result exceeds the
     * inherited maxHeight; height 1000 with diff 300 against maxHeight 1200 gives 1300 as the new
     * height and maximum. Without layout params nothing changes.
     */
    public void updateHeightByDiff(int diffH) {
        Logger.i("diffHeight ::: " + diffH);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            int height = layoutParams.height;
            int diffHeight = (height + diffH);
            if (diffHeight > maxHeight) {
                mGraffitiMaxHeight = diffHeight;
                setMaxHeight(diffHeight);
                Logger.d("result height:: " + diffHeight);
            }
            layoutParams.height = diffHeight;
            setLayoutParams(layoutParams);
            isAdjustHeight = true;
        }
    }

    /**
     * Unlike contentScroll, this adds diffY with no top-line floor and leaves the bottom-increase
     * offset untouched.
     */
    public void updateContentOffsetByDiff(float diffY) {
        Logger.i("contentOffsetY: " + getGraffitiContentOffsetYFromSpan() + "; diff: " + diffY);
        float newContentOffsetY = getGraffitiContentOffsetYFromSpan() + diffY;
        setGraffitiContentOffsetYForSpan(newContentOffsetY, false);
        clamView(newContentOffsetY);
    }

    /**
     * At maximum height (within 3 px) nothing happens; below it, the bottom drag flag is set and
     * the stored content height is reset to 0.
     */
    private void draggedBottomLine() {
        if (!isHeightMax()) {
            isDragBottomLine = true;
            setContentHeightForSpan(0);
        }
    }

    public boolean isCanSaveGraffiti() {
        return !isPainting();
    }

    /**
     * Moves the bottom-increase offset opposite to the change in content offset: content offset
     * 100 becoming 140 gives diff 40, so a bottom offset of 300 becomes 260. The call must come
     * before the content offset itself is updated.
     */
    private void updateBottomIncreaseOffsetY(float offsetY) {
        float diff = offsetY - getGraffitiContentOffsetYFromSpan();
        float newBottomOffsetY = getBottomIncreaseOffsetYFromSpan() - diff;
        Logger.d("newBottomOffsetY: " + newBottomOffsetY);
        setBottomIncreaseOffsetYForSpan(newBottomOffsetY, diff == 0);//update bottomIncreaseOffsetY
    }

    /**
     * 尺寸变化时，是否需要更新内容偏移
     */
    public void resetOffsetYWhenShowAllContent(int oldWidth, int newWidth, int height) {
        // Skips after a bottom-line drag or with no stored content height. Otherwise the stored
        // height is scaled by the width ratio, and for height type 0 with both scroll heights
        // negative, the content end is placed at the bottom of the drawing area. For content 1500,
        // view 1000 and strips 50, the target is 1500 - 900 = 600, never below 0 or below the
        // current offset.
        Logger.d("isDragBottomLine = " + isDragBottomLine);
        if (isDragBottomLine) {
            return;
        }
         float scaleGraffitiContentHeight = getGraffitiContentHeight();
        Logger.d("scaleGraffitiContentHeight = " + scaleGraffitiContentHeight + "; contentOffsetY: " + getGraffitiContentOffsetYFromSpan());

        float newOffsetY = 0;
        if (scaleGraffitiContentHeight == 0) {
            return;
        }
        if (oldWidth != 0 && newWidth != oldWidth) {
            // 内容高度随宽度等比缩放
            scaleGraffitiContentHeight = scaleGraffitiContentHeight * ((float) newWidth / oldWidth);
            setContentHeightForSpan(scaleGraffitiContentHeight);
        }
        Logger.d("scrollUpContentHeight = " + getScrollUpContentHeight()
                + ", scrollDownContentHeight = " + getScrollDownContentHeight() + "; curHeight: " + height);

        if (emptyGraffitiSpan.getGraffitiSpanHeightType() == 0) {
            if (getScrollUpContentHeight() < 0 && getScrollDownContentHeight() < 0) {
                newOffsetY = scaleGraffitiContentHeight - (height - (divisionViewHeight * 2));
                Logger.i("newContentOffsetY: " + newOffsetY);
                if (newOffsetY < 0) {
                    newOffsetY = 0;
                }
                if (newOffsetY < getGraffitiContentOffsetYFromSpan()) {
                    newOffsetY = getGraffitiContentOffsetYFromSpan();
                }
                Logger.d("scaleGraffitiContentHeight = " + scaleGraffitiContentHeight + ", newContentOffsetY = " + newOffsetY);
                setGraffitiContentOffsetYForSpan(newOffsetY, true);
                clamView(newOffsetY);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Logger.d("isOrientationOrSizeChanged = " + isOrientationOrSizeChanged + ", changed = " + changed + ", top = " + top);
        Logger.d("mLastTop = " + mLastTop);
        if (getGraffitiContentOffsetYFromSpan() <= 0) {
            return;
        }
        if (!isOrientationOrSizeChanged) {
            return;
        }

        if (!changed || top == mLastTop) {
            return;
        }

        if (mLastTop == 0) {
            mLastTop = top;
            return;
        }

        int marginTop = top;
        Logger.d("marginTop = " + marginTop + ", scrollUpContentHeight = " + getScrollUpContentHeight());
        if (getScrollUpContentHeight() < 0) {
            marginTop -= getScrollUpContentHeight();
        }

        NoteGraffitiHelper.getInstance().setScrollViewScrollY(this, marginTop + divisionViewHeight);
        isOrientationOrSizeChanged = false;
        mLastTop = 0;
    }

    /**
     * Runs in order: editor height check, a one-shot skip after programmatic resizes, max-height
     * refresh, width-change rescaling, clamping for unchanged widths, then offset restoration and
     * a delayed content-height refresh.
     */
    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        checkEditViewHeightIsRight();

        if (isAdjustHeight) {
            isAdjustHeight = false;

            Logger.i("adjust height return...");
            return;
        }

        // Records whether the view was at its maximum before this change; the rescaling below
        // snaps back to the maximum when it was.
        mIsTriggerMaxHeight = oldHeight == mGraffitiMaxHeight;
        Logger.d("onSizeChanged: newW = " + newWidth + " , newH = " + newHeight + " , oldW = " + oldWidth + " , oldH = " + oldHeight +
                " , mGraffitiMaxHeight = " + mGraffitiMaxHeight + " , mIsNotUpdateHeight = " + mIsNotUpdateHeight + " , isAutoIncrease = " + isAutoIncrease
                + ", mIsTriggerMaxHeight = " + mIsTriggerMaxHeight);

        if (emptyGraffitiSpan != null) {
            isAutoIncrease = NoteGraffitiHelper.getInstance().getGraffitiLocationType(emptyGraffitiSpan) == -2;
        }

        if (newWidth != oldWidth) {
            windowHeight = ScreenUtils.getScreenHeight(getContext());
        }
        setGraffitiMaxHeight(NoteGraffitiHelper.getInstance().calculateGraffitiMaxHeight());
        checkHeightForBottomLine();
        // Only a real width change on a visible view rescales height and offsets; the first layout
        // has oldWidth 0 and is excluded.
        if (getVisibility() == VISIBLE && !mIsNotUpdateHeight && oldWidth > 0 && oldWidth != newWidth) {
            updateHeightBySizeChanged(newWidth, newHeight, oldHeight, oldWidth);
            if (emptyGraffitiSpan != null) {
                updateOffset(oldWidth, newWidth);
            }
        }

        // On first layout or a height-only change, a height above the new maximum is clamped to
        // it.
        if (getVisibility() == VISIBLE && (oldWidth == 0 || oldWidth == newWidth) && newHeight > mGraffitiMaxHeight) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams == null) {
                return;
            }
            layoutParams.height = mGraffitiMaxHeight;
            Logger.d("set view height: " + mGraffitiMaxHeight);
            setLayoutParams(layoutParams);
            if (mEdgeLinesDragListener != null) {
                mEdgeLinesDragListener.onUpdateGraffitiSpanSize(getEmptyGraffitiSpan(), mGraffitiMaxHeight);
            }
        }
        mIsNotUpdateHeight = false;
        if (emptyGraffitiSpan != null) {
            if (newWidth != oldWidth || newHeight != oldHeight) { // view发生了形变，此时进行offsetY的恢复
                resetOffsetYWhenShowAllContent(oldWidth, newWidth, newHeight);
                // Drops any pending refresh before posting a new one, so quick successive changes
                // trigger a single refresh.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(() -> updateGraffitiContentHeightForSpan(), DELAY_UPDATE_BOX_BORDER_SIZE_TIME);
            }
        }
    }

    /**
     * Scales all three span offsets by the width ratio when the span width differs from the new
     * width; 1000 to 1500 px turns offset 200 into 300. contentScroll(0) then re-applies the
     * top-line floor and recomputes the content height. Callers must pass a positive oldWidth.
     */
    private void updateOffset(int oldWidth, int newWidth) {
        if (emptyGraffitiSpan.getSpanWidth() != newWidth) {
            float oldOffsetY = getGraffitiContentOffsetYFromSpan();
            float oldTopLineOffsetY = getGraffitiTopLineOffsetYFromSpan();
            float oldBottomIncreaseOffsetY = getBottomIncreaseOffsetYFromSpan();
            float percentScale = (float) newWidth / oldWidth;
            float newOffsetY = percentScale * oldOffsetY;
            setGraffitiContentOffsetYForSpan(newOffsetY, true);
            setGraffitiTopLineOffsetYForSpan(oldTopLineOffsetY * percentScale, true);
            setBottomIncreaseOffsetYForSpan(percentScale * oldBottomIncreaseOffsetY, true);
            Logger.i("update old offsetY: " + oldOffsetY + ", newOffsetY: " + getGraffitiContentOffsetYFromSpan());
        }
        contentScroll(0);
    }

    /**
     * Also takes the screen-size snapshot that notifyConfigurationChanged compares against, and
     * forwards the value to the superclass limit.
     */
    public void setGraffitiMaxHeight(int graffitiMaxHeight) {
        Logger.d("graffitiMaxHeight = " + graffitiMaxHeight);
        mScreenHeight = ScreenUtils.getScreenHeight(getContext().getApplicationContext());
        mScreenWidth = ScreenUtils.getScreenWidth(getContext().getApplicationContext());
        Logger.d("mScreenHeight = " + mScreenHeight);
        mGraffitiMaxHeight = graffitiMaxHeight;
        setMaxHeight(graffitiMaxHeight);
    }

    public void setOrientationOrSizeChanged(boolean orientationChanged) {
        isOrientationOrSizeChanged = orientationChanged;
    }

    /**
     * Acts only when visible and only when the screen height changed while its width stayed the
     * same. A view at or above the new maximum, or one that was at the old maximum, is set to the
     * new maximum, and the doodle editor is resized to match.
     */
    public void notifyConfigurationChanged() {
        if (getVisibility() != VISIBLE) return;

        if (mScreenHeight != ScreenUtils.getScreenHeight(getContext().getApplicationContext()) &&
                mScreenWidth == ScreenUtils.getScreenWidth(getContext().getApplicationContext())) {
            Logger.d("screen height has changed!");
            mIsTriggerMaxHeight = getHeight() == mGraffitiMaxHeight;
            setGraffitiMaxHeight(NoteGraffitiHelper.getInstance().calculateGraffitiMaxHeight());
            if (getHeight() >= mGraffitiMaxHeight || (getHeight() < mGraffitiMaxHeight && mIsTriggerMaxHeight)) {
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = mGraffitiMaxHeight;

                    if (mEdgeLinesDragListener != null) {
                        mEdgeLinesDragListener.onUpdateGraffitiSpanSize(getEmptyGraffitiSpan(), mGraffitiMaxHeight);
                    }
                }
                setLayoutParams(layoutParams);

                DoodleInputView doodleInputView = getDoodleInputView();
                if (!NoteGraffitiHelper.getInstance().isNullOrClose(doodleInputView)) {
                    doodleInputView.upEditorViewHeight(mGraffitiMaxHeight);
                }
            }
        }
    }

    /**
     * Scales the drawing area (height minus both strips) by the width ratio, then adds the strips
     * back. With oldHeight 800, strips 50, width 1000 to 1500: 700 * 1.5 = 1050, plus 100 gives
     * 1150. The result is capped at the maximum, and snapped to it when the view was at maximum or
     * the height type is 0. An unchanged height is left alone.
     */
    private void updateHeightBySizeChanged(int newWidth, int newHeight, int oldHeight, int oldWidth) {
        int newCalculateHeight = Math.round(newWidth * ((float) (oldHeight - divisionViewHeight * 2) / oldWidth)) + divisionViewHeight * 2;
        if (newCalculateHeight > mGraffitiMaxHeight || (mIsTriggerMaxHeight && newCalculateHeight < mGraffitiMaxHeight)) {
            newCalculateHeight = mGraffitiMaxHeight;
        }

        // 高度类型为 0 时，高度不小于最大高度
        if (emptyGraffitiSpan != null && emptyGraffitiSpan.getGraffitiSpanHeightType() == 0) {
            if (newCalculateHeight < mGraffitiMaxHeight) {
                newCalculateHeight = mGraffitiMaxHeight;
            }
        }

        Logger.d("newCalculateHeight: " + newCalculateHeight + "; mGraffitiMaxHeight: " + mGraffitiMaxHeight);
        if (newCalculateHeight == newHeight) {
            Logger.w("not to updateHeight, return");
            return;
        }

        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        if (layoutParams == null) {
            return;
        }
        layoutParams.height = newCalculateHeight;
        setLayoutParams(layoutParams);
        if (mEdgeLinesDragListener != null) {
            mEdgeLinesDragListener.onUpdateGraffitiSpanSize(getEmptyGraffitiSpan(), newCalculateHeight);
        }
    }

    /**
     * 返回完整大小和正方形两种bitmap
     */
    public Pair<Bitmap, Bitmap> getGraffitiViewBitmap(int backgroundColor) {
        // Both bitmaps are returned as copies and either may be null.
        Bitmap topBitmap = getGraffitiViewBitmap(backgroundColor, true, false);
        Bitmap bottomBitmap = getGraffitiViewBitmap(backgroundColor, true, true);

        return new Pair<>(topBitmap, bottomBitmap);
    }

    /**
     * Draws the doodle layer onto a transparent bitmap and composites it over a bitmap filled with
     * backgroundColor. The square variant is width by width, so content below that is cut off.
     * With isCopy the result is an immutable copy and both work bitmaps are recycled; otherwise
     * the mutable background itself is returned. Null comes back when the doodle view or renderer
     * is missing or closed, or when a size is zero.
     */
    public Bitmap getGraffitiViewBitmap(int backgroundColor, boolean isCopy, boolean isSquare) {
        DoodleInputView doodleInputView = getDoodleInputView();
        if (doodleInputView == null || doodleInputView.getDrawingEditorView() == null || doodleInputView.getDrawingEditorView().getRenderer() == null) {
            Logger.e("view is null..");
            return null;
        }

        Renderer renderer = doodleInputView.getDrawingEditorView().getRenderer();
        if (renderer == null) {
            Logger.e("renderer is null.");
            return null;
        }
        if (renderer.isClosed()) {
            Logger.e("renderer is closed.");
            return null;
        }
        int viewHeight = doodleInputView.getHeight();
        int viewWidth = doodleInputView.getWidth();

        if (viewHeight > 0 && viewWidth > 0) {
            Bitmap graffitiBitmap = Bitmap.createBitmap(viewWidth, isSquare ? viewWidth : viewHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(graffitiBitmap);
            doodleInputView.getLayerView().draw(canvas);

            Bitmap background = Bitmap.createBitmap(viewWidth, isSquare ? viewWidth : viewHeight, Bitmap.Config.ARGB_8888);
            background.eraseColor(backgroundColor);
            Canvas tc = new Canvas(background);
            tc.drawBitmap(graffitiBitmap, 0, 0, null);

            if (isCopy) {
                Bitmap bitmap = background.copy(Bitmap.Config.ARGB_8888, false);

                graffitiBitmap.recycle();
                background.recycle();
                return bitmap;
            }

            graffitiBitmap.recycle();
            return background;
        }

        Logger.e("height error, return null.");
        return null;
    }

    /**
     * Turns off auto-increase and re-applies the current params, so setLayoutParams' test-state
     * branch sizes the drawing area to a square.
     */
    public void updateHeightForTest() {
        setAutoIncrease(false);
        setLayoutParams(getLayoutParams());
    }

    private void setContentHeightForSpan(float scaleGraffitiContentHeight) {
        Logger.i("setContentHeight   height: " + scaleGraffitiContentHeight);
        if (emptyGraffitiSpan != null) {
            emptyGraffitiSpan.setGraffitiContentHeight(scaleGraffitiContentHeight);
        }
    }

    private float getGraffitiContentHeight() {
        if (emptyGraffitiSpan != null) {
            return emptyGraffitiSpan.getGraffitiContentHeight();
        }

        return 0;
    }

    /**
     * True within 3 px of the maximum, and also whenever the view is taller than the maximum,
     * since the difference is then negative.
     */
    private boolean isHeightMax() {
        return mGraffitiMaxHeight - getHeight() < 3;
    }

    public interface TouchCurrentCustomViewListener {
        void updateCurrentView(SdkCustomView sdkCustomView);
    }

    public interface CreateNewGraffitiListener {
        void updateCurrentGraffitiTool(SdkCustomView sdkCustomView);
    }

    /**
     * Looks the editor up among this view's children by id, so it can return null before
     * inflation.
     */
    public EditorView getEditorView() {
        return (EditorView) findViewById(R.id.editor_view);
    }

    /**
     * Runs only in PEN mode with a span. Reaching the maximum clears the bottom drag flag, and the
     * current view at maximum shows its bottom line while keeping the stored top flag.
     */
    private void checkHeightForBottomLine() {
        if (emptyGraffitiSpan == null || NoteGraffitiHelper.getInstance().getMode() != NoteMode.PEN) {
            Logger.w("current mode is not pen or emptyGraffitiSpan is null");
            return;
        }
        Logger.d("checkHeightForBottomLine : getHeight = "
                + getHeight() + " , mGraffitiMaxHeight = " + mGraffitiMaxHeight);
        boolean heightMax = isHeightMax();
        if (heightMax) {
            isDragBottomLine = false;
        }

        if (isCurrentView && heightMax && emptyGraffitiSpan.getIsBottomLineDisplay() == 0) {
            Logger.d("checkHeightForBottomLine : height trigger bottom line display!");
            edgeLineDisplay(emptyGraffitiSpan.getIsTopLineDisplay() == 1, true);
        }
    }

    public void unUsingForSpan() {
        if (emptyGraffitiSpan != null) {
            emptyGraffitiSpan.setInUsing(false);
        }
    }

    public boolean isTopDisplay() {
        return mIsTopDisplay;
    }

    public boolean isIsBottomDisplay() {
        return mIsBottomDisplay;
    }
    /**
     * update edge line state
     * case 1. init edge line state
     * case 2. restore last setting
     */
    public void updateEdgeLineState(int locationType) {
        // Location type -2 turns on auto-increase before any line is chosen. With no stored flags,
        // -2 shows the bottom line only for long memo graffiti at maximum height, -1 shows only
        // the bottom line and -3 shows both. With stored flags, the top line is shown unless the
        // type is -1, whatever its stored value. Other types log and leave the display unchanged.
        if (emptyGraffitiSpan == null) return;
        isAutoIncrease = locationType == -2;
        boolean isTopLineDisplayed = emptyGraffitiSpan.getIsTopLineDisplay() == 1;
        boolean isBottomLineDisplayed = emptyGraffitiSpan.getIsBottomLineDisplay() == 1;
        boolean showTopLine = true;
        if (!isTopLineDisplayed && !isBottomLineDisplayed) {
            Logger.d("init view edge line state...s");
            switch (locationType) {
                case -2:
                    if (isHeightMax() && emptyGraffitiSpan.isMemoDataGraffiti() == 1) {
                        Logger.d("show bottom edge line for long graffiti...");
                        isBottomLineDisplayed = true;
                    }
                    break;
                case -1:
                    isBottomLineDisplayed = true;
                    showTopLine = false;
                    break;
                case -3:
                    isBottomLineDisplayed = true;
                    break;
                default:
                    Logger.e("Init locationType value is error!");
                    return;
            }
        } else {
            Logger.d("Last setting edge line status： " + emptyGraffitiSpan.getIsTopLineDisplay() + ", " + emptyGraffitiSpan.getIsBottomLineDisplay());
            switch (locationType) {
                case -3:
                    isBottomLineDisplayed = true;
                    break;
                case -2:
                    break;
                case -1:
                    isBottomLineDisplayed = true;
                    showTopLine = false;
                    break;
                default:
                    Logger.e("locationType value is error!");
                    return;
            }
        }
        edgeLineDisplay(showTopLine, isBottomLineDisplayed);
    }

    /**
     * When the superclass consumes the event, parents are asked not to intercept; UP and CANCEL
     * always lift that request so the next gesture can scroll the page.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Logger.d("SdkCustomView onTouchEvent ev.getAction()" + ev.getAction());

        // if sdk custom view handle, request parent(scrollview) not handle event
        boolean handle = super.onTouchEvent(ev);
        if (handle) {
            requestDisallowInterceptTouchEvent(true);
        }

        if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
            requestDisallowInterceptTouchEvent(false);
        }

        return handle;
    }

    public void setSdkTouchListener(View.OnTouchListener listener) {
        sdkTouchListener = listener;
    }

    /**
     * Restores MATCH_PARENT height on the editor if something changed it; called on each size
     * change so the editor always fills this view.
     */
    private void checkEditViewHeightIsRight() {
        EditorView editorView = getEditorView();
        if (editorView == null || editorView.getLayoutParams() == null) {
            return;
        }

        if (editorView.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT) {
            Logger.i("EditorView height is error, should update right");
            ViewGroup.LayoutParams params = editorView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            editorView.setLayoutParams(params);

        }
    }

    public void setLineColor() {
        setLineColor(R.color.dynamic_color_accent1_500);
    }

    public void setTouchCurrentCustomViewListener(TouchCurrentCustomViewListener listener) {
        this.mTouchCurrentCustomViewListener = listener;
    }

    public void setCreateNewGraffitiListener(CreateNewGraffitiListener listener) {
        this.mCreateNewGraffitiListener = listener;
    }

    public void updateNewGraffitiTool() {
        if (mCreateNewGraffitiListener != null) {
            mCreateNewGraffitiListener.updateCurrentGraffitiTool(this);
        }
    }

    /**
     * Host callbacks through which this view reports edge-line drags, size changes and top-content
     * saves, and asks whether the top line has hit its limit.
     */
    public interface EdgeLinesDragListener {
        /**
         * 拖拽回调
         *
         * @param currUpEventY
         */
        void onDragTopLine(float currUpEventY);

        void onDragBottomLine(float dy);

        void onTouchUpOrCancel();

        /**
         * Called from contentScroll at most once per gesture while content is scrolled at its top.
         */
        void saveGraffitiTop(SdkCustomView sdkCustomView);

        void onStartDragLine(boolean isTopLine);

        /**
         * Receives the new view height so the host can resize the span it belongs to.
         */
        void onUpdateGraffitiSpanSize(EmptyGraffitiSpan emptyGraffitiSpan, int spanSize);

        /**
         * Checked on each upward move while the top line is dragged; true swallows the move.
         */
        boolean isTopLineInTopLimit();
    }

    public void setAutoIncrease(boolean autoIncrease) {
        isAutoIncrease = autoIncrease;
    }

    public boolean isAutoIncrease() {
        return isAutoIncrease;
    }

    public void setEdgeLinesDragListener(EdgeLinesDragListener edgeLinesDragListener) {
        this.mEdgeLinesDragListener = edgeLinesDragListener;
    }


    /**
     * The lazy flag is handed straight to the span, which decides how soon the value takes effect.
     */
    private void setGraffitiContentOffsetYForSpan(float offsetY, boolean lazy) {
        if (emptyGraffitiSpan != null) {
            emptyGraffitiSpan.setGraffitiContentOffsetY(offsetY, lazy);
        }
    }

    /**
     * Returns 0 when no span is attached; callers treat negative values as content hidden beyond
     * the top or bottom.
     */
    public int getScrollUpContentHeight() {
        int scrollUpContentHeight = 0;
        if (emptyGraffitiSpan != null) {
            scrollUpContentHeight = emptyGraffitiSpan.getScrollUpContentHeight();
        }

        return scrollUpContentHeight;
    }

    public void setScrollUpContentHeight(int scrollUpContentHeight) {
        if (emptyGraffitiSpan != null) {
            emptyGraffitiSpan.setScrollUpContentHeight(scrollUpContentHeight);
        }
    }

    public int getScrollDownContentHeight() {
        int scrollDownContentHeight = 0;
        if (emptyGraffitiSpan != null) {
            scrollDownContentHeight = emptyGraffitiSpan.getScrollDownContentHeight();
        }

        return scrollDownContentHeight;
    }

    public void setScrollDownContentHeight(int scrollDownContentHeight) {
        if (emptyGraffitiSpan != null) {
            emptyGraffitiSpan.setScrollDownContentHeight(scrollDownContentHeight);
        }
    }

    public void setOnContentScrollListener(OnContentScrollListener contentScrollListener) {
        mOnContentScrollListener = contentScrollListener;
    }

    public interface OnContentScrollListener {
        void onContentScrollOpenGraffitiView(boolean isOpenGraffitiView);
    }

    private IEditorStateListener mEditorStateListener;

    public IEditorStateListener getEditorStateListener() {
        return mEditorStateListener;
    }

    public void setEditorStateListener(IEditorStateListener listener) {
        mEditorStateListener = listener;
    }

    private void setGraffitiTopLineOffsetYForSpan(float offsetY, boolean lazy) {
        if (emptyGraffitiSpan != null) {
            emptyGraffitiSpan.setGraffitiTopLineOffsetY(offsetY, lazy);
        }
    }

    private float getGraffitiTopLineOffsetYFromSpan() {
        return (emptyGraffitiSpan == null) ? 0 : emptyGraffitiSpan.getGraffitiTopLineOffsetY();
    }

    private void setBottomIncreaseOffsetYForSpan(float offsetY, boolean lazy) {
        if (emptyGraffitiSpan != null) {
            emptyGraffitiSpan.setBottomIncreaseOffsetY(offsetY, lazy);
        }
    }

    private float getBottomIncreaseOffsetYFromSpan() {
        return (emptyGraffitiSpan == null) ? 0 : emptyGraffitiSpan.getBottomIncreaseOffsetY();
    }

    public void setIsCurSdkCustomView(boolean isCurSdkCustomView) {
        this.isCurrentView = isCurSdkCustomView;
    }

    /**
     * Sums the absolute top and bottom values of the content box, so top -100 and bottom 700 give
     * 800; returns 0 when the doodle view is null or closed.
     */
    private float getRealGraffitiContentHeightFromDoodleEditor() {
        DoodleInputView doodleInputView = getDoodleInputView();
        if (NoteGraffitiHelper.getInstance().isNullOrClose(doodleInputView)) {
            return 0;
        }
        float toTop = 0;
        float toBottom = 0;
        if (doodleInputView != null) {
            @SuppressWarnings("unchecked")
            Pair<Integer, Integer> pair = doodleInputView.getBoxBorder();
            toTop = pair.first;
            toBottom = pair.second;
        }

        float absToBottom = Math.abs(toBottom);
        float absToTop = Math.abs(toTop);

        Logger.w("toTop: " + absToTop + "; toBottom: " + absToBottom + "; originTop: " + toTop + "; oroginBottom: " + toBottom);

        return absToBottom + absToTop;
    }

    /**
     * First value of the doodle view's content box, or 0 when the view is null or closed.
     */
    public float getGraffitiContentTop() {
        DoodleInputView doodleInputView = getDoodleInputView();
        float top = 0;
        if (!NoteGraffitiHelper.getInstance().isNullOrClose(doodleInputView)) {
            @SuppressWarnings("unchecked")
            Pair<Integer, Integer> pair = doodleInputView.getBoxBorder();
            top = pair.first;
        }

        Logger.d("getGraffitiContentTop: " + top);

        return top;
    }

    /**
     * Casts the layout params, so the parent must supply MarginLayoutParams.
     */
    public int getMarginTop() {
        return ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin;
    }

    /**
     * Sets the content offset to the top-line offset unless it is already there, then applies it
     * to the doodle view.
     */
    public void scrollToContentTop() {
        //有预览效果时，不滚动
        if(getEmptyGraffitiSpan().isShowPreview()){
            return;
        }
        if (!isInTop()) {
            float newContentOffsetY = getGraffitiTopLineOffsetYFromSpan();
            setGraffitiContentOffsetYForSpan(newContentOffsetY, false);
            clamView(newContentOffsetY);
        }
    }

    /**
     * Puts the content end at the bottom of the drawing area: content 1500, height 1000 and strips
     * 50 give offset 1500 - 1000 + 100 = 600.
     */
    public void scrollToContentBottom() {
        if(getEmptyGraffitiSpan().isShowPreview()){
            return;
        }
        if (!isInBottom()) {
            float realContentHeight = getRealGraffitiContentHeightFromDoodleEditor();
            float newContentOffsetY = realContentHeight - getHeight() + divisionViewHeight * 2;
            setGraffitiContentOffsetYForSpan(newContentOffsetY, false);
            clamView(newContentOffsetY);
        }
    }

    /**
     * True when the content offset is within 0.01 of the top-line offset or above it.
     */
    public boolean isInTop() {
        float contentOffsetY = getGraffitiContentOffsetYFromSpan();
        float topLineOffsetY = getGraffitiTopLineOffsetYFromSpan();
        Logger.d("view=" + getEmptyGraffitiSpan().getPartId() +
                " contentOffsetY: " + contentOffsetY + "; TopLineOffsetY: " + topLineOffsetY);
        return contentOffsetY - topLineOffsetY < FLOAT_ACCURACY_DIFF;
    }

    /**
     * Reports true when the doodle view is null or closed. In auto-increase mode without a bottom
     * drag, the bottom counts as reached while the content box's bottom is under 55% of the view
     * height, so 549 in a 1000 px view is true. Otherwise it is reached for short content, content
     * that fits, or an offset that reveals all extra content.
     */
    public boolean isInBottom() {
        DoodleInputView doodleInputView = getDoodleInputView();
        if (NoteGraffitiHelper.getInstance().isNullOrClose(doodleInputView)) {
            return true;
        }
        boolean inBottom = true;
        if (doodleInputView != null) {
            float graffitiContentOffsetY = getGraffitiContentOffsetYFromSpan();
            if (isAutoIncrease && !isDragBottomLine) {
                float first = doodleInputView.getBoxBorder().first.intValue();
                float second = doodleInputView.getBoxBorder().second.intValue();
                float contentHeight = Math.abs(second) + Math.abs(first);
                Logger.d("view=" + getEmptyGraffitiSpan().getPartId() + " second=" + second + " contentHeight: " + contentHeight + "; graffitiContentOffsetY: " + graffitiContentOffsetY);
                int halfWindow = (int) (getHeight() * GRAFFITI_ADD_FACTOR);
                Logger.i("halfWindow:: " + halfWindow);
                return second < halfWindow;
            } else {
                float contentHeight = getGraffitiContentHeight();
                Logger.d("view=" + getEmptyGraffitiSpan().getPartId() + " contentHeight=" + contentHeight + " graffitiContentOffsetY=" + graffitiContentOffsetY);

                boolean isShortContent = emptyGraffitiSpan.getGraffitiSpanHeightType() == 1;
                boolean isContentOutOfView = divisionViewHeight * 2 + contentHeight >= getHeight();
                // Extra content is content height plus both strips minus the view height; with
                // 1500, 50 and 1000 that is 600, so an offset of 600 counts as fully shown.
                boolean isExtraContentAlreadyShow = (contentHeight + divisionViewHeight * 2 - getHeight() - graffitiContentOffsetY) < FLOAT_ACCURACY_DIFF;

                Logger.d("isShortGraffiti = " + isShortContent + ", !isContentOutOfView = " + !isContentOutOfView + ", isExtraContentAlreadyShow = " + isExtraContentAlreadyShow);

                inBottom = isShortContent || !isContentOutOfView || isExtraContentAlreadyShow;
            }
        }

        return inBottom;
    }

    // Skip drawing while the doodle input view is missing or closed.
    @Override
    protected void dispatchDraw(Canvas canvas) {
        DoodleInputView doodleInputView = getDoodleInputView();
        if (NoteGraffitiHelper.getInstance().isNullOrClose(doodleInputView)) {
            return;
        }
        super.dispatchDraw(canvas);
    }

    /**
     * The first draw after the view is shown marks it prepared; isStartShow keeps this to once per
     * show.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isStartShow) {
            isStartShow = false;
            viewPrepared = true;
        }
    }

    /**
     * Every height change this class makes passes through here. In test state, once the view has a
     * width, both lines are shown and the height becomes width plus both strips, and the host is
     * told the new size. Otherwise the height is raised to the minimum height.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        Logger.i("params height = " + params.height + ", width = " + params.width);
        if (FastClickUtil.isInTestState() && getWidth() > 0) {
            edgeLineDisplay(true, true);
            params.height = getWidth() + divisionViewHeight * 2;
            EmptyGraffitiSpan emptyGraffitiSpan = getEmptyGraffitiSpan();
            if (mEdgeLinesDragListener != null && emptyGraffitiSpan != null) {
                mEdgeLinesDragListener.onUpdateGraffitiSpanSize(emptyGraffitiSpan, params.height);
            }
        } else if (params.height < getMinimumHeight()) {
            Logger.i("params height less than MinimumHeight(" + getMinimumHeight() + "), modify to minimum height.");
            params.height = getMinimumHeight();
        }

        super.setLayoutParams(params);
    }

    /**
     * NestedScrollingChild3 variant; the helper writes the parent's consumed distances into
     * consumed.
     */
    @Override
    public void dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                                     int[] offsetInWindow, int type, int[] consumed) {
        childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type, consumed);
    }

    /**
     * Started at ACTION_DOWN in graffitiScroll with the vertical axis and touch type.
     */
    @Override
    public boolean startNestedScroll(int axes, int type) {
        return childHelper.startNestedScroll(axes, type);
    }

    @Override
    public void stopNestedScroll(int type) {
        childHelper.stopNestedScroll(type);
    }

    @Override
    public boolean hasNestedScrollingParent(int type) {
        return childHelper.hasNestedScrollingParent(type);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                                        int[] offsetInWindow, int type) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type);
    }

    /**
     * Called on each scroll move; a true result means the parent consumed part of the delta and
     * contentScroll is skipped.
     */
    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        Logger.i("dispatchNestedPreScroll");
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
    }

}
