/*
 * Draws a view-wide, downward-pointing filled triangle: the two top corners of the view and an
 * apex at the bottom centre. onMeasure stores the measured size in the width and height fields,
 * and drawTriangle reads them, so the shape follows the measured size rather than any later layout
 * bounds. The fill colour comes from a colour resource at construction, and setColor replaces it
 * and triggers a redraw.
 */
package com.syteza.notes.main.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.syteza.notes.main.R;

public class TriangleView extends View {
    /**
     * Default size in pixels, used unchanged when the parent gives no size or caps it above these
     * values.
     */
    private static final int DEFAULT_WIDTH = 22;
    private static final int DEFAULT_HEIGHT = 14;
    /**
     * Both stay 0 until the first measure pass, so a draw before then produces an empty path.
     */
    private int width = 0;
    private int height = 0;
    private int color;
    private Paint paint;
    private Path path;

    public TriangleView(Context context) {
        this(context, null);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        color = getResources().getColor(R.color.box_selection_bg);
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        path = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, AT_MOST 100 for width gives min(100, 22) = 22, and EXACTLY 40 gives 40.
        width = measureSize(widthMeasureSpec, DEFAULT_WIDTH);
        height = measureSize(heightMeasureSpec, DEFAULT_HEIGHT);
        setMeasuredDimension(width, height);
    }

    private int measureSize(int msrcSpec, int defaultSize) {
        int mode = MeasureSpec.getMode(msrcSpec);
        int width = MeasureSpec.getSize(msrcSpec);
        int result;
        switch (mode) {
            case MeasureSpec.EXACTLY:
                result = width;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(width, defaultSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                result = defaultSize;
                break;
            // Only reached for a mode outside the three MeasureSpec modes, which then yields a
            // zero size.
            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * Updates the paint in place and invalidates, so the next onDraw uses the new colour without
     * rebuilding anything.
     */
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTriangle(canvas);
    }

    /**
     * The one Path object is reset and refilled on every draw. With the 22x14 default, the corners
     * are (0,0), (22,0) and the apex (11,14).
     */
    private void drawTriangle(Canvas canvas) {
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width/2f, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
