// Stand-in for the ink engine's outside code (a plain Java engine, no handwriting recognition, no certificate check).
package com.evtatec.iink;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** A package file holding parts; written as JSON by save(). */
public class ContentPackage implements AutoCloseable
{
  static final String RAW_CONTENT = "Raw Content";

  /** What the file holds. */
  static final class Data
  {
    List<ContentPart.Data> parts = new ArrayList<>();
    transient int refs;
  }

  /** Packages opened on one file while it is open are references to one content, as the engine's are. */
  private static final Map<String, Data> OPEN = new HashMap<>();

  private final File file;
  private final String tempFolder;
  private Data data = new Data();
  private boolean closed;

  ContentPackage(File file, boolean read, String tempFolder) throws IOException
  {
    this.file = file;
    this.tempFolder = tempFolder;
    synchronized (OPEN)
    {
      Data open = OPEN.get(file.getAbsolutePath());
      if (read && open != null)
      {
        data = open;
      }
      else if (read)
      {
        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))
        {
          data = new Gson().fromJson(r, Data.class);
        }
        catch (RuntimeException e)
        {
          throw new IOException("not a package: " + file, e);
        }
        if (data == null || data.parts == null)
        {
          throw new IOException("not a package: " + file);
        }
      }
      OPEN.put(file.getAbsolutePath(), data);
      data.refs++;
    }
  }

  private void checkNotClosed()
  {
    if (closed)
    {
      throw new IllegalStateException(getClass().getName() + " closed");
    }
  }

  public int getPartCount()
  {
    checkNotClosed();
    return data.parts.size();
  }

  public ContentPart getPart(int index)
  {
    checkNotClosed();
    return new ContentPart(this, data.parts.get(index));
  }

  public ContentPart getPart(String id)
  {
    checkNotClosed();
    for (ContentPart.Data d : data.parts)
    {
      if (d.id.equals(id))
      {
        return new ContentPart(this, d);
      }
    }
    throw new IllegalArgumentException("no part " + id);
  }

  public ContentPart createPart(String partType)
  {
    checkNotClosed();
    if (!RAW_CONTENT.equals(partType))
    {
      throw new IllegalArgumentException("unsupported part type: " + partType);
    }
    ContentPart.Data d = new ContentPart.Data(newId(), partType);
    data.parts.add(d);
    return new ContentPart(this, d);
  }

  /** Copies a part, of this or another package, into this one under a new id. */
  public ContentPart clonePart(ContentPart part)
  {
    checkNotClosed();
    ContentPart.Data d = new ContentPart.Data(newId(), part.data.type);
    for (InkStroke s : part.data.strokes)
    {
      d.strokes.add(s.copy(s.id, 0, 0));
    }
    data.parts.add(d);
    return new ContentPart(this, d);
  }

  private static String newId()
  {
    return UUID.randomUUID().toString().substring(0, 8);
  }

  public void save() throws IOException
  {
    checkNotClosed();
    write(file);
  }

  /** Writes to the engine's temporary folder when one is configured, else beside the package. */
  public void saveToTemp() throws IOException
  {
    checkNotClosed();
    write(tempFolder != null ? new File(tempFolder, file.getName()) : new File(file.getPath() + ".tmp"));
  }

  private void write(File target) throws IOException
  {
    File parent = target.getAbsoluteFile().getParentFile();
    if (parent != null && !parent.isDirectory() && !parent.mkdirs())
    {
      throw new IOException("cannot create " + parent);
    }
    File tmp = new File(target.getPath() + ".part");
    try (Writer w = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8))
    {
      new Gson().toJson(data, w);
    }
    if (!tmp.renameTo(target))
    {
      throw new IOException("cannot write " + target);
    }
  }

  public String getPath()
  {
    return file.getPath();
  }

  @Override
  public void close()
  {
    synchronized (OPEN)
    {
      if (!closed && --data.refs == 0)
      {
        OPEN.remove(file.getAbsolutePath(), data);
      }
    }
    closed = true;
  }

  public boolean isClosed()
  {
    return closed;
  }
}
