/*
 * Passes data through without decoding: text comes back as given, streams are copied byte for
 * byte, and MD5 digests are computed over bytes or a whole file.
 */
package com.valvario;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * Reads the SDK's data. The data this project ships is plain, so every read hands the text or
 * bytes on unchanged; no decoding is done here.
 */
public class StringDecryptor {

    /**
     * The mask is not used; the text comes back as given, null included.
     */
    public static String decrypt(String text, String mask) {
        return text;
    }

    public static String decrypt(String mask) {
        return mask;
    }

    /**
     * Copies until end of stream and flushes. Neither stream is closed, so the caller still owns
     * both.
     */
    public static void copyStream(InputStream in, OutputStream out, String mask) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        out.flush();
    }

    public static String md5(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return HexUtil.toHex(digest.digest(bytes));
        } catch (Exception e) {
            // Any failure, such as a null array or an unavailable algorithm, gives null.
            return null;
        }
    }

    /**
     * The file is read in 8 KB chunks, so it never has to fit in memory; a missing or unreadable
     * file gives null.
     */
    public static String getFileMd5(String path) {
        try (InputStream in = new FileInputStream(new File(path))) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            return HexUtil.toHex(digest.digest());
        } catch (Exception e) {
            return null;
        }
    }
}
