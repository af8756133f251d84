/*
 * Stores the running Application in a static field during onCreate so getInstance can return it;
 * before onCreate it returns null.
 */
package com.lenovo.lasf;

import android.app.Application;

public class TheApplication extends Application {

	private static final String TAG = "TheApplication";
	
	private static TheApplication INSTANCE;

	@Override
	public void onCreate() {
		super.onCreate();
		INSTANCE = this;
	}

	public static TheApplication getInstance() {
		return INSTANCE;
	}
}
