// Stand-in for the ink engine's outside code (a plain Java engine, no handwriting recognition, no certificate check).
package com.evtatec.iink;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/** Which tool each pointer type draws with, and each tool's style string. */
public class ToolController implements AutoCloseable
{
  static final String DEFAULT_PEN = "color: #000000FF; -myscript-pen-width: 0.65";
  static final String DEFAULT_HIGHLIGHTER = "color: #FFED2B66; -myscript-pen-width: 5";

  private final Map<PointerType, PointerTool> tools = new EnumMap<>(PointerType.class);
  private final Map<PointerTool, String> styles = new EnumMap<>(PointerTool.class);
  /** Set by the editor while a pointer event sequence is in progress. */
  boolean inputInProgress;

  ToolController(Engine engine)
  {
    tools.put(PointerType.PEN, PointerTool.PEN);
    tools.put(PointerType.TOUCH, PointerTool.HAND);
    tools.put(PointerType.ERASER, PointerTool.ERASER);
    tools.put(PointerType.MOUSE, PointerTool.PEN);
    styles.put(PointerTool.PEN, DEFAULT_PEN);
    styles.put(PointerTool.HIGHLIGHTER, DEFAULT_HIGHLIGHTER);
  }

  private void checkIdle()
  {
    if (inputInProgress)
    {
      throw new IllegalStateException("a pointer event sequence is in progress");
    }
  }

  public PointerTool getToolForType(PointerType type)
  {
    return tools.get(type);
  }

  public void setToolForType(PointerType type, PointerTool tool)
  {
    checkIdle();
    tools.put(type, tool);
  }

  public String getToolStyle(PointerTool tool)
  {
    String style = styles.get(tool);
    return style == null ? "" : style;
  }

  /** The style is checked when set: a malformed one throws IllegalArgumentException and is not kept. */
  public void setToolStyle(PointerTool tool, String style)
  {
    checkIdle();
    Style.parse(tool, style);
    styles.put(tool, style);
  }

  @Override
  public void close()
  {
  }

  /** A tool style: "color: #RRGGBB[AA]; -myscript-pen-width: MM; ..." (width in millimetres). */
  static final class Style
  {
    int color = 0x000000FF;
    float width = 0.65f;

    static Style parse(PointerTool tool, String style)
    {
      Style s = new Style();
      if (tool == PointerTool.HIGHLIGHTER)
      {
        s.color = 0xFFED2B66;
        s.width = 5f;
      }
      if (style == null)
      {
        return s;
      }
      for (String declaration : style.split(";"))
      {
        int colon = declaration.indexOf(':');
        if (declaration.trim().isEmpty())
        {
          continue;
        }
        if (colon < 0)
        {
          throw new IllegalArgumentException("bad style declaration: " + declaration);
        }
        String key = declaration.substring(0, colon).trim().toLowerCase(Locale.ROOT);
        String value = declaration.substring(colon + 1).trim();
        if (key.equals("color"))
        {
          s.color = parseColor(value);
        }
        else if (key.equals("-myscript-pen-width"))
        {
          try
          {
            s.width = Float.parseFloat(value);
          }
          catch (NumberFormatException e)
          {
            throw new IllegalArgumentException("bad pen width: " + value);
          }
          if (!(s.width > 0))
          {
            throw new IllegalArgumentException("bad pen width: " + value);
          }
        }
      }
      return s;
    }

    /** #RRGGBB (opaque) or #RRGGBBAA, as 0xRRGGBBAA. */
    static int parseColor(String value)
    {
      if (!value.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})"))
      {
        throw new IllegalArgumentException("bad colour: " + value);
      }
      long v = Long.parseLong(value.substring(1), 16);
      return (int) (value.length() == 7 ? (v << 8) | 0xFF : v);
    }
  }
}
