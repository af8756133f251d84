// Stand-in for the ink engine's outside code (a plain Java engine, no handwriting recognition, no certificate check).
package com.evtatec.iink;

/** A path in the canvas's own units, built by the renderer. */
public interface IPath
{
  void moveTo(float x, float y);

  void lineTo(float x, float y);

  void closePath();
}
