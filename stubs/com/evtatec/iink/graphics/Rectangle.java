// Stand-in for the ink engine's outside code (a plain Java engine, no handwriting recognition, no certificate check).
package com.evtatec.iink.graphics;

public class Rectangle
{
  public float x;
  public float y;
  public float width;
  public float height;

  public Rectangle(float x, float y, float width, float height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
}
