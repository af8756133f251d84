/*
 * Hosts one DoodleInputView between a top and a bottom label band, each divisionViewHeight tall,
 * inside a draggable, scalable frame. Measure and layout give the child the full width and the
 * height left between the bands. They cache the last specs and bounds so that repeated passes are
 * skipped. Drag callbacks pass heights and offsets to the child. getUpAndDown turns the child's
 * box border into this view's coordinates, and onEliminateSpace uses it to resize the frame within
 * its min and max heights. The bitmap methods render the child, optionally centred on a
 * background, once its editor renderer exists and is open.
 */
package com.lenovo.api.stylusdraw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.api.stylusdraw.DoodleInputView;
import com.lenovo.api.stylusdraw.utils.IUtil;

/**
 * 手写笔画专属框
 */
public class DoodleDragScaleView extends DragScaleView {


  /**
   * Last layout bounds and measure specs; they start at 0 so the first real pass is never skipped.
   */
  private int lastLeft;
  private int lastTop;
  private int lastRight;
  private int lastBottom;
  private int lastWidthMeasureSpec;
  private int lastHeightMeasureSpec;
  private DoodleInputView doodleInputView;
  private final String TAG = "CustomView";
  private boolean mTopDisplay = true;
  private boolean mBottomDisplay = true;
  private final int scaleHeight = 35;

  public DoodleDragScaleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public DoodleDragScaleView(Context context, boolean isTopDisplay, boolean isBottomDisplay) {
    super(context, isTopDisplay, isBottomDisplay);
    Log.d("VERSION_NUMBER", "");
    init();
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    //Skip relayout when the bounds are unchanged
    if (lastLeft == l && lastTop == t && lastRight == r && lastBottom == b) {
      //A child that asked for layout is laid out again, without a new request (that would loop)
      if (doodleInputView != null && doodleInputView.isLayoutRequested()) {
        // Re-lays out the child with the same bounds as below, so a pending child request is
        // satisfied without changing this view's cached values.
        doodleInputView.layout(0, divisionViewHeight, r - l, b - t - divisionViewHeight);
      }
      return;
    }
    lastLeft = l;
    lastTop = t;
    lastRight = r;
    lastBottom = b;
    if (doodleInputView != null) {
      // Example: width 1080, height 600, band 50 gives child bounds (0, 50, 1080, 550).
      doodleInputView.layout(0, divisionViewHeight, r - l, b - t - divisionViewHeight);
      doodleInputView.requestEditorViewLayout();
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    //The height of the parent view minus the height of the upper and lower labels is the height of the Doodle drawing area
    //(none when the view is lower than the two labels: a negative size would make a spec of about 2^30 px)
    int h = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - 2 * divisionViewHeight);
    //Skip remeasure when the specs are unchanged
    if (lastWidthMeasureSpec == widthMeasureSpec && lastHeightMeasureSpec == heightMeasureSpec
        && (doodleInputView == null || !doodleInputView.isLayoutRequested())) {
      return;
    }
    lastWidthMeasureSpec = widthMeasureSpec;
    lastHeightMeasureSpec = heightMeasureSpec;
    if (doodleInputView != null) {
      // The child keeps the width spec and the height mode; for example, 600 EXACTLY with a band
      // of 50 becomes 500 EXACTLY.
      doodleInputView
          .measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.getMode(heightMeasureSpec)));
    }
  }

  private void init() {
    // Must be set before the child is added, because measure and layout read it.
    divisionViewHeight = IUtil.dip2px(getContext(), 19.0F);
    doodleInputView = new DoodleInputView(getContext());
    addView(doodleInputView);
  }

  @Override
  protected void setTopDrag(boolean topDrag) {
    isTopDrag = topDrag;
  }

  @Override
  protected void setBottomDrag(boolean bottomDrag) {
    isBottomDrag = bottomDrag;
  }

  @Override
  protected void onTopSlide(float difference) {

  }

  @Override
  protected void onBottomSlide(float difference) {
  }

  @Override
  protected void dragTop(float viewHeight, float bitmapOffsetY, float difference) {
    // Both drag edges pass the reported view height plus 50 to the editor.
    doodleInputView.upEditorViewHeight(viewHeight + 50);
  }

  @Override
  protected void dragBottom(float viewHeight, float bitmapOffsetY, float difference) {
    doodleInputView.upEditorViewHeight(viewHeight + 50);
  }

  @Override
  protected void upwardOffset(float offsetY, float difference) {
    clampViewOffset(offsetY);
    Log.d("DoodleDragScaleView", "布局顶点" + doodleInputView.getBoxBorder().first + "布局尾点"
        + doodleInputView.getBoxBorder().second);
  }

  @Override
  protected void downwardOffset(float offsetY, float difference) {
    clampViewOffset(offsetY);
    Log.d("DoodleDragScaleView", "布局顶点" + doodleInputView.getBoxBorder().first + "布局尾点"
        + doodleInputView.getBoxBorder().second);
  }

  @Override
  public void showPosition(int top, int bottom) {

  }

  protected void clampViewOffset(float offsetY) {
    // Both upward and downward offsets go through the child's clampView.
    doodleInputView.clampView(offsetY);
  }

  public DoodleInputView getDoodleInputView() {
    return doodleInputView;
  }


  @Override
  protected Pair getUpAndDown() {
    // Converts the child's box border to this view: the top moves down by one band and is clamped
    // at 0, and the bottom moves down by two bands. Example: border (−80, 400) with a band of 50
    // gives (0, 500).
    Pair topAndBottom = doodleInputView.getBoxBorder();
    int top = (int) topAndBottom.first + divisionViewHeight;
    int bottom = (int) topAndBottom.second + 2 * divisionViewHeight;
    if (top < 0) {
      top = 0;
    }
    return new Pair(top, bottom);
  }

  @Override
  public void setMinHeight(int minHeight) {
    this.minHeight = minHeight;
  }

  @Override
  public void setMaxHeight(int maxHeight) {
    this.maxHeight = maxHeight;
  }

  @Override
  protected void onEliminateSpace() {
    // The frame height is set to the bottom only when minHeight ≤ bottom ≤ maxHeight; otherwise
    // the size stays the same. The border is re-read on each call.
    if (minHeight > (int) getUpAndDown().second) {
      return;
    }

    if ((int) getUpAndDown().second > maxHeight) {
      return;
    }
    ViewGroup.LayoutParams layoutParams = getLayoutParams();
    layoutParams.height = (int) getUpAndDown().second;
    setLayoutParams(layoutParams);
    invalidate();
  }

  public void getData() {
    Log.d("DoodleDragScaleView", "first" + getUpAndDown().first + "second" + getUpAndDown().second);
  }

  @Override
  public float getViewOffsetY() {
    // Reads the y part of the editor renderer's current view offset.
    return doodleInputView.getDrawingEditorView().renderer.getViewOffset().y;
  }


  /**
   * Returns null when the editor or renderer is missing or closed, or when either height is zero
   * or negative. Otherwise the child is drawn into its own bitmap and pasted, centred vertically,
   * onto a full-height canvas filled with the background colour.
   */
  public Bitmap getDownscaledBitmapForView(int contentBackgroundColor) {
    if (doodleInputView.getDrawingEditorView() == null) {
      return null;
    }

    if (doodleInputView.getDrawingEditorView().getRenderer() == null) {
      return null;
    }

    if (doodleInputView.getDrawingEditorView().getRenderer().isClosed()) {
      return null;
    }
    //卷轴高度
    int targetViewHeight = this.getHeight();
    //内容高度
    int doodleViewHeight = doodleInputView.getHeight();
    Log.d("Measurement", "targetViewHeight" + targetViewHeight);
    Log.d("Measurement", "doodleViewHeight" + doodleViewHeight);
    int width = doodleInputView.getWidth();
    //画布高度为0时不生成图片
    if (doodleViewHeight * targetViewHeight <= 0) {
      return null;
    }
    //卷轴画布
    Bitmap targetBitmap = Bitmap.createBitmap(width,
        targetViewHeight, Bitmap.Config.ARGB_8888);
    //创建内容画布
    Bitmap doodle = Bitmap.createBitmap(width,
        doodleViewHeight,
        Bitmap.Config.ARGB_8888);
    //整个卷轴背景颜色填充内容背景色
    targetBitmap.eraseColor(contentBackgroundColor);
    // Example: frame 600 and child 500 give 50, which equals one band, so the content sits where
    // it sits on screen.
    int offsetY = (targetViewHeight - doodleViewHeight) / 2;
    Log.d("Measurement", "concatHeight" + offsetY);
    //内容绘制到内容画布
    Canvas canvas = new Canvas(doodle);
    doodleInputView.draw(canvas);
    //内容画布绘制到卷轴画布
    Canvas targetCanvas = new Canvas(targetBitmap);
    targetCanvas.drawBitmap(doodle, 0, offsetY, null);
    return targetBitmap;
  }


  public Bitmap getDownscaledBitmap565ForView(int contentBackgroundColor) {
    if (doodleInputView.getDrawingEditorView() == null) {
      return null;
    }
    if (doodleInputView.getDrawingEditorView().getRenderer() == null) {
      return null;
    }

    if (doodleInputView.getDrawingEditorView().getRenderer().isClosed()) {
      return null;
    }
    //卷轴高度
    int targetViewHeight = this.getHeight();
    //内容高度
    int doodleViewHeight = doodleInputView.getHeight();
    int width = doodleInputView.getWidth();
    if (doodleViewHeight * targetViewHeight <= 0) {
      return null;
    }

    Bitmap targetBitmap = Bitmap.createBitmap(width,
        targetViewHeight, Bitmap.Config.ARGB_8888);

    Bitmap doodle = Bitmap.createBitmap(width,
        doodleViewHeight,
        Bitmap.Config.ARGB_8888);

    targetBitmap.eraseColor(contentBackgroundColor);
    int offsetY = (targetViewHeight - doodleViewHeight) / 2;

    Canvas canvas = new Canvas(doodle);
    doodleInputView.draw(canvas);

    Canvas targetCanvas = new Canvas(targetBitmap);
    targetCanvas.drawBitmap(doodle, 0, offsetY, null);

    // RGB_565 keeps no alpha and uses 16 bits per pixel; the ARGB_8888 intermediate is recycled
    // once it has been copied.
    Bitmap rgb565Bitmap = targetBitmap.copy(Bitmap.Config.RGB_565, false);
    targetBitmap.recycle();
    return rgb565Bitmap;

  }

  public Bitmap getBitmapForView(View view) {
    if (doodleInputView.getDrawingEditorView() == null) {
      return null;
    }

    if (doodleInputView.getDrawingEditorView().getRenderer() == null) {
      return null;
    }

    if (doodleInputView.getDrawingEditorView().getRenderer().isClosed()) {
      return null;
    }
    //卷轴高度
    int targetViewHeight = this.getHeight();
    //内容高度
    int doodleViewHeight = doodleInputView.getHeight();
    int width = doodleInputView.getWidth();
    if (doodleViewHeight * targetViewHeight <= 0) {
      return null;
    }
    // Only the child is drawn, at its own size and with no background fill, so pixels it does not
    // paint stay transparent.
    Bitmap targetBitmap = Bitmap.createBitmap(width,
        doodleViewHeight, Bitmap.Config.ARGB_8888);

    int offsetY = (targetViewHeight - doodleViewHeight) / 2;

    Canvas canvas = new Canvas(targetBitmap);
    doodleInputView.draw(canvas);
    return targetBitmap;
  }

  public Bitmap getDownscaledBitmap565ForView(int contentBackgroundColor, View view) {

    // Snapshots any given view at its current size over the background colour, then converts it to
    // RGB_565 and recycles the intermediate bitmap.
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(contentBackgroundColor);
    Canvas canvas = new Canvas(bitmap);
    view.draw(canvas);
    Bitmap rgb565Bitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
    bitmap.recycle();
    return rgb565Bitmap;
  }


}
