// Stand-in for the ink engine's outside code (a plain Java engine, no handwriting recognition, no certificate check).
package com.evtatec.iink.graphics;

public class Point
{
  public float x;
  public float y;

  public Point(float x, float y)
  {
    this.x = x;
    this.y = y;
  }
}
