/*
 * Writes one HTTP exchange to its own debug log file when debug mode is on, and does nothing
 * otherwise. Call make first, then write with the request, then one of the close methods, which
 * writes the response or exception and closes the file.
 */
package com.lenovo.lasf.speech.net;

import com.lenovo.lasf.speech.LasfConstant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class HttpLogItem {
	FileOutputStream out;
	static SimpleDateFormat sdfmt = new SimpleDateFormat("yyMMdd_HHmmss");
	/**
	 * Appended to the timestamp so that files made in the same second get different names.
	 */
	static int ID = 0;

	public static HttpLogItem make() {
		HttpLogItem httplog = new HttpLogItem();

		// With debug off the item has no stream, and every other method returns at once.
		if (!LasfConstant.isDebugOn()) {
			return httplog;
		}

		File logfile = new File(LasfConstant.DEBUG_LOG_PATH(), "0001-http"
				+ "/" + sdfmt.format(new Date(System.currentTimeMillis()))
				+ (ID++) + ".log");

		logfile.getParentFile().mkdirs();
		try {
			httplog.out = new FileOutputStream(logfile);
		} catch (FileNotFoundException e) {
			// If the file can't be opened, out stays null, and write and close(int, String) then
			// skip writing.
			e.printStackTrace();
		}

		return httplog;
	}

	public void close(int status, String message) {
		if (!LasfConstant.isDebugOn()) {
			return;
		}
		try {
			if (out != null) {
				out.write("\r\n== RESPONSE ==========\r\n".getBytes());
				out.write(("STATUS:" + status + "\r\n").getBytes());
				PrintStream ps = new PrintStream(out);
				ps.write(message.getBytes());
				// Closing the PrintStream also closes the file, so this item can't write again.
				ps.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void write(HttpURLConnection conn, String postData) {
		if (!LasfConstant.isDebugOn()) {
			return;
		}
		// Concatenation turns a null body into the text "null".
		String postContext = postData + "";
		try {
			if (out != null) {
				out.write("\r\n== REQUESET ==========\r\n".getBytes());
				String all = conn.getRequestMethod() + " " + conn.getURL()
						+ "\r\n";
				out.write(all.getBytes());
				Map<String, List<String>> prop = conn.getRequestProperties();
				for (String key : prop.keySet())
					out.write((key + ":" + prop.get(key) + "\r\n").getBytes());
				out.write("\r\n".getBytes());
				out.write(postContext.getBytes());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void close(Exception e) {
		if (!LasfConstant.isDebugOn()) {
			return;
		}
		try {
			out.write("\r\n== RESPONSE ==========\r\n".getBytes());
			if (out != null) {
				PrintStream ps = new PrintStream(out);
				e.printStackTrace(ps);
				ps.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
