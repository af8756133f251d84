/*
 * Static helpers for joining strings, hashing string lists, keeping only CJK ideographs, copying
 * the bundled thinkit-graph assets to the working directory and reading the device ID. getHashCode
 * is the content hash that the grammar file names rely on. The copy routine uses closeQuietly and
 * copyFile, and the only shared state is the precompiled filter pattern.
 */
package com.lenovo.lasf.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.telephony.TelephonyManager;

import com.lenovo.lasf.speech.LasfConstant;
import com.lenovo.lasf.speech.LenovoSTT;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils
{
    /**
     * Appends the separator after every element and then cuts the last one off, so {"a","b"} with
     * "," gives "a,b". With an empty array and a non-empty separator the start index is negative,
     * and delete throws StringIndexOutOfBoundsException.
     */
    public static String join(String[] array, String separater)
    {
        StringBuilder sb = new StringBuilder();
        for (String element : array)
        {
            sb.append(element).append(separater);
        }
        sb.delete(sb.length() - separater.length(), sb.length());
        return sb.toString();
    }

    /**
     * Same as the array version, with the same failure on an empty collection.
     */
    public static String join(Collection<String> array, String separater)
    {
        StringBuilder sb = new StringBuilder();
        for (String element : array)
        {
            sb.append(element).append(separater);
        }
        sb.delete(sb.length() - separater.length(), sb.length());
        return sb.toString();
    }

    /**
     * Hex form of getHashCode; a hash of -1 gives "ffffffff".
     */
    public static String getHashCodeString(String... args)
    {
        int hashCode = getHashCode(args);

        return Integer.toHexString(hashCode);
    }

    /**
     * Hashes the concatenation of all arguments, so {"ab","c"} and {"a","bc"} give the same value.
     * A null element adds "null", and a null array hashes "" to 0.
     */
    public static int getHashCode(String... args)
    {
        StringBuilder sb = new StringBuilder();
        if (args != null)
        {
            for (String arg : args)
            {
                sb.append(arg);
            }
        }
        return sb.toString().hashCode();
    }

    private final static Pattern sReplacePattern;
    static
    {
        sReplacePattern = Pattern.compile("[^\u4e00-\u9fa5]");
    }

    /**
     * Removes every character outside U+4E00..U+9FA5, including spaces and digits; null and empty
     * input come back as given.
     */
    public static String filterVocab(String vocab)
    {
        if (vocab != null && vocab.length() > 0)
        {
            Matcher matcher = sReplacePattern.matcher(vocab);

            return matcher.replaceAll("").trim();
        }

        return vocab;
    }
    
	/**
	 * Creates THINKIT_WORK_PATH and THINKIT_GRAMS_PATH, then copies each file under the
	 * thinkit-graph asset folder into the work path. The inner loop does the copying; copyFile
	 * then finds the input at end of stream and only closes both streams. On IOException the
	 * current streams are closed and false is returned, and files already copied stay in place.
	 */
	public static boolean copyThinkit_graphTask() {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			AssetManager asset = LenovoSTT.sContext.getAssets();
			File file = new File(LasfConstant.THINKIT_WORK_PATH());
			file.mkdirs();
			new File(LasfConstant.THINKIT_GRAMS_PATH()).mkdirs();

			String[] list = asset.list("thinkit-graph");

			for (int i = 0; i < list.length; i++) {
				inputStream = asset.open("thinkit-graph/" + list[i]);
				outputStream = new FileOutputStream(new File(file + "/"
						+ list[i]));
				byte[] buffer = new byte[1024];
				int l;
				while ((l = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, l);
				}
				copyFile(inputStream, outputStream);
			}
		} catch (IOException e) {
			e.printStackTrace();
			closeQuietly(inputStream);
			closeQuietly(outputStream);
			return false;
		}
		return true;
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void copyFile(InputStream in, OutputStream out)
	throws IOException {
		try {
			byte[] buffer = new byte[1024];
			int l;
			while ((l = in.read(buffer)) > 0) {
				out.write(buffer, 0, l);
			}
		} finally {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		}
	}
	
	/**
	 * Returns the telephony device ID, or "" if it is null or if any exception is thrown, in which
	 * case the exception is logged.
	 */
	public static String getIMEI(Context context) {
	    String imeiStr = "";
	    try {
	        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

	        String deviceId = telephonyManager.getDeviceId();
	        if (deviceId != null) {
	            imeiStr = deviceId;
	        }
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	        Log.e("IMEI", "getIMEI: " + e);
	        imeiStr = "";
	     
	    }
	    return imeiStr;
	}
}
