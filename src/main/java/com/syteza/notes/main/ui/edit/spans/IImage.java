/*
 * Contract for image-like spans: file name and path, bitmap, folder, size type, intrinsic size,
 * scaling and file-existence flag.
 */
package com.syteza.notes.main.ui.edit.spans;

import android.graphics.Bitmap;

public interface IImage {

	String getFileName();

	Bitmap getBitmap();

	void setPath(String folder, String fileName);

	int getSizeType();

	int getIntrinsicWidth();

	int getIntrinsicHeight();

	boolean isScaling();

	String getFolder();
	boolean isFileExist();
	void setFileExist(boolean fileExist);

}
