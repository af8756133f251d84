package com.lenovo.lasf.util;

import com.lenovo.lasf.inter.ChunkDataCallBack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Stream helpers of the lasf package; readStream is the speech package's. A speech response is a
 * header ended by an empty line, then chunks, each a hex length line and that many gzip bytes,
 * ended by a chunk of length 0.
 */
public class IOOperationUtil extends com.lenovo.speech.net.IOOperationUtil {

    public static volatile boolean isTtsPlaying = false;

    public static String readHeader(InputStream is) throws IOException {
        StringBuilder header = new StringBuilder();
        String line;
        while ((line = readLine(is)) != null && !line.isEmpty()) {
            header.append(line).append('\n');
        }
        return header.toString();
    }

    /**
     * Stops with processInterrupt when playing is turned off or the stream fails, and with
     * endOfChunk after the last chunk.
     */
    public static void readGzipBody(InputStream is, ChunkDataCallBack callBack) {
        try {
            DataInputStream in = new DataInputStream(is);
            String line;
            while (isTtsPlaying && (line = readLine(in)) != null) {
                int size = Integer.parseInt(line.trim(), 16);
                if (size == 0) {
                    callBack.endOfChunk();
                    return;
                }
                byte[] zipped = new byte[size];
                in.readFully(zipped);
                readLine(in);
                callBack.onPartResult(readStream(new GZIPInputStream(new ByteArrayInputStream(zipped))));
            }
        } catch (IOException | NumberFormatException e) {
            Log.w("IOOperationUtil", "readGzipBody: " + e.getMessage());
        }
        callBack.processInterrupt();
    }

    private static String readLine(InputStream is) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = is.read()) != -1 && b != '\n') {
            if (b != '\r') line.write(b);
        }
        return b == -1 && line.size() == 0 ? null : line.toString("UTF-8");
    }
}
