// Stand-in for the ink engine's outside code (a plain Java engine, no handwriting recognition, no certificate check).
package com.evtatec.iink;

import java.io.IOException;

/** Makes the image an export draws into, and writes it. */
public interface IImagePainter
{
  ICanvas prepareImage(int width, int height, float dpi);

  void saveImage(String path) throws IOException;
}
