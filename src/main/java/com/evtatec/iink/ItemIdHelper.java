package com.evtatec.iink;

import java.util.Objects;

/**
 * Helper to query and combine item ids of an offscreen editor.
 */
public class ItemIdHelper implements AutoCloseable
{
  ItemIdHelper(final Engine engine, final OffscreenEditor offscreenEditor)
  {
    this.engine = engine;
    this.offscreenEditor = offscreenEditor;

    // Reads the engine and editor handles directly. Neither is checked for being closed here.
    nativeRef = NativeFunctions
      .createItemIdHelper(engine.nativeRef, offscreenEditor.nativeRef);
  }

  @Override
  protected void finalize() throws Throwable
  {
    // Same pairing as in Engine: this runs only without close(), and taking the lock makes the
    // last keepAlive() caller's writes visible.
    synchronized (this)
    {
    }
    final long nref = nativeRef;
    if (nref != 0)
    {
      NativeFunctions.destroyItemIdHelper(nref);
      nativeRef = 0;
    }
  }

  synchronized void keepAlive()
  {
  }

  // <editor-fold desc="Use managed AutoCloseable resource pattern (disposable pattern)" defaultstate="collapsed">
  @Override
  public final void close()
  {
    // Calling close() again does nothing. nativeRef is cleared first, so finalize() will not
    // destroy the helper again.
    if (nativeRef != 0)
    {
      final long nref = nativeRef;
      nativeRef = 0;
      NativeFunctions.destroyItemIdHelper(nref);
    }

    keepAlive();
  }
  // </editor-fold>

  // <editor-fold desc="Check closed status helpers" defaultstate="collapsed">
  /**
   * Check closed status.
   *
   * @return true when disposed, false otherwise
   */
  public final boolean isClosed()
  {
    return nativeRef == 0;
  }

  private void checkNotClosed()
  {
    if (nativeRef == 0)
    {
      throw new IllegalStateException(getClass().getName() + " closed");
    }
  }
  // </editor-fold>

  // <editor-fold desc="Check if given item id is empty" defaultstate="collapsed">
  public final boolean isEmpty(final String id)
  {
    checkNotClosed();
    final boolean b = NativeFunctions.itemIdHelperIsEmpty(nativeRef, id);
    keepAlive();
    return b;
  }
  // </editor-fold>

  // <editor-fold desc="Find item ids associated with the given block id" defaultstate="collapsed">
  public final String[] getItemsByBlockId(final String blockId)
  {
    checkNotClosed();
    final String[] p = NativeFunctions.itemIdHelperGetItemsByBlockId(nativeRef, blockId);
    keepAlive();
    return p;
  }
  // </editor-fold>

  // <editor-fold desc="Combine two arrays of item ids using the given modifier" defaultstate="collapsed">
  public final String[] combine(final String[] ids1, final String[] ids2,
                                final ItemIdCombinationModifier modifier)
  {
    checkNotClosed();

    // Both arrays are checked together and share one message.
    if (ids1 == null || ids2 == null)
    {
      throw new NullPointerException("Item ids arrays are required");
    }
    Objects.requireNonNull(modifier, "Item id combination modifier is required");

    // The modifier goes over as its ordinal, so the declaration order of ItemIdCombinationModifier
    // must match the native values.
    final String[] p = NativeFunctions
      .itemIdHelperCombine(nativeRef, ids1, ids2, modifier.ordinal());
    keepAlive();
    return p;
  }
  // </editor-fold>

  // <editor-fold desc="Determine if given item id is a partial item" defaultstate="collapsed">
  public final boolean isPartialItem(final String id)
  {
    checkNotClosed();
    Objects.requireNonNull(id, "Item id is required");
    final boolean b = NativeFunctions.itemIdHelperIsPartialItem(nativeRef, id);
    keepAlive();
    return b;
  }
  // </editor-fold>

  // <editor-fold desc="Get the full item id of a partial item id" defaultstate="collapsed">
  public final String getFullItemId(final String id)
  {
    checkNotClosed();
    Objects.requireNonNull(id, "Partial item id is required");
    final String p = NativeFunctions.itemIdHelperGetFullItemId(nativeRef, id);
    keepAlive();
    return p;
  }
  // </editor-fold>

  // <editor-fold desc="Retrieve points matching given item id" defaultstate="collapsed">
  public final PointerEvent[] getPointsForItemId(final String id)
  {
    checkNotClosed();
    Objects.requireNonNull(id, "Item id is required");
    final PointerEvent[] p = NativeFunctions.itemIdHelperGetPointsForItemId(nativeRef, id);
    keepAlive();
    return p;
  }
  // </editor-fold>

  // <editor-fold desc="Convert item ids to canonical item ids" defaultstate="collapsed">
  public final String[] toCanonicalItemIds(final String[] ids)
  {
    checkNotClosed();
    Objects.requireNonNull(ids, "Item ids is required");
    final String[] p = NativeFunctions.itemIdHelperToCanonicalItemIds(nativeRef, ids);
    keepAlive();
    return p;
  }
  // </editor-fold>

  // <editor-fold desc="Class fields" defaultstate="collapsed">
  long nativeRef;
  /**
   * Holding the engine and editor keeps them reachable for the helper's whole life, so their
   * finalizers cannot destroy the native objects this helper was built from.
   */
  private final Engine engine;
  private final OffscreenEditor offscreenEditor;
  // </editor-fold>
}
