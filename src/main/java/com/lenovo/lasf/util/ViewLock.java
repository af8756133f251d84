/*
 * Disables a view and re-enables it after the given delay through a main-thread Handler;
 * overlapping calls each schedule their own re-enable.
 */
package com.lenovo.lasf.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class ViewLock
{
	static Handler mHandler = new Handler(Looper.getMainLooper());

	public static void lockView200ms(final View view)
	{
		lockView(view, 200);
	}

	public static void lockView(final View view, long ms)
	{
		view.setEnabled(false);
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				view.setEnabled(true);
			}
		}, ms);
	}
}
