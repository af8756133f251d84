// Stand-in for the ink engine's outside code (a plain Java engine, no handwriting recognition, no certificate check).
package com.evtatec.iink;

import com.evtatec.iink.graphics.Rectangle;

import java.util.List;

/** One stroke of a part: its points in millimetres, times, pressures and the tool style it was drawn with. */
final class InkStroke
{
  String id;
  PointerTool tool;
  String style;
  float[] x;
  float[] y;
  float[] f;
  long[] t;

  InkStroke(String id, PointerTool tool, String style, List<float[]> points, List<Long> times)
  {
    this.id = id;
    this.tool = tool;
    this.style = style;
    int n = points.size();
    x = new float[n];
    y = new float[n];
    f = new float[n];
    t = new long[n];
    for (int i = 0; i < n; i++)
    {
      x[i] = points.get(i)[0];
      y[i] = points.get(i)[1];
      f[i] = points.get(i)[2];
      t[i] = times.get(i);
    }
  }

  InkStroke copy(String newId, float dx, float dy)
  {
    InkStroke s = new InkStroke(newId, tool, style, new java.util.ArrayList<>(), new java.util.ArrayList<>());
    s.x = x.clone();
    s.y = y.clone();
    s.f = f.clone();
    s.t = t.clone();
    for (int i = 0; i < s.x.length; i++)
    {
      s.x[i] += dx;
      s.y[i] += dy;
    }
    return s;
  }

  /** Bounds of the points grown by half the pen width, or null for no points. */
  static Rectangle bounds(List<InkStroke> strokes)
  {
    float l = Float.MAX_VALUE, tp = Float.MAX_VALUE, r = -Float.MAX_VALUE, b = -Float.MAX_VALUE;
    for (InkStroke s : strokes)
    {
      float half = ToolController.Style.parse(s.tool, s.style).width / 2;
      for (int i = 0; i < s.x.length; i++)
      {
        l = Math.min(l, s.x[i] - half);
        r = Math.max(r, s.x[i] + half);
        tp = Math.min(tp, s.y[i] - half);
        b = Math.max(b, s.y[i] + half);
      }
    }
    return l > r ? null : new Rectangle(l, tp, r - l, b - tp);
  }

  PointerEvent[] toPointerEvents()
  {
    PointerEvent[] events = new PointerEvent[x.length];
    for (int i = 0; i < x.length; i++)
    {
      PointerEventType type = i == 0 ? PointerEventType.DOWN : i == x.length - 1 ? PointerEventType.UP : PointerEventType.MOVE;
      events[i] = new PointerEvent(type, x[i], y[i], t[i], f[i], PointerType.PEN, 0);
    }
    return events;
  }
}
