/*
 * Hashes strings as UTF-8 bytes and files in 8 KB chunks through one MD5 digest helper, rendering
 * the 16-byte result as 32 hex digits.
 */
package com.syteza.sync.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 hashes as lower-case hex, the etags of the mapping table. An unreadable file gives "".
 */
public class FileHashUtil {

    public static String stringMd5(String text) {
        MessageDigest md = md5();
        // A null text hashes like the empty string, so both give the same etag.
        md.update((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        return toHex(md.digest());
    }

    /**
     * Gives the same result as stringMd5 for every input.
     */
    public static String textMd5(String text) {
        return stringMd5(text);
    }

    /**
     * Also identical to stringMd5, including the null case.
     */
    public static String computeHash(String text) {
        return stringMd5(text);
    }

    public static String fileMd5(String path) {
        MessageDigest md = md5();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
        } catch (IOException e) {
            return "";
        }
        return toHex(md.digest());
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Turns the checked exception into an unchecked one, so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff makes a negative byte such as -1 print as ff instead of a
            // sign-extended value, and %02x pads 10 to 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
