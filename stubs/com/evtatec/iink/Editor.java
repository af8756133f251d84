// Stand-in for the ink engine's outside code (a plain Java engine, no handwriting recognition, no certificate check).
package com.evtatec.iink;

import com.evtatec.iink.graphics.Point;
import com.evtatec.iink.graphics.Rectangle;
import com.evtatec.iink.graphics.Transform;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Edits the strokes of a raw-content part from pointer events: pen and highlighter strokes, the
 * eraser, lasso selection, copy, paste, erase, undo and redo. Work is done on the calling thread,
 * so the editor is always idle. No handwriting is recognized: JIIX labels stay empty.
 */
public class Editor implements AutoCloseable
{
  private static final Pattern LASSO_COLOR = Pattern.compile("\\.selector-lasso\\s*\\{\\s*color\\s*:\\s*(#[0-9a-fA-F]{6,8})");

  private final Engine engine;
  private final Renderer renderer;
  private final ToolController toolController;
  private final Configuration configuration;
  private final List<IEditorListener> listeners = new CopyOnWriteArrayList<>();
  private final Deque<List<InkStroke>> undoStack = new ArrayDeque<>();
  private final Deque<List<InkStroke>> redoStack = new ArrayDeque<>();
  private ContentPart part;
  private boolean closed;
  private int viewWidth;
  private int viewHeight;
  private String theme = "";
  private int lassoColor = 0x3A8EF6FF;
  private IFontMetricsProvider fontMetricsProvider;

  // the pointer sequence in progress
  private PointerTool captureTool;
  private int capturePointerId;
  private final List<float[]> capturePoints = new ArrayList<>();
  private final List<Long> captureTimes = new ArrayList<>();
  private boolean eraserChanged;

  private final Set<String> selection = new LinkedHashSet<>();
  private final List<InkStroke> clipboard = new ArrayList<>();

  Editor(Engine engine, Renderer renderer)
  {
    this(engine, renderer, engine.createToolController());
  }

  Editor(Engine engine, Renderer renderer, ToolController toolController)
  {
    this.engine = engine;
    this.renderer = renderer;
    this.toolController = toolController;
    this.configuration = new Configuration(engine.getConfiguration());
    renderer.editor = this;
  }

  private void checkNotClosed()
  {
    if (closed)
    {
      throw new IllegalStateException(getClass().getName() + " closed");
    }
  }

  public Engine getEngine()
  {
    return engine;
  }

  public Configuration getConfiguration()
  {
    return configuration;
  }

  public Renderer getRenderer()
  {
    return renderer;
  }

  public ToolController getToolController()
  {
    return toolController;
  }

  public void addListener(IEditorListener listener)
  {
    listeners.add(listener);
  }

  public void removeListener(IEditorListener listener)
  {
    listeners.remove(listener);
  }

  public void setTheme(String theme)
  {
    checkNotClosed();
    this.theme = theme;
    Matcher m = LASSO_COLOR.matcher(theme);
    if (m.find())
    {
      lassoColor = ToolController.Style.parseColor(m.group(1));
    }
    renderer.invalidate(EnumSet.allOf(IRenderTarget.LayerType.class));
  }

  public String getTheme()
  {
    return theme;
  }

  public void setFontMetricsProvider(IFontMetricsProvider fontMetricsProvider)
  {
    this.fontMetricsProvider = fontMetricsProvider;
  }

  public void setViewSize(int width, int height)
  {
    checkNotClosed();
    viewWidth = width;
    viewHeight = height;
  }

  public int getViewWidth()
  {
    return viewWidth;
  }

  public int getViewHeight()
  {
    return viewHeight;
  }

  public boolean isIdle()
  {
    return true;
  }

  public void waitForIdle()
  {
  }

  // <editor-fold desc="Part">
  public ContentPart getPart()
  {
    return part;
  }

  public void setPart(ContentPart newPart)
  {
    checkNotClosed();
    if (newPart != null && newPart.isClosed())
    {
      throw new IllegalStateException("part is closed");
    }
    for (IEditorListener l : listeners)
    {
      l.partChanging(this, part, newPart);
    }
    part = newPart;
    undoStack.clear();
    redoStack.clear();
    selection.clear();
    endCapture();
    for (IEditorListener l : listeners)
    {
      l.partChanged(this);
    }
    renderer.invalidate(EnumSet.allOf(IRenderTarget.LayerType.class));
  }

  List<InkStroke> strokes()
  {
    return part == null ? new ArrayList<>() : part.data.strokes;
  }

  public ContentBlock getRootBlock()
  {
    return part == null ? null : new ContentBlock(this);
  }

  /** The root block, asked for by its own id or by its part's id. */
  public ContentBlock getBlockById(String id)
  {
    return part != null && (ContentBlock.ROOT_ID.equals(id) || part.getId().equals(id)) ? new ContentBlock(this) : null;
  }

  /** A block that is not there holds nothing. */
  public boolean isEmpty(ContentBlock block)
  {
    return block == null || block.strokes().isEmpty();
  }
  // </editor-fold>

  // <editor-fold desc="Changes and history">
  private void checkPart()
  {
    checkNotClosed();
    if (part == null)
    {
      throw new IllegalStateException("no part");
    }
  }

  /** Keeps the strokes as they are before a change, for undo. */
  private void remember()
  {
    undoStack.push(new ArrayList<>(strokes()));
    redoStack.clear();
  }

  private void changed()
  {
    selection.retainAll(ids(strokes()));
    renderer.invalidate(EnumSet.of(IRenderTarget.LayerType.MODEL, IRenderTarget.LayerType.CAPTURE));
    for (IEditorListener l : listeners)
    {
      l.contentChanged(this, new String[]{ContentBlock.ROOT_ID});
    }
  }

  private static Set<String> ids(List<InkStroke> strokes)
  {
    Set<String> ids = new LinkedHashSet<>();
    for (InkStroke s : strokes)
    {
      ids.add(s.id);
    }
    return ids;
  }

  private void restore(Deque<List<InkStroke>> from, Deque<List<InkStroke>> to)
  {
    checkPart();
    if (from.isEmpty())
    {
      return;
    }
    to.push(new ArrayList<>(strokes()));
    part.data.strokes.clear();
    part.data.strokes.addAll(from.pop());
    changed();
  }

  public boolean canUndo()
  {
    return !undoStack.isEmpty();
  }

  public boolean canRedo()
  {
    return !redoStack.isEmpty();
  }

  public void undo()
  {
    restore(undoStack, redoStack);
  }

  public void redo()
  {
    restore(redoStack, undoStack);
  }

  public void clear()
  {
    checkPart();
    if (!strokes().isEmpty())
    {
      remember();
      part.data.strokes.clear();
      changed();
    }
  }
  // </editor-fold>

  // <editor-fold desc="Pointer events">
  private Point toModel(float x, float y)
  {
    Transform t = renderer.getViewTransform();
    t.invert();
    return t.apply(x, y);
  }

  public void pointerDown(float x, float y, long t, float f, PointerType pointerType, int pointerId)
  {
    checkPart();
    endCapture();
    captureTool = toolController.getToolForType(pointerType);
    capturePointerId = pointerId;
    toolController.inputInProgress = true;
    if (captureTool == PointerTool.SELECTOR && !selection.isEmpty())
    {
      setSelection(null);
    }
    addPoint(x, y, t, f);
  }

  public void pointerMove(float x, float y, long t, float f, PointerType pointerType, int pointerId)
  {
    checkPart();
    if (captureTool == null || pointerId != capturePointerId)
    {
      throw new IllegalStateException("no pointer down for pointer " + pointerId);
    }
    addPoint(x, y, t, f);
  }

  public void pointerUp(float x, float y, long t, float f, PointerType pointerType, int pointerId)
  {
    pointerMove(x, y, t, f, pointerType, pointerId);
    PointerTool tool = captureTool;
    if (tool == PointerTool.PEN || tool == PointerTool.HIGHLIGHTER)
    {
      remember();
      part.data.strokes.add(new InkStroke(newId(), tool, toolController.getToolStyle(tool), capturePoints, captureTimes));
      endCapture();
      changed();
    }
    else if (tool == PointerTool.SELECTOR)
    {
      Set<String> lassoed = lassoed();
      endCapture();
      selection.addAll(lassoed);
      selectionChanged();
    }
    else
    {
      boolean erased = eraserChanged;
      endCapture();
      if (erased)
      {
        changed();
      }
    }
  }

  public void pointerCancel(int pointerId)
  {
    checkNotClosed();
    if (captureTool == PointerTool.ERASER && eraserChanged)
    {
      part.data.strokes.clear();
      part.data.strokes.addAll(undoStack.pop());
    }
    endCapture();
    renderer.invalidate(EnumSet.of(IRenderTarget.LayerType.MODEL, IRenderTarget.LayerType.CAPTURE));
  }

  /** Events of several pointers in one call; each goes as a down, move or up. */
  public void pointerEvents(PointerEvent[] events, boolean processGestures)
  {
    for (PointerEvent e : events)
    {
      switch (e.eventType)
      {
        case DOWN:
          pointerDown(e.x, e.y, e.t, e.f, e.pointerType, e.pointerId);
          break;
        case MOVE:
          pointerMove(e.x, e.y, e.t, e.f, e.pointerType, e.pointerId);
          break;
        case UP:
          pointerUp(e.x, e.y, e.t, e.f, e.pointerType, e.pointerId);
          break;
        case CANCEL:
          pointerCancel(e.pointerId);
          break;
      }
    }
  }

  private void addPoint(float x, float y, long t, float f)
  {
    Point p = toModel(x, y);
    capturePoints.add(new float[]{p.x, p.y, f});
    captureTimes.add(t);
    if (captureTool == PointerTool.ERASER)
    {
      erase(p);
    }
    renderer.invalidate(EnumSet.of(IRenderTarget.LayerType.CAPTURE));
  }

  private void endCapture()
  {
    captureTool = null;
    capturePoints.clear();
    captureTimes.clear();
    eraserChanged = false;
    toolController.inputInProgress = false;
  }

  /** Removes the strokes that pass within the eraser's radius (pixels) of the point. */
  private void erase(Point p)
  {
    float radius = (float) configuration.getNumber("raw-content.eraser.radius", 10) * 25.4f / renderer.getDpiX() / renderer.getViewScale();
    List<InkStroke> kept = new ArrayList<>();
    for (InkStroke s : strokes())
    {
      if (!near(s, p, radius + ToolController.Style.parse(s.tool, s.style).width / 2))
      {
        kept.add(s);
      }
    }
    if (kept.size() != strokes().size())
    {
      if (!eraserChanged)
      {
        remember();
        eraserChanged = true;
      }
      part.data.strokes.clear();
      part.data.strokes.addAll(kept);
      renderer.invalidate(EnumSet.of(IRenderTarget.LayerType.MODEL));
    }
  }

  private static boolean near(InkStroke s, Point p, float r)
  {
    for (int i = 0; i < s.x.length; i++)
    {
      int j = Math.max(0, i - 1);
      if (distanceToSegment(p.x, p.y, s.x[j], s.y[j], s.x[i], s.y[i]) <= r)
      {
        return true;
      }
    }
    return false;
  }

  private static double distanceToSegment(float px, float py, float ax, float ay, float bx, float by)
  {
    double dx = bx - ax, dy = by - ay, len = dx * dx + dy * dy;
    double u = len == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / len));
    return Math.hypot(px - (ax + u * dx), py - (ay + u * dy));
  }

  /** The strokes with more than half their points inside the lasso drawn so far. */
  private Set<String> lassoed()
  {
    Set<String> ids = new LinkedHashSet<>();
    if (capturePoints.size() < 3)
    {
      return ids;
    }
    for (InkStroke s : strokes())
    {
      int inside = 0;
      for (int i = 0; i < s.x.length; i++)
      {
        if (insideLasso(s.x[i], s.y[i]))
        {
          inside++;
        }
      }
      if (inside * 2 > s.x.length)
      {
        ids.add(s.id);
      }
    }
    return ids;
  }

  private boolean insideLasso(float x, float y)
  {
    boolean inside = false;
    for (int i = 0, j = capturePoints.size() - 1; i < capturePoints.size(); j = i++)
    {
      float[] a = capturePoints.get(i), b = capturePoints.get(j);
      if ((a[1] > y) != (b[1] > y) && x < (b[0] - a[0]) * (y - a[1]) / (b[1] - a[1]) + a[0])
      {
        inside = !inside;
      }
    }
    return inside;
  }

  void drawCapture(ICanvas canvas)
  {
    int n = capturePoints.size();
    float[] x = new float[n], y = new float[n];
    for (int i = 0; i < n; i++)
    {
      x[i] = capturePoints.get(i)[0];
      y[i] = capturePoints.get(i)[1];
    }
    if (captureTool == PointerTool.PEN || captureTool == PointerTool.HIGHLIGHTER)
    {
      ToolController.Style style = ToolController.Style.parse(captureTool, toolController.getToolStyle(captureTool));
      Renderer.drawLine(x, y, n, style.color, style.width, canvas);
    }
    else if (captureTool == PointerTool.SELECTOR)
    {
      Renderer.drawLine(x, y, n, lassoColor, 0.3f, canvas);
    }
    Rectangle box = InkStroke.bounds(new ContentSelection(this, selection).strokes());
    if (box != null)
    {
      canvas.setStrokeColor(new com.evtatec.iink.graphics.Color(lassoColor));
      canvas.setStrokeWidth(0.3f);
      canvas.drawRectangle(box.x, box.y, box.width, box.height);
    }
  }

  /**
   * Draws pointer events given in pixels straight onto a canvas, with the style of the pen
   * type's tool, without changing the part (the predicted end of a stroke).
   */
  public void drawStroke(PointerEvent[] events, ICanvas canvas)
  {
    checkNotClosed();
    if (events.length == 0 || canvas == null)
    {
      return;
    }
    PointerTool tool = toolController.getToolForType(events[0].pointerType);
    ToolController.Style style = ToolController.Style.parse(tool, toolController.getToolStyle(tool));
    float[] x = new float[events.length], y = new float[events.length];
    for (int i = 0; i < events.length; i++)
    {
      x[i] = events[i].x;
      y[i] = events[i].y;
    }
    canvas.setTransform(new Transform());
    Renderer.drawLine(x, y, x.length, style.color, style.width * renderer.getDpiX() / 25.4f * renderer.getViewScale(), canvas);
  }
  // </editor-fold>

  // <editor-fold desc="Selection, clipboard">
  public boolean hasSelection()
  {
    return !selection.isEmpty();
  }

  public ContentSelection getSelection()
  {
    return selection.isEmpty() ? null : new ContentSelection(this, selection);
  }

  public void setSelection(ContentSelection contentSelection)
  {
    checkNotClosed();
    selection.clear();
    if (contentSelection != null)
    {
      selection.addAll(ids(contentSelection.strokes()));
    }
    selectionChanged();
  }

  private void selectionChanged()
  {
    renderer.invalidate(EnumSet.of(IRenderTarget.LayerType.CAPTURE));
    for (IEditorListener l : listeners)
    {
      l.selectionChanged(this);
    }
  }

  public void copy(ContentSelection contentSelection)
  {
    checkPart();
    clipboard.clear();
    clipboard.addAll(contentSelection == null ? strokes() : contentSelection.strokes());
  }

  /** Pastes the copied strokes with their box's top left corner at the pixel x, y. */
  public void paste(float x, float y)
  {
    checkPart();
    Rectangle box = InkStroke.bounds(clipboard);
    if (box == null)
    {
      throw new IllegalStateException("nothing to paste");
    }
    Point p = toModel(x, y);
    remember();
    for (InkStroke s : clipboard)
    {
      part.data.strokes.add(s.copy(newId(), p.x - box.x, p.y - box.y));
    }
    changed();
  }

  public void erase(ContentSelection contentSelection)
  {
    checkPart();
    Set<String> ids = ids(contentSelection.strokes());
    if (ids.isEmpty())
    {
      return;
    }
    remember();
    List<InkStroke> kept = new ArrayList<>();
    for (InkStroke s : strokes())
    {
      if (!ids.contains(s.id))
      {
        kept.add(s);
      }
    }
    part.data.strokes.clear();
    part.data.strokes.addAll(kept);
    boolean wasSelected = selection.removeAll(ids);
    changed();
    if (wasSelected)
    {
      selectionChanged();
    }
  }

  /** No handwriting recognition, so there is nothing to convert to. */
  public ConversionState[] getSupportedTargetConversionStates(ContentSelection contentSelection)
  {
    return new ConversionState[0];
  }

  public void convert(ContentSelection contentSelection, ConversionState targetState)
  {
    throw new IllegalArgumentException("unsupported conversion: " + targetState);
  }
  // </editor-fold>

  // <editor-fold desc="Export">
  private List<InkStroke> exported(ContentSelection contentSelection)
  {
    checkPart();
    return contentSelection == null ? strokes() : contentSelection.strokes();
  }

  /** JIIX of the strokes (the whole part for null); no recognition, so the labels are empty. */
  public String export_(ContentSelection contentSelection, MimeType mimeType)
  {
    if (mimeType != MimeType.JIIX)
    {
      throw new IllegalArgumentException("export to a string as " + mimeType);
    }
    List<InkStroke> strokes = exported(contentSelection);
    JsonObject root = new JsonObject();
    root.addProperty("type", ContentPackage.RAW_CONTENT);
    Rectangle box = InkStroke.bounds(strokes);
    if (box != null)
    {
      root.add("bounding-box", box(box));
    }
    root.addProperty("label", "");
    JsonArray items = new JsonArray();
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    for (InkStroke s : strokes)
    {
      JsonObject item = new JsonObject();
      item.addProperty("type", "stroke");
      item.addProperty("id", s.id);
      JsonArray x = new JsonArray(), y = new JsonArray(), f = new JsonArray(), t = new JsonArray();
      for (int i = 0; i < s.x.length; i++)
      {
        x.add(s.x[i]);
        y.add(s.y[i]);
        f.add(s.f[i]);
        t.add(s.t[i] - s.t[0]);
      }
      if (s.t.length > 0)
      {
        item.addProperty("timestamp", format.format(new Date(s.t[0])));
      }
      item.add("X", x);
      item.add("Y", y);
      item.add("F", f);
      item.add("T", t);
      items.add(item);
    }
    root.add("items", items);
    JsonArray elements = new JsonArray();
    if (box != null)
    {
      JsonObject element = new JsonObject();
      element.addProperty("type", "Drawing");
      element.add("bounding-box", box(box));
      elements.add(element);
    }
    root.add("elements", elements);
    return root.toString();
  }

  private static JsonObject box(Rectangle r)
  {
    JsonObject o = new JsonObject();
    o.addProperty("x", r.x);
    o.addProperty("y", r.y);
    o.addProperty("width", r.width);
    o.addProperty("height", r.height);
    return o;
  }

  /** Draws the strokes (the whole part for null), cut to their box, into an image and saves it. */
  public void export_(ContentSelection contentSelection, String path, MimeType mimeType, IImagePainter imagePainter)
    throws IOException
  {
    if (mimeType != MimeType.PNG)
    {
      throw new IllegalArgumentException("export to a file as " + mimeType);
    }
    List<InkStroke> strokes = exported(contentSelection);
    Rectangle box = InkStroke.bounds(strokes);
    if (box == null)
    {
      throw new IOException("nothing to export");
    }
    double k = renderer.getDpiX() / 25.4 * renderer.getViewScale();
    int width = Math.max(1, (int) Math.ceil(box.width * k));
    int height = Math.max(1, (int) Math.ceil(box.height * k));
    ICanvas canvas = imagePainter.prepareImage(width, height, renderer.getDpiX());
    canvas.setTransform(new Transform(k, 0, -box.x * k, 0, k, -box.y * k));
    Renderer.drawStrokes(strokes, canvas);
    imagePainter.saveImage(path);
  }
  // </editor-fold>

  private static String newId()
  {
    return "stroke-" + UUID.randomUUID().toString().substring(0, 8);
  }

  @Override
  public void close()
  {
    closed = true;
    renderer.editor = null;
  }

  public boolean isClosed()
  {
    return closed;
  }
}
