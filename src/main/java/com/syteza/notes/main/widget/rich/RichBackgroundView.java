/*
 * A FrameLayout that steers touch gestures into a freehand drawing child view. On each DOWN,
 * dealWitchAddNewGraffitiViewAndEvent finds the drawing view under the touch and binds it through
 * NoteGraffitiHelper. If a stylus, or a finger when finger painting is allowed, lands outside any
 * visible drawing view, the helper is asked for a new one. That DOWN and the later
 * MOVE/UP/POINTER_DOWN events are then cached. Once the new view reports isViewPrepared,
 * onDoingMakeUpPointsToGraffitiView replays the cache in that view's coordinates and then forwards
 * live events. setIsInterceptTouchEvent makes dispatchTouchEvent swallow the rest of a gesture,
 * cancelling any stroke in progress.
 */
package com.syteza.notes.main.widget.rich;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syteza.notes.main.R;
import com.syteza.notes.main.edit.NoteMode;
import com.syteza.notes.main.ui.viewmodel.NoteGraffitiHelper;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.main.widget.tuya.SdkCustomView;
import com.syteza.notes.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc : 富文本内容的BackgroundView，主要处理涂鸦画板的添加及触摸事件的分发
 * <br>1. 手写笔或支持手指绘制时，触碰区域不在画图view内则添加新的画图view
 * <br>2. 拦截状态下，若画图view正在绘制，则向其发送ACTION_CANCEL，并消费事件不再下发
 * <br>3. 新增画图view后缓存DOWN及后续事件，待画图view准备好后依次补发给它
 */
public class RichBackgroundView extends FrameLayout {
    private NotesEditText mNotesEditText;

    /**
     * -1 means no width growth is pending; otherwise it holds the last increase from
     * onSizeChanged, which one replay consumes and then resets.
     */
    private int mDiffWidth = -1;
    /**
     * Holds copies made with MotionEvent.obtain, so each entry must be recycled;
     * clearMakeUpPointList does this before emptying the list.
     */
    private List<MotionEvent> mMakeUpPointList = new ArrayList<>();

    /**
     * True from the DOWN that created a new drawing view until that gesture's UP or CANCEL;
     * caching and replay only happen while it is set.
     */
    private boolean mAddGraffitiViewFirstDown = false;
    /**
     * Becomes true once the cache has been replayed, after which events are forwarded live instead
     * of being cached.
     */
    private boolean mIsDoingMakeUpPoints = false;
    private boolean mIsInterceptTouchEvent = false;

    public RichBackgroundView(Context context) {
        super(context);
    }

    public RichBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RichBackgroundView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must be found before the first DOWN, because dealWitchAddNewGraffitiViewAndEvent and
        // supportFingerGraffit call getMode on it without a null check.
        mNotesEditText = findViewById(R.id.edit_content);
    }

    /**
     * Replaced on every DOWN by the hit-test result or by a newly added view, so it can become
     * null between gestures.
     */
    private SdkCustomView mCurGraffitiView;    // 当前正在使用的手绘view

    public void setCustomView(SdkCustomView customView) {
        mCurGraffitiView = customView;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only growth is recorded; a shrink keeps any earlier value. For example, going from 1080
        // to 1200 wide stores 120.
        if (w > oldw) {
            mDiffWidth = w - oldw;
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Logger.i("dispatchTouchEvent: action = " + ev.getActionMasked() + " , mIsInterceptTouchEvent = " + mIsInterceptTouchEvent);
        if (mIsInterceptTouchEvent) {
            // 拦截时若当前手绘view正在绘制，则向其发送ACTION_CANCEL
            if (ev.getAction() != MotionEvent.ACTION_CANCEL) {
                if (ev.getAction() == MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_UP) {
                    if (mCurGraffitiView != null && mCurGraffitiView.getVisibility() == VISIBLE && mCurGraffitiView.isPainting()) {
                        Logger.w("Intercept Touch Event, set ACTION_CANCEL to mCurGraffitiView");
                        // The copy, with its action set to CANCEL, ends the stroke in the drawing
                        // view, and the copy is recycled at once; the original event is left
                        // unchanged.
                        MotionEvent cancelEvent = MotionEvent.obtain(ev);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        mCurGraffitiView.dispatchTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }
                }

                if (ev.getAction() == MotionEvent.ACTION_UP) { // 手势结束时重置标志位
                    mIsInterceptTouchEvent = false;
                    mAddGraffitiViewFirstDown = false;
                    clearMakeUpPointList();
                }
                // Every non-CANCEL action is consumed while intercepting, including a new DOWN.
                return true; // 拦截中，不再下发
            }
        }
        // Resetting on a normal gesture end means an interception request lasts only until the
        // current gesture finishes.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            mIsInterceptTouchEvent = false;
        }
        // A true result, meaning a new drawing view was created on this DOWN, keeps the DOWN away
        // from the children.
        return dealWitchAddNewGraffitiViewAndEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming the event while a visible drawing view is current keeps this view as the touch
        // target for the rest of the gesture.
        return isTouchInGraffitiView() || super.onTouchEvent(event);
    }

    /**
     * 当前画图view是否存在且可见
     */
    public boolean isTouchInGraffitiView() {
        return mCurGraffitiView != null && mCurGraffitiView.getVisibility() == VISIBLE;
    }

    /**
     * 1. 触碰判定是否处于画图view范围
     * 2. 新增画图view并补发事件
     */
    public boolean dealWitchAddNewGraffitiViewAndEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only the first pointer's tool type decides whether this is a pen.
            boolean isPenStyle = event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS;
            NoteMode mode = mNotesEditText.getMode();
            mCurGraffitiView = RichUtils.INSTANCE.isTouchInGraffitiView(this, event);
            Logger.d("DOWN isPenStyle = " + isPenStyle + " mode = " + mode);

            // In T_MODE an existing view is only bound and no view is ever created; returning
            // false lets normal dispatch handle the touch.
            if (mode == NoteMode.T_MODE) {
                if (mCurGraffitiView != null && mCurGraffitiView.getVisibility() == VISIBLE) {
                    NoteGraffitiHelper.getInstance().bindGraffitiView(mCurGraffitiView);
                }
                return false;
            }

            // 触碰在已有画图view内时绑定该view，手写笔触碰时切换到画笔模式
            if (mCurGraffitiView != null && mCurGraffitiView.getVisibility() == VISIBLE) {
                if (isPenStyle && mode != NoteMode.PEN) {
                    NoteGraffitiHelper.getInstance().setMode(NoteMode.PEN);
                }
                NoteGraffitiHelper.getInstance().bindGraffitiView(mCurGraffitiView);
            }

            // 手写笔或支持手指绘制时，若触碰区域不处于画图view则添加画图view
            if (isPenStyle || supportFingerGraffit(event)) {
                if (mCurGraffitiView == null || mCurGraffitiView.getVisibility() != VISIBLE) {
                    // Happens only when the hit-test found no visible view; if the helper returns
                    // null, the DOWN goes through normal dispatch.
                    mCurGraffitiView = NoteGraffitiHelper.getInstance().onAddNewGraffitiView(event);
                    if (mCurGraffitiView != null) {
                        if (mode != NoteMode.PEN) {
                            NoteGraffitiHelper.getInstance().setMode(NoteMode.PEN);
                        }
                        mCurGraffitiView.updateNewGraffitiTool();
                        NoteGraffitiHelper.getInstance().bindGraffitiView(mCurGraffitiView);
                        mAddGraffitiViewFirstDown = true; // 画图画板已添加且为初次down
                        mIsDoingMakeUpPoints = false; // 重置补点回传状态
                        // The DOWN is cached so the new view can receive it once prepared;
                        // returning true keeps it from the children for now.
                        mMakeUpPointList.add(MotionEvent.obtain(event));
                        return true;
                    }
                }
            }
        }

        // POINTER_UP events are not cached; caching stops once replay has started.
        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            if (mAddGraffitiViewFirstDown && !mIsDoingMakeUpPoints) { // 补点开始前缓存事件
                mMakeUpPointList.add(MotionEvent.obtain(event));
            }
        }
        // Runs for every event, including the one just cached. As soon as the view is prepared,
        // that event is replayed as part of the cache rather than being sent twice.
        onDoingMakeUpPointsToGraffitiView(event);

        // Ending the gesture recycles any unreplayed copies, so a view that never became prepared
        // does not leave events behind.
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mAddGraffitiViewFirstDown = false;
            clearMakeUpPointList();
        }
        return false;
    }

    /**
     * 画笔模式下是否支持手指绘制
     */
    private boolean supportFingerGraffit(MotionEvent event) {
        boolean supportMode = NoteMode.PEN == mNotesEditText.getMode();
        boolean isFingerStyle = event.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS;
        // The preference is read with "1" as its default, so finger painting counts as allowed
        // unless it is stored as something else.
        boolean supportFinger = "1".equals(Utils.getStringFromSharedPreferences("finger_painting", "1"));
        Logger.d("supportFingerGraffit: supportMode = " + supportMode + ", supportFinger = " + supportFinger + " ,isFingerStyle = " + isFingerStyle);
        return supportMode && supportFinger && isFingerStyle;
    }

    /**
     * 画图view准备好后将缓存的事件依次补发给它，之后的事件直接转发
     */
    private void onDoingMakeUpPointsToGraffitiView(MotionEvent event) {
        if (!mAddGraffitiViewFirstDown) {
            Logger.w("not make up points to graffitiView");
            return;
        }

        if (mCurGraffitiView != null && mCurGraffitiView.getVisibility() == VISIBLE && mCurGraffitiView.isViewPrepared()) {
            // The top comes from the layout and the left from the margin start; subtracting both
            // turns this view's coordinates into the drawing view's.
            int graffitiViewTop = mCurGraffitiView.getTop();
            int graffitiViewLeft = ((ViewGroup.MarginLayoutParams) mCurGraffitiView.getLayoutParams()).getMarginStart();
            int count = mMakeUpPointList.size();
            if (count > 0 && !mIsDoingMakeUpPoints) {
                mIsDoingMakeUpPoints = true;
                Logger.d("start make up point to graffitiView");
                // 判断scroll 向左还是向右;
                float lastX = 0;
                float lastRawX = 0;
                float diffX, diffRawX;
                int breakIndex = -1;
                boolean isSwipeRight = true;

                // Without a recorded width growth, breakIndex stays -1 and no horizontal
                // correction is applied.
                if (mDiffWidth != -1) {
                    for (int i = 0; i < count; i++) {
                        MotionEvent eve = mMakeUpPointList.get(i);
                        diffX = eve.getX() - lastX;
                        // x minus rawX is this view's on-screen offset, and a change between
                        // events means the content moved. For example, x 300 with rawX 340 (offset
                        // 40), then x 420 with rawX 340 (offset 80), gives breakIndex 1 and,
                        // because diffX is 120, a right swipe.
                        diffRawX = Math.abs(eve.getX() - eve.getRawX());
                        Logger.d("makeUpPointToGraffitiView i: " + i + "; isSwipeRight: " + isSwipeRight + "; diffRawX: " + diffRawX + "; lastDiffRawX: " + lastRawX + "; rawX: " + eve.getRawX());
                        // x与rawX的差值发生变化时判定视图发生了平移
                        if (i > 0 && lastRawX != diffRawX) {
                            if (diffX > 0) {
                                isSwipeRight = true;
                            } else {
                                isSwipeRight = false;
                            }
                            breakIndex = i;
                            break;
                        }
                        lastX = eve.getX();
                        lastRawX = diffRawX;
                    }
                }

                for (int j = 0; j < count; j++) {
                    MotionEvent cachedEvent = mMakeUpPointList.get(j);
                    // Events before the shift were recorded in the old layout, so they are moved
                    // by mDiffWidth to line up with the later ones. With 120 and breakIndex 1,
                    // event 0 gains 120 in x.
                    if (j < breakIndex) {
                        cachedEvent.offsetLocation(
                                isSwipeRight ? mDiffWidth : -mDiffWidth,
                                0
                        );
                    }
                    cachedEvent.offsetLocation(-graffitiViewLeft, -graffitiViewTop);
                    Logger.d("event:: x: " + cachedEvent.getX() + "; y: " + cachedEvent.getY() + "; action: " + cachedEvent.getAction());
                    mCurGraffitiView.dispatchTouchEvent(cachedEvent);
                    // The cached object is translated back after dispatch so each copy keeps this
                    // view's coordinates.
                    cachedEvent.offsetLocation(graffitiViewLeft, graffitiViewTop);
                }
                Logger.d("end make up point to graffitiView");
                clearMakeUpPointList();
                // Resetting makes a width growth apply to only one replay.
                mDiffWidth = -1;
            } else {
                event.offsetLocation(-graffitiViewLeft, -graffitiViewTop);
                mCurGraffitiView.dispatchTouchEvent(event);
                // Restoring the live event means the caller's super.dispatchTouchEvent still sees
                // the original coordinates.
                event.offsetLocation(graffitiViewLeft, graffitiViewTop);
            }
        } else {
            // Until the view is prepared, events are only cached and not forwarded.
            Logger.w("graffitiView is not prepared");
        }
    }

    private void clearMakeUpPointList() {
        for (MotionEvent cached : mMakeUpPointList) {
            cached.recycle();
        }
        mMakeUpPointList.clear();
    }

    /**
     * Called from outside this view; the flag is cleared by this view itself on UP or CANCEL.
     */
    public void setIsInterceptTouchEvent(boolean isInterceptTouchEvent) {
        mIsInterceptTouchEvent = isInterceptTouchEvent;
    }
}
