// Stand-in for the ink engine's outside code (a plain Java engine, no handwriting recognition, no certificate check).
package com.evtatec.iink;

public class PointerEvent
{
  public PointerEventType eventType;
  public float x;
  public float y;
  public long t;
  public float f;
  public PointerType pointerType;
  public int pointerId;

  public PointerEvent()
  {
  }

  public PointerEvent(PointerEventType eventType, float x, float y, long t, float f, PointerType pointerType, int pointerId)
  {
    this.eventType = eventType;
    this.x = x;
    this.y = y;
    this.t = t;
    this.f = f;
    this.pointerType = pointerType;
    this.pointerId = pointerId;
  }
}
