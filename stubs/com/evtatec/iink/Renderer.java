// Stand-in for the ink engine's outside code (a plain Java engine, no handwriting recognition, no certificate check).
package com.evtatec.iink;

import com.evtatec.iink.graphics.Color;
import com.evtatec.iink.graphics.Point;
import com.evtatec.iink.graphics.Transform;

import java.util.EnumSet;
import java.util.List;

/**
 * Maps the model (millimetres) to the view (pixels) and draws an editor's strokes through a canvas:
 * pixel = millimetres * dpi / 25.4 * scale - offset.
 */
public class Renderer implements AutoCloseable
{
  private final float xdpi;
  private final float ydpi;
  private final IRenderTarget renderTarget;
  private float offsetX;
  private float offsetY;
  private float scale = 1;
  private boolean closed;
  Editor editor;

  Renderer(Engine engine, float xdpi, float ydpi, IRenderTarget renderTarget)
  {
    this.xdpi = xdpi;
    this.ydpi = ydpi;
    this.renderTarget = renderTarget;
  }

  public float getDpiX()
  {
    return xdpi;
  }

  public float getDpiY()
  {
    return ydpi;
  }

  public Point getViewOffset()
  {
    return new Point(offsetX, offsetY);
  }

  public void setViewOffset(float x, float y)
  {
    offsetX = x;
    offsetY = y;
    invalidate(EnumSet.allOf(IRenderTarget.LayerType.class));
  }

  public float getViewScale()
  {
    return scale;
  }

  public void setViewScale(float scale)
  {
    if (!(scale > 0))
    {
      throw new IllegalArgumentException("bad scale " + scale);
    }
    this.scale = scale;
    invalidate(EnumSet.allOf(IRenderTarget.LayerType.class));
  }

  /** Zooms by a factor around the view's origin. */
  public void zoom(float factor)
  {
    setViewScale(scale * factor);
  }

  public Transform getViewTransform()
  {
    double kx = xdpi / 25.4 * scale, ky = ydpi / 25.4 * scale;
    return new Transform(kx, 0, -offsetX, 0, ky, -offsetY);
  }

  void invalidate(EnumSet<IRenderTarget.LayerType> layers)
  {
    if (renderTarget != null && !closed)
    {
      renderTarget.invalidate(this, layers);
    }
  }

  /** Draws the strokes of the editor's part. */
  public void drawModel(ICanvas canvas)
  {
    if (editor != null)
    {
      canvas.setTransform(getViewTransform());
      drawStrokes(editor.strokes(), canvas);
    }
  }

  /** Draws what is being captured: the stroke or lasso under the pointer, and the selection's box. */
  public void drawCaptureStrokes(ICanvas canvas)
  {
    if (editor != null)
    {
      canvas.setTransform(getViewTransform());
      editor.drawCapture(canvas);
    }
  }

  static void drawStrokes(List<InkStroke> strokes, ICanvas canvas)
  {
    for (InkStroke s : strokes)
    {
      ToolController.Style style = ToolController.Style.parse(s.tool, s.style);
      drawLine(s.x, s.y, s.x.length, style.color, style.width, canvas);
    }
  }

  static void drawLine(float[] x, float[] y, int n, int color, float width, ICanvas canvas)
  {
    if (n == 0)
    {
      return;
    }
    canvas.setStrokeColor(new Color(color));
    canvas.setStrokeWidth(width);
    IPath path = canvas.createPath();
    path.moveTo(x[0], y[0]);
    for (int i = n == 1 ? 0 : 1; i < n; i++)
    {
      path.lineTo(x[i], y[i]);
    }
    canvas.drawPath(path);
  }

  @Override
  public void close()
  {
    closed = true;
  }

  public boolean isClosed()
  {
    return closed;
  }
}
