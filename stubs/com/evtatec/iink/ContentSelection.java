// Stand-in for the ink engine's outside code (a plain Java engine, no handwriting recognition, no certificate check).
package com.evtatec.iink;

import com.evtatec.iink.graphics.Rectangle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** A handle on a set of strokes of the editor's part; its box is in millimetres. */
public class ContentSelection implements AutoCloseable
{
  final Editor editor;
  final Set<String> ids;
  private boolean closed;

  ContentSelection(Editor editor, Collection<String> ids)
  {
    this.editor = editor;
    this.ids = new LinkedHashSet<>(ids);
  }

  List<InkStroke> strokes()
  {
    List<InkStroke> result = new ArrayList<>();
    for (InkStroke s : editor.strokes())
    {
      if (ids.contains(s.id))
      {
        result.add(s);
      }
    }
    return result;
  }

  /** The box of the strokes, or an empty box at 0, 0 when there are none. */
  public Rectangle getBox()
  {
    Rectangle box = InkStroke.bounds(strokes());
    return box == null ? new Rectangle(0, 0, 0, 0) : box;
  }

  /** Valid while open and while its strokes are all still in the part. */
  public boolean isValid()
  {
    return !closed && strokes().size() == ids.size();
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
