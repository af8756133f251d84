// Stand-in for the ink engine's outside code (a plain Java engine, no handwriting recognition, no certificate check).
package com.evtatec.iink.graphics;

/** A colour as 0xRRGGBBAA, the order of the style sheets' #RRGGBBAA values. */
public class Color
{
  private final int rgba;

  public Color(int rgba)
  {
    this.rgba = rgba;
  }

  public Color(int r, int g, int b, int a)
  {
    this(((r & 0xff) << 24) | ((g & 0xff) << 16) | ((b & 0xff) << 8) | (a & 0xff));
  }

  public int rgba()
  {
    return rgba;
  }

  public int r()
  {
    return (rgba >>> 24) & 0xff;
  }

  public int g()
  {
    return (rgba >>> 16) & 0xff;
  }

  public int b()
  {
    return (rgba >>> 8) & 0xff;
  }

  public int a()
  {
    return rgba & 0xff;
  }
}
