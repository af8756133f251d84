// Stand-in for the ink engine's outside code (a plain Java engine, no handwriting recognition, no certificate check).
package com.evtatec.iink;

/** An editor without a view: holds a part for the item id helper. */
public class OffscreenEditor implements AutoCloseable
{
  long nativeRef;
  private ContentPart part;

  OffscreenEditor(Engine engine, float renderTargetWidth, float renderTargetHeight)
  {
    nativeRef = NativeFunctions.register(this);
  }

  public ContentPart getPart()
  {
    return part;
  }

  public void setPart(ContentPart part)
  {
    this.part = part;
  }

  @Override
  public void close()
  {
    nativeRef = 0;
  }
}
