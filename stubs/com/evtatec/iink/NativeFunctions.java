// Stand-in for the ink engine's outside code (a plain Java engine, no handwriting recognition, no certificate check).
package com.evtatec.iink;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The engine's "native side", here in Java: a table of handles to the objects the engine and its
 * helpers create. No certificate is checked.
 */
final class NativeFunctions
{
  private static final Map<Long, Object> objects = new HashMap<>();
  private static long nextRef = 1;

  private NativeFunctions()
  {
  }

  static synchronized long register(Object o)
  {
    long ref = nextRef++;
    objects.put(ref, o);
    return ref;
  }

  static synchronized Object get(long ref)
  {
    return objects.get(ref);
  }

  private static synchronized void unregister(long ref)
  {
    objects.remove(ref);
  }

  /** The engine's state: its configuration values. */
  static long createEngine(byte[] certificate)
  {
    return register(new HashMap<String, Object>());
  }

  static long getConfiguration(long engineRef)
  {
    return register(get(engineRef));
  }

  static void destroyEngine(long engineRef)
  {
    unregister(engineRef);
  }

  @SuppressWarnings("unchecked")
  static ContentPackage openPackage(long engineRef, String path, int option) throws IOException
  {
    File file = new File(path);
    PackageOpenOption o = PackageOpenOption.values()[option];
    boolean exists = file.exists();
    if (o == PackageOpenOption.EXISTING && !exists)
    {
      throw new IOException("no package at " + path);
    }
    if (o == PackageOpenOption.CREATE_NEW && exists)
    {
      throw new IOException("a package already exists at " + path);
    }
    Object temp = ((Map<String, Object>) get(engineRef)).get("content-package.temp-folder");
    return new ContentPackage(file, exists && o != PackageOpenOption.TRUNCATE_EXISTING, (String) temp);
  }

  static void deletePackage(long engineRef, String path) throws IOException
  {
    File file = new File(path);
    if (!file.exists())
    {
      throw new IllegalArgumentException("no package at " + path);
    }
    if (!file.delete())
    {
      throw new IOException("cannot delete " + path);
    }
  }

  static String[] getSupportedPartTypes(long engineRef)
  {
    return new String[]{ContentPackage.RAW_CONTENT};
  }

  /** No recognizer: this engine recognizes no handwriting. */
  static String[] getSupportedRecognizerTypes(long engineRef)
  {
    return new String[0];
  }

  static long createParameterSet(long engineRef)
  {
    return register(new HashMap<String, Object>());
  }

  static long createRecognitionAssetsBuilder(long engineRef)
  {
    return register(new Object());
  }

  static synchronized String listJniObjects()
  {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<Long, Object> e : objects.entrySet())
    {
      sb.append(e.getKey()).append(' ').append(e.getValue().getClass().getSimpleName()).append('\n');
    }
    return sb.toString();
  }

  // the item id helper works on the strokes of the offscreen editor's part

  static long createItemIdHelper(long engineRef, long offscreenEditorRef)
  {
    return register(get(offscreenEditorRef));
  }

  static void destroyItemIdHelper(long ref)
  {
    unregister(ref);
  }

  private static List<InkStroke> strokes(long ref)
  {
    ContentPart part = ((OffscreenEditor) get(ref)).getPart();
    return part == null ? new ArrayList<>() : part.data.strokes;
  }

  private static InkStroke stroke(long ref, String id)
  {
    for (InkStroke s : strokes(ref))
    {
      if (s.id.equals(id))
      {
        return s;
      }
    }
    return null;
  }

  static boolean itemIdHelperIsEmpty(long ref, String id)
  {
    InkStroke s = stroke(ref, id);
    return s == null || s.x.length == 0;
  }

  static String[] itemIdHelperGetItemsByBlockId(long ref, String blockId)
  {
    List<String> ids = new ArrayList<>();
    if (ContentBlock.ROOT_ID.equals(blockId))
    {
      for (InkStroke s : strokes(ref))
      {
        ids.add(s.id);
      }
    }
    return ids.toArray(new String[0]);
  }

  static String[] itemIdHelperCombine(long ref, String[] ids1, String[] ids2, int modifier)
  {
    Set<String> result = new LinkedHashSet<>(java.util.Arrays.asList(ids1));
    List<String> other = java.util.Arrays.asList(ids2);
    switch (ItemIdCombinationModifier.values()[modifier])
    {
      case UNION:
        result.addAll(other);
        break;
      case INTERSECT:
        result.retainAll(other);
        break;
      case EXCLUDE:
        result.removeAll(other);
        break;
    }
    return result.toArray(new String[0]);
  }

  /** Strokes are kept whole, so no item id is partial. */
  static boolean itemIdHelperIsPartialItem(long ref, String id)
  {
    return false;
  }

  static String itemIdHelperGetFullItemId(long ref, String id)
  {
    return id;
  }

  static PointerEvent[] itemIdHelperGetPointsForItemId(long ref, String id)
  {
    InkStroke s = stroke(ref, id);
    if (s == null)
    {
      throw new IllegalArgumentException("no item " + id);
    }
    return s.toPointerEvents();
  }

  static String[] itemIdHelperToCanonicalItemIds(long ref, String[] ids)
  {
    return ids.clone();
  }
}
