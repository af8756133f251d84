// Stand-in for the ink engine's outside code (a plain Java engine, no handwriting recognition, no certificate check).
package com.evtatec.iink;

/** This engine has no recognizer type (see Engine.getSupportedRecognizerTypes), so none can be made. */
public class Recognizer implements AutoCloseable
{
  Recognizer(Engine engine, float xdpi, float ydpi, String recognizerTypeId)
  {
    throw new IllegalArgumentException("unsupported recognizer type: " + recognizerTypeId);
  }

  @Override
  public void close()
  {
  }
}
