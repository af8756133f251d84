/*
 * Draws the scanning overlay over the camera preview, using the framing rectangle from
 * CameraManager as its window. It paints a mask around the frame, a tip line above and below it,
 * corner brackets, and a scan-line image that slides down through the frame. Each onDraw moves the
 * scan line and schedules a redraw of just the frame area 50 ms later, so once a frame exists the
 * animation keeps itself going. The result bitmap set by the activity only decides whether
 * resultMaskColor or maskColor is used.
 */
package com.lenovo.lsf.account.qrcode.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Collection;
import java.util.HashSet;

import n1.CameraManager;

import q1.ResourceHelper;

import v1.DensityUtil;

public final class ViewfinderView extends View {

    private final Paint paint = new Paint();

    /**
     * Top edge of the scan-line image in view pixels; it lies above frame.top while the line
     * slides in.
     */
    private int scanLineY;

    private final int maskColor;

    private final int resultMaskColor;

    private final int frameColor;

    private Bitmap resultBitmap;
    private Bitmap scanLineBitmap;

    private Collection<com.google.zxing.ResultPoint> possibleResultPoints;

    /**
     * Set on the first draw that has a frame, so the starting position is based on a real
     * frame.top.
     */
    boolean scanLineInitialized;

    // This constructor is used when the class is built from an XML resource.
    @SuppressWarnings("deprecation")
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getResources();
        maskColor = Color.parseColor("#60000000");
        resultMaskColor = Color.parseColor("#b0000000");
        Color.parseColor("#99000000");
        frameColor = Color.parseColor("#FFFFFFFF");
        possibleResultPoints = new HashSet<com.google.zxing.ResultPoint>(5);
        // The scan-line image is found by name. The cast assumes a bitmap drawable, and if
        // getDrawable returns null, scanLineBitmap stays null and no scan line is drawn.
        int id = ResourceHelper.getIdentifier(context,"drawable","com_lenovo_lsf_qrcode_scan_line");
        Drawable drawable =  getResources().getDrawable(id);
        if(drawable != null){
            scanLineBitmap = ((BitmapDrawable)drawable).getBitmap();
        }
    }

    public void clearResultBitmap() {
        resultBitmap = null;
        invalidate();
    }

    /**
     * Only changes which mask colour onDraw uses; the bitmap itself is not drawn by this class.
     */
    public void setResultBitmap(Bitmap barcode) {
        resultBitmap = barcode;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = CameraManager.get().getFramingRect();
        // Returning here also skips the delayed redraw at the end, so the view stops refreshing
        // itself until something else invalidates it.
        if (frame == null) {
            return;
        }
        if (!scanLineInitialized) {
            scanLineInitialized = true;
            if (scanLineBitmap != null) {
                // Starting one image-height above the frame lets the line enter from the top edge.
                this.scanLineY = frame.top - scanLineBitmap.getHeight();
            } else {
                this.scanLineY = frame.top;
            }
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        paint.setColor(resultBitmap != null ? resultMaskColor : maskColor);
        // The four bands cover everything outside the frame, and the +1 keeps the right and bottom
        // edges inside it. With frame 100,200,400,500: the top band is y 0 to 200, the side strips
        // run y 200 to 501 left of x 100 and right of x 401, and the bottom band starts at y 501.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
        canvas.save();
        // Moves the origin to the frame's horizontal centre, 40 dp above it; with centre text
        // alignment, each tip line is centred on that x.
        canvas.translate(frame.left + frame.width() / 2, frame.top - DensityUtil.dip2px(getContext(), 40.0F));

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DensityUtil.dip2px(getContext(), 14.0F));
        textPaint.setTextAlign(Paint.Align.CENTER);
        String topTips = getResources().getString(ResourceHelper.getResourceId(getContext(), "string", "qr_code_top_tip"));
        StaticLayout staticLayout = new StaticLayout(topTips, textPaint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        staticLayout.draw(canvas);
        canvas.restore();

        canvas.save();
        // The second tip is centred the same way, 29 dp below the frame.
        canvas.translate(frame.left + frame.width() / 2, frame.bottom + DensityUtil.dip2px(getContext(), 29.0F));

        TextPaint textPaint2 = new TextPaint();
        textPaint2.setColor(Color.WHITE);
        textPaint2.setTextSize(DensityUtil.dip2px(getContext(), 14.0F));
        textPaint2.setTextAlign(Paint.Align.CENTER);
        String bottomTips = getResources().getString(ResourceHelper.getResourceId(getContext(), "string", "qr_code_bottom_tip"));
        StaticLayout staticLayout2 = new StaticLayout(bottomTips, textPaint2, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        staticLayout2.draw(canvas);
        canvas.restore();

        drawAroundFrame(canvas, frame);

        if (scanLineBitmap != null) {
            // The line moves 8 px per draw and wraps back above the frame after passing
            // frame.bottom; at one draw per 50 ms, that is about 160 px per second.
            scanLineY += 8;

            if (scanLineY > frame.bottom) {
                scanLineY = frame.top - scanLineBitmap.getHeight();
            }

            {
                Rect srcRect = new Rect();
                srcRect.left = 0;
                srcRect.right = scanLineBitmap.getWidth();
                srcRect.top = 0;
                Rect dstRect = new Rect();
                dstRect.left = frame.left;
                dstRect.right = frame.right;
                dstRect.top = scanLineY;

                // Crops rows above the frame: with an image 20 px high, frame.top 200 and
                // scanLineY 190, source rows 10 to 20 are drawn to y 200 to 210.
                if (scanLineY > frame.top) {
                    srcRect.top = 0;
                    dstRect.top = scanLineY;
                } else {
                    srcRect.top = frame.top - scanLineY;
                    dstRect.top = frame.top;
                }

                // Crops rows below the frame: with frame.bottom 500 and scanLineY 490, only the
                // first 10 source rows are drawn, to y 490 to 500. The image is stretched
                // horizontally to the frame width.
                if (frame.bottom - scanLineY > scanLineBitmap.getHeight()) {
                    srcRect.bottom = scanLineBitmap.getHeight();
                    dstRect.bottom = scanLineY + scanLineBitmap.getHeight();
                } else {
                    srcRect.bottom = frame.bottom - scanLineY;
                    dstRect.bottom = frame.bottom;
                }

                canvas.drawBitmap(scanLineBitmap, srcRect, dstRect, paint);
            }
        }
        // Redraws only the frame area, which holds the moving line; the mask and tips outside it
        // are not refreshed by this call.
        postInvalidateDelayed(50, frame.left, frame.top, frame.right, frame.bottom);

    }

    /**
     * Draws two bars at each corner, one 50 by 7 and one 7 by 50, lying inside the frame edges;
     * these sizes are raw pixels, not dp.
     */
    private void drawAroundFrame(Canvas canvas, Rect frame) {
        paint.setColor(frameColor);
        int lineWidth = 7;
        int lineLenght = 50;
        canvas.drawRect(frame.left, frame.top, frame.left + lineLenght, frame.top + lineWidth, paint);
        canvas.drawRect(frame.right - lineLenght, frame.top, frame.right, frame.top + lineWidth, paint);
        canvas.drawRect(frame.left, frame.bottom - lineWidth, frame.left + lineLenght, frame.bottom, paint);
        canvas.drawRect(frame.right - lineLenght, frame.bottom - lineWidth, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + lineWidth, frame.top + lineLenght, paint);
        canvas.drawRect(frame.left, frame.bottom - lineLenght, frame.left + lineWidth, frame.bottom, paint);
        canvas.drawRect(frame.right - lineWidth, frame.top, frame.right, frame.top + lineLenght, paint);
        canvas.drawRect(frame.right - lineWidth, frame.bottom - lineLenght, frame.right, frame.bottom, paint);

    }


}
