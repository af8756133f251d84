/*
 * Keeps ARGB_8888 bitmaps under integer ids handed out from a counter, with every method
 * synchronized on the instance. create allocates and registers a bitmap, and getBitmap looks it
 * up. release recycles one bitmap, and releaseAll recycles all of them and restarts ids at 0.
 */
package com.lenovo.api.stylusdraw;

import android.graphics.Bitmap;
import android.util.SparseArray;

public class OfflineSurfaceManager {

	private int nextID;

	private final SparseArray<Bitmap> offlineSurfaces = new SparseArray<>();

	public OfflineSurfaceManager() {
		this.nextID = 0;
	}

	public synchronized int create(int width, int height, boolean clear)
	{
		int id = nextID++;
		try
		{
			Bitmap offlineSurface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			offlineSurfaces.put(id, offlineSurface);
		}
		catch (Exception | OutOfMemoryError ex)
		{
			// The id is still consumed: after ids 0 and 1, a failed create returns -1 and the next
			// call gets 3.
			id = -1;
		}
		return id;
	}

	public synchronized void release(int id)
	{
		if (id < 0)
			return;
		// check if surface is really allocated
		Bitmap offlineSurface = this.offlineSurfaces.get(id);
		if (offlineSurface == null)
			return;

		offlineSurface.recycle();
		offlineSurfaces.remove(id);
	}

	public synchronized void releaseAll()
	{
		for (int i = 0; i < offlineSurfaces.size(); i++)
		{
			int key = offlineSurfaces.keyAt(i);
			Bitmap offlineSurface = offlineSurfaces.get(key);
			if (offlineSurface != null)
			{
				offlineSurface.recycle();
			}
		}
		offlineSurfaces.clear();
		nextID = 0;
	}

	public synchronized Bitmap getBitmap(int id)
	{
		return offlineSurfaces.get(id);
	}

}
