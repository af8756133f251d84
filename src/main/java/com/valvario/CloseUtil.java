/*
 * Closes a row of streams in order, skipping nulls and swallowing any exception so that one failed
 * close does not stop the rest.
 */
package com.valvario;

import java.io.Closeable;

public class CloseUtil {
    /**
     * Closes each non-null stream, ignoring failures.
     */
    public static void closeAll(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
