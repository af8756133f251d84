/*
 * Draws a dotted horizontal divider. A straight path across the padded width, centred vertically,
 * is stroked with a path effect that stamps a small circle along it. initDrawing builds the paint
 * once, onSizeChanged stores the height that onDraw centres on, and onMeasure takes the full width
 * offered.
 */
package com.syteza.notes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.syteza.notes.R;

public class DashCircleLine extends View {

    private Paint paint;
    private Path path;
    private Path dashPath;
    private PathDashPathEffect pathEffect;

    private int cachedHeight;
    private int dashOffset = 0;

    public DashCircleLine(Context context) {
        this(context, null);
    }

    public DashCircleLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashCircleLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawing(context);
    }

    private void initDrawing(Context context) {
        paint = new Paint();
        dashOffset = 0;
        paint.setColor(context.getResources().getColor(R.color.setting_view_divider));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);
        path = new Path();
        dashPath = new Path();
        // The stamp is a circle of radius 0.8 px around the origin, placed every 5 px along the
        // line and turned to follow it (ROTATE).
        dashPath.addCircle(0, 0, 0.8f, Path.Direction.CCW);
        pathEffect = new PathDashPathEffect(dashPath, 5.0f, dashOffset, PathDashPathEffect.Style.ROTATE);
        paint.setPathEffect(pathEffect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // rewind clears the previous line but keeps its storage, since this runs on every redraw.
        path.rewind();
        int startX = getPaddingStart();
        int stopX = getWidth() - getPaddingEnd();
        // Centre of the padded height: with a height of 20, top padding 4 and bottom padding 2,
        // the line sits at 4 + 14 / 2 = 11.
        int startY = getPaddingTop() + (cachedHeight - getPaddingTop() - getPaddingBottom()) / 2;
        path.moveTo(startX, startY);
        path.lineTo(stopX, startY);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = heightSize;
        // Unless the height is exact, the current height is reused and capped by an AT_MOST limit;
        // before the first layout that height is 0.
        if (heightMode != MeasureSpec.EXACTLY) {
            height = getHeight();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.cachedHeight = h;
    }
}
