/*
 * Writes raw bytes to one file stream kept open between calls. The expected order is open or
 * openDefaultFile, then any number of writeData calls, then close.
 */
package com.lenovo.lasf.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileCreater {
	private OutputStream os;

	public void openDefaultFile() {
		final String path = "sdcard/test.pcm";
		open(path);
	}

	public void open(String path) {
		try {
			// An open call while a stream is held is ignored, so the first path stays in use until
			// close.
			if (os == null) {
				File file = new File(path);
				os = new FileOutputStream(file);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			os = null;
		}
	}

	public void writeData(byte[] data, int offset, int len) {
		try {
			// Writes are skipped without notice when no stream is open. A failed write closes the
			// stream, so later writes are skipped too.
			if (os != null) {
				os.write(data, offset, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			close();
		}
	}

	public void close() {
		try {
			if (os != null) {
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Cleared even if closing fails, so a later open can start a new file.
		os = null;
	}
}
