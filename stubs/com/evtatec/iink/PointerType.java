// Stand-in for the ink engine's outside code (a plain Java engine, no handwriting recognition, no certificate check).
package com.evtatec.iink;

public enum PointerType
{
  PEN, TOUCH, ERASER, MOUSE
}
