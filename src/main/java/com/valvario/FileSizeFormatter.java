/*
 * Formats a byte count with three decimals in the largest fitting unit of 1024, e.g. 1536 gives
 * 1.500KB; a negative count yields a message string.
 */
package com.valvario;

public class FileSizeFormatter {
    public static String formatSize(long len) {
        if (len < 0) {
            return "shouldn't be less than zero!";
        }
        else if (len < 1024) {
            return String.format("%.3fB", (double) len);
        }
        else if (len < 1024 * 1024) {
            return String.format("%.3fKB", len / 1024.0);
        }
        else if (len < 1024 * 1024 * 1024) {
            return String.format("%.3fMB", len / (1024.0 * 1024.0));
        }
        else {
            return String.format("%.3fGB", len / (1024.0 * 1024.0 * 1024.0));
        }
    }
}
