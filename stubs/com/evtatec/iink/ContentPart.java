// Stand-in for the ink engine's outside code (a plain Java engine, no handwriting recognition, no certificate check).
package com.evtatec.iink;

import java.util.ArrayList;
import java.util.List;

/** A handle on one part of a package; closing it leaves the part in the package. */
public class ContentPart implements AutoCloseable
{
  /** What the package keeps of a part. */
  static final class Data
  {
    String id;
    String type;
    List<InkStroke> strokes = new ArrayList<>();

    Data(String id, String type)
    {
      this.id = id;
      this.type = type;
    }
  }

  private final ContentPackage contentPackage;
  final Data data;
  private boolean closed;

  ContentPart(ContentPackage contentPackage, Data data)
  {
    this.contentPackage = contentPackage;
    this.data = data;
  }

  public String getId()
  {
    return data.id;
  }

  public String getType()
  {
    return data.type;
  }

  public ContentPackage getPackage()
  {
    return contentPackage;
  }

  @Override
  public void close()
  {
    closed = true;
  }

  public boolean isClosed()
  {
    return closed;
  }
}
