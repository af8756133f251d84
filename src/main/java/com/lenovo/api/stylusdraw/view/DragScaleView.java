/*
 * Implements a resizable band whose height the user changes by dragging small zones at its left
 * top and bottom edges, while subclasses move the content. The same cached line bitmap is painted
 * at both edges in onDraw. A gesture runs from onTouch to onDragStart, which classifies the touch
 * with getDirection and snapshots bottomLineY and the offsets. onDrag then filters tiny moves,
 * clamps the height between the minimum and maximum limits, calls the abstract offset and drag
 * hooks, and resizes through setViewPosition. topLineY is refreshed from getTop on each draw, and
 * height is computed as bottomLineY minus topLineY in parent coordinates.
 */
package com.lenovo.api.stylusdraw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.api.stylusdraw.R;
import com.lenovo.api.stylusdraw.data.DoodleUEAnalyze;
import com.lenovo.api.stylusdraw.utils.IUtil;

import java.util.HashMap;

public abstract class DragScaleView extends ViewGroup implements View.OnTouchListener {
    /**
     * 上边界控制点事件
     */
    public static final int TOP_EVENT = 21;//控制顶部的位置
    /**
     * 下边界控制点事件
     */
    public static final int BOTTOM_EVENT = 23;
    /**
     * 无事件
     */
    public static final int INVALID_EVENT = 25;

    /**
     * Width in dp of the touch strip along the left edge; converted to pixels as controlWidth.
     */
    private final int CURSOR_WIDTH = 25;// 界限坐标宽度

    /**
     * Height in dp of each edge touch zone; converted to pixels as CONTROL_DISTANCE.
     */
    private final int scaleHeight = 35;// 圆角尺子高度

    /**
     * 是否可以拖动顶部
     */

    public boolean isTopDrag;
    /**
     * 是否可以拖动底部
     */
    public boolean isBottomDrag = true;

    /**
     * 是否显示顶部
     */
    private boolean mTopDisplay = true;
    /**
     * 是否显示底部
     */
    private boolean mBottomDisplay = true;
    /**
     * Pixel bounds for the band height (bottomLineY minus topLineY) during a drag; maxHeight can
     * be replaced through setDragMaxHeight.
     */
    public int minHeight = 400;
    public int maxHeight = 1200;
    /**
     * 最下面高度限制
     */
    public float bottomMaxOffsetY;
    /**
     * 最上面高度限制
     */
    public float topMaxOffsetY;
    /**
     * 最小拖动位移,用于过滤计算
     */
    private final int MIN_DRAG_MOVEMENT = 2;
    private Drawable partLineDrawable;//底部线条

    // 画笔
    private Paint paint;
    // 是否开始拖动
    private boolean isDragStart;
    // 当前拖动事件
    private int dragEvent;
    /**
     * 上一次移动的位置
     */
    private float lastMoveY;
    /**
     * view锁定滑动时偏移距离
     */
    public float mOffsetY;
    /**
     * 触摸控制上边方位宽度
     */
    private int controlWidth;
    /**
     * 游标高度
     */
    private int cursorLineHeight;
    /**
     * 触摸控制方位距离
     */
    private int CONTROL_DISTANCE;
    /**
     * 顶部线的偏移
     */
    private int lineGap;
    /**
     * 标尺高度
     */
    public int divisionViewHeight;
    /**
     * 保存移动构建的线条缓存Bitmap
     */
    private Bitmap cursorLineBitmap;
    /**
     * cursorLineBitmap 绘制时候使用的对象
     */
    private Canvas canvas;
    private IUtil iUtil;
    /**
     * GradientDrawable构造的虚线样式
     */
    private GradientDrawable dashLineDrawable;
    private boolean isStartMove;//是否开始滑动标记
    //游标顶部坐标
    private float topLineY;
    //游标底部坐标
    private float bottomLineY;
    /**
     * Bottom position after the last applied move, so each slide callback receives only the change
     * since then.
     */
    private float lastTopLineY;
    private float lastBottomLineY;
    private boolean isDrawSuccess;
    private int bottomDot;
    private int topDot;
    private float doodleOffsetY;
    /**
     * Smallest height a top drag may shrink to, recomputed from getUpAndDown on every accepted
     * move.
     */
    private float minTopMove;//底部移动上移时候的最小值控制

    public float contentHeight;

    public DragScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DragScaleView(Context context, boolean isTopDisplay, boolean isBottomDisplay) {
        super(context);
        this.mTopDisplay = isTopDisplay;
        this.mBottomDisplay = isBottomDisplay;
        initView();
    }

    /**
     * Builds the edge line once: a dashed stroke with the vector icon drawn over it into
     * cursorLineBitmap, which onDraw then blits at both edges. The icon resource must be a
     * VectorDrawable or the cast throws.
     */
    private void initView() {
        setWillNotDraw(false);
        setOnTouchListener(this);
        iUtil = new IUtil(getContext());
        int colorLineBlue = getResources().getColor(R.color.line_blue, null);
        partLineDrawable = getContext().getDrawable(R.drawable.ic_mobile_scale);
        ((VectorDrawable) partLineDrawable).setColorFilter(new PorterDuffColorFilter(colorLineBlue, PorterDuff.Mode.SRC_IN));
        // Taking the larger screen dimension lets the line span the width in either orientation.
        int measureWidth = Math.max(iUtil.getScene(IUtil.SCENE_WIDTH), iUtil.getScene(IUtil.SCENE_HEIGHT));
        cursorLineHeight = partLineDrawable.getIntrinsicHeight();
        cursorLineBitmap = Bitmap.createBitmap(measureWidth, cursorLineHeight, Bitmap.Config.ARGB_8888);
        controlWidth = IUtil.dip2px(getContext(), CURSOR_WIDTH);
        CONTROL_DISTANCE = IUtil.dip2px(getContext(), scaleHeight);
        lineGap = IUtil.dip2px(getContext(), 8);
        canvas = new Canvas(cursorLineBitmap);
        dashLineDrawable = new GradientDrawable();
        dashLineDrawable.setShape(GradientDrawable.LINE);
        dashLineDrawable.setBounds(0, 0, measureWidth, partLineDrawable.getIntrinsicHeight());
        // 1 px stroke with 6 px dashes and 4 px gaps.
        dashLineDrawable.setStroke(1, colorLineBlue, 6, 4);
        dashLineDrawable.draw(canvas);
        partLineDrawable.setBounds(0, 0, partLineDrawable.getIntrinsicWidth(), partLineDrawable.getIntrinsicHeight());
        partLineDrawable.draw(canvas);//画线边框
    }

    /**
     * The top copy is shifted up by lineGap and the bottom copy down by lineGap, so each line
     * overlaps its edge; with a height of 800, cursorLineHeight 40 and lineGap 24, the bottom copy
     * starts at y 784.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewHeight = getHeight();
        topLineY = getTop();
        if (mTopDisplay)
            canvas.drawBitmap(cursorLineBitmap, 0, -lineGap, new Paint());

        if (mBottomDisplay)
            canvas.drawBitmap(cursorLineBitmap, 0, viewHeight - cursorLineHeight + lineGap, new Paint());

        isDrawSuccess = true;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for every action keeps the MOVE and UP events of a gesture coming here;
        // actions other than the three handled ones are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onDragStart(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onDrag(event);
                break;
            case MotionEvent.ACTION_UP:
                onDragEnd(event);
                break;
        }
        return true;
    }

    /**
     * 设置拖动的最大高度
     */
    public void setDragMaxHeight(int canvasHeight) {
        this.maxHeight = canvasHeight;
    }

    protected abstract void setTopDrag(boolean isEnable);

    protected abstract void setBottomDrag(boolean isEnable);

    /**
     * A touch outside both edge zones leaves isDragStart false, so onDrag ignores the whole
     * gesture. For an edge touch, both offset accumulators start from the subclass's current
     * offset and an analytics event is logged.
     */
    private void onDragStart(MotionEvent event) {
        dragEvent = getDirection(event);
        isDragStart = false;
        if (dragEvent == TOP_EVENT || dragEvent == BOTTOM_EVENT) {//拖动开始时,重置最大偏移
            doodleOffsetY = getViewOffsetY();
            bottomLineY = getBottom();
            lastBottomLineY = bottomLineY;
            lastMoveY = event.getRawY();
            isDragStart = true;
            bottomDot = getUpAndDown().second;
            topMaxOffsetY = getViewOffsetY();
            bottomMaxOffsetY = getViewOffsetY();
            DoodleUEAnalyze.getInstance().onAppEven("ZSL112", new HashMap<>());
        }
    }

    private void onDrag(MotionEvent event) {
        if (!isDragStart) {
            return;
        }
        if (dragEvent == TOP_EVENT && !isTopDrag) {
            return;
        }
        if (dragEvent == BOTTOM_EVENT && !isBottomDrag) {
            return;
        }
        // 计算当前移动的位移
        float moveOffset = event.getRawY() - lastMoveY;

        // Moves of 2 px or less are skipped without updating lastMoveY, so slow motion
        // accumulates: two 1.5 px steps give a 3 px move on the second event.
        if (Math.abs(moveOffset) <= MIN_DRAG_MOVEMENT) {
            return;
        }

        lastMoveY = event.getRawY();
        //坐标顶边
        Log.d("onDrag", "onDrag" + getUpAndDown().first);
        // When getUpAndDown's first value exceeds divisionViewHeight or its second exceeds twice
        // that, a top drag may not shrink the band below height minus first plus
        // divisionViewHeight; for height 900, first 300 and divisionViewHeight 50, that is 650.
        if (getUpAndDown().first <= divisionViewHeight && getUpAndDown().second <= divisionViewHeight * 2) {//没有超过最小距离的情况，不限制上升
            minTopMove = 0;
        } else {
            minTopMove = (bottomLineY - topLineY) - getUpAndDown().first + divisionViewHeight;
        }
        //上
        if (dragEvent == TOP_EVENT) {
            // A top drag moves the bottom line opposite to the finger, so dragging down 10 px
            // shrinks the band by 10 px.
            bottomLineY -= moveOffset;
            // 向下拖动
            if (moveOffset > 0) {
                // Too small: undo the step and stop, leaving mOffsetY and the layout untouched.
                if (bottomLineY - topLineY < Math.max(minHeight, minTopMove)) {//小于最小高度时恢复原值
                    Log.d("onDrag", "拖动--------------------1----" + (minTopMove));
                    bottomLineY += moveOffset;
                    return;
                }
                Log.d("onDrag", "拖动--------------------2");
                // The offset hook runs before the check below, so upwardOffset sees this move even
                // when the height change is undone.
                topMaxOffsetY += moveOffset;//偏移
                upwardOffset(topMaxOffsetY, moveOffset);//顶部超出范围处理
                if (topMaxOffsetY -mOffsetY < 0 && getUpAndDown().first >0){
                    bottomLineY += moveOffset;
                    return;
                }
            } else {//向上拖动
                //超过最大高度的时候,限制在最大高度
                topMaxOffsetY += moveOffset;
                upwardOffset(topMaxOffsetY, moveOffset);
                // bottomLineY plus moveOffset is the height before this step. If it was under the
                // limit, the band snaps to exactly maxHeight; otherwise the step is undone. With
                // maxHeight 1200, a previous height of 1190 and a move of minus 20, the band
                // becomes 1200.
                if (bottomLineY - topLineY > maxHeight) {
                    if (bottomLineY + moveOffset - topLineY < maxHeight) {
                        bottomLineY = topLineY + maxHeight;
                    } else {
                        bottomLineY += moveOffset;
                        return;
                    }
                }
            }
            // mOffsetY sums every applied top move and is passed to dragTop as the offset.
            mOffsetY += moveOffset;
            dragTop(bottomLineY - topLineY, mOffsetY, moveOffset);
            setViewPosition();
            onTopSlide(bottomLineY - lastBottomLineY);
            lastBottomLineY = bottomLineY;
        } else if (dragEvent == BOTTOM_EVENT) {
            //如果原本内容高度等于空间最大高度的情况下滑动
            if (isMovBottom && moveOffset > 0 && viewHeight - event.getY() > CONTROL_DISTANCE / 2) {
                return;
            }
            bottomLineY += moveOffset;
            isMovBottom = false;
            if (moveOffset > 0) {
                // Same snap rule as the top drag: a step crossing maxHeight snaps to it, while a
                // step starting at or above it keeps the height and scrolls the content through
                // downwardOffset instead.
                if (bottomLineY - topLineY > maxHeight) {
                    if (bottomLineY - moveOffset - topLineY < maxHeight) {
                        bottomLineY = topLineY + maxHeight;
                    } else {
                        bottomLineY -= moveOffset;
                        bottomMaxOffsetY += moveOffset;
                        downwardOffset(bottomMaxOffsetY, moveOffset);
                        return;
                    }
                }
            } else {
                // The band may not shrink below the content height from getUpAndDown (capped at
                // maxHeight), nor below minHeight.
                int minContentHeight = Math.min(getUpAndDown().second, maxHeight);
                // Shrinking from maxHeight first feeds the move into bottomMaxOffsetY, keeping the
                // height, until that offset turns negative.
                if (bottomLineY - topLineY < maxHeight && (bottomLineY - moveOffset - topLineY >= maxHeight)
                        && bottomMaxOffsetY >= 0) {
                    bottomLineY -= moveOffset;
                    bottomMaxOffsetY += moveOffset;
                    if (getUpAndDown().second < maxHeight)
                        downwardOffset(bottomMaxOffsetY, moveOffset);
                    return;
                }
                if (bottomLineY - topLineY < Math.max(minContentHeight, minHeight) && moveOffset < 0) {
                    isMovBottom = true;
                    bottomLineY -= moveOffset;
                    return;
                }
            }
            Log.d("bottomMaxOffsetY", "偏移2222");
            // Passing the subclass's current offset rather than bottomMaxOffsetY resyncs the
            // content offset, which may have changed while the band was resized.
            downwardOffset(getViewOffsetY(), moveOffset);//展示部分动态滑动,导致偏移量改变,重置偏移量
            dragBottom(bottomLineY - topLineY, bottomMaxOffsetY, moveOffset);
            setViewPosition();
            onBottomSlide(bottomLineY - lastBottomLineY);
            lastBottomLineY = bottomLineY;
        }
    }

    private int viewHeight;
    private boolean isMovBottom;

    /**
     * Only the event kind is cleared; the next ACTION_DOWN recomputes everything else.
     */
    private void onDragEnd(MotionEvent event) {
        dragEvent = INVALID_EVENT;
    }


    /**
     * 设置控件的位置
     */
    private void setViewPosition() {
        // Height is truncated to int; layout params must already be set, since getLayoutParams is
        // dereferenced.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = (int) (bottomLineY - topLineY);
        setLayoutParams(layoutParams);
        showPosition((int) topLineY, (int) bottomLineY);
        invalidate();
    }

    /**
     * 是否显示线条
     */
    public void edgeLineDisplay(boolean isTopDisplay, boolean isBottomDisplay) {
        this.mTopDisplay = isTopDisplay;
        this.mBottomDisplay = isBottomDisplay;
        invalidate();
    }

    /**
     * 通过颜色设置bitmap，进而更改底部线条颜色
     */
    public void setLineColor(int colorResId) {
        // The CLEAR paint wipes the cached bitmap first; without it, the new colour would be drawn
        // over the old line. The paint is created once and reused.
        if (paint == null) {
            paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));// 用于清空缓存画布
        }
        canvas.drawPaint(paint);
        int lineColor = getResources().getColor(colorResId);
        dashLineDrawable.setStroke(1, lineColor, 6, 4);
        dashLineDrawable.draw(canvas);
        partLineDrawable.setColorFilter(new PorterDuffColorFilter(lineColor, PorterDuff.Mode.SRC_IN));
        partLineDrawable.draw(canvas);
        invalidate();
    }

    /**
     * 接收MotionEvent返回操作位置（上、下或无效）
     *
     * @param motionEvent motionEvent
     */
    public int getDirection(MotionEvent motionEvent) {
        // Only touches within controlWidth of the left edge count. The top zone is tested first,
        // so if the view is shorter than two zones, a touch where they overlap counts as a top
        // drag.
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        if (y < CONTROL_DISTANCE && x < controlWidth && mTopDisplay) {
            return TOP_EVENT;
        } else if (getHeight() - y < CONTROL_DISTANCE && x < controlWidth && mBottomDisplay) {
            return BOTTOM_EVENT;
        }

        return INVALID_EVENT;
    }

    /*获取偏移距离*/
    public abstract float getViewOffsetY();

    /*设置最大高度*/
    public abstract void setMaxHeight(int height);

    /*设置最小高度*/
    public abstract void setMinHeight(int height);

    protected abstract void onTopSlide(float difference);

    protected abstract void onBottomSlide(float difference);

    /**
     * Each drag hook receives the new band height, the accumulated offset and the latest move.
     */
    protected abstract void dragTop(float viewHeight, float bitmapOffsetY, float difference);

    protected abstract void dragBottom(float viewHeight, float bitmapOffsetY, float difference);

    protected abstract void onEliminateSpace();

    protected abstract void upwardOffset(float offsetY, float difference);

    protected abstract void downwardOffset(float offsetY, float difference);

    /*滑动时动态更新位置*/
    public abstract void showPosition(int topValue, int bottomValue);

    /**
     * Pair compared in onDrag: first limits how far a top drag may shrink the band, and second is
     * the content height used as the bottom drag's minimum.
     */
    protected abstract Pair<Integer, Integer> getUpAndDown();

    private void scaleOffset(float difference) {
    }
}
