// Stand-in for the ink engine's outside code (a plain Java engine, no handwriting recognition, no certificate check).
package com.evtatec.iink;

import java.util.Collections;
import java.util.List;

/** A block of the part; a raw-content part has one, the root, holding all its strokes. */
public class ContentBlock extends ContentSelection
{
  static final String ROOT_ID = "root";

  ContentBlock(Editor editor)
  {
    super(editor, Collections.<String>emptyList());
  }

  @Override
  List<InkStroke> strokes()
  {
    return editor.strokes();
  }

  public String getId()
  {
    return ROOT_ID;
  }

  public String getType()
  {
    return ContentPackage.RAW_CONTENT;
  }

  @Override
  public boolean isValid()
  {
    return !isClosed();
  }
}
