/*
 * Inline image span for the note editor that draws a scaled bitmap in place of its text range and
 * makes the line as tall as the image. getBitmap loads pixels through ImageSpanLoader at the width
 * ImageEditHelper currently allows and keeps them in a soft reference. getDrawable wraps that
 * bitmap in a weakly held BitmapDrawable, sizes it from the size type, and sets its bounds and
 * alpha. Both draw and getSize call getDrawable on every layout pass. maxWidth and maxHeight hold
 * the size of the loaded bitmap and, together with originalWidth from setPath, decide when a
 * sharper reload is fetched; the loader is given the folder and name set by setPath.
 */
package com.syteza.notes.main.ui.edit.spans;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;

import com.syteza.notes.main.R;
import com.syteza.notes.main.ui.MainApplication;
import com.syteza.notes.main.ui.edit.ImageEditHelper;
import com.syteza.notes.main.ui.edit.spans.helper.ImageSpanLoader;
import com.syteza.notes.main.utils.ImageUtils;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.main.widget.rich.ClickReplacementSpan;
import com.syteza.notes.utils.ImageResizer;
import com.syteza.notes.utils.Logger;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

public class ImageSpan extends ClickReplacementSpan implements IImage{
    private final Context mContext;
    private final Paint mClickedPaint;
    private boolean isScaling;
    private boolean isEditing = true;
    private String folder, name;
    private boolean isFileExist = true;
    /**
     * originalWidth and originalHeight are the file's dimensions read in setPath; maxWidth and
     * maxHeight are the dimensions of the last loaded bitmap and stay 0 when the span was built
     * without one.
     */
    private int originalHeight, originalWidth, maxWidth, maxHeight;

    /**
     * Stored as the enum's number rather than the enum; convert it with
     * ImageSpanSizeType.num2Type. It starts at MIN, whose number is 0.
     */
    private int sizeType = ImageSpanSizeType.MIN.getNum();
    /**
     * the image shown on ImageSpan, default type {@link ImageSpanSizeType} is MIN
     */
    private SoftReference<Bitmap> bitmapWR = new SoftReference<>(null);
    /**
     * The drawable is held weakly, so it may be cleared while the softly held bitmap survives;
     * getDrawable and initShowSize then rebuild it from getBitmap.
     */
    private WeakReference<Drawable> drawableWR = new WeakReference<>(null);
    
    public int getSizeType() {
        return this.sizeType;
    }
    
    public void setSizeType(int sizeType) {
        this.sizeType = sizeType;
    }

    /**
     * @return width for show
     */
    public int getIntrinsicWidth() {
        return getDrawable().getIntrinsicWidth();
    }

    /**
     * @return height for show
     */
    public int getIntrinsicHeight() {
        return getDrawable().getIntrinsicHeight();
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public String getFileName() {
        return this.name;
    }

    public String getFolder() {
        return this.folder;
    }

    public void setPath(String folder, String name) {
        this.folder = folder;
        this.name = name;
        // Only outWidth and outHeight of the returned options are used, as the file's full size
        // that getBitmap compares against the allowed span width.
        BitmapFactory.Options options = ImageResizer.decodeImageOptions(ImageUtils.getImageAbsolutePath(name, folder));
        originalWidth = options.outWidth;
        originalHeight = options.outHeight;
        Logger.d(String.format("ImageSpan folder:%s, name:%s, path:%s, originalWidth:%s, originalHeight:%s",
                folder, name, ImageUtils.getImageAbsolutePath(name, folder), originalWidth, originalHeight));
    }

    public boolean isScaling() {
        return this.isScaling;
    }

    public void setScale(boolean isScaling) {
        this.isScaling = isScaling;
    }

    public boolean isEditing() {
        return this.isEditing;
    }

    public boolean isFileExist() {
        return isFileExist;
    }

    public void setFileExist(boolean fileExist) {
        isFileExist = fileExist;
    }

    private Drawable convertDrawable(Bitmap b) {
        // The bitmap is cached before wrapping so that later getBitmap calls can reuse it while
        // maxWidth still allows.
        bitmapWR = new SoftReference<>(b);
        Drawable d = new BitmapDrawable(Resources.getSystem(), b);
        int width = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();

        // inset the bounds by a fixed margin on both sides
        if (width > 0) {
            width = width - 13;
        } else {
            width = 0;
        }
        // For a 600 px wide bitmap the bounds run from 5 to 587; a non-positive intrinsic width
        // gives a right edge of 0.
        d.setBounds(5, 0, width, Math.max(height, 0));

        drawableWR = new WeakReference<>(d);
        return d;
    }

    /**
     * Computes and stores the show size exactly as getDrawable does, but leaves the bounds and
     * alpha alone, so the span can be sized before it is drawn.
     */
    public void initShowSize(){
        Drawable image = drawableWR != null ? drawableWR.get() : null;
        // The drawable is rebuilt when it has been collected, or when the editor now allows a
        // wider image than the loaded one and the file is wider still, so that a sharper bitmap is
        // fetched.
        if (image == null || (ImageEditHelper.getImageSpanMax() > maxWidth &&
                ImageEditHelper.getImageSpanMax() < originalWidth)) {
            image = new BitmapDrawable(Resources.getSystem(), getBitmap());
            drawableWR = new WeakReference<>(image);
        }
        int w = ImageUtils.getImageSpanWidth(this.getSizeType(), maxWidth);
        // Height keeps the drawable's aspect ratio: a show width of 300 with a 600x400 drawable
        // gives 400 * 300 / 600 = 200.
        int h = image.getIntrinsicHeight() * w / image.getIntrinsicWidth();
        setShowWidth(w);
        setShowHeight(h);
    }

    public Bitmap getBitmap() {
        Bitmap bitmap = bitmapWR != null ? bitmapWR.get() : null;
        // The cached bitmap is kept when it is already at least as wide as the allowed maximum, or
        // when that maximum reaches the original width so a reload could gain no detail. With a
        // maximum of 1080 and a loaded width of 540, an original of 2000 forces a reload and an
        // original of 800 does not.
        if (bitmap != null && (ImageEditHelper.getImageSpanMax() <= maxWidth ||
                ImageEditHelper.getImageSpanMax() >= originalWidth)) {
            return bitmap;
        }

        Logger.d(String.format("ImageSpan getDrawable() ImageEditHelper.getImageSpanMax() > maxWidth:%s," +
                " ImageEditHelper.getImageSpanMax() < originalWidth:%s",
                ImageEditHelper.getImageSpanMax() > maxWidth, ImageEditHelper.getImageSpanMax() < originalWidth));
        // The requested height keeps the loaded aspect ratio; for example, a maximum of 1080 with
        // a 540x360 bitmap asks for 1080x720. Before any bitmap is loaded, the original file's
        // ratio is used instead.
        bitmap =  ImageSpanLoader.getInstance().getImage(name, folder,
                ImageEditHelper.getImageSpanMax(), ImageEditHelper.getImageSpanMax()
                        * (maxWidth > 0 ? maxHeight : originalHeight) / (maxWidth > 0 ? maxWidth : originalWidth), false);
        // Only a usable bitmap updates maxWidth and maxHeight; a null result is still cached, so
        // the next call asks the loader again.
        if (bitmap != null && !bitmap.isRecycled()) {
            maxWidth = bitmap.getWidth();
            maxHeight = bitmap.getHeight();
        }
        bitmapWR = new SoftReference<>(bitmap);
        return bitmap;
    }

    /**
     * Runs on every draw and measure, so the show size, bounds and alpha are refreshed each time;
     * a translucent image draws at alpha 128 out of 255.
     */
    public Drawable getDrawable() {
        Drawable image = drawableWR != null ? drawableWR.get() : null;
        if (image == null || (ImageEditHelper.getImageSpanMax() > maxWidth &&
                ImageEditHelper.getImageSpanMax() < originalWidth)) {
            image = new BitmapDrawable(Resources.getSystem(), getBitmap());
            drawableWR = new WeakReference<>(image);
        }
        int w = ImageUtils.getImageSpanWidth(this.getSizeType(), maxWidth);
        int h = image.getIntrinsicHeight() * w / image.getIntrinsicWidth();
        setShowWidth(w);
        setShowHeight(h);

        // inset the bounds by a fixed margin on both sides
        if (w > 0) {
            w = w - 13;
        } else {
            w = 0;
        }
        image.setBounds(5, 0, w, Math.max(h, 0));

        if (this.isTranslucent()) {
            image.setAlpha(ImageSpan.TRANSLUCENT);
        } else {
            image.setAlpha(ImageSpan.OPAQUE);
        }

        return image;
    }

    public ImageSpan(Bitmap bitmap) {
        mContext = MainApplication.getInstance().getApplicationContext();

        mClickedPaint = new Paint();
        mClickedPaint.setColor(mContext.getResources().getColor(R.color.imagespan_edit_mask_color, null));
        mClickedPaint.setStyle(Paint.Style.FILL);

        // A null bitmap leaves maxWidth at 0, which makes getBitmap take the aspect ratio from the
        // file's original size instead.
        if (bitmap != null) {
            maxWidth = bitmap.getWidth();
            maxHeight = bitmap.getHeight();
        }
        convertDrawable(bitmap);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
            float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        // Translating to the line top makes the drawable, whose bounds start at y 0, begin at the
        // top of the line box.
        canvas.translate(x, top);
        d.draw(canvas);
        canvas.restore();
        // Stores the draw x and the line bottom minus the font descent through setTouchX and
        // setTouchBottom.
        setTouchX(x);
        setTouchBottom(bottom - paint.getFontMetricsInt().descent);
    }

    @Override
    public int getSize(Paint p, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect d = getDrawable().getBounds();
        if (fm != null) {
            // A negative ascent equal to the image height, with zero descent, makes the line tall
            // enough for the image, which then sits on the baseline; a bounds bottom of 400 gives
            // an ascent of -400.
            fm.ascent = -d.bottom;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        // The right bound, which includes the 5 px left offset, is the width the span takes in the
        // line.
        return d.right;
    }

    /**
     * Toggles the scaling state and re-applies this span to refresh its layout.
     *
     * @param text The text over which this span is set.
     */
    public void scale(Spannable text) {
        int spanStart = text.getSpanStart(this);
        int spanEnd = text.getSpanEnd(this);
        this.setScale(!this.isScaling());
        // Removing the span and setting it again over the same range makes the text lay out again;
        // the flags become SPAN_EXCLUSIVE_EXCLUSIVE whatever they were before.
        text.removeSpan(this);
        text.setSpan(this, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onLongClick(NotesEditText editText) {
        editText.longClickActions(null, this);
    }

    @Override
    public void onClick(NotesEditText editText) {
        editText.onImageClicked(this);
    }

    private boolean isTranslucent;
    private boolean isRequirement;
    private static final int TRANSLUCENT = 128;
    private static final int OPAQUE = 255;

    public boolean isTranslucent() {
        return isTranslucent;
    }

    public void setTranslucent(boolean translucent) {
        isTranslucent = translucent;
    }

    public boolean isRequirement() {
        return isRequirement;
    }

    public void setRequirement(boolean requirement) {
        isRequirement = requirement;
    }

    @Override
    public void resetSpanRange(Spannable span, int newStart, int newEnd) {
        // Unlike scale, this keeps the span's current flags when moving it.
        int flag = span.getSpanFlags(this);
        span.setSpan(this, newStart, newEnd, flag);
    }

    public enum ImageSpanSizeType{
        MIN(0),DEFAULT(1),MAX(2);
        private int num;
        ImageSpanSizeType(int num){
            this.num = num;
        }
        public static int type2Num(ImageSpanSizeType type){
            // A null type maps to MIN's number, 0.
            if(type==null)return ImageSpanSizeType.MIN.num;
            switch (type){
                case DEFAULT: return ImageSpanSizeType.DEFAULT.num;
                case MAX: return ImageSpanSizeType.MAX.num;
                case MIN:
                default:
                    return ImageSpanSizeType.MIN.num;

            }
        }
        public static ImageSpanSizeType num2Type(int num){
            for(ImageSpanSizeType type : ImageSpanSizeType.values()){
                if(type.getNum() == num){
                    return type;
                }
            }
            // Unknown numbers fall back to MIN, so num2Type(5) returns MIN.
            return ImageSpanSizeType.MIN;
        }
        public int getNum(){
            return num;
        }
    }
}
