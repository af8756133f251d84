// Stand-in for the ink engine's outside code (a plain Java engine, no handwriting recognition, no certificate check).
package com.evtatec.iink;

import com.evtatec.iink.graphics.Color;
import com.evtatec.iink.graphics.Transform;

/** The drawing surface the renderer draws strokes on; its transform maps model millimetres to pixels. */
public interface ICanvas
{
  Transform getTransform();

  void setTransform(Transform transform);

  void setStrokeColor(Color color);

  void setStrokeWidth(float width);

  void setFillColor(Color color);

  IPath createPath();

  void drawPath(IPath path);

  void drawRectangle(float x, float y, float width, float height);
}
