/*
 * Produces lowercase hexadecimal MD5 digests of strings and files. Both paths hash bytes and pass
 * the 16-byte digest to encodeBase16, which yields 32 characters. Failures are swallowed: encode
 * returns null for a null input, and encodeFile returns "" for an unusable path but null when
 * reading fails.
 */
package com.lenovo.speech.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class MD5Encode {
    /**
     * The string is hashed as bytes in the platform default charset; a null param throws inside
     * the try, and then the method returns null.
     */
    public static synchronized String encode(String param){
        String resultString = null;
        try{
            resultString =new String(param);
            MessageDigest md =MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(resultString.getBytes());
            resultString = encodeBase16(hash);
        }catch(Exception ex){}
        return resultString;
    }
    public static String encodeBase16(byte[] bytes) {
        StringBuffer hex = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Each byte yields two digits, high nibble first. Masking after the shift drops the
            // sign bits, so byte 0xAB (-85) gives 'a' and then 'b'.
            char digit = (char) (bytes[i] >> 4 & 0x0f);
            if ( digit > 9) digit += 'a' - 10;
            else digit += '0';
            hex.append(digit);
            digit = (char) (bytes[i] & 0x0f);
            if (digit > 9) digit += 'a'-10;
            else digit += '0';
            hex.append(digit);
        }
        return hex.toString();
    }

    /**
     * 对文件做md5
     */
    public static String encodeFile(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return "";
        }
        return encodeFile(new File(filepath));
    }

    /**
     * 对文件做md5
     */
    public static String encodeFile(File file) {
        // Returns "" for a null file, a directory or a missing file, and null if opening or
        // reading fails below.
        if (file == null || file.isDirectory() || !file.exists()) {
            return "";
        }
        String result = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("MD5");

            byte[] buffer = new byte[2048];
            int length = -1;
            // Reads the file in 2048-byte chunks, so a large file is never held in memory all at
            // once.
            while ((length = is.read(buffer)) != -1) {
                md.update(buffer, 0, length);
            }

            result = encodeBase16(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception e) {}
        }
        return result;
    }
}
