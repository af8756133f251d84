package com.valvario;

import android.content.Context;

import com.calrorix.android.common.update.AssetsVersionCompare;
import com.calrorix.android.contacts.common.util.AssetsHelper;
import com.calrorix.sdk.dic.TedDic;

import java.io.File;
import java.io.IOException;

public class WhiteBusinessDic {
	private static final String TAG = "nw";
	private boolean initialized = false;

	private TedDic dic;

	/**
	 * The dictionary is copied from assets when the file is missing or isNewVersion(context, 32)
	 * is true. If the copy fails, initialized stays false; an IOException from dic.init also
	 * leaves initialized false.
	 */
	public void init(Context context) {
		if (initialized)
			return;

		String path = context.getFilesDir().getAbsolutePath();
		File file = new File(path + File.separator + "whiteBusiness.dic");
		if (!file.exists()
				|| AssetsVersionCompare.isNewVersion(context, 32)) {
			if (!AssetsHelper.moveAssetsFile(context, "whiteBusiness.dic",
					context.getFilesDir().getAbsolutePath()))
				return;
		}

		dic = new TedDic();
		try {
			dic.init(context, context.getFilesDir() + File.separator
					+ "whiteBusiness.dic");
		} catch (IOException e) {
			return;
		}

		initialized = true;
	}

	/**
	 * Returns null before init, on a failed copy, or on an IOException.
	 */
	public String query(String phoneNumber) {
		try {
			if (initialized) {
				return dic.queryData(phoneNumber);
			}
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * initialized becomes false after release, so a later init loads the dictionary again.
	 */
	public void release() {
		initialized = false;
		if (dic != null) {
			try {
				dic.release();
			} catch (IOException e) {
			}
		}
	}

}
