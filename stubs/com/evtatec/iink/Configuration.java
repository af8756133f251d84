// Stand-in for the ink engine's outside code (a plain Java engine, no handwriting recognition, no certificate check).
package com.evtatec.iink;

import java.util.HashMap;
import java.util.Map;

/** Configuration values by key; an editor's configuration falls back on the engine's. */
public class Configuration implements AutoCloseable
{
  private final Map<String, Object> values;
  private final Configuration parent;
  private boolean closed;

  @SuppressWarnings("unchecked")
  Configuration(long nativeRef)
  {
    values = (Map<String, Object>) NativeFunctions.get(nativeRef);
    parent = null;
  }

  Configuration(Configuration parent)
  {
    values = new HashMap<>();
    this.parent = parent;
  }

  private Object value(String key)
  {
    Object v = values.get(key);
    return v == null && parent != null ? parent.value(key) : v;
  }

  public boolean getBoolean(String key, boolean defaultValue)
  {
    Object v = value(key);
    return v instanceof Boolean ? (Boolean) v : defaultValue;
  }

  public double getNumber(String key, double defaultValue)
  {
    Object v = value(key);
    return v instanceof Double ? (Double) v : defaultValue;
  }

  public String getString(String key, String defaultValue)
  {
    Object v = value(key);
    return v instanceof String ? (String) v : defaultValue;
  }

  public void setBoolean(String key, boolean value)
  {
    values.put(key, value);
  }

  public void setNumber(String key, double value)
  {
    values.put(key, value);
  }

  public void setString(String key, String value)
  {
    values.put(key, value);
  }

  public void setStringArray(String key, String[] value)
  {
    values.put(key, value.clone());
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
