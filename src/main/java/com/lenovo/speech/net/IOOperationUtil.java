/*
 * Copies an input stream in 1 KB chunks, either into a new byte array or into a caller's stream,
 * without closing either stream.
 */
package com.lenovo.speech.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOOperationUtil {

    private static String TAG = "IOOperationUtil";

    /**
     * A null stream yields an empty array, since the copy reports 0; a read error yields null.
     */
    public static byte[] readStream(InputStream inStream) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        long len = readStream(inStream, bout);
        byte[] res = len < 0 ? null : bout.toByteArray();
        try {
            bout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns the number of bytes copied, 0 if either stream is null, or -1 after an IOException.
     */
    public static long readStream(InputStream inStream, OutputStream out) {
        if (inStream == null || out == null) return 0L;
        long totalLength = 0L;
        byte[] buffer = new byte[1024];
        int leng;
        try {
            while ((leng = inStream.read(buffer)) != -1) {
                out.write(buffer, 0, leng);
                totalLength += (long) leng;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -1L;
        }

        return totalLength;
    }

}
