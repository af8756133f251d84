// Stand-in for the ink engine's outside code (a plain Java engine, no handwriting recognition, no certificate check).
package com.evtatec.iink;

import java.util.EnumSet;

/** What the renderer draws into: told which layers to draw again. */
public interface IRenderTarget
{
  enum LayerType
  {
    BACKGROUND, MODEL, TEMPORARY, CAPTURE
  }

  void invalidate(Renderer renderer, EnumSet<LayerType> layers);
}
