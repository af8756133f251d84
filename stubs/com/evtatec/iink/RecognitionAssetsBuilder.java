// Stand-in for the ink engine's outside code (a plain Java engine, no handwriting recognition, no certificate check).
package com.evtatec.iink;

public class RecognitionAssetsBuilder implements AutoCloseable
{
  long nativeRef;

  RecognitionAssetsBuilder(long nativeRef)
  {
    this.nativeRef = nativeRef;
  }

  @Override
  public void close()
  {
    nativeRef = 0;
  }
}
