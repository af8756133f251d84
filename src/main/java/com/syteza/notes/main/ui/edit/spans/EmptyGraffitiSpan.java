/*
 * A text replacement span that reserves a block in the note editor for a handwriting area and,
 * when it counts as a preview, paints a cached bitmap of that area. All geometry lives in mRect,
 * where right is the drawn right edge and bottom is the span height; getSize and draw both call
 * updateRect first, so the rect follows the current graffiti width. Bitmaps come from a soft
 * reference, then from the shared ImageSpanLoader cache, keyed by part id plus a night suffix.
 * Vertical offsets are kept both in current span pixels and scaled to DoodleConfiguration's
 * maximum view width, converted by width ratio in each direction.
 */
package com.syteza.notes.main.ui.edit.spans;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

import com.lenovo.api.stylusdraw.DoodleConfiguration;
import com.lenovo.api.stylusdraw.data.ContentRepository;
import com.syteza.notes.data.utils.DataUtil;
import com.syteza.notes.main.R;
import com.syteza.notes.main.edit.NoteMode;
import com.syteza.notes.main.ui.edit.ImageEditHelper;
import com.syteza.notes.main.ui.edit.spans.helper.ImageSpanLoader;
import com.syteza.notes.main.ui.viewmodel.NoteGraffitiHelper;
import com.syteza.notes.main.utils.DeviceUtils;
import com.syteza.notes.main.utils.ImageUtils;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.main.widget.rich.ClickReplacementSpan;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.ResUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

public class EmptyGraffitiSpan extends ClickReplacementSpan implements IImage {


    /**
     * Margin of dp_2 kept at each horizontal edge: updateRect puts the left edge at it and the
     * right edge at the full width minus it.
     */
    private final int cursorWidth;


    /**
     * U+FFFC is the Unicode object replacement character, a single char that the span can cover in
     * the text.
     */
    public static final String EMPTY_GRAFFITI_SPAN_PLACEHOLDER = "\uFFFC"; //用平面占位字符占位一下

    /**
     * left/right bound the drawn area, bottom holds the span height; a bottom of 1 is the marker
     * that makes getHeight return customViewHeight instead.
     */
    private final Rect mRect = new Rect();
    private final ShapeDrawable rectShape;
    private String folder;
    private boolean isFileExist = true;
    private int originalWidth;
    private int originalHeight;
    private String graffitiPath;
    /**
     * The drawable is held weakly and the bitmap softly, so either may be collected; getDrawable
     * and getBitmap rebuild them from the loader cache on demand.
     */
    private WeakReference<Drawable> mDrawableWR;
    private SoftReference<Bitmap> mBitmapWR;
    private String partId;
    /**
     * While true, draw paints no preview and updateHeightWhenSizeChange leaves custom-height spans
     * at their current height.
     */
    private boolean isInUsing;
    private int mIsTopLineDisplay = 0;
    private int mIsBottomLineDisplay = 0;
    private static final String GRAFFITI_DARK_MODE_SUFFIX = "night";
    /**
     * Night-mode state as of the last check; isNightModeChange compares it with the device state
     * to detect a flip.
     */
    private boolean isDarkMode;
    private float graffitiContentHeight;

    // 上边的偏移量（top 线 Y 轴的偏移量，根据 view 当前大小计算）
    private float mGraffitiTopLineOffsetY;
    // 内容的偏移量（content 内容 Y 轴的偏移量，根据 view 当前大小计算）
    private float mGraffitiContentOffsetY;
    //底部增加线的偏移量（bottom 线 Y 轴的偏移量，根据 view 当前大小计算）
    private float mBottomIncreaseOffsetY;

    //最大宽度模型下的偏移量（根据 DoodleConfiguration 的最大视图宽度换算）
    private float mMaxScaleGraffitiTopLineOffsetY;
    private float mMaxScaleGraffitiContentOffsetY;
    private float mMaxScaleBottomIncreaseOffsetY;

    /**
     * CUSTOM_HEIGHT_TYPE (1) when the span is shorter than the scroll view, 0 otherwise;
     * isShowPreview recomputes it on every call.
     */
    private int mGraffitiSpanHeightType;
    private static final int CUSTOM_HEIGHT_TYPE = 1;
    // mRect.bottom 无效（为 1）时 getHeight() 返回的高度
    private int customViewHeight;
    private int isMemoDataGraffiti = 0; // 是否来自 Memo 数据的手绘空间，默认为 0
    private int scrollUpContentHeight = 0;
    private int scrollDownContentHeight = 0;



    //手写空间支持的最大高度
    public static final int GRAFFITI_SPAN_MAX_HEIGHT = 3000;
    /**
     * 0 means the long-graffiti height has not been computed yet; updateHeightWhenSizeChange then
     * fills it from calculateGraffitiMaxHeight.
     */
    private int mMaxSpanHeight = 0;
    /**
     * Band of dp_19 left empty above and below the preview bitmap when drawing.
     */
    public final int divisionHeight;

    /**
     * Original sizes drop both cursor margins and both division bands: with cursorWidth 4 and
     * divisionHeight 38, width 1000 and height 500 give 992 by 424.
     */
    public EmptyGraffitiSpan(Bitmap source, int width, int height) {
        Logger.d("height = " + height);
        this.cursorWidth = ResUtils.getDimensionPixelSize(R.dimen.dp_2);
        this.divisionHeight = ResUtils.getDimensionPixelSize(R.dimen.dp_19);
        originalWidth = width - cursorWidth * 2;
        originalHeight = height - divisionHeight * 2;
        rectShape = new ShapeDrawable();
        mRect.right = width - cursorWidth;
        //高度无效时置为 1，此时 getHeight() 使用 customViewHeight
        if (height > 0) {
            mRect.bottom = height;
        } else {
            mRect.bottom = 1;
        }
        init();
        // Caches the bitmap under the current cache key and folder, whatever they hold at this
        // point.
        setDrawable(source);
        Logger.d("width: " + width + "; graffitiWidth: " + ImageEditHelper.getGraffitiWidth());
    }

    /**
     * A non-positive height falls back to the minimum graffiti height; a new package and part are
     * created in ContentRepository for the folder, and the stroke file path is derived from the
     * new part id.
     */
    public EmptyGraffitiSpan(String folder, int height) {
        Logger.d("folder:" + folder + ", height: " + height);
        this.cursorWidth = ResUtils.getDimensionPixelSize(R.dimen.dp_2);
        this.divisionHeight = ResUtils.getDimensionPixelSize(R.dimen.dp_19);
        if (height <= 0) {
            height = ImageEditHelper.getGraffitiMinHeight();
        }
        mRect.set(0, 0, ImageEditHelper.getGraffitiWidth(), height);
        rectShape = new ShapeDrawable();
        partId = ContentRepository.getInstance().createPart(ContentRepository.getInstance().createPackage(folder));
        Logger.d("partId: " + partId);
        this.folder = folder;
        graffitiPath = ImageUtils.getGraffitiAbsolutePath(DataUtil.INSTANCE.createIINKName(partId), folder);
        init();
    }

    public EmptyGraffitiSpan(String folder) {
        this(folder, ImageEditHelper.getGraffitiMinHeight());
    }

    /**
     * Transparent paint makes the background rect invisible; the night-mode snapshot seeds
     * isNightModeChange.
     */
    private void init() {
        rectShape.getPaint().setColor(Color.TRANSPARENT);
        isDarkMode = DeviceUtils.isNightMode();
    }

    /**
     * Has a side effect: resets mRect.right to the full graffiti width, which updateRect relies on
     * so repeated calls do not keep shrinking the right edge.
     */
    public int getWidth() {
        return mRect.right = ImageEditHelper.getGraffitiWidth();
    }

    public int getHeight() {
        return mRect.bottom == 1 ? getCustomViewHeight() : mRect.bottom;
    }

    @Override
    @Deprecated
    public String getFileName() {
        return partId;
    }

    @Override
    public void setPath(String folder, String fileName) {
        Logger.i("setPath: folder: " + folder + "; name: " + fileName);
        this.partId = fileName;
        this.folder = folder;
        graffitiPath = ImageUtils.getGraffitiAbsolutePath(DataUtil.INSTANCE.createIINKName(partId), folder);
    }

    public String getGraffitiPath() {
        return graffitiPath;
    }

    public String getPartId() {
        return partId;
    }

    @Override
    public String getFolder() {
        return folder;
    }

    /**
     * Always reports the MAX size type, whatever the span's actual size.
     */
    @Override
    public int getSizeType() {
        return ImageSpan.ImageSpanSizeType.MAX.getNum();
    }

    @Override
    public int getIntrinsicWidth() {
        return getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return getHeight();
    }

    @Override
    public boolean isScaling() {
        return false;
    }

    @Override
    public boolean isFileExist() {
        return isFileExist;
    }


    @Override
    public void setFileExist(boolean exist) {
        isFileExist = exist;
    }

    /**
     * Stores the values as given, with no margin or band subtraction as in the bitmap constructor;
     * the custom-height branch uses them as the aspect ratio.
     */
    public void changeOriginSize(int width, int height) {
        originalWidth = width;
        originalHeight = height;
    }

    /**
     * The cache is updated too, so that once the soft reference is cleared getBitmap reloads this
     * bitmap rather than an older one.
     */
    public void changeDrawable(Bitmap bitmap) {
        //不止需要改 Drawable,还需更新缓存
        ImageSpanLoader.getInstance().cache(getCacheImageKey(), folder, bitmap, true);
        Drawable changeDrawable = new BitmapDrawable(Resources.getSystem(), bitmap);
        mBitmapWR = new SoftReference<>(bitmap);
        mDrawableWR = new WeakReference<>(changeDrawable);
    }

    /**
     * The editor is refreshed and flagged only when the height actually changes; the right edge is
     * updated either way.
     */
    public void changeSize(int newHeight) {
        Logger.d("changeSize::: " + newHeight);
        mRect.right = ImageEditHelper.getGraffitiWidth() - cursorWidth;
        if (mRect.bottom != newHeight) {
            mRect.bottom = newHeight;
            NoteGraffitiHelper.getInstance().getEditText().refresh();
            NoteGraffitiHelper.getInstance().getEditText().setSpanSizeChanged(true);
        }

    }

    @Override
    public Bitmap getBitmap() {
        Bitmap bitmap = null;
        if (mBitmapWR != null) {
            bitmap = mBitmapWR.get();
        }
        // Loads the preview from the loader cache and keeps it softly; the loaded value may be
        // null.
        if (bitmap == null) {
            // 预览图
            bitmap = ImageSpanLoader.getInstance().getImage(getCacheImageKey(), folder, true);
            mBitmapWR = new SoftReference<Bitmap>(bitmap);
        }
        return bitmap;
    }

    /**
     * Example: part id "abc" gives key "abc" by day and "abcnight" in night mode, so each theme
     * has its own cached preview.
     */
    private String getCacheImageKey() {
        String key = partId;
        if (DeviceUtils.isNightMode()) {
            // 适应暗黑模式
            key += GRAFFITI_DARK_MODE_SUFFIX;
        }
        return key;
    }


    /**
     * With graffiti width 1000 and cursorWidth 4 this sets left 4 and right 996, and reports 996
     * and the current bottom as the show size.
     */
    public void updateRect() {
        mRect.left = cursorWidth;
        mRect.right = getWidth() - cursorWidth;
        setShowWidth(mRect.right);
        setShowHeight(mRect.bottom);

    }

    public void setDrawable(Bitmap bitmap) {
        mBitmapWR = new SoftReference<>(bitmap);
        ImageSpanLoader.getInstance().cache(getCacheImageKey(), folder, bitmap, true);
    }

    /**
     * Reuses the weakly held drawable if it is still alive, otherwise wraps the current bitmap in
     * a new one.
     */
    private Drawable getDrawable() {
        Drawable drawable = null;
        if (mDrawableWR != null) {
            drawable = mDrawableWR.get();
        }
        if (drawable == null) {
            Bitmap bitmap = getBitmap();
            drawable = new BitmapDrawable(Resources.getSystem(), bitmap);
            mDrawableWR = new WeakReference<>(drawable);
        }
        return drawable;
    }

    /**
     * Recomputes mRect.bottom from the height type last set by isShowPreview and refreshes the
     * editor when it does so.
     */
    public void updateHeightWhenSizeChange() {
        Logger.d("updateHeightWhenSizeChange......");
        updateRect();
        Logger.d("bottom = " + mRect.bottom + ", mMaxSpanHeight = " + mMaxSpanHeight + ", mGraffitiSpanHeightType = " + mGraffitiSpanHeightType);
        if (mGraffitiSpanHeightType == CUSTOM_HEIGHT_TYPE) {
            // Short graffiti keeps its aspect ratio: with rect width 992 and original 992 by 424,
            // the ratio is about 0.4274, giving 424 plus two 38 bands, so 500.
            if (!isInUsing) {
                // A zero original width would divide by zero, so the height is then left
                // unchanged.
                if (originalWidth != 0) {
                    float ratio = (float) originalHeight / originalWidth;
                    Logger.d("width: " + mRect.width() + "; originalHeight: " + originalHeight +
                            "; originalWidth: " + originalWidth + "; scale: " + ratio);
                    mRect.bottom = Math.round(mRect.width() * ratio) + divisionHeight * 2;
                    Logger.d("set new span height for short graffiti ============ " + mRect.bottom);
                    NoteGraffitiHelper.getInstance().getEditText().refresh();
                    NoteGraffitiHelper.getInstance().getEditText().setSpanSizeChanged(true);
                }
            }
        } else if (mGraffitiSpanHeightType == 0) {
            // Long graffiti only grows to the known maximum: a bottom already taller than
            // mMaxSpanHeight is kept.
            if (mMaxSpanHeight != 0) {
                if (mRect.bottom <= mMaxSpanHeight) {
                    mRect.bottom = mMaxSpanHeight;
                    Logger.d("set new span height for long graffiti ============ " + mRect.bottom);
                    NoteGraffitiHelper.getInstance().getEditText().refresh();
                    NoteGraffitiHelper.getInstance().getEditText().setSpanSizeChanged(true);
                }
            } else {
                // First pass: asks the helper for the maximum height and caches it so later calls
                // take the branch above.
                int graffitiMaxHeight = NoteGraffitiHelper.getInstance().calculateGraffitiMaxHeight();
                mRect.bottom = graffitiMaxHeight;
                mMaxSpanHeight = graffitiMaxHeight;
                Logger.d("get view max height, set new span height for long graffiti ============ " + mRect.bottom);
                NoteGraffitiHelper.getInstance().getEditText().refresh();
                NoteGraffitiHelper.getInstance().getEditText().setSpanSizeChanged(true);
            }
        }
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Logger.d("start: " + start + "; end: " + end + "; x: " + x + ": top: " + top + "; y: " + y
                + "; bottom: " + bottom + "; fontMetric descent: " + paint.getFontMetricsInt().descent
                + "; leading: " + paint.getFontMetricsInt().leading);
        updateRect();
        canvas.save();
        canvas.translate(x, top);
        // 透明背景
        rectShape.setBounds(mRect.left, 0, mRect.right, mRect.bottom);
        rectShape.draw(canvas);
        Logger.d("isInUsing = " + isInUsing);

        // isShowPreview has side effects: it recomputes the height type and flags the editor's
        // span size as changed.
        if (isShowPreview() && !isInUsing) {
            // After a day/night flip, the bitmap for the new theme's cache key replaces the one
            // held.
            if (isNightModeChange()) {
                changeDrawable(ImageSpanLoader.getInstance().getImage(getCacheImageKey(), folder, true));
            }
            Drawable drawable = getDrawable();
            // The preview is inset by divisionHeight at top and bottom, leaving the bands empty.
            drawable.setBounds(mRect.left, divisionHeight, mRect.right, mRect.bottom - divisionHeight);
            drawable.draw(canvas);
        }
        Logger.d("rectShapeHeight :::: " + rectShape.getBounds().height());
        canvas.restore();
        setTouchX(x);
        setTouchBottom(bottom + paint.getFontMetricsInt().descent);
    }


    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        updateRect();
        if (fm != null) {
            fm.ascent = -mRect.bottom;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
            Logger.d("getSize, Paint FontMetricsInt: " + fm);
        }
        return mRect.right;
    }

    @Override
    public void onClick(NotesEditText edit) {
        Logger.i("graffiti onClick....::::: mode::::: " + edit.getMode());
        if (edit.getMode() == NoteMode.PEN) {
            edit.setShowSoftInputOnFocus(false);
            edit.clearFocus();
            edit.onShowGraffitiView(this);
        }
    }

    @Override
    public void onLongClick(NotesEditText editText) {

    }

    /**
     * The XOR is true when stored and current modes differ; the stored value is then updated, so
     * each flip is reported once.
     */
    private boolean isNightModeChange() {
        boolean isCurrentNightMode = DeviceUtils.isNightMode();
        boolean isChange = isDarkMode ^ isCurrentNightMode;
        if (isChange) {
            isDarkMode = isCurrentNightMode;
        }
        return isChange;
    }

    public void setCustomViewHeight(int customViewHeight) {
        this.customViewHeight = customViewHeight;
    }

    public int getCustomViewHeight() {
        return customViewHeight;
    }

    public int getIsTopLineDisplay() {
        return mIsTopLineDisplay;
    }

    public void setIsTopLineDisplay(int isTopLineDisplay) {
        mIsTopLineDisplay = isTopLineDisplay;
    }

    public int getIsBottomLineDisplay() {
        return mIsBottomLineDisplay;
    }

    public void setIsBottomLineDisplay(int isBottomLineDisplay) {
        mIsBottomLineDisplay = isBottomLineDisplay;
    }

    public float getGraffitiContentOffsetY() {
        return mGraffitiContentOffsetY;
    }

    /**
     * With isSubmit false the scaled value to persist is also updated; with true only the
     * current-pixel offset changes, leaving the stored one as it was.
     */
    public void setGraffitiContentOffsetY(float graffitiContentOffsetY, boolean isSubmit) {
        mGraffitiContentOffsetY = graffitiContentOffsetY;
        Logger.i("set new mGraffitiContentOffsetY = " + mGraffitiContentOffsetY);
        if (!isSubmit) {
            mMaxScaleGraffitiContentOffsetY = calOffsetForDatabase(graffitiContentOffsetY);
            Logger.i("set new mMaxScaleGraffitiContentOffsetY = " + mMaxScaleGraffitiContentOffsetY);
        }
    }

    public float getGraffitiTopLineOffsetY() {
        return mGraffitiTopLineOffsetY;
    }

    public void setGraffitiTopLineOffsetY(float graffitiTopLineOffsetY, boolean isSubmit) {
        mGraffitiTopLineOffsetY = graffitiTopLineOffsetY;
        Logger.i("set new mGraffitiTopLineOffsetY = " + mGraffitiTopLineOffsetY);
        if (!isSubmit) {
            mMaxScaleGraffitiTopLineOffsetY = calOffsetForDatabase(graffitiTopLineOffsetY);
            Logger.i("set new mMaxScaleGraffitiTopLineOffsetY = " + mMaxScaleGraffitiTopLineOffsetY);
        }
    }


    public float getBottomIncreaseOffsetY() {
        return mBottomIncreaseOffsetY;
    }

    public void setBottomIncreaseOffsetY(float bottomIncreaseOffsetY, boolean isSubmit) {
        mBottomIncreaseOffsetY = bottomIncreaseOffsetY;
        Logger.i("set new mBottomIncreaseOffsetY = " + mBottomIncreaseOffsetY);
        if (!isSubmit) {
            mMaxScaleBottomIncreaseOffsetY = calOffsetForDatabase(bottomIncreaseOffsetY);
            Logger.i("set new mMaxScaleBottomIncreaseOffsetY = " + mMaxScaleBottomIncreaseOffsetY);
        }
    }

    /**
     * Scales a span-pixel offset up to the maximum-width model: maximum width 2000, span width
     * 1000, offset 50 gives 100; a zero span width gives 0.
     */
    private float calOffsetForDatabase(float offsetY) {
        Logger.d("offset = " + offsetY);
        int spanWidth = mRect.width();
        Logger.i("spanWidth = " + spanWidth);
        float calOffsetY;//最大模型值下的偏移量
        if (spanWidth > 0) {
            calOffsetY = DoodleConfiguration.getViewMaxWidth() / (float) spanWidth * offsetY;
        } else {
            calOffsetY = 0;
        }
        return calOffsetY;

    }

    /**
     * Inverse of calOffsetForDatabase: span width 1000, maximum width 2000, saved offset 100 gives
     * 50; a non-positive maximum width gives 0. Both read mRect.width(), so they depend on the
     * last updateRect.
     */
    private float resumeOffsetFromDatabase(float offsetY) {//数据库取出的为基准容器宽度模型下的偏移量，转换为当前手写span 的偏移量用于计算
        Logger.i("saved offset = " + offsetY);
        int viewMaxWidth = DoodleConfiguration.getViewMaxWidth();//基准容器宽度模型

        float resumeOffset = 0;
        if (viewMaxWidth > 0) {
            int spanWidth = mRect.width();
            Logger.d("resumeOffsetFromDatabase viewMaxWidth: " + viewMaxWidth + ", spanWidth: " + spanWidth);
            resumeOffset = spanWidth / (float) viewMaxWidth * offsetY;//当前手写span宽度模型下的偏移量
        }
        return resumeOffset;
    }

    public float getMaxScaleGraffitiContentOffsetY() {
        return mMaxScaleGraffitiContentOffsetY;
    }

    /**
     * Takes a persisted value and derives the current-pixel offset from it at the current span
     * width.
     */
    public void setMaxScaleGraffitiContentOffsetY(float maxScaleGraffitiContentOffsetY) {
        Logger.d("set new maxScaleGraffitiContentOffsetY && resume offsetY ...");
        mMaxScaleGraffitiContentOffsetY = maxScaleGraffitiContentOffsetY;
        mGraffitiContentOffsetY = resumeOffsetFromDatabase(maxScaleGraffitiContentOffsetY);
        Logger.d("resumed mGraffitiContentOffsetY = " + mGraffitiContentOffsetY);
    }

    public float getMaxScaleGraffitiTopLineOffsetY() {
        return mMaxScaleGraffitiTopLineOffsetY;
    }

    public void setMaxScaleGraffitiTopLineOffsetY(float maxScaleGraffitiTopLineOffsetY) {
        Logger.d("set new maxScaleGraffitiTopLineOffsetY && resume topOffsetY ...");
        mMaxScaleGraffitiTopLineOffsetY = maxScaleGraffitiTopLineOffsetY;
        mGraffitiTopLineOffsetY = resumeOffsetFromDatabase(maxScaleGraffitiTopLineOffsetY);
        Logger.d("resumed mGraffitiTopLineOffsetY = " + mGraffitiTopLineOffsetY);
    }

    public void setMaxScaleBottomIncreaseOffsetY(float maxScaleBottomIncreaseOffsetY) {
        Logger.d("set new maxScaleBottomIncreaseOffsetY && resume bottomOffsetY ...");
        mMaxScaleBottomIncreaseOffsetY = maxScaleBottomIncreaseOffsetY;
        mBottomIncreaseOffsetY = resumeOffsetFromDatabase(maxScaleBottomIncreaseOffsetY);
        Logger.d("resumed mBottomIncreaseOffsetY = " + mBottomIncreaseOffsetY);
    }

    public float getMaxScaleBottomIncreaseOffsetY() {
        return mMaxScaleBottomIncreaseOffsetY;
    }

    /**
     * 手写空间的宽度
     */
    public int getSpanWidth() {
        int spanWidth = mRect.width();
        Logger.d("spanWidth = " + spanWidth);
        return spanWidth;
    }

    /**
     * 判断手写空间是否显示缩略图（span 高度小于滚动视图高度时显示），同时更新高度类型
     */
    public boolean isShowPreview() {
        mGraffitiSpanHeightType = CUSTOM_HEIGHT_TYPE;
        int scrollViewHeight = NoteGraffitiHelper.getInstance().getScrollViewHeight();
        Logger.d("isShowPreview" +
                " partId=" + partId +
                " scrollViewHeight=" + scrollViewHeight +
                " spanHeight=" + getHeight() +
                " graffitiContentHeight=" + getGraffitiContentHeight());

        if (scrollViewHeight != 0) {
            mGraffitiSpanHeightType = getHeight() < scrollViewHeight ? CUSTOM_HEIGHT_TYPE : 0;
        }
        NoteGraffitiHelper.getInstance().getEditText().setSpanSizeChanged(true);
        return mGraffitiSpanHeightType == CUSTOM_HEIGHT_TYPE;
    }

    public void setMaxSpanHeight(int maxSpanHeight) {
        Logger.d("max span height = " + maxSpanHeight);
        mMaxSpanHeight = maxSpanHeight;
    }

    public void setGraffitiContentHeight(float graffitiContentHeight) {
        this.graffitiContentHeight = graffitiContentHeight;
    }

    public float getGraffitiContentHeight() {
        return graffitiContentHeight;
    }

    public int getGraffitiSpanHeightType() {
        return mGraffitiSpanHeightType;
    }

    public void setGraffitiSpanHeightType(int graffitiSpanHeightType) {
        mGraffitiSpanHeightType = graffitiSpanHeightType;
    }

    public boolean isInUsing() {
        return isInUsing;
    }

    public void setInUsing(boolean inUsing) {
        isInUsing = inUsing;
    }

    public int isMemoDataGraffiti() {
        return isMemoDataGraffiti;
    }

    public void setIsMemoDataGraffiti(int isMemoDataGraffiti) {
        this.isMemoDataGraffiti = isMemoDataGraffiti;
    }

    public int getScrollUpContentHeight() {
        return scrollUpContentHeight;
    }

    public void setScrollUpContentHeight(int scrollUpContentHeight) {
        this.scrollUpContentHeight = scrollUpContentHeight;
    }

    public int getScrollDownContentHeight() {
        return scrollDownContentHeight;
    }

    public void setScrollDownContentHeight(int scrollDownContentHeight) {
        this.scrollDownContentHeight = scrollDownContentHeight;
    }
}
