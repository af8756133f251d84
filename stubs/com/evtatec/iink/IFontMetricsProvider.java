// Stand-in for the ink engine's outside code (a plain Java engine, no handwriting recognition, no certificate check).
package com.evtatec.iink;

/** Measures text for the engine; the raw-content parts drawn here hold no text. */
public interface IFontMetricsProvider
{
  float getTextWidth(String text, String fontFamily, float fontSize);
}
